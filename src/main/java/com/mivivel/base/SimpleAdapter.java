package com.mivivel.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;

/**
 * ListView adapter over a list of items, one row layout for all of them.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

    private ArrayList<T> mData;
    private final int mLayoutRes;

    public SimpleAdapter(@LayoutRes int layoutRes) {
        this(new ArrayList<>(), layoutRes);
    }

    public SimpleAdapter(ArrayList<T> data, @LayoutRes int layoutRes) {
        mData = data == null ? new ArrayList<>() : data;
        mLayoutRes = layoutRes;
    }

    protected abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

    public int getPosition(T item) {
        return mData.indexOf(item);
    }

    public ArrayList<T> getmData() {
        return mData;
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public static class ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();
        private final View itemView;
        private int position;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The holder of a recycled row, or of a row newly inflated from the layout.
         */
        public static ViewHolder bind(Context context, View convertView, ViewGroup parent,
                                      @LayoutRes int layoutRes, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            return holder;
        }

        public View getItemView() {
            return itemView;
        }

        public int getItemPosition() {
            return position;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }

        public void setTextColor(int id, int color) {
            ((TextView) getView(id)).setTextColor(color);
        }

        public void setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
        }

        public void setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
        }

        public void setImageResource(int id, Drawable drawable) {
            ((ImageView) getView(id)).setImageDrawable(drawable);
        }

        public void setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
        }
    }
}
