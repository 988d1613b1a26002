/*
 * Backs a ListView with a fixed count of two item_receiver_materiel_content rows. getView inflates
 * or reuses each row without binding any data to it, and getItem returns null for every position.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

public class ReceiverMaterielAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ReceiverMaterielAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Fixed at two rows; no data source is consulted.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {

        ReceiverMaterielHolder holder;
        // The price and buy views are looked up once and kept on the row's tag, so a recycled row
        // can reach them through getTag.
        if (convertView == null) {
            holder = new ReceiverMaterielHolder();
            convertView = inflater.inflate(R.layout.item_receiver_materiel_content, null);
            holder.price = (TextView) convertView.findViewById(R.id.tv_device_price);
            holder.buy = (TextView) convertView.findViewById(R.id.tv_device_buy);
            convertView.setTag(holder);
        } else {
            holder = (ReceiverMaterielHolder) convertView.getTag();
        }

        return convertView;
    }

    public class ReceiverMaterielHolder {
        TextView price;
        TextView buy;
    }
}
