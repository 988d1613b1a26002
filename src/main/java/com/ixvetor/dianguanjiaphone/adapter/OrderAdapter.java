/*
 * Shows a list of OrderBean records in a RecyclerView, one item_order_recycle row each, and opens
 * a detail screen when a row is tapped. onCreateViewHolder and onBindViewHolder only cast and
 * delegate to createHolder and bindHolder, which do the inflating and filling. Each row's content
 * depends on two string codes on its order: order_type picks the contact or table lines, the
 * background image and the type label, and pay_status picks the status icon and whether the
 * payment line is shown. The list starts empty; setOrders replaces it and appendOrders extends it,
 * and both redraw the whole list.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class OrderAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts as an empty ArrayList so getItemCount works before any data arrives; setOrders
     * replaces the reference and appendOrders adds into whatever list is current.
     */
    private List<OrderBean> orders;

    public OrderAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The i argument receives the view type and is not used, so every row uses the same layout.
     * Passing the parent with attachToRoot false gives the row its layout params from the
     * RecyclerView without adding it to the parent here.
     */
    public OrderHolder createHolder(ViewGroup viewGroup, int i) {
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_order_recycle, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holders are reused, so each value a branch sets has to be set again by the other branches;
     * for example sendFee is set to an empty string for dine-in so a reused takeout row does not
     * keep its delivery fee.
     */
    public void bindHolder(OrderHolder orderHolder, final int position) {
        if (orders != null) {
            // Type 1 is shown as takeout (外卖): contact name, address, the delivery fee in brackets
            // and the waisong background.
            if (orders.get(position).getOrder_type().equals("1")) {
                orderHolder.name.setText("联系人： " + orders.get(position).name);
                orderHolder.address.setText("地址： " + orders.get(position).address);
                orderHolder.background.setImageResource(R.mipmap.waisong);
                orderHolder.sendFee.setText("(配送费:" + orders.get(position).sendout_amt + ")");
                orderHolder.type.setText("外卖");
            } else if (orders.get(position).getOrder_type().equals("2")) {
                orderHolder.name.setText("就餐人数： " + orders.get(position).getPeople_number());
                orderHolder.address.setText("桌号： " + orders.get(position).getTable_name());
                orderHolder.sendFee.setText("");
                orderHolder.background.setImageResource(R.mipmap.orderflow);
                orderHolder.type.setText("堂食");
            } else if (orders.get(position).getOrder_type().equals("3")) {
                orderHolder.name.setText("联系人： " + orders.get(position).name);
                orderHolder.address.setText("地址： " + orders.get(position).address);
                orderHolder.background.setImageResource(R.mipmap.waisong);
                orderHolder.type.setText("第三方");
                orderHolder.sendFee.setText("(配送费:" + orders.get(position).sendout_amt + ")");
                orderHolder.payWay.setText(OrderLabelUtils.getOrderStatusText(orders.get(position).pay_type));
            }
            // Status 0 shows the weizhifu icon and hides the payment line. Status 1 shows yizhifu
            // with the payment name, and any other value falls to the yituikuan icon, also with
            // the payment name.
            if (orders.get(position).getPay_status().equals("0")) {
                orderHolder.statusIcon.setImageResource(R.mipmap.weizhifu);
                orderHolder.payWay.setVisibility(View.GONE);
            } else if (orders.get(position).getPay_status().equals("1")) {
                orderHolder.payWay.setVisibility(View.VISIBLE);
                orderHolder.payWay.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
                orderHolder.statusIcon.setImageResource(R.mipmap.yizhifu);
            } else {
                orderHolder.payWay.setVisibility(View.VISIBLE);
                orderHolder.payWay.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
                orderHolder.statusIcon.setImageResource(R.mipmap.yituikuan);
            }
            orderHolder.num.setText(orders.get(position).day_number);
            orderHolder.orderNo.setText(orders.get(position).order_no);
            orderHolder.time.setText("下单时间： " + DateUtils2.formatTime(orders.get(position).create_time));
            orderHolder.total.setText("订单总额：" + orders.get(position).pay_amt);
            // An appointment_time of "0" or an empty string hides outOrderIcon, and any other
            // value shows it. Both branches set visibility, so a recycled row does not keep the
            // previous order's state.
            if (orders.get(position).getAppointment_time().equals("0") || orders.get(position).getAppointment_time().equals("")) {
                orderHolder.outOrderIcon.setVisibility(View.GONE);
            } else {
                orderHolder.outOrderIcon.setVisibility(View.VISIBLE);
            }
        }

        // The listener is attached on every bind and captures this bind's position, so it reads
        // the order at that index when the row is tapped. Dine-in orders (type 2) open
        // OrderDetailActivity and all others open OutOrderDetailActivity, each carrying the bean
        // under "orderbean" with request code 1001. The cast requires the adapter's context to be
        // an Activity.
        orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderBean orderBean = orders.get(position);
                if (orderBean.getOrder_type().equals("2")) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderbean", orderBean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                } else {
                    Intent intent = new Intent(context, OutOrderDetailActivity.class);
                    intent.putExtra("orderbean", orderBean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }

            }
        });

    }

    /**
     * Adds the page to the end of the current list and redraws everything with
     * notifyDataSetChanged rather than an item-range notification.
     */
    public void appendOrders(List<OrderBean> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself rather than a copy, so later appendOrders calls add into the
     * caller's list.
     */
    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once, when the holder is created, so bindHolder can set the views
     * without further findViewById calls.
     */
    public class OrderHolder extends RecyclerView.ViewHolder{
        public TextView orderNo;
        public ImageView statusIcon;
        public TextView name;
        public TextView time;
        public TextView address;
        public TextView payWay;
        public TextView total;
        public TextView sendFee;
        public ImageView background;
        public TextView type;
        public TextView num;
        public ImageView outOrderIcon;

        public OrderHolder(View itemView) {
            super(itemView);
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
