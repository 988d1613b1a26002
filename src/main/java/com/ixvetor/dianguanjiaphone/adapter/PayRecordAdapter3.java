/*
 * Lists payment records. Each row shows a member name or order number, a paid or unpaid label, the
 * amount after a currency sign, the formatted creation time and a pay-way icon. setPayRecords
 * replaces the held list and addPayRecords appends to it in place; both are followed by a redraw.
 * Row views are looked up once per new view and reused through a PayRecordHolder kept as the tag.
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
import com.ixvetor.dianguanjiaphone.bean.TCardStatusBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.ArrayList;
import java.util.List;

public class PayRecordAdapter3 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TCardStatusBean.DataBean> payRecords;
    private Bundle extras = new Bundle();

    public PayRecordAdapter3(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
         // Starts with an empty list so addPayRecords can append even before setPayRecords has
         // been called.
         payRecords = new ArrayList<>();
    }

    public void setPayRecords(List<TCardStatusBean.DataBean> payRecords) {
        // Keeps the list by reference; any later addPayRecords appends into this caller-owned
        // list.
        this.payRecords = payRecords;
        notifyDataSetChanged();
    }

    public void addPayRecords(List<TCardStatusBean.DataBean> newData) {
        this.payRecords.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not called for it.
        return payRecords != null ? payRecords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return payRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayRecordHolder holder = null;
        if (convertView == null) {
            holder = new PayRecordHolder();
            convertView = inflater.inflate(R.layout.item_payrecord, null);
            holder.orderNoText = convertView.findViewById(R.id.tv_ordernum);
            holder.countText = convertView.findViewById(R.id.tv_count);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.statusText = convertView.findViewById(R.id.tv_statue);
            holder.payWayIcon = convertView.findViewById(R.id.tv_payway);
            convertView.setTag(holder);
        } else {
            holder = (PayRecordHolder) convertView.getTag();
        }
        // An empty member name falls back to the order number: with mem_name "" and order_no "A1"
        // the row shows "A1"; otherwise the member name wins.
        if (payRecords.get(position).getMem_name().equals("")) {
            holder.orderNoText.setText(payRecords.get(position).getOrder_no());
        } else {
            holder.orderNoText.setText(payRecords.get(position).getMem_name());
        }
        // Only a status of "1" gives the paid label; any other value, including "0" or "2", shows
        // the unpaid label.
        holder.statusText.setText(payRecords.get(position).getStatus().equals("1") ? "已支付" : "未支付");
        holder.countText.setText("￥" + payRecords.get(position).getPay_money());
        // The raw create_time value is formatted by DateUtils2 before display.
        holder.timeText.setText(DateUtils2.formatTime(payRecords.get(position).getCreate_time()));
        // OrderLabelUtils maps the pay-way value to a drawable resource id for the icon.
        holder.payWayIcon.setImageResource(OrderLabelUtils.getPaymentIcon(payRecords.get(position).getPay_way()));

        return convertView;
    }

    public class PayRecordHolder {
        public TextView orderNoText;
        public ImageView payWayIcon;
        public TextView countText;
        public TextView timeText;
        public TextView statusText;
    }
}
