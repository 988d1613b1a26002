/*
 * Shows a list of count strings in a RecyclerView and adds one extra row at the end that shows a
 * cancel view instead of a count. getItemCount reserves that extra row. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder, and bindHolder decides for each
 * position which of the two views is visible. A tap on any row, the cancel row included, reaches
 * the listener as a plain position.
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

public class CountAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    private OnCountItemClickListener listener;

    public CountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds both views of one row, since every row inflates the same layout and bindHolder only
     * switches which view is shown.
     */
    public class CountViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public TextView cancelView;

        public CountViewHolder(View view) {
            super(view);
            this.countView = view.findViewById(R.id.tv_count);
            this.cancelView = view.findViewById(R.id.im_cancle);
        }
    }

    public CountViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CountViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_receipt_count, parent, false));
    }

    public void bindHolder(CountViewHolder holder, final int position) {
        if (position < 11 && items != null) {
            holder.countView.setText(items.get(position));
        }
        // the extra last item is the cancel button
        if (position == items.size()) {
            holder.countView.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.cancelView.setVisibility(View.GONE);
        }
        // A click handler is attached only if a listener was set before this bind. It reports the
        // position captured at bind time, so the cancel row reports items.size().
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setListener(OnCountItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here, and the extra row means an empty list still shows one
        // cancel row.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CountViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnCountItemClickListener {
        void onItemClick(int positon);
    }
}
