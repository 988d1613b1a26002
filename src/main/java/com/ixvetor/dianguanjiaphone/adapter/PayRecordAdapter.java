/*
 * Lists refund records in a ListView, one row per record showing its refund number, time, amount
 * and status, and opens a detail screen when a row is tapped. setRecords replaces the backing list
 * and addRecords appends to it; each is followed by notifyDataSetChanged so the list redraws.
 * getView reuses row views through a holder kept in each view's tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.BackDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.RebackOrderBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<RebackOrderBean.DataBean> records;

    public PayRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.records = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later addRecords calls append into that same list.
     */
    public void setRecords(List<RebackOrderBean.DataBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current: the empty one from the constructor or the one last
     * passed to setRecords.
     */
    public void addRecords(List<RebackOrderBean.DataBean> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        PayRecordViewHolder holder;
        // A fresh row inflates the layout and stores its looked-up views as the tag; a recycled
        // row reads them back instead of calling findViewById again.
        if (convertView == null) {
            holder = new PayRecordViewHolder();
            convertView = inflater.inflate(R.layout.item_payrecord, null);
            holder.orderNumView = convertView.findViewById(R.id.tv_ordernum);
            holder.countView = convertView.findViewById(R.id.tv_count);
            holder.statusView = convertView.findViewById(R.id.tv_statue);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.payWayView = convertView.findViewById(R.id.tv_payway);
            convertView.setTag(holder);
        } else {
            holder = (PayRecordViewHolder) convertView.getTag();
        }
        // A null record skips all four setText calls, so the recycled row keeps its old text. The
        // amount is the raw money value with a yen sign in front and no further formatting.
        if (records.get(pos) != null) {
            holder.orderNumView.setText(records.get(pos).getRefund_no());
            holder.timeView.setText(DateUtils2.formatDateTime(records.get(pos).getCreate_time()));
            holder.countView.setText("￥" + records.get(pos).getMoney());
            holder.statusView.setText(OrderLabelUtils.getRefundStatusText(records.get(pos).getStatus()));
        }
        // Each tap writes the record at this row's position into the shared bundle under "bean",
        // replacing the previous tap's entry. The cast requires the record to implement
        // Serializable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extras.putSerializable("bean", (Serializable) records.get(pos));
                Jump.toActivity(context, BackDetailActivity.class, extras);
            }
        });
        return convertView;
    }

    /**
     * One bundle reused by every row's click handler; it is created with the adapter and nothing
     * shown here clears it.
     */
    Bundle extras = new Bundle();
    public class PayRecordViewHolder {
        public TextView orderNumView;
        public TextView countView;
        public TextView timeView;
        public TextView statusView;
        public ImageView payWayView;
    }
}
