/*
 * Shows a list of count strings in a RecyclerView, one row per string with no extra rows.
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder, and a tap on a
 * row passes its position to the listener given through setListener.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

import java.util.List;

public class NewCountAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    private OnNewCountClickListener listener;

    public NewCountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public class NewCountViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;

        public NewCountViewHolder(View view) {
            super(view);
            this.countView = view.findViewById(R.id.tv_count);
        }
    }

    public NewCountViewHolder createHolder(ViewGroup parent, int viewType) {
        return new NewCountViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_receipt_new_count, parent, false));
    }

    public void bindHolder(NewCountViewHolder holder, final int position) {
        // A null entry leaves the text view untouched, so a recycled holder keeps the text of the
        // row it showed before.
        if (items != null && items.get(position) != null) {
            holder.countView.setText(items.get(position));
        }
        // The listener is attached only if it was set before this bind; rows bound earlier get no
        // click handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setListener(OnNewCountClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, since its size is read here without
        // a check.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NewCountViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnNewCountClickListener {
        void onItemClick(int positon);
    }
}
