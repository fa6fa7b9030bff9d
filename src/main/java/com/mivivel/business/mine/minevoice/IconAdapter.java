/*
 * Shows a row of share-target app icons in which the last item is the add button. A tap on any
 * other icon passes that icon's package name to the listener's onSendFile, at most once per
 * second. A tap on the add button either shows a limit toast (ads enabled and the stored app count
 * above 3) or opens ShareAppMyVoiceDialog, whose choice comes back through onSettingIcon and is
 * inserted just before the add button. A long press removes an icon, except the first two and the
 * last, and reports the index to the listener's deleteAPP so the stored list follows.
 */
package com.mivivel.business.mine.minevoice;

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
import com.mivivel.dialog.PermissionTutorialDialog;
import com.mivivel.dialog.SettingListener;
import com.mivivel.dialog.ShareAppMyVoiceDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> implements SettingListener {

    /**
     * The caller's list, changed in place by addData and deleteData.
     */
    public List<Icon> mIconList;
    /**
     * Empty marker type; setListener casts its argument to MineVoiceAdapter.onButtonClickListener,
     * so the object passed must implement both interfaces.
     */
    public interface onButtonClickListener{

    }

    /**
     * Index that onDeleteIcon removes; it is set from outside.
     */
    public int delete_position;
    /**
     * Must be set before any deletion, because deleteData calls it without a null check; the tap
     * path does check it.
     */
    private MineVoiceAdapter.onButtonClickListener listener;

    private static final String TAG = "IconAdapter";
    /**
     * True while the add dialog may be opened; cleared when it opens and set again in
     * onSettingIcon.
     */
    boolean unclickflag = true;

    /**
     * Time of the last accepted tap, shared by send taps and limit toasts; a tap at 5000 ms then
     * one at 5800 ms gives 800, which is not above 1000, so the second is ignored.
     */
    private long mLastClickTime = 0L;
    public static final long TIME_INTERVAL = 1000L;

    static class ViewHolder extends RecyclerView.ViewHolder{
        View iconView;
        ImageView icon;
        String pName;

        public ViewHolder(View view){
            super(view);
            iconView = view;
            icon = (ImageView) view.findViewById(R.id.icon_image_rec);
        }
    }

    public IconAdapter(List<Icon> iconList){
        mIconList = iconList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Tracker.onClick(view);
                // -1 means the holder is not bound to an item at the moment, so the tap is
                // dropped.
                int position = holder.getAdapterPosition();
                if (position == -1)
                {
                    return;
                }
                Icon icontemp = mIconList.get(position);
                // Only the last position is the add button: with four items, positions 0 to 2 send
                // and position 3 adds.
                if(mIconList.size() != position+1)
                {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - mLastClickTime > TIME_INTERVAL) {
                        mLastClickTime = nowTime;
                        if (listener != null){
                            listener.onSendFile(icontemp.getName());
                        }
                    }
                }
                else {
                    //使用去广策略时，最多四个APP,点击“+”
                    if(AdManager.getInstance().isNeedShowAD() && PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0) > 3){
                        // Uses the same one-second gate as send taps, so repeated taps do not
                        // stack toasts.
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - mLastClickTime > TIME_INTERVAL) {
                            mLastClickTime = nowTime;
                            ToastUtil.show(R.string.toast_add_limit_tips);
                        }
                    }else {
                        if(unclickflag)
                        {
                            unclickflag = false;
                            // The adapter holds no Context, so the dialog takes its Activity from
                            // the static accessor on PermissionTutorialDialog.
                            Activity activity = PermissionTutorialDialog.getActivity();
                            ShareAppMyVoiceDialog shareappDialog = new ShareAppMyVoiceDialog(activity,0);
                            // The chosen app comes back to this adapter through onSettingIcon.
                            shareappDialog.setOnSettingListener(IconAdapter.this);
                            shareappDialog.show();
                        }
                    }
                }

            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // No -1 check is needed here: deleteData ignores any position below 2, so -1 does
                // nothing.
                int position = holder.getAdapterPosition();
                deleteData(position);
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Icon icon = mIconList.get(position);
        // The "more" item is drawn with its unchanged icon; every other item uses getIcon.
        if(icon.getName().equals("more")){
            holder.icon.setImageDrawable(icon.getIconNochange());
        }else {
            holder.icon.setImageDrawable(icon.getIcon());
        }
    }

    @Override
    public int getItemCount() {
        return mIconList.size();
    }

    public void addData(String name, Drawable drawable,int position){
        Icon icon = new Icon(name,drawable);
        // After the insert, the rows from the new position to the end are refreshed so their
        // indices rebind: inserting at 2 into three items gives a size of 4, so 4 - 2 = 2 rows
        // change.
        mIconList.add(position,icon);
        notifyItemInserted(position);
        notifyItemRangeChanged(position,mIconList.size()-position);
    }

    public void deleteData(int position){
        //不能长按“加”号或“QQ”、“微信”按钮
        if(mIconList.size() == position+1||position<2)
        {

        }
        else
        {
            // Reached only when the position is 2 or above and not the last item, so the first two
            // icons and the add button stay.
            mIconList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position,mIconList.size()-position);
            // Passes the list index; the activity maps index i to stored key app(i+1).
            listener.deleteAPP(position);
        }
    }

    @Override
    public void onSettingIcon(String name,Drawable logo) {
        // A null name means the dialog closed without a choice; the flag is reset in both branches
        // so the add button works again.
        if(name != null){
            unclickflag = true;
            // Inserts at size minus 1, just before the add button, so the add button stays last.
            addData(name,logo,mIconList.size()-1);
        }
        else {
            unclickflag = true;
        }
    }

    public void onDeleteIcon() {
        deleteData(delete_position);
    }

    //添加按钮监听接口
    public void setListener(onButtonClickListener listener) {
        // The cast throws ClassCastException if the object does not also implement
        // MineVoiceAdapter.onButtonClickListener.
        this.listener = (MineVoiceAdapter.onButtonClickListener) listener;
    }
}
