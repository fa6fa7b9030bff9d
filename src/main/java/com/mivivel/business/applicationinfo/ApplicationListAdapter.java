/*
 * Binds each installed-app item into the given row layout, showing its icon and its label.
 */
package com.mivivel.business.applicationinfo;

import com.mivivel.R;
import com.mivivel.base.SimpleAdapter;

import java.util.ArrayList;

public class ApplicationListAdapter extends SimpleAdapter<ApplicationListItem> {

    public ApplicationListAdapter(ArrayList<ApplicationListItem> mData, int mLayoutRes) {
        super(mData, mLayoutRes);
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ApplicationListItem data) {
        // The icon is the Drawable loaded from the package manager, not a resource id.
        viewHolder.setImageResource(R.id.iv_application_icon, data.getIcon());
        viewHolder.setText(R.id.tv_application_name, data.getName());
    }
}
