/*
 * Shows filtered orders in a ListView and opens an order's detail screen on tap. setData swaps in
 * a new list and addData appends a page to the current one, and both refresh the view. getView
 * reuses one OrderHolder per row through the view tag and rebuilds every field on each bind, since
 * a recycled row still shows the last order it held. Dine-in orders (order_type "2") and all other
 * orders fill the same views with different text and icons, and open different detail screens.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.OrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.OutOrderDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单筛选结果列表(ListView), 条目与OrderAdapter相同, 点击进入订单详情
 */
public class OrderAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so getCount works before any setData; after setData this field is the caller's
     * own list object, and addData appends into it.
     */
    private List<OrderBean> orders = new ArrayList<OrderBean>();

    public OrderAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<OrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list rather than replacing it: with 20 rows, addData of 10 gives 30
     * rows, and the new ones take positions 20 to 29.
     */
    public void addData(List<OrderBean> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_recycle, parent, false);
            holder = new OrderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }
        OrderBean order = orders.get(position);
        // order_type, pay_status and appointment_time are compared by calling equals on them, so
        // each bound order is expected to have them non-null.
        if (order.getOrder_type().equals("2")) {
            holder.name.setText("就餐人数： " + order.getPeople_number());
            holder.address.setText("桌号： " + order.getTable_name());
            // Cleared rather than skipped, because the row may be recycled from a delivery order
            // that showed a fee.
            holder.sendFee.setText("");
            holder.background.setImageResource(R.mipmap.orderflow);
            holder.type.setText("堂食");
        } else {
            holder.name.setText("联系人： " + order.name);
            holder.address.setText("地址： " + order.address);
            holder.sendFee.setText("(配送费:" + order.sendout_amt + ")");
            holder.background.setImageResource(R.mipmap.waisong);
            holder.type.setText(order.getOrder_type().equals("3") ? "第三方" : "外卖");
        }
        // pay_status "0" uses weizhifu and hides the payment method; "1" uses yizhifu and any
        // other value uses yituikuan, and both show the text OrderLabelUtils.getPaymentName
        // returns for pay_type.
        if (order.getPay_status().equals("0")) {
            holder.statusIcon.setImageResource(R.mipmap.weizhifu);
            holder.payWay.setVisibility(View.GONE);
        } else {
            holder.payWay.setVisibility(View.VISIBLE);
            holder.payWay.setText(OrderLabelUtils.getPaymentName(order.getPay_type()));
            holder.statusIcon.setImageResource(order.getPay_status().equals("1") ? R.mipmap.yizhifu : R.mipmap.yituikuan);
        }
        holder.num.setText(order.day_number);
        holder.orderNo.setText(order.order_no);
        holder.time.setText("下单时间： " + DateUtils2.formatTime(order.create_time));
        holder.total.setText("订单总额：" + order.pay_amt);
        // outOrderIcon shows only when appointment_time holds something other than "0" or the
        // empty string.
        if (order.getAppointment_time().equals("0") || order.getAppointment_time().equals("")) {
            holder.outOrderIcon.setVisibility(View.GONE);
        } else {
            holder.outOrderIcon.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the row's previous one on each bind, so a recycled row opens the
        // order now at its position; the order is read from orders at click time, which after
        // setData is the newest list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderBean orderBean = orders.get(position);
                Intent intent;
                if (orderBean.getOrder_type().equals("2")) {
                    intent = new Intent(context, OrderDetailActivity.class);
                } else {
                    intent = new Intent(context, OutOrderDetailActivity.class);
                }
                intent.putExtra("orderbean", orderBean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class OrderHolder {
        TextView orderNo;
        ImageView statusIcon;
        TextView name;
        TextView time;
        TextView address;
        TextView payWay;
        TextView total;
        TextView sendFee;
        ImageView background;
        TextView type;
        TextView num;
        ImageView outOrderIcon;

        OrderHolder(View itemView) {
            orderNo = (TextView) itemView.findViewById(R.id.tv_ordernum);
            statusIcon = (ImageView) itemView.findViewById(R.id.tv_order_statue);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            payWay = (TextView) itemView.findViewById(R.id.tv_payway);
            total = (TextView) itemView.findViewById(R.id.tv_totle);
            sendFee = (TextView) itemView.findViewById(R.id.tv_send);
            background = (ImageView) itemView.findViewById(R.id.im_backgroud);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            num = (TextView) itemView.findViewById(R.id.tv_num);
            outOrderIcon = (ImageView) itemView.findViewById(R.id.iv_out_order);
        }
    }
}
