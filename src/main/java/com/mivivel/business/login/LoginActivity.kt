/*
 * Collects a phone number and SMS code, checks them locally and passes them to LoginPresenter
 * along with a Message obtained for this activity. handleMessage then reacts to what codes 0, 1
 * and 2: it shows an error dialog, starts the 60-second resend countdown, or finishes the screen.
 * initView must run before initData, because initData sets spans on tvProtocol and adds the text
 * watcher to etPhone. The isAgree flag, toggled by the checkbox image, is checked only before the
 * login request and not before the SMS request. A watcher on the phone field shows the clear
 * button only while the field has text.
 */
package com.mivivel.business.login

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.bytedance.applog.tracker.Tracker
import com.mivivel.R
import com.mivivel.base.BaseActivity
import com.mivivel.base.IView
import com.mivivel.base.Message
import com.mivivel.business.mine.FeedbackActivity
import com.mivivel.utils.ToastUtil

class LoginActivity : BaseActivity(), IView, View.OnClickListener {

    /**
     * Created in initData, so no click may reach getValidate or login before onCreate has
     * finished.
     */
    private lateinit var mPresenter: LoginPresenter

    lateinit var etPhone: EditText
    lateinit var etValidate: EditText
    lateinit var ibClearPhone: ImageButton
    lateinit var tvGetValidate: TextView
    lateinit var tvLogin: TextView
    lateinit var tvProtocol: TextView
    lateinit var ibAgreementCheck: ImageButton


    /**
     * Tracks the agreement checkbox and starts false, so the user must tap the box once before
     * login passes its checks.
     */
    private var isAgree = false

    private lateinit var spannable: SpannableStringBuilder
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_login)
        initView()
        initData()
    }

    private fun initView() {
        etPhone = findViewById(R.id.et_login_phone)
        etValidate = findViewById(R.id.et_login_validate)
        ibClearPhone = findViewById(R.id.ib_clear_phone)
        ibClearPhone.setOnClickListener(this)
        tvGetValidate = findViewById(R.id.tv_get_validate)
        tvGetValidate.setOnClickListener(this)
        tvLogin = findViewById(R.id.tv_login)
        tvLogin.setOnClickListener(this)
        tvProtocol = findViewById(R.id.tv_protocol)
        ibAgreementCheck = findViewById(R.id.ib_check_agreement)
        ibAgreementCheck.setOnClickListener(this)
    }

    private fun initData() {
        mPresenter = LoginPresenter()

        // The agreement text comes from a string resource, and two clickable ranges are laid over
        // it at fixed character offsets, 6 to 12 and 13 to 19 with the end excluded, so the
        // resource wording in every locale must keep the links at those positions.
        spannable = SpannableStringBuilder()
        spannable.append(getString(R.string.tv_agreement_for_normal_login))
        // Opens FeedbackActivity with the user protocol URL and title passed as the "url" and
        // "title" extras; updateDrawState draws the linked text in the theme color.
        val userProtocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, FeedbackActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", getString(R.string.user_protocol_url))
                bundle.putString("title", getString(R.string.user_protocol))
                intent.putExtras(bundle)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // 去掉下划线
                ds.color = ColorUtils.getColor(R.color.voicePackageTopBg)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the
        // link.
        spannable.setSpan(userProtocolSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Works like the user protocol span but opens the privacy protocol; its nullable TextPaint
        // is handled with a safe call.
        val privacyProtocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                val intent = Intent(this@LoginActivity, FeedbackActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", getString(R.string.privacy_protocol_url))
                bundle.putString("title", getString(R.string.privacy_protocol))
                intent.putExtras(bundle)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint?) {
                ds?.apply {

                    color = ColorUtils.getColor(R.color.voicePackageTopBg)
                    isUnderlineText = false
                    clearShadowLayer()
                }

            }

        }
        spannable.setSpan(privacyProtocolSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the selection color while a link is pressed.
        tvProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvProtocol.highlightColor = ColorUtils.getColor(R.color.transparent_color)
        tvProtocol.text = spannable

        etPhone.addTextChangedListener(phoneWatcher)
    }

    /**
     * Reports the click to Tracker first, then dispatches by view id; a null view or an unknown id
     * simply returns.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.ib_check_agreement -> {
                // The image is set for the state being switched to and the flag is flipped
                // afterwards, so a tap while agreed shows the unselected image and clears isAgree.
                if (isAgree) {
                    ibAgreementCheck.setImageResource(R.drawable.dialog_using_tutorial_no_selected)
                } else {
                    ibAgreementCheck.setImageResource(R.drawable.dialog_using_tutorial_selected)
                }
                isAgree = !isAgree
            }
            R.id.ib_clear_phone -> {
                // 清楚号码
                etPhone.setText("")
            }
            R.id.tv_get_validate ->
                // 获取验证码
                getValidate()
            R.id.tv_login ->
                // 登录
                login()
            else -> return
        }
    }

    /**
     * 获取验证码
     */
    private fun getValidate() {
        // Only empty and too-short input is rejected here, so a length of 11 or more passes;
        // agreement is not checked before a code is requested.
        if (etPhone.text.isEmpty()) {
            ToastUtil.show(getString(R.string.toast_no_phone_get_validate))
            return
        }

        if (etPhone.text.length < 11) {
            ToastUtil.show(getString(R.string.toast_phone_format_wrong))
            return
        }

        mPresenter.requestSmsCode(etPhone.text.toString(), Message.obtain(this))
    }

    /**
     * 提交登录
     */
    private fun login() {

        // Checks run in this order and stop at the first failure: empty phone, empty code,
        // agreement unchecked, phone shorter than 11, code shorter than 6. For example, a 10-digit
        // phone with a 6-digit code and the box checked gets the phone-format toast.
        if (etPhone.text.isEmpty()) {
            ToastUtil.show(getString(R.string.toast_no_phone_get_validate))
            return
        }

        if (etValidate.text.isEmpty()) {
            ToastUtil.show(getString(R.string.toast_no_validate_to_login))
            return
        }

        if (!isAgree) {
            ToastUtil.show(getString(R.string.toast_no_choice_agreement))
            return
        }

        if (etPhone.text.length < 11) {
            ToastUtil.show(getString(R.string.toast_phone_format_wrong))
            return
        }

        if (etValidate.text.length < 6) {
            ToastUtil.show(getString(R.string.toast_validate_wrong))
            return
        }

        mPresenter.requestNormalLogin(etPhone.text.toString(), etValidate.text.toString(), Message.obtain(this))
    }

    /**
     * Counts down 60 seconds in one-second ticks once the code request succeeds, and each tick
     * writes the whole seconds left into the button label; for example, 42700 ms left shows 42.
     */
    @SuppressLint("SetTextI18n")
    private var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override
        fun onTick(millisUntilFinished: Long) {
            if (tvGetValidate != null) {
                // 设定倒计时规则
                val time: Int = (millisUntilFinished / 1000).toInt()
                tvGetValidate.setTextColor(resources.getColor(R.color.colorDarkTheme))
                tvGetValidate.text = String.format(getString(R.string.button_validate_countdown), time)
            }
        }

        // Re-enables the button that handleMessage disabled and restores its original label and
        // color, so another code can be requested.
        override fun onFinish() {
            if (tvGetValidate != null) {
                tvGetValidate.isEnabled = true
                tvGetValidate.setTextColor(resources.getColor(R.color.colorTheme))
                tvGetValidate.text = getString(R.string.button_validate_code)
            }

        }
    }

    override fun showMessage(s: String) {
    }

    /**
     * Reacts to the what code: 0 shows the error dialog, 1 disables the code button and starts the
     * countdown, and 2 closes the screen; other codes are ignored.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            0 -> {
                // 获取短信失败
                showErrorDialog()
            }
            1 -> {
                // Disabling the button before starting the timer stops repeated taps from sending
                // new requests while the countdown runs.
                tvGetValidate.isEnabled = false
                countDownTimer.start()
            }
            2 -> {
                // 登录成功
                // finish当前界面,返回到调用此界面的地方
                theEnd()
            }
            else -> {
            }
        }
    }

    /**
     * Finishing returns control to whichever screen started this one.
     */
    private fun theEnd() {
        this@LoginActivity.finish()
    }

    /**
     * 登录异常提示框
     */
    private fun showErrorDialog() {
        // Shown for what code 0; the phone number and code already entered stay in their fields.
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.login_error))
                .setPositiveButton(getString(R.string.i_know_the)) { dialog, which ->
                    Tracker.onClick(dialog, which)
                    // Tapping the button closes the dialog so the user can try again.
                    // setCancelable(false) blocks any other way out.
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Held as a property so it already exists when initData registers it on etPhone.
     */
    private val phoneWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // Sets the clear button's visibility from the content: any character shows it, and
            // emptying the field, including through that button, hides it.
            if (s.isNotEmpty()) {
                ibClearPhone.visibility = View.VISIBLE
            } else if (s.isEmpty()) {
                ibClearPhone.visibility = View.GONE
            }
        }
    }
}
