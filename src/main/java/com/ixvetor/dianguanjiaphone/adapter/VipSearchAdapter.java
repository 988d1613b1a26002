/*
 * Shows member search results in a RecyclerView, with name, mobile and balance on each row. Taps
 * are reported through OnItemClickListener with the bound position. setItems replaces the results
 * and appendItems adds another page; both redraw everything with notifyDataSetChanged.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;

import java.util.List;

public class VipSearchAdapter extends RecyclerView.Adapter<VipSearchAdapter
        .SearchViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private List<VIPListBean.DataBean> items;

    public VipSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inflates against the parent with attachToRoot false, so the row gets the parent's layout
     * params and RecyclerView attaches it itself.
     */
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout
                .item_vip_search, parent, false));
    }

    /**
     * The captured position is the bind-time one. It stays in step because every data change goes
     * through notifyDataSetChanged, which rebinds all rows.
     */
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        if (items != null && items.size() > 0) {
            holder.nameText.setText(items.get(position).getName());
            holder.phoneText.setText(items.get(position).getMobile());
            holder.balanceText.setText(items.get(position).getBalance());
        }
        // A listener set after binding only reaches rows that are bound later.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItems(List<VIPListBean.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(List<VIPListBean.DataBean> items) {
        // setItems must have run first, because items starts null.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView balanceText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            phoneText = itemView.findViewById(R.id.tv_phone);
            balanceText = itemView.findViewById(R.id.tv_balance);
        }
    }
}
