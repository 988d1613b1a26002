/*
 * Binds an order's line items to RecyclerView rows, one item_product_back row per item, showing
 * product name, price and quantity. The inflater is made once from the context. setData swaps the
 * list and redraws every row, and a null list counts as zero rows.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;

import java.util.List;

/**
 * The items of an order in a RecyclerView (OderDetailActivity), on the item_product_back row layout.
 */
public class OrderDetailRecyclerAdapter extends RecyclerView.Adapter<OrderDetailRecyclerAdapter.Holder> {

    private LayoutInflater inflater;
    private List<OrderDetailList> items;

    public OrderDetailRecyclerAdapter(Context context, List<OrderDetailList> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setData(List<OrderDetailList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_product_back, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OrderDetailList item = items.get(position);
        holder.name.setText(item.getProduct_name());
        // Price and count are shown as given with fixed decoration, e.g. price "12.5" and num "2"
        // become "￥12.5" and " x 2"; no arithmetic is done here.
        holder.price.setText("￥" + item.getPrice());
        holder.num.setText(" x " + item.getNum());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Static, so it holds no reference to the adapter; its views are looked up once per created
     * row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        TextView num;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_product);
            price = (TextView) view.findViewById(R.id.tv_product_price);
            num = (TextView) view.findViewById(R.id.tv_num);
        }
    }
}
