/*
 * Lists points records, each row showing a formatted time, a title and a signed, coloured score.
 * setItems replaces the data and addItems appends to it, and both refresh the list. getView binds
 * each recycled row through the ItemHolder kept in its tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PresentIntegralBean;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PresentIntegralAdapter extends BaseAdapter {
    private List<PresentIntegralBean.DataBean> items;
    private Context context;
    private LayoutInflater inflater;
    public PresentIntegralAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }
    /**
     * The current list is emptied in place, then the caller's list becomes the backing list, so
     * later addItems calls append into the caller's list object.
     */
    public void setItems(List<PresentIntegralBean.DataBean> list){
        items.clear();
        items = list;
        notifyDataSetChanged();
    }
    public void addItems(List<PresentIntegralBean.DataBean> list){
        items.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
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
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            //第二步，添加自定义布局
            convertView = inflater.inflate(R.layout.item_present_integral, null);
            //第三步，找到自定义布局的控件
            holder.timeView = convertView.findViewById(R.id.tv_present_time);
            holder.titleView = convertView.findViewById(R.id.tv_present_title);
            holder.scoreView = convertView.findViewById(R.id.tv_present_score);

            //第四步，设置holder的标签
            convertView.setTag(holder);
        }else {
            holder = (ItemHolder) convertView.getTag();
        }
        PresentIntegralBean.DataBean data = items.get(position);
        // The time value goes through Integer.valueOf before FormatUtils.formatDateOnly turns it
        // into display text.
        holder.timeView.setText(FormatUtils.formatDateOnly(Integer.valueOf(data.getTime())));
        holder.titleView.setText(data.getTitle());
        // The sign comes from the type and the score is printed as given after it: score 5 shows
        // "+5" for type "A" and "-5" for any other type. The colour is set in both branches, so
        // recycled rows do not keep the old one.
        if (data.getType().equals("A")) { //增加积分
            holder.scoreView.setTextColor(Color.parseColor("#7FCA90"));
            holder.scoreView.setText("+"+data.getScore());
        }else { //减少积分
            holder.scoreView.setTextColor(Color.RED);
            holder.scoreView.setText("-"+data.getScore());
        }

        return convertView;
    }
    public class ItemHolder{
        TextView timeView;
        TextView titleView;
        TextView scoreView;
    }
}
