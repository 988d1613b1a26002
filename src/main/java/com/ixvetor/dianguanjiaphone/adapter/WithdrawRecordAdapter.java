/*
 * Provides rows for a withdrawal record list from item_withdraw_record_layout, recycling them
 * through a WithdrawViewHolder kept in the view tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

public class WithdrawRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    public WithdrawRecordAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at two, whatever data exists.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        // No data object backs the rows, so getItem returns null.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WithdrawViewHolder holder;
        // Inflates or reuses the row and caches its state, time and cash views, but sets no text
        // on them.
        if(view==null){
            holder = new WithdrawViewHolder();
            view = inflater.inflate(R.layout.item_withdraw_record_layout,null);
            holder.state = (TextView) view.findViewById(R.id.tv_withdraw_state);
            holder.time= (TextView) view.findViewById(R.id.tv_withdraw_time);
            holder.cash = (TextView) view.findViewById(R.id.tv_withdraw_cash);
            view.setTag(holder);
        }else {
            holder = (WithdrawViewHolder) view.getTag();
        }



        return view;
    }

    class WithdrawViewHolder{
        TextView state;
        TextView time;
        TextView cash;
    }
}
