/*
 * Shows order sources in a ListView, one row per bean with its name, price and percentage. The
 * percent value gets a "%" appended, so 12.5 displays as "12.5%". setItems keeps the caller's list
 * by reference and refreshes the view. getCount treats a null list as empty.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.OrderFromBean;

import java.util.List;

public class OrderFromAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<OrderFromBean> items;

    public OrderFromAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<OrderFromBean> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FromHolder holder;
        if(convertView == null)
        {
            holder = new FromHolder();
            convertView = inflater.inflate(R.layout.item_order_from, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.percentView = (TextView) convertView.findViewById(R.id.tv_percent);
            convertView.setTag(holder);
        } else
        {
            holder = (FromHolder) convertView.getTag();
        }

        // Reads items with no null check. It relies on getCount returning 0 while items is null,
        // so no row is requested.
        holder.nameView.setText(items.get(position).getName());
        holder.priceView.setText(items.get(position).getPrice());
        holder.percentView.setText(items.get(position).getPercent() + "%");

        return convertView;
    }

    /**
     * Holds one row's text views, stored in the row's tag, so recycled rows reuse them.
     */
    class FromHolder
    {
        TextView nameView;
        TextView priceView;
        TextView percentView;
    }
}
