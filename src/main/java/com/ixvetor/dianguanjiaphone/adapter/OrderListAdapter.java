/*
 * Feeds a ListView of orders. Each row shows the order number, daily sequence, creation time and
 * total, plus fields chosen by order type: contact, address and delivery fee for types "1" and
 * "3", or headcount and table for "2". Icons show the payment status and whether an appointment
 * time is set. Rows are recycled through an OrderViewHolder kept in the view tag, so child lookup
 * happens once per row view. A tap opens OrderDetailActivity for type "2" and
 * OutOrderDetailActivity otherwise, started for result with request code 1001, so the context must
 * be an Activity.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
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

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, but setOrders replaces it with the caller's list object, so a later
     * appendOrders adds into that same list.
     */
    private List<OrderBean> orders;
    private LayoutInflater inflater;

    public OrderListAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
        inflater=LayoutInflater.from(context);
    }

    /**
     * Adds a further page to the current list in place and redraws; the argument must not be null,
     * since addAll iterates it.
     */
    public void appendOrders(List<OrderBean> orders) {
        this.orders.addAll(orders);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the given reference, not a copy; with null, getCount still returns 0 because of its
     * null check.
     */
    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change meaning when the list is replaced or rows are
        // inserted.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        OrderViewHolder holder;
        // A null view means no recycled row is available: inflate the layout, find each child once
        // and store them in the tag. Otherwise reuse the cached holder.
        if (view == null) {
            holder = new OrderViewHolder();
            view=inflater.inflate(R.layout.item_order_recycle,null);
            holder.orderNum= (TextView) view.findViewById(R.id.tv_ordernum);
            holder.statusIcon = (ImageView) view.findViewById(R.id.tv_order_statue);
            holder.name= (TextView) view.findViewById(R.id.tv_name);
            holder.time= (TextView) view.findViewById(R.id.tv_time);
            holder.address= (TextView) view.findViewById(R.id.tv_address);
            holder.payWay = (TextView) view.findViewById(R.id.tv_payway);
            holder.total = (TextView) view.findViewById(R.id.tv_totle);
            holder.send = (TextView) view.findViewById(R.id.tv_send);
            holder.background = (ImageView) view.findViewById(R.id.im_backgroud);
            holder.type = (TextView) view.findViewById(R.id.tv_type);
            holder.num = (TextView) view.findViewById(R.id.tv_num);
            holder.outOrderIcon = (ImageView) view.findViewById(R.id.iv_out_order);
            view.setTag(holder);
        }else {
            holder= (OrderViewHolder) view.getTag();
        }


        if (orders != null) {

            // Types "1" and "3" share the delivery background and fee text; "2" shows headcount
            // and table with an empty fee. Any other type leaves these views showing what a
            // recycled row last held.
            if (orders.get(i).getOrder_type().equals("1")) {
                holder.name.setText("联系人： " + orders.get(i).name);
                holder.address.setText("地址： " + orders.get(i).address);
                holder.send.setText("(配送费:" + orders.get(i).sendout_amt + ")");
                holder.background.setImageResource(R.mipmap.waisong);
                holder.type.setText("外送");
                holder.num.setText(orders.get(i).day_number);
            } else if (orders.get(i).getOrder_type().equals("2")) {
                holder.name.setText("就餐人数： " + orders.get(i).getPeople_number());
                holder.address.setText("桌号： " + orders.get(i).getTable_name());
                holder.send.setText("");
                holder.background.setImageResource(R.mipmap.orderflow);
                holder.type.setText("堂食");
                holder.num.setText(orders.get(i).day_number);
            } else if (orders.get(i).getOrder_type().equals("3")) {
                holder.name.setText("联系人： " + orders.get(i).name);
                holder.address.setText("地址： " + orders.get(i).address);
                holder.background.setImageResource(R.mipmap.waisong);
                holder.type.setText("第三方");
                holder.send.setText("(配送费:" + orders.get(i).sendout_amt + ")");
                // The pay-status block below runs afterwards and either hides payWay or replaces
                // this text with the payment name.
                holder.payWay.setText(OrderLabelUtils.getOrderStatusText(orders.get(i).
                        pay_type));

            }
            // Pay status "0" shows the unpaid icon and hides the payment method. "1" shows the
            // paid icon and method. Any other value shows the method with the refunded icon.
            if (orders.get(i).getPay_status().equals("0")){
                holder.statusIcon.setImageResource(R.mipmap.weizhifu);
                holder.payWay.setVisibility(View.GONE);
            }else if (orders.get(i).getPay_status().equals("1")){
                holder.statusIcon.setImageResource(R.mipmap.yizhifu);
                holder.payWay.setVisibility(View.VISIBLE);
                holder.payWay.setText(OrderLabelUtils.getPaymentName(orders.get(i)
                        .getPay_type()));
            }else {
                holder.payWay.setVisibility(View.VISIBLE);
                holder.payWay.setText(OrderLabelUtils.getPaymentName(orders.get(i)
                        .getPay_type()));
                holder.statusIcon.setImageResource(R.mipmap.yituikuan);
            }
            // The appointment icon appears only when the time is set, meaning it is neither "0"
            // nor empty.
            if(orders.get(i).getAppointment_time().equals("0")||
                    orders.get(i).getAppointment_time().equals("")){
                holder.outOrderIcon.setVisibility(View.GONE);
            }else {
                holder.outOrderIcon.setVisibility(View.VISIBLE);
            }

            holder.orderNum.setText(orders.get(i).order_no);
            // Sets day_number for every type, including "3", whose branch above does not set it.
            holder.num.setText(orders.get(i).day_number);
            holder.time.setText("下单时间： " + DateUtils2.formatTime(orders.get(i).create_time));
            holder.total.setText("订单总额：" + orders.get(i).pay_amt);
        }
        // A new listener is attached on each bind. It captures the final position i and reads
        // orders.get(i) at click time, so it sees whichever list is current when tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderBean order = orders.get(i);
                if(order.getOrder_type().equals("2")){
                    Intent intent=new Intent(context, OrderDetailActivity.class);
                    // The whole OrderBean travels as an extra, so it must be Serializable or
                    // Parcelable for the detail screen to read it back.
                    intent.putExtra("orderbean",order);
                    ((Activity)context).startActivityForResult(intent,1001);
                }else {
                    Intent intent=new Intent(context, OutOrderDetailActivity.class);
                    intent.putExtra("orderbean",order);
                    ((Activity)context).startActivityForResult(intent,1001);
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so rebinding skips findViewById; outOrderIcon is private but
     * the enclosing adapter can still reach it.
     */
    public  class OrderViewHolder {
        public TextView orderNum;
        public ImageView statusIcon;
        public TextView name;
        public TextView time;
        public TextView address;
        public TextView payWay;
        public TextView total;
        public TextView send;
        public ImageView background;
        public TextView type;
        public TextView num;
        private ImageView outOrderIcon;
    }
}
