/*
 * Lists handled reminder records in a ListView using item_reminder_record rows. Each row shows
 * either a whole-order label or the product name with its size, a fixed 已处理 (handled) status and
 * the handle time. Records start as an empty list and are replaced by setRecords; a null list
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
import com.ixvetor.dianguanjiaphone.bean.ReminderRecordBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class ReminderRecordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ReminderRecordBean.DataBean> records;

    public ReminderRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        records = new ArrayList<>();
    }

    /**
     * Stores the given list itself rather than a copy, then redraws the ListView.
     */
    public void setRecords(List<ReminderRecordBean.DataBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ReminderRecordHolder holder;
        if (convertView == null) {
            holder = new ReminderRecordHolder();
            convertView = inflater.inflate(R.layout.item_reminder_record, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ReminderRecordHolder) convertView.getTag();
        }
        // A type of "Full" is labeled 整单提醒 (whole-order reminder). Any other type shows the
        // product name with the size appended directly, with no separator.
        if (records.get(position).getType().equals("Full")) {
            holder.name.setText("整单提醒");
        } else {
            holder.name.setText(records.get(position).getProduct_name() + records.get(position).getProduct_size());
        }
        // The status text does not depend on the record.
        holder.status.setText("已处理");
        // The handle time is formatted by DateUtils2.formatTime.
        holder.time.setText(DateUtils2.formatTime(records.get(position).getHandle_time()));

        return convertView;
    }

    private class ReminderRecordHolder {
        TextView name;
        TextView status;
        TextView time;
    }
}
