/*
 * Shows a bottom-anchored dialog that pages share targets ten to a grid page with dot indicators,
 * then hands the recorded audio to the chosen app. initView builds the list, one GridView per page
 * and one dot per page. The list holds two fixed entries, then the apps saved through
 * ApplicationListPresent in reverse of their stored order, then a trailing add-more entry. Tapping
 * the add-more entry opens ApplicationListActivity or shows a limit tip. Tapping an app either
 * opens UsingTutorialDialog or calls goToShare, which opens that app and starts AutoSendService
 * with the file path.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Intent;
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
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.R;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareAppVoiceDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener,ApplicationAddedListAdapter.OnApplicationAddedListListener {
    private ViewPager viewPager;
    private ViewGroup points;//小圆点图片的容器
    private ImageView[] ivPoints;//小圆点图片集合
    private List<View> viewPagerList;//viewPagers集合
    private int totalPage; //总的页数
    /**
     * Page size handed to each page adapter and used for the page count.
     */
    private int mPageSize = 10; //每页显示的最大的数量
    private int currentPage; //当前页的索引（每一页gridview的索引值）

    private ArrayList<ApplicationListItem> listDatas;

    /**
     * Static and shared by all instances; the one-argument constructor leaves a path from an
     * earlier two-argument call in place, and onClickItem passes that path on.
     */
    public static String audioFilePath;
    public static Activity activity;

    public ShareAppVoiceDialog(@NonNull Activity context) {
        super(context);
    }

    public ShareAppVoiceDialog(@NonNull Activity context, String audioFilePath) {
        super(context);
        this.audioFilePath = audioFilePath;
        this.activity=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_voice, null);
        setContentView(view);
        setCancelable(true);
        // The cast relies on setContentView having given the root view layout params; the width is
        // the screen width minus 10 pixels on each side.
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
            // Each page adapter gets the full list plus its page index and page size, and this
            // dialog as the callback for onClickItem.
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), listDatas, i, mPageSize,this));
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
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        points = (ViewGroup) findViewById(R.id.page_points);
    }

    private void setDatas() throws PackageManager.NameNotFoundException {
        new ApplicationListPresent();
        listDatas=new ArrayList<>();
        // The fixed entries are added first, so they lead the first page.
        listDatas.add(new ApplicationListItem("com.tencent.mobileqq", "QQ",getContext().getDrawable(R.drawable.share_voice_qq)));
        listDatas.add(new ApplicationListItem("com.tencent.mm", StringUtils.getString(R.string.wechat),getContext().getDrawable(R.drawable.share_voice_weixin)));
        // May be null; then only the two fixed entries and the add-more entry are shown.
        ArrayList<ApplicationListItem> lists = ApplicationListPresent.getApplicationList();
        if (lists != null) {
            //倒着添加
            for(int i=lists.size()-1;i>=0;i--){
                System.out.println(i);
                // The icon is looked up again from the package name before the item is added; an
                // app uninstalled since it was added is left out.
                try {
                    lists.get(i).setIcon(ApplicationListPresent.getAppIconByPackageName(getContext(),lists.get(i).getPackageName()));
                    listDatas.add(lists.get(i));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always added last, with a null package; onClickItem tells it apart by its display name,
        // not by its package.
        listDatas.add(new ApplicationListItem(null, ResourceHelper.getString(R.string.application_for_more_name), getContext().getDrawable(R.drawable.dialog_share_add)));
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
     * Only the dot at selectItems gets the selected drawable; every other dot is reset.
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
        // Comparison is on the label, so any item whose name equals the add-more string takes this
        // branch.
        if (addedListDatas.getName().equals(ResourceHelper.getString(R.string.application_for_more_name))) {//点击添加更多
            new ApplicationListPresent();
            // The limit tip shows only when AdManager reports that ads are needed and a saved list
            // exists; otherwise the picker opens.
            if (AdManager.getInstance().isNeedShowAD() && !Objects.isNull(ApplicationListPresent.getApplicationList())) {
                //跳出需要升级的提示
                ToastUtil.show(R.string.toast_add_limit_tips);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Passes the shared static path under "audioFile" so the picker activity receives
                // it.
                bundle.putString("audioFile",this.audioFilePath);
                intent.putExtras(bundle);
                intent.setClass(getContext(), ApplicationListActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        } else {
            // While getUsingDialogSelectedStatus is false, UsingTutorialDialog receives the
            // package and path; once it is true, the share starts at once.
            if (!PreferencesUtil.getUsingDialogSelectedStatus()) {
                UsingTutorialDialog dialog = new UsingTutorialDialog(getActivity(), true,addedListDatas.getPackageName(),this.audioFilePath);
                dialog.show();
            } else {
                goToShare(addedListDatas.getPackageName(), this.audioFilePath);
            }
            // Runs in both cases; the tutorial dialog is its own window, so this dismiss does not
            // close it.
            dismiss();
        }
    }
    /**
     * Static and independent of any dialog: shows a tip, opens the target app through PackageUtil,
     * then starts AutoSendService through the application with the path under the "filepath" key.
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
}
