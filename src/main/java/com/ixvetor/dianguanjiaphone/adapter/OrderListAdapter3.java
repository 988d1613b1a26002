/*
 * Shows orders as RecyclerView cards, filling each card by order type and pay status and opening a
 * detail screen on tap. Types "1" and "3" show contact, address and delivery fee; type "2" shows
 * diner count and table. The pay status then sets the status icon and the pay-method label. Orders
 * arrive through appendOrders, which adds to the held list, or replaceOrders, which swaps it out;
 * both refresh the whole list.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class OrderListAdapter3 extends RecyclerView.Adapter
{
    private List<OrderBean> orders;
    private Context context;

    public OrderListAdapter3(Context context, List<OrderBean> orders)
    {
        this.context = context;
        this.orders = orders;
        // The orders argument is not kept. The adapter always starts with its own empty list,
        // which appendOrders or replaceOrders fill later.
        this.orders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createHolder builds an OrderViewHolder for every view type.
        bindHolder((OrderViewHolder) holder, position);
    }

    @Override
    public int getItemCount()
    {
        return orders != null ? orders.size() : 0;
    }

    public OrderViewHolder createHolder(ViewGroup parent, int viewtype)
    {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_recycle, parent, false));
    }

    public void bindHolder(OrderViewHolder holder, final int position)
    {
        if(orders != null)
        {
            // Each type branch sets contact, address, background, type label and fee text, because
            // holders are recycled. An order type other than "1", "2" or "3" leaves those views as
            // the recycled card had them.
            if(orders.get(position).getOrder_type().equals("1"))
            {
                holder.contactView.setText("联系人： " + orders.get(position).name);
                holder.addressView.setText("地址： " + orders.get(position).address);
                holder.sendFeeView.setText("(配送费:"+ orders.get(position).sendout_amt+")");
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeView.setText("外送");
            } else if(orders.get(position).getOrder_type().equals("2"))
            {
                holder.contactView.setText("就餐人数： " + orders.get(position).getPeople_number());
                holder.addressView.setText("桌号： " + orders.get(position).getTable_name());
                holder.backgroundImage.setImageResource(R.mipmap.orderflow);
                holder.typeView.setText("堂食");
                holder.sendFeeView.setText("");
            } else if(orders.get(position).getOrder_type().equals("3"))
            {
                holder.contactView.setText("联系人： " + orders.get(position).name);
                holder.addressView.setText("地址： " + orders.get(position).address);
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeView.setText("第三方");
                holder.sendFeeView.setText("(配送费:"+ orders.get(position).sendout_amt+")");
                // For type "3" this label is set here, then the pay-status block below either
                // hides it (status "0") or overwrites it with the payment name.
                holder.payWayView.setText(OrderLabelUtils.getOrderStatusText(orders.get(position).pay_type));
            }

            //判断支付状态
            if(orders.get(position).getPay_status().equals("0"))
            {
                // Pay status "0" hides the pay-method label. Status "1" and any other value show
                // it with the payment name and differ only in the status icon.
                holder.statusIcon.setImageResource(R.mipmap.weizhifu);
                holder.payWayView.setVisibility(View.GONE);
            } else if(orders.get(position).getPay_status().equals("1"))
            {
                holder.payWayView.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.mipmap.yizhifu);
                String status = OrderLabelUtils.getPaymentName(orders.get(position).getPay_type());
                holder.payWayView.setText(status);
            } else
            {
                holder.payWayView.setVisibility(View.VISIBLE);
                holder.payWayView.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
                holder.statusIcon.setImageResource(R.mipmap.yituikuan);
            }

            holder.orderNumView.setText(orders.get(position).order_no);
            holder.timeView.setText("下单时间： " + DateUtils2.formatTime(orders.get(position).create_time));
            holder.totalView.setText("订单总额：" + orders.get(position).pay_amt);
            holder.dayNumView.setText(orders.get(position).day_number);
        }

        //判断外卖预约
        if(!orders.get(position).getAppointment_time().equals("0") && !orders.get(position).getAppointment_time().equals(""))
        {
            // The appointment icon shows only when appointment_time is neither "0" nor empty.
            holder.outOrderIcon.setVisibility(View.VISIBLE);
        } else
        {
            holder.outOrderIcon.setVisibility(View.GONE);
        }

        // The listener keeps the position from bind time and looks the order up again when tapped.
        // Type "2" opens OrderDetailActivity and every other type opens OutOrderDetailActivity,
        // passing the bean as the "orderbean" extra. context must be an Activity, since it is cast
        // to one to start the screen for a result with request code 1001.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OrderBean bean = orders.get(position);
                if(bean.getOrder_type().equals("2"))
                {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderbean", bean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                } else
                {
                    Intent intent = new Intent(context, OutOrderDetailActivity.class);
                    intent.putExtra("orderbean", bean);
                    ((Activity) context).startActivityForResult(intent, 1001);
                }
            }
        });
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView orderNumView;
        public ImageView statusIcon;
        public TextView contactView;
        public TextView timeView;
        public TextView addressView;
        public TextView payWayView;
        public TextView totalView;
        public TextView sendFeeView;
        public ImageView backgroundImage;
        public TextView typeView;
        public TextView dayNumView;
        public ImageView outOrderIcon;

        /**
         * Looks up every card view once, when the holder is created.
         */
        public OrderViewHolder(View itemView)
        {
            super(itemView);
            orderNumView = (TextView) itemView.findViewById(R.id.tv_ordernum);
            statusIcon = (ImageView) itemView.findViewById(R.id.tv_order_statue);
            contactView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            payWayView = (TextView) itemView.findViewById(R.id.tv_payway);
            totalView = (TextView) itemView.findViewById(R.id.tv_totle);
            sendFeeView = (TextView) itemView.findViewById(R.id.tv_send);
            backgroundImage = (ImageView) itemView.findViewById(R.id.im_backgroud);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            dayNumView = (TextView) itemView.findViewById(R.id.tv_num);
            outOrderIcon = (ImageView) itemView.findViewById(R.id.iv_out_order);
        }
    }

    public void appendOrders(List<OrderBean> orderBeen)
    {
        // After replaceOrders, this adds into the list that was passed there, since that list is
        // held by reference. If null was passed there, this call throws.
        orders.addAll(orderBeen);
        Log.i("*****change", "" + orders.size());
        notifyDataSetChanged();
    }

    public void replaceOrders(List<OrderBean> orderBeen)
    {
        // Passing null empties the display, because getItemCount then returns 0.
        this.orders = orderBeen;
        Log.i("*****re", "" + orders.size());
        notifyDataSetChanged();
    }
}
