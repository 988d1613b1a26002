/*
 * A GridView-style adapter for one option group's values. At most one entry, the one at
 * selectedPosition, is drawn as selected, with red text; all others are grey. The selection
 * changes only through setSelectedPosition, and the owner must refresh the view afterwards.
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
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;

import java.util.List;

/**
 * 一组规格(属性)的可选项,选中项高亮
 */
public class DetailGridAdapter extends BaseAdapter {

    private List<TextbeanDetail> details;
    private Context context;
    //所属规格组的位置
    private int groupPosition;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public DetailGridAdapter(List<TextbeanDetail> details, Context context, int groupPosition) {
        this.details = details;
        this.context = context;
        this.groupPosition = groupPosition;
    }

    /**
     * Does not call notifyDataSetChanged; the highlight moves only after the owner refreshes the
     * grid.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_grid, parent, false);
            holder = new ViewHolder();
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.valueText.setText(details.get(position).getValue());
        boolean selected = position == selectedPosition;
        // Setting the selected state lets a state-list drawable or color on the item react along
        // with the text color set below.
        holder.valueText.setSelected(selected);
        holder.valueText.setTextColor(selected ? Color.parseColor("#EC3F53") : Color.parseColor("#4A4A4A"));
        return convertView;
    }

    class ViewHolder {
        TextView valueText;
    }
}
