/*
 * A draggable floating button shown in its own window through WindowManager. initView inflates the
 * layout and registers this view as both click and touch listener of the image button. onTouch
 * records where the finger went down, and on each move it writes a new window position into
 * layoutParams and pushes it with updateViewLayout. A tap hides the button and notifies the
 * listener, and setIsShowSmallIcon shows it again. setParams must be called before the first drag,
 * and setFloatWindowListener before the first tap, because both fields are used directly.
 */
package com.mivivel.business.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivivel.R;

public class FloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private final String TAG;
    private float xInScreen;// touch event位于屏幕的x位置
    private float yInScreen;// touch event位于屏幕的y位置
    private float xInView;// touch event位于view的x位置
    private float yInView;// touch event位于view的y位置
    private float xDownInScreen;// touch down的x位置
    private float yDownInScreen;// touch down的y位置
    /**
     * Assigned by reference in setParams, so the x and y written on every move also change the
     * caller's object.
     */
    public WindowManager.LayoutParams layoutParams;// 浮窗的参数
    private WindowManager windowManager;// window管理者

    private OnFloatWindowClickListener listener = null;

    private ImageView floatImageButton;// 悬浮窗主button

    /**
     * While true, onTouch consumes every event, so the window neither moves nor passes the touch
     * to the button for a click.
     */
    private boolean isAnchoring = false;
    private boolean isShowing = false;

    public FloatView(Context context) {
        super(context);
        TAG = "FloatWindowView";
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TAG = "FloatWindowView";
        initView(context);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TAG = "FloatWindowView";
        initView(context);
    }

    private void initView(Context context) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent and then added as this layout's only child, so the whole layout
        // sits inside the floating window.
        View floatView = View.inflate(context, R.layout.view_float_window, null);
        floatImageButton = floatView.findViewById(R.id.ib_float_main_image_button);
        floatImageButton.setOnClickListener(this);
        // onTouch returns false, so the button still receives the events; an up that ends a drag
        // reaches it as a cancel, so its click listener fires only on a tap.
        floatImageButton.setOnTouchListener(this);
        addView(floatView);
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * Undoes the INVISIBLE set in onClick, for when the operation window is dismissed.
     */
    public void setIsShowSmallIcon() {
        floatImageButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_float_main_image_button:
                // The button is hidden before the listener runs, so only the operation window
                // shows.
                floatImageButton.setVisibility(INVISIBLE);
                listener.onShowOperationWindowClick();
                break;
        }
    }

    /**
     * 设置mParams
     *
     * @param mParams
     */
    public void setParams(WindowManager.LayoutParams mParams) {
        layoutParams = mParams;
    }

    /**
     * 更新浮窗位置
     */
    private void updateViewPosition() {
        // Subtracting the grab offset keeps the touched point under the finger; a down at
        // view-local (20,30) and a move to raw (500,800) give x=480, y=770.
        layoutParams.x = (int) (xInScreen - xInView);
        layoutParams.y = (int) (yInScreen - yInView);
        // Needs this view to already be added to windowManager, or the update has no window to
        // move.
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setFloatWindowListener(OnFloatWindowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        if (isAnchoring) {
            // Returning true consumes the event, so no drag and no click happen while anchoring.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The view-local offset is kept for the whole gesture, and the raw down point is
                // kept for the slop test on up.
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // The slop is in pixels for this display, so the tap tolerance scales with screen
                // density.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 8 and a down at raw x 100, an up at 110 moves 10 and becomes a
                // cancel, while an up at 105 stays a click.
                if (Math.abs(event.getRawX() - xDownInScreen) > touchSlop
                        || Math.abs(event.getRawY() - yDownInScreen) > touchSlop) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // Returning false hands the event, possibly changed to a cancel, on to the button's own
        // handling.
        return false;
    }

    public interface OnFloatWindowClickListener {
        void onShowOperationWindowClick();
    }

}
