/*
 * Shows payment methods in a RecyclerView, each row with the method's text and icon taken from a
 * PaywayBean. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * When a listener is set, bindHolder attaches a click handler that passes the row position to it.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PaywayBean;

import java.util.List;

public class PaywayAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PaywayBean> paywayList;
    private OnPaywayClickListener listener;

    public PaywayAdapter(Context context, List<PaywayBean> payways) {
        this.context = context;
        this.paywayList = payways;
    }

    public class PaywayViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public ImageView iconView;

        public PaywayViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_count);
            this.iconView = view.findViewById(R.id.im_cancle);
        }
    }

    public PaywayViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PaywayViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_receipt_payway, parent, false));
    }

    public void bindHolder(PaywayViewHolder holder, final int position) {
        // way is used as the label text and icon as a drawable resource id, so icon must name a
        // valid resource.
        if (paywayList != null) {
            holder.nameView.setText(paywayList.get(position).way);
            holder.iconView.setImageResource(paywayList.get(position).icon);
        }
        // With no listener no click handler is attached; the handler reports the position captured
        // at this bind.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read here; the row
        // count follows it directly.
        return paywayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PaywayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnPaywayClickListener {
        void onItemClick(int position);
    }
}
