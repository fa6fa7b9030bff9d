/*
 * Binds MineListItem rows to a row layout: an icon, a title, an optional description, and either a
 * trailing indicator or an on/off switch image. The switch state lives on the item itself, so each
 * bind redraws the switch from the model. Clicking the switch first flips the item through
 * updateSwitch and then reports the item, its position and its holder to an optional listener. The
 * listener can call updateSwitch again to revert the change.
 */
package com.mivivel.business.mine;

import android.view.View;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;

public class MineAdapter extends SimpleAdapter<MineListItem> {

    private OnMineListListener listListener = null;

    public MineAdapter(int mLayoutRes) {
        super(mLayoutRes);
    }

    public interface OnMineListListener {
        void onSwitchButtonClick(MineListItem item, int position, ViewHolder holder);
    }


    @Override
    protected void bindView(ViewHolder holder, MineListItem item) {

        holder.setImageResource(R.id.iv_mine_list_icon, item.getIconId());

        holder.setText(R.id.tv_mine_list_title, item.getTitle());

        System.out.println(item.getTitle());
        // Both branches set the description visibility, so a holder that showed a description for
        // an earlier item does not keep it.
        if (item.isShowDescription()) {
            holder.setVisibility(R.id.tv_mine_list_description, View.VISIBLE);
            holder.setText(R.id.tv_mine_list_description, item.getDescription());
        }
        else {
            holder.setVisibility(R.id.tv_mine_list_description, View.GONE);
        }

        // A switch row hides the indicator and shows the switch, and any other row does the
        // reverse, so each row shows exactly one of the two.
        if (item.isShowSwitchButton()) {
            updateSwitch(holder, item, item.isSwitchOn());

            holder.setVisibility(R.id.iv_mine_list_indicator, View.GONE);
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.VISIBLE);

            // A new listener is attached on every bind and captures this bind's holder and item,
            // so a click always acts on the item currently shown.
            holder.setOnClickListener(R.id.ib_mine_list_switch_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flip happens before the callback, so the listener already sees the new
                    // state. For example, an off item is clicked, item.isSwitchOn() becomes true,
                    // the on image is drawn, and then onSwitchButtonClick runs.
                    updateSwitch(holder, item, !item.isSwitchOn());
                    if (listListener != null) {
                        listListener.onSwitchButtonClick(item, holder.getItemPosition(), holder);
                    }
                }
            });
        } else {
            holder.setVisibility(R.id.iv_mine_list_indicator, View.VISIBLE);
            holder.setVisibility(R.id.ib_mine_list_switch_button, View.GONE);
        }
    }

    /**
     * Writes the model first and then the image, keeping the two in step; it is public so a
     * listener can force the switch on or off.
     */
    public void updateSwitch(ViewHolder holder, MineListItem item, boolean isOn) {
        item.setSwitchOn(isOn);
        if (isOn) {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_on);
        } else {
            holder.setImageResource(R.id.ib_mine_list_switch_button, R.drawable.mine_switch_button_off);
        }
    }

    public void setListListener(OnMineListListener listListener) {
        this.listListener = listListener;
    }
}
