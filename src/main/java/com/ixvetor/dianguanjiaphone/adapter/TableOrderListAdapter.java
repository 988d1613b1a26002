/*
 * Shows a table's orders, each row with its order number, totals, day number and a nested,
 * expandable list of product lines. getView builds a fresh OrderDetailAdapter per row and sizes
 * the nested ListView to its content. It also wires three taps: the toggle text flips
 * expandedPosition and rebinds all rows, while tapping the row or one of its product lines opens
 * TableDetailActivity with the order and the table name. Only one order is expanded at a time.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.TableDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;

import java.io.Serializable;
import java.util.List;

public class TableOrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared by all click listeners. Each tap overwrites the order and the table name before
     * launching.
     */
    Bundle extras =new Bundle();
    private List<TableOrderListBean.DataBean> orders;
    /**
     * Position of the single expanded order, or -1 when all are collapsed. Setting it and calling
     * notifyDataSetChanged is how expand and collapse work.
     */
    private int expandedPosition = -1;
    /**
     * Replaced on each bind, so it only refers to the adapter of the most recently bound row.
     */
    private OrderDetailAdapter detailAdapter;
    private LayoutInflater inflater;
    private String tableName;

    public TableOrderListAdapter(Context context, String name) {
        this.context = context;
        tableName = name;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Sets the nested ListView's height to the sum of its rows plus dividers, so every row it
     * reports is laid out inside the outer row. For example, three rows of 40 px with a 1 px
     * divider give 120 + 1 * 2 = 122. It does nothing if no adapter is set.
     */
    public void fitListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()为Listview的条目数
                // Each row is inflated fresh and measured with spec 0, which is unspecified, so it
                // reports its natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }

    public void setOrders(List<TableOrderListBean.DataBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Sets the height to only the measured height of row 0, so the nested adapter needs at least
     * one row.
     */
    public void fitFirstItemHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < 1; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
    }

    @Override
    public int getCount() {
        return orders != null ? orders.size() : 0;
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
    public View getView(final int position, View view, ViewGroup parent) {
        final OrderListHolder holder;
        if (view == null) {
            holder = new OrderListHolder();
            view = inflater.inflate(R.layout.item_table_order_list, null);
            holder.detailList = (ListView) view.findViewById(R.id.lv_order_table);
            holder.orderNoView = (TextView) view.findViewById(R.id.tv_order_no);
            holder.openView = (TextView) view.findViewById(R.id.tv_open);
            holder.totalNumView = (TextView) view.findViewById(R.id.tv_total_num);
            holder.totalPriceView = (TextView) view.findViewById(R.id.tv_total_price);
            holder.nameView1 = (TextView) view.findViewById(R.id.tv_list_name_1);
            holder.nameView2 = (TextView) view.findViewById(R.id.tv_list_name_2);
            holder.numView1 = (TextView) view.findViewById(R.id.tv_list_num_1);
            holder.numView2 = (TextView) view.findViewById(R.id.tv_list_num_2);
            holder.priceView1 = (TextView) view.findViewById(R.id.tv_list_price_1);
            holder.priceView2 = (TextView) view.findViewById(R.id.tv_list_price_2);
            holder.product1Layout = (RelativeLayout) view.findViewById(R.id.product_1);
            holder.product2Layout = (RelativeLayout) view.findViewById(R.id.product_2);
            holder.dayNumberView= (TextView) view.findViewById(R.id.tv_num);
            view.setTag(holder);
        } else {
            holder = (OrderListHolder) view.getTag();
        }
        holder.orderNoView.setText("订单号：" + orders.get(position).getOrder_no());
        holder.totalPriceView.setText("订单总计:￥" + orders.get(position).getOrder_amt());
        holder.totalNumView.setText("菜品总计：" + orders.get(position).getDetail().size());
        holder.dayNumberView.setText(orders.get(position).getDay_number());


        // The toggle is hidden for fewer than 3 products, matching OrderDetailAdapter, which only
        // caps the row count above 2.
        if (orders.get(position).getDetail().size() < 3) {
            holder.openView.setVisibility(View.GONE);
        } else {
            holder.openView.setVisibility(View.VISIBLE);
        }

        // The tag carries the position this view now shows, so the listener below reads the
        // current row even after recycling.
        holder.openView.setTag(position);


        if (orders.get(position).getDetail().size() > 0) {
            detailAdapter = new OrderDetailAdapter(context, orders.get(position).getDetail());
            holder.detailList.setAdapter(detailAdapter);
            fitListHeight(holder.detailList);
            // Expanded rows show every product and collapsed rows are capped at 2. For example, an
            // order with 4 products shows 2 rows until the toggle is tapped, then 4.
            if (expandedPosition == position) {
                detailAdapter.setVisibleCount(orders.get(position).getDetail().size());
                holder.openView.setText("收起");
                detailAdapter.notifyDataSetChanged();
                fitListHeight(holder.detailList);
            } else {
                detailAdapter.setVisibleCount(2);
                holder.openView.setText("展开");
                detailAdapter.notifyDataSetChanged();
                fitFirstItemHeight(holder.detailList);
            }
        } else {
            // Clearing the adapter stops a recycled view from showing another order's products.
            holder.detailList.setAdapter(null);
        }

        holder.openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) holder.openView.getTag();
                // Tapping the expanded row collapses it. Tapping another row moves the expansion
                // there, which collapses the previous row on rebind.
                if (pos == expandedPosition) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = pos;
                }
                notifyDataSetChanged();

            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the order bean to be Serializable, otherwise it throws
                // ClassCastException.
                extras.putSerializable("orderBean", (Serializable) orders.get(position));
                extras.putString("table_name",tableName);
                Jump.toActivity(context, TableDetailActivity.class, extras);
            }
        });

        holder.detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Sends the whole order of this row, not the tapped product line. With a single
                // order it reads index 0 directly.
                if (orders.size()==1){
                    extras.putSerializable("orderBean", (Serializable) orders.get(0));
                }else {
                    extras.putSerializable("orderBean", (Serializable) orders.get(position));
                }
                extras.putString("table_name",tableName);
                Jump.toActivity(context, TableDetailActivity.class, extras);
            }
        });


        // Runs last, so the height set by fitFirstItemHeight above is replaced by the full height
        // of the rows the detail adapter currently reports.
        fitListHeight(holder.detailList);

        return view;
    }

    class OrderListHolder {
        TextView orderNoView;
        ListView detailList;
        TextView openView;
        TextView totalNumView;
        TextView totalPriceView;
        RelativeLayout product1Layout;
        TextView nameView1;
        TextView numView1;
        TextView priceView1;
        RelativeLayout product2Layout;
        TextView nameView2;
        TextView numView2;
        TextView priceView2;
        TextView dayNumberView;

    }
}
