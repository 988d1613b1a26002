/*
 * Supplies a list with two identical rows inflated from one device-choice layout, and no data
 * behind them. getItem returns null, and the position serves as the id. getView only inflates or
 * recycles a row and caches its two text views in a DeviceHolder tag; it sets nothing on them.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

public class DeviceChooseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public DeviceChooseAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count is fixed at two.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceHolder holder=null;
        // The first call inflates the row and tags it with a new holder; recycled rows reuse that
        // tag.
        if(convertView==null){
            holder=new DeviceHolder();
            convertView=inflater.inflate(R.layout.item_choose_device_content, null);
            holder.scanText = convertView.findViewById(R.id.tv_scan);
            holder.buyText = convertView.findViewById(R.id.tv_buy_device);
            convertView.setTag(holder);
        }else{
            holder=(DeviceHolder) convertView.getTag();
        }
        return convertView;
    }

    public  class DeviceHolder{
        TextView scanText,buyText;

    }
}
