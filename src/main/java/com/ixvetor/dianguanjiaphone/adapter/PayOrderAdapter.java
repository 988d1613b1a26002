/*
 * Lists paid orders with their creation date, order number and paid amount. setOrders replaces the
 * data and addOrders appends to it, and both refresh the list after the change.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PayOrderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PayOrderAdapter extends BaseAdapter {

    private List<PayOrderBean.DataBean> orders;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Formats year-month-day in the default time zone and locale; SimpleDateFormat is not
     * thread-safe, and here it is used only from getView.
     */
    SimpleDateFormat dateFormat;
    public PayOrderAdapter(Context context) {
        this.context = context;
        this.orders = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public void setOrders(List<PayOrderBean.DataBean> orders){
        // The current list is emptied in place before the caller's list becomes the backing list.
        // Later addOrders calls then append into that same caller-owned list object.
        this.orders.clear();
        this.orders = orders;
        notifyDataSetChanged();
    }
    public void addOrders(List<PayOrderBean.DataBean> list){
        this.orders.addAll(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderHolder holder = null;
        if (convertView == null) {
            holder = new OrderHolder();
            //第二步，添加自定义布局
            convertView = inflater.inflate(R.layout.adaptet_pay_order_item, null);
            //第三步，找到自定义布局的控件
            holder.timeView = convertView.findViewById(R.id.tv_order_item_time);
            holder.orderNoView = convertView.findViewById(R.id.tv_order_item_num);
            holder.validView = convertView.findViewById(R.id.tv_order_item_valid);

            //第四步，设置holder的标签
            convertView.setTag(holder);
        }else {
            holder = (OrderHolder) convertView.getTag();
        }
        PayOrderBean.DataBean bean = orders.get(position);
        // create_time is treated as seconds and multiplied by 1000L to give the milliseconds the
        // formatter reads; for example, 86400 becomes 86400000.
        holder.timeView.setText(dateFormat.format(bean.getCreate_time()*1000L));
        holder.orderNoView.setText(bean.getOrder_no());
        // The amount is shown as received, after the currency sign; 12.5 shows as ￥12.5.
        holder.validView.setText("￥"+bean.getPay_amt());


        return convertView;
    }


    class OrderHolder{
        TextView timeView;
        TextView orderNoView;
        TextView validView;
    }

}
