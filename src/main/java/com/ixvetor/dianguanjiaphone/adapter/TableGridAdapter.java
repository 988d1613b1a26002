/*
 * Lays out one area's tables as grid cells and handles taps on them. The constructor splits the
 * table list by status and rebuilds it in the order in use, reserved, idle, and every later method
 * reads that order through sortedTables. getView sizes the cell with ScreenAdapter and shows the
 * name and a coloured status. It also attaches a listener whose action depends on mode: in mode 2
 * a tap hands the chosen table back to the calling activity, otherwise it opens
 * TableOrderListActivity for that table.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.TableOrderListActivity;
import com.ixvetor.dianguanjiaphone.bean.TablePlatformBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The raw list as passed in. It is only read during construction.
     */
    private List<TablePlatformBean.DataBean.TableBean> tables;
    private List<TablePlatformBean.DataBean.TableBean> usingTables;
    private List<TablePlatformBean.DataBean.TableBean> idleTables;
    private List<TablePlatformBean.DataBean.TableBean> reservedTables;
    /**
     * Display order used by getCount and getView. It is built only in the constructor, so new data
     * needs a new adapter.
     */
    private List<TablePlatformBean.DataBean.TableBean> sortedTables;
    private LayoutInflater inflater;
    /**
     * A value of 2 means the screen is choosing a table to return. Any other value means a tap
     * opens the table's orders.
     */
    private int mode;
    private int areaId;
    /**
     * One Bundle shared by all cells. Each tap overwrites the same keys before launching.
     */
    Bundle extras = new Bundle();

    public TableGridAdapter(Context context, List<TablePlatformBean.DataBean.TableBean> tables, int mode, int areaId) {
        this.context = context;
        this.tables = tables;
        this.mode = mode;
        this.areaId = areaId;
        usingTables = new ArrayList<>();
        reservedTables = new ArrayList<>();
        idleTables = new ArrayList<>();
        sortedTables = new ArrayList<>();
        // Status 1 is in use, 0 is idle and 2 is reserved. A table with any other status lands in
        // no group and is not shown.
        for (int i = 0; i < tables.size(); i++) {
            if (tables.get(i).getStatus() == 1) {
                usingTables.add(tables.get(i));
            } else if (tables.get(i).getStatus() == 0) {
                idleTables.add(tables.get(i));
            } else if (tables.get(i).getStatus() == 2) {
                reservedTables.add(tables.get(i));
            }

        }

        // Grouping keeps the incoming order inside each group, e.g. statuses [0,1,2,1] become
        // [1,1,2,0].
        sortedTables.addAll(usingTables);
        sortedTables.addAll(reservedTables);
        sortedTables.addAll(idleTables);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return sortedTables != null ? sortedTables.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // view type cycles 0, 1, 2 along each row of three (a type must be below getViewTypeCount)
    @Override
    public int getItemViewType(int position) {
        // Worked example: for position 7, 7 % 3 == 1, so (7 - 1) % 3 == 0 sets the type to 2 and
        // the method returns 1.
        int viewType = 1;
        if (position < 3) {
            viewType = position + 1;
        } else if (position % 3 != 0) {
            if ((position - 1) % 3 == 0) {
                viewType = 2;
            } else if ((position - 2) % 3 == 0) {
                viewType = 3;
            }
        }
        return viewType - 1;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        getItemViewType(i);
        TableGridHolder holder;
        if (view == null) {
            holder = new TableGridHolder();
            view = inflater.inflate(R.layout.item_table_platform_gv, null);
            holder.roomView = (TextView) view.findViewById(R.id.tv_table_detail_room);
            holder.statusView = (TextView) view.findViewById(R.id.tv_table_item_status);
            holder.cuiView = (ImageView) view.findViewById(R.id.iv_table_cui);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_table);
            view.setTag(holder);
        } else {
            holder = (TableGridHolder) view.getTag();
        }
        // Reapplied on every bind with the fixed 210 by 195 size, whether the view is new or
        // recycled.
        ScreenAdapter.scaleView(holder.rootLayout, 210, 195, context, null);
        holder.roomView.setTag(i);
        holder.roomView.setText(sortedTables.get(i).getTable_name());
        int status = sortedTables.get(i).getStatus();
        // Idle is grey, in use is green, and every other status, such as reserved, is red.
        if (status == 0) {
            holder.statusView.setTextColor(Color.parseColor("#999999"));
        } else if (status == 1) {
            holder.statusView.setTextColor(Color.parseColor("#36A341"));
        } else {
            holder.statusView.setTextColor(Color.parseColor("#EB4058"));
        }
        holder.statusView.setText(OrderLabelUtils.getTableStatusName(sortedTables.get(i).getStatus() + ""));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    // Only in-use tables can be picked. Idle or reserved tables show a toast and
                    // nothing is returned.
                    if (sortedTables.get(i).getStatus() == 0 || sortedTables.get(i).getStatus() == 2) {
                        Toast.makeText(context, "桌位禁用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("table_num", sortedTables.get(i).getId() + "");
                    intent.putExtra("table_name", sortedTables.get(i).getTable_name() + "");
                    Activity activity = (Activity) context;
                    // Sets result code 10 with the table id and name as string extras, and finish
                    // hands them to the activity that started this screen for a result. The cast
                    // requires the context to be an Activity.
                    activity.setResult(10, intent);
                    activity.finish();

                } else {
                    // The id is sent as a string, together with the area id given to the
                    // constructor.
                    extras.putString("table_number", sortedTables.get(i).getId() + "");
                    extras.putString("table_name", sortedTables.get(i).getTable_name() + "");
                    extras.putString("area_id", String.valueOf(areaId));
                    Jump.toActivity(context, TableOrderListActivity.class, extras);
                }


            }
        });

        return view;
    }

    class TableGridHolder {
        TextView roomView;
        TextView statusView;
        ImageView cuiView;
        RelativeLayout rootLayout;
    }
}
