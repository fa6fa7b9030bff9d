/*
 * Shows a row of share-target icons bound to a list of Icon entries whose last element is the
 * "more" entry. Tapping any other icon passes its name to the listener's onShareClick, at most
 * once per second. Tapping the last icon either shows a limit toast or opens a
 * ShareAppMyVoiceDialog, whose chosen app comes back through onSettingIcon and is inserted just
 * before the last entry. A long press asks deleteData to drop an entry, which then calls the
 * listener's deleteAPP so the stored slots can be shifted. The unclickflag field stops a second
 * dialog from opening until onSettingIcon runs.
 */
package com.mivivel.business.favorite.packagevoice;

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

public class IconFavoriteAdapter extends RecyclerView.Adapter<IconFavoriteAdapter.ViewHolder> {
    /**
     * The list is shared with the caller, and addData and deleteData change it in place; the click
     * handler treats its last element as the add button, and onSettingIcon inserts before it.
     */
    private List<Icon> mIconList;
    /**
     * Set through setListener; it receives onShareClick for taps on ordinary icons and deleteAPP
     * after a deletion.
     */
    private PackageVoiceAdapter.onButtonClickListener listener;
    /**
     * True while no add dialog is open; it is cleared when ShareAppMyVoiceDialog is shown and set
     * again in onSettingIcon, whether or not an app was chosen.
     */
    boolean unclickflag = true;
    /**
     * Both throttled paths share this field, so a share tap followed within a second by a tap on
     * the last icon in the limit case skips the limit toast.
     */
    private long mLastClickTime = 0;// 上一次点击的时间
    public static final long TIME_INTERVAL = 1000L;// 两次点击间隔不能少于1000ms
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        public ViewHolder(View view) {
            super(view);
            iconImage = (ImageView)view.findViewById(R.id.icon_image_rec);
        }
    }
    public IconFavoriteAdapter(List<Icon> iconList) {
        mIconList = iconList;
    }
    @Override
    public IconFavoriteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // A value of -1 is RecyclerView.NO_POSITION, meaning the holder has no current
                // position, so there is no entry to act on.
                int position = holder.getAdapterPosition();
                if (position == -1) {
                    return;
                }
                Icon icon = mIconList.get(position);
                // Every position except the last is a share target; the last one is the add
                // button.
                if(mIconList.size()!=position+1) {
                    long nowTime = System.currentTimeMillis();
                    // Example: taps at 0 ms and 700 ms let only the first through, and a tap at
                    // 1200 ms passes (1200 - 0 > 1000); mLastClickTime starts at 0, so the first
                    // tap always passes.
                    if (nowTime - mLastClickTime > TIME_INTERVAL) {
                        mLastClickTime = nowTime;
                        //选择分享的APP
                        if (listener != null) {
                            listener.onShareClick(icon.getName());
                        }
                    }
                }else {
                    // Slot counts come from the preferences that PackageVoiceActivity.readAPP
                    // writes, where the "more" slot is counted too. So with ads on, four or more
                    // slots (three apps plus "more") show the limit toast instead of the dialog.
                    if(AdManager.getInstance().isNeedShowAD()) {
                        if (PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3) {
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - mLastClickTime > TIME_INTERVAL) {
                                mLastClickTime = nowTime;
                                ToastUtil.show(R.string.toast_add_limit_tips);
                            }
                        } else {
                            // Keeps the dialog from opening twice; the button stays inactive until
                            // the dialog calls its setting listener, which goes through
                            // onSettingIcon.
                            if (unclickflag == true) {
                                unclickflag = false;
                                Activity activity = PermissionTutorialDialog.getActivity();
                                final ShareAppMyVoiceDialog shareappDialog = new ShareAppMyVoiceDialog(activity, 1);
                                shareappDialog.setOnSettingListener(new ShareAppMyVoiceDialog.OnSettingListener() {
                                    @Override
                                    public void onSettingIcon(String app_name, Drawable icon) {
                                        // Routes the dialog's result to the adapter method, which
                                        // inserts the new icon and re-enables the button.
                                        IconFavoriteAdapter.this.onSettingIcon(app_name, icon);
                                    }

                                });
                                shareappDialog.show();
                            }
                        }
                    }else {
                        // Without ads there is no slot limit; otherwise this is the same
                        // single-dialog flow as above.
                        if (unclickflag == true) {
                            unclickflag = false;
                            Activity activity = PermissionTutorialDialog.getActivity();
                            final ShareAppMyVoiceDialog shareappDialog = new ShareAppMyVoiceDialog(activity, 1);
                            shareappDialog.setOnSettingListener(new ShareAppMyVoiceDialog.OnSettingListener() {
                                @Override
                                public void onSettingIcon(String app_name, Drawable icon) {
                                    IconFavoriteAdapter.this.onSettingIcon(app_name, icon);
                                }

                            });
                            shareappDialog.show();
                        }
                    }
                }
            }
        });
        //long click to delete the app icon
        holder.iconImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getAdapterPosition();
                // The deletion rules live in deleteData, so the position is passed through
                // unchecked; a -1 position fails its position >= 2 test and does nothing.
                deleteData(position);
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        // The "more" entry is drawn with getIconNochange, and every other entry with getIcon.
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
    /*添加数据*/
    public void addData(String icon_name,Drawable icon_image,int position) {
        Icon icon = new Icon(icon_name,icon_image);
        mIconList.add(position,icon);
        // 顺序添加动画
        notifyItemInserted(position);
        // Rebinds every row from the insert point to the end, so the rows whose position shifted
        // redraw.
        notifyItemRangeChanged(position,mIconList.size() - position);//后面数组下移
    }
    /*删除数据*/
    public void deleteData(int position) {
        // Keeps the first two entries and the last ("more") entry. Example: with 5 entries,
        // positions 2 and 3 can be removed, but 0, 1 and 4 cannot.
        if(mIconList.size()!=position+1&&position>=2) {
            mIconList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mIconList.size() - position);
            // List position p matches stored slot p+1, which deleteAPP uses to shift the saved app
            // slots down.
            listener.deleteAPP(position);
        }
    }
    public void onSettingIcon(String app_name, Drawable icon) {
        if(app_name!=null) {
            unclickflag = true;
            // Using size()-1 puts the new app just before the "more" entry; for example, with [a,
            // b, more] it lands at index 2, giving [a, b, new, more].
            addData(app_name, icon, mIconList.size() - 1);
        }else {
            unclickflag = true;
        }
    }
    public void setListener(PackageVoiceAdapter.onButtonClickListener listener){
        this.listener = listener;
    }
}
