/*
 * Shows orders in a RecyclerView, one card per OrderBean, laid out by order type and pay status,
 * and opens a detail screen when a card is tapped. onCreateViewHolder and onBindViewHolder
 * delegate to createOrderHolder and bindOrderHolder, which inflate the card and fill the views
 * held by OrderHolder. The list given to the constructor is the one displayed: addOrders appends
 * to it in place, setOrders replaces the reference, and both redraw everything. Detail screens are
 * started for a result with request code 1001, cast from the stored Context, so that Context has
 * to be an Activity.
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

public class OrderAdapter3 extends RecyclerView.Adapter {

    private Context context;
    private List<OrderBean> orders;


    public OrderAdapter3(Context context, List<OrderBean> orders) {
        this.context = context;
        // Keeps the caller's list by reference, so addOrders grows that same list.
        this.orders = orders;
        new ArrayList<>();
    }

    public OrderHolder createOrderHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the card use the parent's layout
        // params, while RecyclerView itself adds the view.
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_order_recycle, parent, false));
    }

    public void bindOrderHolder(OrderHolder holder, final int position) {
        if (orders != null) {
            // Types "1" and "3" fill contact, address, delivery fee and pay text the same way and
            // differ only in the type label. Type "2" shows people count and table name instead.
            if (orders.get(position).getOrder_type().equals("1")) {
                holder.nameText.setText("联系人： " + orders.get(position).name);
                holder.addressText.setText("地址： " + orders.get(position).address);
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeText.setText("外送");
                holder.sendText.setText("(配送费:" + orders.get(position).sendout_amt + ")");
                // This text is provisional: for pay status "0" the block below hides it, for "1"
                // it is replaced by the payment name, and for any other status it stays visible as
                // set here.
                holder.payWayText.setText(OrderLabelUtils.getOrderStatusText(orders.get(position).pay_type));
            }else if (orders.get(position).getOrder_type().equals("2")) {
                holder.nameText.setText("就餐人数： " + orders.get(position).getPeople_number());
                holder.addressText.setText("桌号： " + orders.get(position).getTable_name());
                holder.backgroundImage.setImageResource(R.mipmap.orderflow);
                holder.typeText.setText("堂食");
                // Dine-in has no delivery fee, so the fee line is cleared. payWayText is cleared
                // here and then left to the pay-status block.
                holder.sendText.setText("");
                holder.payWayText.setText("");

            }else  if (orders.get(position).getOrder_type().equals("3")){
                holder.nameText.setText("联系人： " + orders.get(position).name);
                holder.addressText.setText("地址： " + orders.get(position).address);
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeText.setText("第三方");
                holder.sendText.setText("(配送费:" + orders.get(position).sendout_amt + ")");
                holder.payWayText.setText(OrderLabelUtils.getOrderStatusText(orders.get(position).pay_type));
            }

            // These fields are filled the same way for every order type.
            holder.orderNoText.setText(orders.get(position).order_no);
            holder.numText.setText(orders.get(position).day_number);
            holder.timeText.setText("下单时间： " + DateUtils2.formatTime(orders.get(position).create_time));
            holder.totalText.setText("订单总额：" + orders.get(position).pay_amt);


        }

        // Pay status "0" shows the weizhifu icon and hides pay-way text. "1" shows yizhifu and the
        // payment name from getPaymentName. Any other value shows yituikuan and keeps whatever
        // pay-way text the type block set.
        if (orders.get(position).getPay_status().equals("0")) {
            holder.statusIcon.setImageResource(R.mipmap.weizhifu);
            holder.statusIcon.setImageResource(R.mipmap.weizhifu);
            holder.payWayText.setVisibility(View.GONE);

        } else if (orders.get(position).getPay_status().equals("1")) {
            holder.payWayText.setVisibility(View.VISIBLE);
            holder.payWayText.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));

            holder.statusIcon.setImageResource(R.mipmap.yizhifu);

        } else {
            holder.payWayText.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.mipmap.yituikuan);

        }

        // An appointment time of "0" or an empty string hides outOrderIcon; any other value, such
        // as a time string, shows it.
        if (orders.get(position).getAppointment_time().equals("0") || orders.get(position).getAppointment_time().equals("")) {
            holder.outOrderIcon.setVisibility(View.GONE);

        } else {
            holder.outOrderIcon.setVisibility(View.VISIBLE);

        }


        holder.numText.setText(orders.get(position).day_number);


        // A new listener is attached on each bind. It reads the order at tap time using the
        // position captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderBean ordersBean = orders.get(position);
                // Type "2" opens OrderDetailActivity and every other type opens
                // OutOrderDetailActivity. Both receive the whole bean under the "orderbean" extra,
                // which only compiles because OrderBean is Serializable or Parcelable.
                if (ordersBean.getOrder_type().equals("2")) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderbean", ordersBean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }else {
                    Intent intent = new Intent(context, OutOrderDetailActivity.class);
                    intent.putExtra("orderbean", ordersBean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }
            }
        });

    }

    public void addOrders(List<OrderBean> newData) {
        this.orders.addAll(newData);
        notifyDataSetChanged();
    }

    public void setOrders(List<OrderBean> newData) {
        this.orders = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts the held list directly, so the constructor and setOrders have to be given a
        // non-null list.
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderHolder((OrderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderHolder(parent, viewType);
    }

    /**
     * Finds every card view once, when the holder is created, so binding only sets values.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {
        public TextView orderNoText;
        public ImageView statusIcon;
        public TextView nameText;
        public TextView timeText;
        public TextView addressText;
        public TextView payWayText;
        public TextView typeText;

        public TextView totalText;
        public TextView sendText;
        public ImageView backgroundImage;
        public TextView numText;
        public ImageView outOrderIcon;

        public OrderHolder(View itemView) {
            super(itemView);
            orderNoText =  itemView.findViewById(R.id.tv_ordernum);
            statusIcon =  itemView.findViewById(R.id.tv_order_statue);
            nameText =  itemView.findViewById(R.id.tv_name);
            timeText =  itemView.findViewById(R.id.tv_time);
            addressText =  itemView.findViewById(R.id.tv_address);
            payWayText =  itemView.findViewById(R.id.tv_payway);
            totalText =  itemView.findViewById(R.id.tv_totle);
            sendText =  itemView.findViewById(R.id.tv_send);
            backgroundImage =  itemView.findViewById(R.id.im_backgroud);
            numText =  itemView.findViewById(R.id.tv_num);
            typeText =  itemView.findViewById(R.id.tv_type);
            outOrderIcon = itemView.findViewById(R.id.iv_out_order);

        }
    }


}
