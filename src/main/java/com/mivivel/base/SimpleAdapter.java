/*
 * Adapts a list of items to a ListView with one row layout, leaving each row's contents to the
 * subclass's bindView. getView reuses the holder kept in a recycled row's tag, or inflates a new
 * row and tags it; the holder caches its looked-up views through RecyclerViewHolder. The list
 * passed in is kept, not copied, so the caller's edits show once notifyDataSetChanged runs; add
 * calls it itself.
 */
package com.mivivel.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;

import com.mivivel.base.recyclerview.RecyclerViewHolder;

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
        // A null list becomes an empty one, so getCount and getItem never meet null.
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
        // The id is the position, so a row's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
        bindView(holder, getItem(position));
        return holder.getItemView();
    }

    public int getPosition(T item) {
        // Matches by equals, returning the first match for duplicates and -1 when the item is
        // absent.
        return mData.indexOf(item);
    }

    public ArrayList<T> getmData() {
        return mData;
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * A row's views, looked up once by id.
     */
    public static class ViewHolder extends RecyclerViewHolder {

        private int position;

        ViewHolder(View itemView) {
            super(itemView);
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
                // The tag is how a recycled convertView finds its holder again; the cast in the
                // else branch relies on every row having been inflated and tagged here.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because a recycled holder may last have shown a different row.
            holder.position = position;
            return holder;
        }

        public View getItemView() {
            return itemView;
        }

        public int getItemPosition() {
            return position;
        }

        public void setImageResource(int id, Drawable drawable) {
            ((ImageView) getView(id)).setImageDrawable(drawable);
        }
    }
}
