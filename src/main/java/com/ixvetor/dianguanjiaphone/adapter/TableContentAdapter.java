/*
 * Lists tables with a name and a coloured status label, and reports taps by position. setContents
 * replaces the data and refreshes the list. getView binds the row, picks the colour from the
 * status string, turns the status into a label through OrderLabelUtils, and installs a click
 * listener that forwards the row position to the registered OnContentClickListener.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.TableContentBean;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.List;

public class TableContentAdapter extends BaseAdapter {

    private Bundle extras =new Bundle();
    List<TableContentBean.DataBean.TableBean> contents;
    private Context context;
    private LayoutInflater inflater;
    private OnContentClickListener clickListener;

    public TableContentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    /**
     * Callback that receives the position of the tapped row within the current contents list.
     */
    public interface OnContentClickListener {
        void onContentClick(int position);
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        clickListener = listener;
    }

    public void setContents(List<TableContentBean.DataBean.TableBean> contents) {
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents != null ? contents.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return contents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TableContentHolder holder;
        if (view == null) {
            holder = new TableContentHolder();
            view = inflater.inflate(R.layout.item_table_content_layout, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_content_name);
            holder.statusView = (TextView) view.findViewById(R.id.tv_content_status);
            view.setTag(holder);
        } else {
            holder = (TableContentHolder) view.getTag();
        }
        holder.nameView.setText(contents.get(position).getTable_name());
        // Status is compared as a string. Exactly "1" gets green, and every other value gets red.
        if (contents.get(position).getStatus().equals("1")) {
            holder.statusView.setTextColor(Color.parseColor("#32B16B"));
        } else {
            holder.statusView.setTextColor(Color.parseColor("#EC3F53"));
        }
        holder.statusView.setText(OrderLabelUtils.getTableStatusName(contents.get(position).getStatus() + ""));
        // A new listener is set on every bind, so a recycled view reports the position it now
        // shows rather than the one it was created for. clickListener is called without a null
        // check, so setOnContentClickListener must be called before any row can be tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickListener.onContentClick(position);
            }
        });
        return view;
    }

    public class TableContentHolder {
        TextView nameView;
        TextView statusView;
    }
}
