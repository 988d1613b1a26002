/*
 * Shows an order's product lines (name, quantity and price) in a list, capped at a visible count
 * that the caller can raise to expand it. getCount decides how many rows the list asks for, and
 * getView binds each one through a holder stored in the view tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    private List<TableOrderListBean.DataBean.DetailBean> details;
    private LayoutInflater inflater;
    /**
     * Number of rows shown when there are more than two details. The default of 2 gives the
     * collapsed view.
     */
    private int visibleCount = 2;

    public OrderDetailAdapter(Context context, List<TableOrderListBean.DataBean.DetailBean> details) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.details = details;
    }

    public void setVisibleCount(int count) {
        this.visibleCount = count;
    }

    @Override
    public int getCount() {
        // With 5 details and visibleCount 2 this gives 2 rows, and after setVisibleCount(5) it
        // gives 5. With 2 or fewer details the list size is used and visibleCount is ignored.
        // visibleCount must not exceed the list size, or getView reads past its end.
        return details.size() > 2 ? visibleCount : (details != null ? details.size() : 0);
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderDetailHolder holder;
        if (view == null) {
            holder = new OrderDetailHolder();
            view = inflater.inflate(R.layout.item_table_list_detail, null);
            holder.priceView = (TextView) view.findViewById(R.id.tv_list_price);
            holder.nameView = (TextView) view.findViewById(R.id.tv_list_name);
            holder.numView = (TextView) view.findViewById(R.id.tv_list_num);
            view.setTag(holder);
        } else {
            holder = (OrderDetailHolder) view.getTag();
        }
        if (details != null && details.get(i) != null) {
            holder.nameView.setText(details.get(i).getProduct_name());
            // Quantity is shown with an "X" prefix and price with a yen sign, e.g. X3 and ￥12.
            holder.numView.setText("X" + details.get(i).getNum());
            holder.priceView.setText("￥" + details.get(i).getPrice());
        }

        return view;
    }


    private class OrderDetailHolder {
        TextView nameView;
        TextView priceView;
        TextView numView;
    }
}
