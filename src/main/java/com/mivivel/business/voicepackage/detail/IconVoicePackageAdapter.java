/*
 * Shows a list of Icon entries as image tiles, where the last entry acts as an add button. Tapping
 * any other tile passes its name to the listener's onShareClick, at most once per second. Tapping
 * the last tile either shows a limit toast or opens a ShareAppMyVoiceDialog, whose result comes
 * back through onSettingIcon and is inserted just before that last tile. Long-pressing removes an
 * entry and reports its position to the listener's deleteAPP.
 */
package com.mivivel.business.voicepackage.detail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.dialog.ShareAppMyVoiceDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.List;

public  class IconVoicePackageAdapter extends RecyclerView.Adapter<IconVoicePackageAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        ImageView iconImage;

        public ViewHolder(View view) {
            super(view);
            iconView = view;
            iconImage = (ImageView) view.findViewById(R.id.icon_image_rec);
        }
    }

    private List<Icon> mIconList;
    /**
     * Cleared when the add dialog opens and set back to true only in onSettingIcon, so a second
     * dialog cannot open before the first reports back.
     */
    boolean unclickflag = true;
    public static final long TIME_INTERVAL = 1000L;
    /**
     * Shared by the share branch and the toast branch. For example, after a share tap at 5000 ms,
     * a tap on the last tile at 5800 ms shows no toast, but one at 6001 ms does.
     */
    private long mLastClickTime = 0;
    public IconVoicePackageAdapter(List<Icon> iconList) {
        mIconList = iconList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                int position = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned while the holder has no valid adapter
                // position, such as during a pending removal.
                if(position==-1){
                    return;
                }
                final Icon icon = mIconList.get(position);
                // Any position other than the last one is an ordinary tile; the last one is the
                // add button.
                if(mIconList.size()!=position+1){
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - mLastClickTime > TIME_INTERVAL) {
                        mLastClickTime = nowTime;
                        if (listener != null) {
                            listener.onShareClick(icon.getName());
                        }
                    }
                }else{
                    //更多按钮被点击
                    if (AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3) {
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - mLastClickTime > TIME_INTERVAL) {
                            mLastClickTime = nowTime;
                            ToastUtil.show(R.string.toast_add_limit_tips);
                        }
                    }
                    else  {
                        if(unclickflag){
                            unclickflag = false;
                            // The dialog is built on the activity returned by
                            // PermissionTutorialDialog's static getActivity, not on the parent
                            // view's context.
                            Activity activity=PermissionTutorialDialog.getActivity();
                            ShareAppMyVoiceDialog shareappDialog = new ShareAppMyVoiceDialog(activity,1);
                            shareappDialog.setOnSettingListener(IconVoicePackageAdapter.this::onSettingIcon);
                            shareappDialog.show();
                        }

                    }
                }
            }
        });
        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // The position may be -1 here; deleteData's position >= 2 check rejects it.
                deleteData(position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);

        // The entry named "more" is drawn with getIconNochange instead of getIcon.
        if(icon.getName().equals("more")){
            holder.iconImage.setImageDrawable(icon.getIconNochange());
        }else{
            holder.iconImage.setImageDrawable(icon.getIcon());
        }
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    public void addData(String name, Drawable drawable, int position) {
        Icon icon = new Icon(name,drawable);
        mIconList.add(position, icon);
        notifyItemInserted(position);
        // Rebinds every item from the insert point to the end. For example, inserting at 3 into a
        // list that then has 5 items refreshes positions 3 and 4.
        notifyItemRangeChanged(position, mIconList.size() - position);
    }


    public void deleteData(int position) {
        // The first two entries and the last entry can never be removed. For example, with 6 items
        // only positions 2 to 4 can be deleted.
        if(mIconList.size()!=position+1&&position>=2){
            mIconList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mIconList.size() - position);
            // The position passed on is the index the entry had before it was removed.
            listener.deleteAPP(position);
        }

    }

    public void onSettingIcon(String packageName, Drawable drawable) {
        if(packageName!=null){
            unclickflag = true;
            // Inserting at size-1 keeps the add button last. For example, with 4 items the new
            // icon goes to index 3 and the button moves to index 4.
            addData(packageName, drawable, mIconList.size()-1);
        }else{
            unclickflag = true;
        }
    }

    private VoicePackDetailAdapterV2.onDetailButtonClickListener listener;
    public void setListener(VoicePackDetailAdapterV2.onDetailButtonClickListener listener) {
        this.listener = listener;
    }
}
