/*
 * Binds order records to rows of a RecyclerView and picks labels, images and visibility from each
 * order's type, payment status, appointment time and first delivery record. onCreateViewHolder and
 * onBindViewHolder only delegate to createOrderViewHolder and bindViewHolder, which do the work.
 * Tapping a row opens one detail activity for type "2" and another for every other type, started
 * for result with request code 1001. Because that call goes through the context, the context must
 * be an Activity. addOrders grows the held list in place, setOrders replaces the reference, and
 * both redraw the whole list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.OrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.OutOrderDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter2 extends RecyclerView.Adapter {

    private List<OrderBean> orders;

    private Context context;

    /**
     * Holds the caller's list object. It must be mutable and non-null, because addOrders calls
     * addAll on it and getItemCount calls size on it.
     */
    public OrderListAdapter2(Context context, List<OrderBean> orders) {
        this.orders = orders;
        this.context = context;
        List<String> list = new ArrayList<>();
    }

    /**
     * Appends into whichever list object was last handed in through the constructor or setOrders,
     * so the caller's own list grows as well.
     */
    public void addOrders(List<OrderBean> orders) {
        this.orders.addAll(orders);
        this.notifyDataSetChanged();
    }

    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Assumes orders is non-null.
        return orders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever returns the OrderViewHolder built by
        // createOrderViewHolder.
        bindViewHolder((OrderViewHolder) holder, position);


    }

    public void bindViewHolder(OrderViewHolder holder, final int position) {
        if (orders != null) {

            // Types "1" and "3" fill the contact, address, delivery fee and background in the same
            // way and differ only in the type label. Type "2" shows head count and table and
            // clears the fee. Any other type leaves these views as the recycled row last had them.
            if (orders.get(position).getOrder_type().equals("1")) {

                holder.nameText.setText("联系人： " + orders.get(position).name);
                holder.addressText.setText("地址： " + orders.get(position).address);
                // For a sendout_amt of 5 the text reads "(配送费:5)".
                holder.sendText.setText("(配送费:" + orders.get(position).sendout_amt+")");
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeText.setText("外送");
            } else if (orders.get(position).getOrder_type().equals("2")) {
                holder.nameText.setText("就餐人数： " + orders.get(position).getPeople_number());
                holder.addressText.setText("桌号： " + orders.get(position).getTable_name());
                holder.sendText.setText("");
                holder.backgroundImage.setImageResource(R.mipmap.orderflow);
                holder.typeText.setText("堂食");
            }else if (orders.get(position).getOrder_type().equals("3")) {

                holder.nameText.setText("联系人： " + orders.get(position).name);
                holder.addressText.setText("地址： " + orders.get(position).address);
                holder.sendText.setText("(配送费:" + orders.get(position).sendout_amt+")");
                holder.backgroundImage.setImageResource(R.mipmap.waisong);
                holder.typeText.setText("第三方");
            }

            // Pay status "0" hides the payment-method text. Status "1" and every other value show
            // it and differ only in the status image.
            if (orders.get(position).getPay_status().equals("0")) {
                holder.statusImage.setImageResource(R.mipmap.weizhifu);
                holder.payWayText.setVisibility(View.GONE);
            } else if (orders.get(position).getPay_status().equals("1")){
                holder.payWayText.setVisibility(View.VISIBLE);
                holder.payWayText.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
                holder.statusImage.setImageResource(R.mipmap.yizhifu);
            }else {
                holder.payWayText.setVisibility(View.VISIBLE);
                holder.payWayText.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
                holder.statusImage.setImageResource(R.mipmap.yituikuan);
            }

            // The appointment icon appears only when appointment_time is neither "0" nor empty.
            if (!orders.get(position).getAppointment_time().equals("0") && !orders.get(position).getAppointment_time().equals("")) {
                holder.outOrderImage.setVisibility(View.VISIBLE);
            } else {
                holder.outOrderImage.setVisibility(View.GONE);
            }


            holder.orderNumText.setText(orders.get(position).order_no);
            holder.timeText.setText("下单时间： " + DateUtils2.formatDateTime(orders.get(position).create_time));
            // Writes the payment name again for every status, so the text is present even when
            // status "0" has hidden the view.
            holder.payWayText.setText(OrderLabelUtils.getPaymentName(orders.get(position).getPay_type()));
            holder.totalText.setText("订单总额：" + orders.get(position).pay_amt);


            holder.dayNumText.setText(orders.get(position).day_number);

            // Only the first delivery record is shown. With no records, the time and status texts
            // are cleared.
            if (orders.get(position).getExpress() != null&&orders.get(position).getExpress().size()>0) {
                holder.sendLayout.setVisibility(View.VISIBLE);
                holder.sendTimeText.setText("配送时间:"+ DateUtils2.formatDateTime(orders.get(position).getExpress().get(0).getTime()));
                holder.sendStatusText.setText("状态:"+orders.get(position).getExpress().get(0).getStatus_title());
            } else {
                holder.sendTimeText.setText("");
                holder.sendStatusText.setText("");
            }

        }

        // Rebound on each bind so the click reads the order at the position this row currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderBean orderBean = orders.get(position);


                // Both branches pass the whole order as the extra "orderbean" and use request code
                // 1001, so the hosting activity's onActivityResult receives both outcomes under
                // the same code.
                if (orderBean.getOrder_type().equals("2")) {//堂食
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
     * Looks up every row view once when the holder is created. Binding then only sets values on
     * these fields.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderNumText;
        public ImageView statusImage;
        public TextView nameText;
        public TextView timeText;
        public TextView addressText;
        public TextView payWayText;
        public TextView totalText;
        public TextView sendText;
        public TextView dayNumText;
        public ImageView backgroundImage;
        public ImageView outOrderImage;
        public TextView typeText;
        public TextView sendTimeText;
        public TextView sendStatusText;
        public RelativeLayout sendLayout;

        public OrderViewHolder(View view) {
            super(view);
            orderNumText = (TextView) view.findViewById(R.id.tv_ordernum);
            statusImage = (ImageView) view.findViewById(R.id.tv_order_statue);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            addressText = (TextView) view.findViewById(R.id.tv_address);
            payWayText = (TextView) view.findViewById(R.id.tv_payway);
            totalText = (TextView) view.findViewById(R.id.tv_totle);
            sendText = (TextView) view.findViewById(R.id.tv_send);
            dayNumText = (TextView) view.findViewById(R.id.tv_num);
            backgroundImage = (ImageView) view.findViewById(R.id.im_backgroud);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            outOrderImage = (ImageView) view.findViewById(R.id.iv_out_order);

            sendLayout = (RelativeLayout) view.findViewById(R.id.rl_send);
            sendTimeText = (TextView) view.findViewById(R.id.tv_send_time);
            sendStatusText = (TextView) view.findViewById(R.id.tv_send_status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        return createOrderViewHolder(parent, position);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int position) {
        // Inflates against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_recycle, parent, false);
        OrderViewHolder viewHolder = new OrderViewHolder(view);
        return viewHolder;
    }
}
