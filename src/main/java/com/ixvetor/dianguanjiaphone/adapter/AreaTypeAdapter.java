/*
 * Supplies a list of area names to an AdapterView and highlights one of them. setAreas swaps the
 * data and refreshes the list. getView fills a recycled row through a holder kept in the view tag,
 * and selectedIndex decides which row gets the white background and red text.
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
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;

import java.util.List;

public class AreaTypeAdapter extends BaseAdapter {

    private Context context;
    private List<TableAreaBean.DataBean> areas;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row. It starts at 0, so the first area is highlighted until another
     * index is set.
     */
    private int selectedIndex = 0;

    /**
     * Only stores the index. The caller must trigger notifyDataSetChanged for the rows to redraw
     * with the new highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public AreaTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setAreas(List<TableAreaBean.DataBean> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list set yet the adapter reports zero rows, so getView and getItem are never
        // asked for a position.
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AreaTypeHolder holder;
        if (view == null) {
            holder = new AreaTypeHolder();
            view = inflater.inflate(R.layout.item_dianzongguan_type, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_type);
            view.setTag(holder);
        } else {
            holder = (AreaTypeHolder) view.getTag();
        }
        holder.nameView.setText(areas.get(i).getArea_name());
        // Both branches set the background and the text colour, because a recycled row may still
        // carry the other state.
        if (selectedIndex == i) {
            holder.nameView.setBackgroundColor(Color.WHITE);
            holder.nameView.setTextColor(Color.parseColor("#ef3c4f"));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.text_shape_type);
            holder.nameView.setTextColor(Color.parseColor("#818181"));
        }
        return view;
    }

    class AreaTypeHolder {
        public TextView nameView;
    }
}
