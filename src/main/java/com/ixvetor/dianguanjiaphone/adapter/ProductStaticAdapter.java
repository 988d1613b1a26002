package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ProductStaticBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Product statistics rows showing name, quantity and formatted total. The list starts empty, not
 * null.
 */
public class ProductStaticAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductStaticBean.DataBean.ListBean> items;

    public ProductStaticAdapter(Context context){
        this.context =context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList<>();
    }

    /**
     * Formats an amount with two decimal places.
     */
    public String formatMoney(String yuan) {
        // The input must parse as a number, or Double.valueOf throws. Two decimals, no grouping:
        // "12.5" gives "12.50", "0" gives "0.00", "1234.567" gives "1234.57".
        double f = Double.valueOf(yuan);
        return new DecimalFormat("##0.00").format(f);
    }

    /**
     * add data not need to clear
     */
    public void addItems(List<ProductStaticBean.DataBean.ListBean> items) {
        // Appends to the adapter's own list, which setItems refills with a copy of the caller's items.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Clears the current list and replaces it with the given one.
     */
    public void setItems(List<ProductStaticBean.DataBean.ListBean> items) {
        // The adapter's own list is cleared and refilled with the given items; the caller's list
        // is left untouched.
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductStaticViewHolder holder;
        if (convertView == null) {
            holder = new ProductStaticViewHolder();
            convertView = inflater.inflate(R.layout.adapter_product_static_item,null);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_product_title);
            holder.numView = (TextView) convertView.findViewById(R.id.item_product_num);
            holder.totalView = (TextView)convertView.findViewById(R.id.item_product_total);
            convertView.setTag(holder);
        } else {
            holder = (ProductStaticViewHolder)convertView.getTag();
        }
        ProductStaticBean.DataBean.ListBean bean = items.get(position);
        holder.titleView.setText(bean.getName());
        // For example, a total of "8" shows as ￥8.00.
        holder.totalView.setText("￥"+formatMoney(bean.getTotal()));
        holder.numView.setText("x"+bean.getNum());
        return convertView;
    }


   class ProductStaticViewHolder {
        TextView titleView;
        TextView numView;
        TextView totalView;
    }
}
