/*
 * Feeds a ListView with one row per day of statistics, each showing the day, the register figure
 * and the recharge figure from one bean. setItems swaps in the caller's list and notifies the
 * view. Rows reuse their views through a holder kept in each view's tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.NumStaticBean;

import java.util.ArrayList;
import java.util.List;

public class NumStaticAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<NumStaticBean.DataBean.RegisterRechargeDayListBean> items;

    public NumStaticAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Starts empty, so no rows appear until setItems is called.
        items = new ArrayList<>();
    }

    /**
     * The list passed in the previous call, if any, is emptied before the new one is taken, and that
     * emptying also affects the caller's copy.
     */
    public void setItems(List<NumStaticBean.DataBean.RegisterRechargeDayListBean> items)
    {
        if (this.items != null)
        {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so setItems(null) shows an empty list.
        return items != null ? items.size() : 0;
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
        NumStaticHolder holder;
        if(convertView == null)
        {
            holder = new NumStaticHolder();
            convertView = inflater.inflate(R.layout.adapter_item_nums_static, null);
            holder.dataView = (TextView) convertView.findViewById(R.id.tv_numStatic_data);
            holder.staticAddView = (TextView) convertView.findViewById(R.id.tv_static_add_num);
            holder.rechargeAddView = (TextView) convertView.findViewById(R.id.tv_recharge_add_num);
            convertView.setTag(holder);
        } else
        {
            holder = (NumStaticHolder) convertView.getTag();
        }

        // This guard only matters for an empty or null list. getCount is then 0, so getView is not
        // normally asked for a row.
        if (items != null && items.size() > 0)
        {
            NumStaticBean.DataBean.RegisterRechargeDayListBean bean = items.get(position);
            holder.dataView.setText(bean.getDay());
            // The view held as staticAddView gets the register figure and rechargeAddView gets the
            // recharge figure.
            holder.rechargeAddView.setText(bean.getRecharge());
            holder.staticAddView.setText(bean.getRegister());

        }

        return convertView;
    }

    /**
     * Holds one row's three text views so a recycled row skips the lookups.
     */
    class NumStaticHolder
    {
        public TextView dataView;
        public TextView staticAddView;
        public TextView rechargeAddView;
    }
}
