/*
 * Shows a bottom-anchored dialog that pages the two fixed share entries plus installed non-system
 * apps, ten to a grid page, with a row of dots marking the current page. onCreate sizes the window
 * and calls initView, which finds the pager and dot container, builds the list, then creates one
 * GridView and one dot per page. Picking an app records its package name under the
 * "user_share_app_list" preferences, reports it through the listener and closes the dialog.
 * Closing also sends the listener a null pair from onStop.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareAppMyVoiceDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener,ApplicationAddedListAdapter.OnApplicationAddedListListener {
    private ViewPager viewPager;
    private ViewGroup points;//小圆点图片的容器
    private ImageView[] ivPoints;//小圆点图片集合
    private List<View> viewPagerList;//viewPagers集合
    private int totalPage; //总的页数
    /**
     * Changing this changes both the page count and the page size handed to each page adapter.
     */
    private int mPageSize = 10; //每页显示的最大的数量
    private int currentPage; //当前页的索引（每一页gridview的索引值）
    private int kind=0;

    private ArrayList<ApplicationListItem> listDatas;
    /**
     * Stays null unless setOnSettingListener is called; while null, picking an app saves nothing
     * and only closes the dialog, and onStop notifies no one.
     */
    private SettingListener mSListener = null;
    /**
     * Static, so every instance shares the path and activity from the latest constructor that
     * takes a path.
     */
    public static String audioFilePath;
    public static Activity activity;
    public ShareAppMyVoiceDialog(@NonNull Activity context) {
        super(context);
        this.kind=this.kind;
    }
    /**
     * Stores kind but leaves the static path and activity untouched.
     */
    public ShareAppMyVoiceDialog(@NonNull Activity context,int kind) {
        super(context);
        this.kind=kind;
    }
    /**
     * Writes the shared static fields, replacing any path or activity set by an earlier instance.
     */
    public ShareAppMyVoiceDialog(@NonNull Activity context, String audioFilePath) {
        super(context);
        this.audioFilePath = audioFilePath;
        this.activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_myvoice, null);
        setContentView(view);
        setCancelable(true);
        // The cast relies on setContentView having given the root view layout params; the width is
        // the screen width minus the 10-pixel margin on each side, so 1080 px becomes 1060 px.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        view.setLayoutParams(params);
        getWindow().setGravity(Gravity.BOTTOM);
        // If initView throws, the trace is printed and the dialog still shows with whatever was
        // built before the failure.
        try {
            initView();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void initView() throws PackageManager.NameNotFoundException {
        // initWidget must run first, because the page and dot loops below use viewPager and
        // points.
        initWidget();
        setDatas();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        //总的页数=总数/每页数量，并取整
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
        viewPagerList = new ArrayList<View>();
        for (int i = 0; i < totalPage; i++) {
            //每个页面都是inflate出一个新实例
            final GridView gridView = (GridView) inflater.inflate(R.layout.dialog_gridview_layout, viewPager, false);
            // Each page adapter gets the full list plus its page index and the page size, and this
            // dialog as the callback that receives onClickItem.
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), listDatas, i, mPageSize, this));
            viewPagerList.add(gridView);
        }
        //设置ViewPager适配器
        viewPager.setAdapter(new ViewPagerAdapter(viewPagerList));
        // 小圆点
        ivPoints = new ImageView[totalPage];
        //循环取得小点图片
        for (int i = 0; i < ivPoints.length; i++) {
            ImageView imageView = new ImageView(getContext());
            //都给小点设置图片
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                imageView.setBackgroundResource(R.drawable.viewpage_display);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ivPoints[i] = imageView;
            points.addView(imageView, layoutParams);
        }
        // Registered last, after the adapter and the dot array exist, so setImageBackground always
        // has dots to update.
        viewPager.addOnPageChangeListener(this);
    }

    private void initWidget() {
        viewPager = (ViewPager) findViewById(R.id.myview_pager);
        points = (ViewGroup) findViewById(R.id.mypage_points);
    }

    private void setDatas() throws PackageManager.NameNotFoundException {
        new ApplicationListPresent();
        listDatas=new ArrayList<>();
        // The two fixed entries always come first, ahead of the installed apps in the order the
        // package manager returns them.
        listDatas.add(new ApplicationListItem("com.tencent.mobileqq", "QQ",getContext().getDrawable(R.drawable.share_voice_qq)));
        listDatas.add(new ApplicationListItem("com.tencent.mm", "微信",getContext().getDrawable(R.drawable.share_voice_weixin)));
        Context context = getContext();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // FLAG_SYSTEM marks apps installed as part of the system image; none of them are
            // listed.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0){//如果是系统级服务，过滤掉
                continue;
            }
            //继续过滤掉微信和QQ
            if(packageInfo.packageName.equals("com.tencent.mobileqq")||packageInfo.packageName.equals("com.tencent.mm")||packageInfo.packageName.equals("com.putaotec.mvoice")){
                continue;
            }
            // Label and icon are loaded from the package manager for each app, so building the
            // list takes longer the more apps are installed.
            listDatas.add(new ApplicationListItem(packageInfo.packageName, packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(), packageInfo.applicationInfo.loadIcon(context.getPackageManager())));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the dots before recording the new index in currentPage.
        setImageBackground(position);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only the dot at selectItems gets the selected drawable; every other dot is reset, which
     * clears the previous highlight.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    @Override
    public void onClickItem(int ApplicationListItemIndex, ApplicationListItem addedListDatas) {
        // Without a listener nothing is saved; the dialog just closes.
        if (mSListener != null) {
            boolean isInAppList = false;
            // The saved list uses keys "app" plus an index, with appsum as the next index to
            // write; the loop compares indexes 1 to appsum-1 with the tapped package.
            Integer appsum=PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0);
            for (Integer i=1;i<appsum;i++){
                String app=PreferencesUtil.getPreferences("user_share_app_list", "app"+i.toString(), "");
                if(app.equals(addedListDatas.getPackageName())){
                    isInAppList=true;
                    break;
                }
            }
            if(isInAppList==true){
                ToastUtil.show(R.string.toast_has_app_tips);
            }else{
                // Example: with appsum 3 the package goes to app3, the placeholder "more" goes to
                // app4 and appsum becomes 4, so after each add the placeholder follows the last
                // saved app.
                PreferencesUtil.setPreferences("user_share_app_list", "app"+appsum.toString(), addedListDatas.getPackageName());
                appsum+=1;
                PreferencesUtil.setPreferences("user_share_app_list", "app"+appsum.toString(), "more");
                PreferencesUtil.setPreferences("user_share_app_list", "appsum", appsum);
                // The listener hears of the app only when it was added, not when it was already in
                // the list.
                mSListener.onSettingIcon(addedListDatas.getPackageName(), addedListDatas.getIcon());
            }
        }
        // Runs on every tap; dismissing leads the Dialog to call onStop, so a listener gets
        // onSettingIcon(null, null) right after the real package.
        dismiss();
    }

    /**
     * The listener the share rows set, by this dialog's name.
     */
    public interface OnSettingListener extends SettingListener {
    }

    /**
     * Accepts any SettingListener; set it before the user taps an app, since onClickItem reads the
     * field at tap time.
     */
    public void setOnSettingListener(SettingListener listener) {
        mSListener = listener;
    }

    /**
     * Static and independent of any dialog: shows a tip, opens the target app, then starts
     * AutoSendService through the application with the path under the "filepath" key.
     */
    public static void goToShare(String packageName, String filepath) {
        ToastUtil.show(R.string.toast_louder_tips);
        PackageUtil.gotoPackgae(packageName);
        Intent intent = new Intent(MainApplication.getInstance().getBaseContext(), AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath",filepath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    @Override
    protected void onStop() {
        // Fires on every stop, including right after a successful pick, with both values null.
        if (mSListener != null) {
            mSListener.onSettingIcon(null,null);
        }
        super.onStop();
    }
}
