/*
 * Bottom dialog listing apps to send an audio file to, laid out as a ViewPager of grids with a dot
 * indicator. setDatas builds the entries, initView splits them into pages of mPageSize and adds
 * one dot per page, and onPageSelected keeps the highlighted dot in step with the visible page.
 * Tapping the trailing entry opens the app picker activity. Tapping an app shows the tutorial
 * dialog or goes straight to goToShare, which launches the app and starts AutoSendService with the
 * file path.
 */
package com.mivivel.voice.dialog;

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

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseDialog;
import com.mivivel.voice.business.ad.AdManager;
import com.mivivel.voice.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.voice.business.applicationinfo.ApplicationListActivity;
import com.mivivel.voice.business.applicationinfo.ApplicationListItem;
import com.mivivel.voice.business.applicationinfo.ApplicationListPresent;
import com.mivivel.voice.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.utils.PackageUtil;
import com.mivivel.voice.utils.PreferencesUtil;
import com.mivivel.voice.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

//分享音频的弹窗，自定义dialog
public class ShareAppVoiceDialog extends BaseDialog implements
        View.OnClickListener ,ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener{

    /**
     * 每页gridview默认要显示的条数
     */
    private int mPageSize = 10;
    private ViewPager viewPager;// 分页viewpager
    private List<View> viewPagerList;// 存放分页gridview的list集合
    private ArrayList<ApplicationListItem> listDatas;// 要显示的list集合
    private ViewGroup points;// 小圆点
    private ImageView[] ivPoints;// 小圆点图片的集合
    /**
     * Number of pages, the ceiling of entries divided by mPageSize; also the length of ivPoints.
     */
    private int totalPage; // 总的页数
    private int currentPage; // 当前页
    /**
     * Static, so it is shared by all instances and overwritten by each two-argument construction;
     * the one-argument constructor leaves the previous value.
     */
    public static String audioFilePath;
    public static Activity activity;

    public ShareAppVoiceDialog(Activity context) {
        super(context);
    }

    public ShareAppVoiceDialog(Activity context, String filepath) {
        super(context);
        audioFilePath = filepath;
        activity = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_voice, null);
        setContentView(view);
        setCancelable(true);

        // Widens the root view to the screen width less 20 pixels, split as 10-pixel margins on
        // each side.
        ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        ll.width = ScreenUtils.getScreenWidth() - 20;
        ll.leftMargin = 10;
        ll.rightMargin = 10;
        view.setLayoutParams(ll);
        this.getWindow().setGravity(Gravity.BOTTOM);
        try {
            initView();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * initWidget must run first, because the grids are inflated against viewPager and the dots are
     * added to points.
     */
    protected void initView() throws PackageManager.NameNotFoundException {
        // ViewPager 添加item数据
        initWidget();
        setDatas();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // 计算页数
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);

        // Two fixed entries, nine saved apps and the trailing entry make 12 entries, so ceil(12 /
        // 10) = 2 pages. At least three entries are always present, so there is at least one page.
        viewPagerList = new ArrayList<View>();

        for (int i = 0; i < totalPage; i++) {
            // 每个页面都是inflate出一个新实例
            GridView gridView = (GridView) inflater.inflate(
                    R.layout.dialog_gridview_layout, viewPager, false);
            // Every page's adapter gets the whole list together with its page index, the page
            // size, and this dialog as the listener for item taps.
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), listDatas, i, mPageSize,this));
            viewPagerList.add(gridView);
        }

        // 设置ViewPager适配器
        viewPager.setAdapter(new ViewPagerAdapter(viewPagerList));

        // 小圆点指示器
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < ivPoints.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // 默认选中的是第一张图片，此时第一个小圆点是选中状态，其他不是
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                imageView.setBackgroundResource(R.drawable.viewpage_display);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            ivPoints[i] = imageView;
            points.addView(imageView, layoutParams);
        }
        viewPager.addOnPageChangeListener(this);
    }

    private void initWidget() {
        viewPager = findViewById(R.id.view_pager);
        points = findViewById(R.id.page_points);
    }

    /**
     * Order is fixed: two hard-coded apps first, then the saved apps from ApplicationListPresent
     * read from last to first, then the trailing entry with a null package name.
     */
    private void setDatas() throws PackageManager.NameNotFoundException {
        ApplicationListPresent applicationListPresent = new ApplicationListPresent();
        listDatas = new ArrayList<>();

        listDatas.add(new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        listDatas.add(new ApplicationListItem("com.tencent.mm", "微信", getContext().getDrawable(R.drawable.share_voice_weixin)));

        List<String> packageNames = new ArrayList<>();
        ArrayList<ApplicationListItem> list = ApplicationListPresent.getApplicationList();
        if(list != null){
            for(int i = list.size()-1;i>=0;i--){
                System.out.println(i);
                try {
                    // A saved app whose icon lookup throws NameNotFoundException is skipped rather
                    // than added without an icon.
                    list.get(i).setIcon(ApplicationListPresent.getAppIconByPackageName(getContext(), list.get(i).getPackageName()));
                    listDatas.add(list.get(i));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // onClickItem recognises the trailing entry by this exact name, so the two literals must
        // stay equal.
        listDatas.add(new ApplicationListItem(null, "更多", getContext().getDrawable(R.drawable.dialog_share_add)));

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        return;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 改变小圆点的背景
        setImageBackground(position);
        currentPage = position;
    }
    /**
     * 改变小圆点背景
     */
    private void setImageBackground(int selectItems) {
        // Exactly one dot, the one at the selected page, gets the selected drawable; all others
        // are reset.
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClickItem(int position, ApplicationListItem item) {
        // Matches by name, not by the null package name, against the label of the trailing entry
        // added in setDatas.
        if(item.getName().equals("更多")){
            ApplicationListPresent applicationListPresent = new ApplicationListPresent();
            // When AdManager reports that ads should be shown and a saved app list already exists,
            // adding is refused. Otherwise the app picker opens with the audio path under the key
            // audioFile.
            if(AdManager.getInstance().isNeedShowAD() && !Objects.isNull(ApplicationListPresent.getApplicationList())){
                ToastUtil.show("非会员只可添加一个");
            }else{
                Intent inner = new Intent();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("audioFile", audioFilePath);
                inner.putExtras(dataBundle);
                inner.setClass(getContext(), ApplicationListActivity.class);
                getContext().startActivity(inner);
                dismiss();
            }
        }else{
            // Until the tutorial dialog's selected status is stored, the tutorial dialog is shown
            // with the package and path instead of sharing directly.
            if (!PreferencesUtil.getUsingDialogSelectedStatus()) {
                UsingTutorialDialog mUseDialog = new UsingTutorialDialog(getActivity(), true, item.getPackageName(), audioFilePath);
                mUseDialog.show();
            } else {
                goToShare(item.getPackageName(), audioFilePath);
            }
            dismiss();
        }
    }

    /**
     * Static so it can run without a dialog instance. The path goes under the key filepath, which
     * differs from the audioFile key used for the picker activity.
     */
    public static void goToShare(String packagName, String filePath) {
        ToastUtil.show("请将音量调大，否则影响使用效果!");
        PackageUtil.gotoPackgae(packagName);
        Intent i = new Intent(MainApplication.getInstance().getBaseContext(), AutoSendService.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("filepath", filePath);
        i.putExtras(mBundle);
        BaseApplication.getInstance().startService(i);
    }
}
