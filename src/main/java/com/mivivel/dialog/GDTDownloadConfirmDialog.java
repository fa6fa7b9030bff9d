/*
 * Shows a download-confirmation dialog for an ad download. Showing it fetches the app's details
 * from the stored url, parses them into ApkInfo and writes them as labelled text, with tappable
 * links, into a scrolling TextView. The close icon, back press and outside touch report onCancel
 * to the DownloadConfirmCallBack, and the confirm button reports onConfirm. The orientation read
 * at construction decides the shape: a bottom sheet 60% of the screen tall in portrait, or a
 * full-height panel half the screen wide on the right in landscape. When the fetch or parse fails,
 * a reload button repeats the request.
 */
package com.mivivel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.business.ad.AdDownloadListener;
import com.mivivel.net.NetworkRequestAsyncTask;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class GDTDownloadConfirmDialog extends Dialog implements View.OnClickListener {
    private static final String LOAD_ERROR_TEXT = "抱歉，应用信息获取失败";
    private static final String RELOAD_TEXT = "重新加载";
    private DownloadConfirmCallBack callBack;
    private ImageView close;
    /**
     * Read once in the constructor, and both initView and onStart branch on it, so rotating while
     * the dialog is shown does not re-layout it. Any value other than portrait or landscape keeps
     * the layout's default background and window size.
     */
    private int orientation;
    private ProgressBar loadingBar;
    private ViewGroup contentHolder;
    private Button confirm;
    private Button reloadButton;
    /**
     * Kept so the reload button can repeat the same request; an empty value makes loading fail at
     * once.
     */
    private String url;
    private TextView textView;
    private TextView tvTitle;

    private Context context;
    private static final String TAG = "ConfirmDialog";

    public GDTDownloadConfirmDialog(Context context, String url, DownloadConfirmCallBack confirmCallBack) {
        super(context, R.style.DownloadConfirmDialogFullScreen);
        this.context = context;
        this.callBack = confirmCallBack;
        this.url = url;
        this.orientation = context.getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside cancels the dialog, which goes through cancel() below and so reports
        // onCancel to the callback.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_download_confirm);
        View root = findViewById(R.id.download_confirm_root);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            root.setBackgroundResource(R.drawable.download_confirm_background_portrait);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root.setBackgroundResource(R.drawable.download_confirm_background_landscape);
        }

        close = (ImageView) findViewById(R.id.download_confirm_close);
        close.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_download_title);

        reloadButton = (Button) findViewById(R.id.download_confirm_reload_button);
        reloadButton.setOnClickListener(this);

        confirm = (Button) findViewById(R.id.download_confirm_confirm);
        confirm.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.download_confirm_progress_bar);
        contentHolder = findViewById(R.id.download_confirm_content);
        // The text area is built in code, a TextView inside a ScrollView added to the holder
        // frame, so a long permission list can scroll.
        createTextView();

    }


    private void createTextView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.download_confirm_holder);
        textView = new TextView(context);
        ScrollView sv = new ScrollView(context);
        sv.addView(textView);
        frameLayout.addView(sv);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The close icon and the confirm button both notify the callback before dismissing;
        // dismiss does not pass through cancel(), so onCancel is reported only once here.
        if (v == close) {
            if (callBack != null) {
                callBack.onCancel();
            }
            this.dismiss();
        } else if (v == confirm) {
            if (callBack != null) {
                callBack.onConfirm();
            }
            this.dismiss();
        } else if (v == reloadButton) {
            loadUrl(url);
        }
    }

    private void loadUrl(String url) {
        // With no url there is nothing to fetch, so the spinner and content are hidden and the
        // reload button becomes a disabled error label that cannot retry.
        if (TextUtils.isEmpty(url)) {
            loadingBar.setVisibility(View.GONE);
            contentHolder.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setText(LOAD_ERROR_TEXT);
            reloadButton.setEnabled(false);
            return;
        }
        // The response text for the url arrives in onPostExecute, which fills the views from it.
        new NetworkRequestAsyncTask() {
            @Override
            protected void onPostExecute(String result) {
                loadingBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
                AdDownloadListener.ApkInfo apkInfo = AdDownloadListener.getAppInfoFromJson(result);
                // If the response cannot be turned into app info, the content is hidden again and
                // the reload button is shown so the user can retry.
                if (apkInfo == null) {
                    loadingBar.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                    contentHolder.setVisibility(View.GONE);
                    return;
                }
                // Each field is appended as a label line followed by its value; values are
                // tab-indented except the two links, which are linkified below.
                tvTitle.setText(apkInfo.appName + " App详情");
                textView.append("icon链接:\n");
                textView.append(apkInfo.iconUrl);
                textView.append("\n应用名:\n");
                textView.append("\t" + apkInfo.appName);
                textView.append("\n应用版本:\n");
                textView.append("\t" + apkInfo.versionName);
                textView.append("\n开发者:\n");
                textView.append("\t" + apkInfo.authorName);
                textView.append("\n应用大小:\n");
                // For example, a fileSize of 1536 shows as "1.5 kB" (see readableFileSize).
                textView.append("\t" + readableFileSize(apkInfo.fileSize));
                textView.append("\n更新时间:\n");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // apkPublishTime is taken as milliseconds since the epoch, as Date(long) expects,
                // and is formatted as year-month-day hour:minute in the device's default time
                // zone.
                textView.append("\t" + simpleDateFormat.format(new Date(apkInfo.apkPublishTime)));
                textView.append("\n隐私条款链接:\n");
                textView.append(apkInfo.privacyAgreementUrl);
                textView.append("\n权限信息:\n");
                for (String i : apkInfo.permissions) {
                    textView.append("\t" + i + "\n");
                }
                // The filter returns the matched text unchanged, so each link targets exactly the
                // text shown.
                Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                    @Override
                    public final String transformUrl(Matcher match, String url) {
                        return match.group();
                    }
                };
                Linkify.addLinks(textView, Patterns.WEB_URL, null, null, transformFilter);

                loadingBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                contentHolder.setVisibility(View.VISIBLE);
            }
        }.execute(url);
    }


    /**
     * Only relabels the confirm button; tapping it still reaches the same onConfirm.
     */
    public void setInstallTip() {
        confirm.setText("立即安装");
    }

    @Override
    protected void onStart() {
        // In portrait the window takes the full width and 60% of the screen height at the bottom
        // (a 1920 px tall screen gives 1152 px). In landscape it takes half the screen width at
        // full height along the right edge.
        int screenHeight = ScreenUtils.getScreenHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        Window window = getWindow();
        // Clearing the decor view padding lets the MATCH_PARENT dimension reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (screenHeight * 0.6);
            //位置放在最底下
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationUp;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (screenWidth * 0.5);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            //位置放在右边中间
            lp.gravity = Gravity.RIGHT;
            lp.windowAnimations = R.style.DownloadConfirmDialogAnimationRight;
        }
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        // Once the dialog has appeared, its slide animation style is cleared, so later window
        // transitions such as the dismissal run without it; any failure while doing so is ignored.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    getWindow().setWindowAnimations(0);
                } catch (Throwable e) {
                }
            }
        });
    }


    @Override
    public void show() {
        // The window is shown before loading starts; a failure while starting the load is logged
        // and leaves the dialog open.
        super.show();
        try {
            loadUrl(url);
        } catch (Exception e) {
            Log.e(TAG, "load error url:" + url, e);
        }
    }

    @Override
    public void cancel() {
        // Back presses and outside touches land here: the dialog is cancelled first, then the
        // callback is told.
        super.cancel();
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm of the size. For 1536 the log ratio is about
     * 1.06, which truncates to 1, so 1536/1024 = 1.5 formats as "1.5 kB". Sizes of zero or less
     * return "0" with no unit, and the format keeps at most two decimals with grouping commas.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


}
