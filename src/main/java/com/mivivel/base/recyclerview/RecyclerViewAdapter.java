/*
 * Binds a list of items to a RecyclerView with one row layout, inflated through the context given
 * at construction. The subclass supplies the layout id and fills each holder in bindView, fetching
 * its item with getItem. Every change method edits the adapter's own list and then calls
 * notifyDataSetChanged, so all rows rebind instead of animating a single change.
 */
package com.mivivel.base.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, one row layout for all of them.
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context context;
    private List<T> dataList = new ArrayList<>();

    public RecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract void bindView(RecyclerViewHolder holder, int position);

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public List<T> getDataList() {
        // Returns the live list; direct edits to it show only after a notify call.
        return dataList;
    }

    /**
     * The adapter keeps its own list of the given items: adding a row changes no list of the caller.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : new ArrayList<>(dataList);
        notifyDataSetChanged();
    }

    public void add(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        // A null items list throws here.
        dataList.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Removes by index; for an adapter of Integer, a call with an int literal such as
        // remove(5) picks this overload, not remove(T).
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        dataList.remove(item);
        notifyDataSetChanged();
    }
}
