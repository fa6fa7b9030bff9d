/*
 * Holds the launcher's AppData list and binds each entry to an item_launcher_app cell. The delete
 * icon shows only where canDelete() is true. Taps, long presses and delete taps all go to one
 * OnAppClickListener, with the holder's position at the moment of the event. setList replaces the
 * list and redraws every cell, while remove drops one entry and animates just that cell.
 */
package com.mivivel.business.realtime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.R;
import com.mivivel.business.realtime.model.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The real-time launcher: one cell (icon, name, and a delete button on clones) per app, reporting
 * taps, long presses and deletes with the entry's position.
 */
public class LauncherAdapter extends RecyclerView.Adapter<LauncherAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Starts empty so getItemCount works before setList. setList keeps the caller's list reference
     * itself, so getList and remove act on that same object.
     */
    private List<AppData> list = new ArrayList<>();
    /**
     * Null until setAppClickListener is called. Every cell handler checks for null, so events
     * before then are dropped.
     */
    private OnAppClickListener listener;

    public LauncherAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<AppData> getList() {
        return list;
    }

    public void setList(List<AppData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void remove(AppData data) {
        // indexOf matches by equals. An entry not in the list gives -1, and then nothing changes.
        int position = list.indexOf(data);
        if (position >= 0) {
            // The list shrinks before notifyItemRemoved, so getItemCount already agrees with what
            // RecyclerView is told.
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_launcher_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppData data = list.get(position);
        holder.icon.setImageDrawable(data.getIcon());
        holder.name.setText(data.getName());
        holder.delete.setVisibility(data.canDelete() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (listener != null) {
                // The position is read at tap time, not bind time. After the entry at index 1 is
                // removed, a cell bound at 3 reports 2. A cell still animating out may report
                // RecyclerView.NO_POSITION (-1). data is the entry captured at bind.
                listener.onAppClick(holder.getBindingAdapterPosition(), data);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onAppLongClick(holder.getBindingAdapterPosition(), data);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
        holder.delete.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (listener != null) {
                listener.onDeleteClick(holder.getBindingAdapterPosition(), data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnAppClickListener {

        void onAppClick(int position, AppData appData);

        void onAppLongClick(int position, AppData appData);

        void onDeleteClick(int position, AppData appData);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_launcher_icon);
            name = itemView.findViewById(R.id.tv_launcher_name);
            delete = itemView.findViewById(R.id.iv_launcher_delete);
        }
    }
}
