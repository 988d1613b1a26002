/*
 * Shows per-day sales statistics in a ListView with adapter_item_nums_static rows. Each row holds
 * the day, the total sales amount after a ￥ sign and the number of valid orders, each beside a
 * fixed 销售额 (sales) or 订单数 (order count) label. setDays replaces the list of days, and a null list
 * counts as empty.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.SalesStaticBean;

import java.util.ArrayList;
import java.util.List;

public class SalesStaticAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SalesStaticBean.DataBean.DayListBean> days;

    public SalesStaticAdapter(Context context) {
        this.context = context;
        days = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Clears the list held before dropping it, so a list passed in an earlier call is also emptied
     * for its caller. If the same list is passed again, it is cleared before being stored and the
     * adapter shows no rows.
     */
    public void setDays(List<SalesStaticBean.DataBean.DayListBean> days) {
        if (this.days != null) {
            this.days.clear();
        }
        this.days = days;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public Object getItem(int i) {
        return days.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        SalesStaticHolder holder;
        if (view == null) {
            holder = new SalesStaticHolder();
            view = inflater.inflate(R.layout.adapter_item_nums_static, null);
            holder.day = (TextView) view.findViewById(R.id.tv_numStatic_data);
            holder.totalAmount = (TextView) view.findViewById(R.id.tv_static_add_num);
            holder.salesLabel = (TextView) view.findViewById(R.id.tv_static_add);
            holder.count = (TextView) view.findViewById(R.id.tv_recharge_add_num);
            holder.orderLabel = (TextView) view.findViewById(R.id.tv_recharge_add);

            view.setTag(holder);
        } else {
            holder = (SalesStaticHolder) view.getTag();
        }
        // The two labels are fixed text. The values come from the DayListBean at index i.
        holder.salesLabel.setText("销售额");
        holder.orderLabel.setText("订单数");
        SalesStaticBean.DataBean.DayListBean bean = days.get(i);
        holder.day.setText(bean.getDay());
        holder.count.setText(bean.getNum_valid());
        holder.totalAmount.setText("￥" + bean.getTotal_all());

        return view;
    }

    class SalesStaticHolder {
        TextView day;
        TextView totalAmount;
        TextView salesLabel;
        TextView count;
        TextView orderLabel;
    }

}
