/*
 * Lists table areas, each row showing the area name above a grid of its tables. getView rebinds a
 * recycled row through a holder and gives its MyGridView a new TableGridAdapter built from that
 * area's tables, so the grid content always comes from the current areas list.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.TablePlatformBean;
import com.ixvetor.dianguanjiaphone.ui.MyGridView;

import java.util.List;

public class TablePlatformAdapter extends BaseAdapter {

    private Context context;
    private List<TablePlatformBean.DataBean> areas;
    private TableGridAdapter gridAdapter;
    private LayoutInflater inflater;
    /**
     * Forwarded as the mode argument of each TableGridAdapter, so a value of 2 makes a tapped
     * table return to the caller instead of opening its orders.
     */
    private int areaId;

    public TablePlatformAdapter(Context context, int areaId) {
        this.context = context;
        this.areaId = areaId;
        inflater = LayoutInflater.from(this.context);
    }

    public void setAreas(List<TablePlatformBean.DataBean> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas != null ? areas.size() : 0;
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
        AreaGridHolder holder;
        if (view == null) {
            holder = new AreaGridHolder();
            view = inflater.inflate(R.layout.item_table_platform, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_area_name);
            holder.gridView = (MyGridView) view.findViewById(R.id.pr_gv);
            view.setTag(holder);
        } else {
            holder = (AreaGridHolder) view.getTag();
        }
        holder.nameView.setText(areas.get(i).getArea_name());
        // The argument order is context, tables, mode, area id: this adapter's areaId becomes the
        // grid's mode, and the area's own id becomes its area id.
        gridAdapter = new TableGridAdapter(context, areas.get(i).getTable(), areaId, areas.get(i).getId());
        holder.gridView.setAdapter(gridAdapter);

        return view;
    }


    private class AreaGridHolder {
        TextView nameView;
        MyGridView gridView;
    }
}
