/*
 * Lists payment modes by name and highlights the row at selectedIndex, starting with the first
 * row. Rows report taps through OnItemClickListener with their position. The highlight moves only
 * when setSelectedIndex is called, which also refreshes the list.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PayInfoBean;

import java.util.List;

public class PayModeAdapter extends BaseAdapter {
    private int selectedIndex =0;
    private Context context;
    private LayoutInflater inflater;
    private List<PayInfoBean.DataBean> payInfos;
    private OnItemClickListener listener;
    public PayModeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }


    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Swaps in the list without notifying, so rows change only on the next refresh, such as the
     * one setSelectedIndex triggers.
     */
    public void setPayInfos(List<PayInfoBean.DataBean> payInfos) {
        this.payInfos = payInfos;
    }

    @Override
    public int getCount() {
        return payInfos != null ? payInfos.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return payInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ModeHolder holder = null;
        if (convertView == null) {
            holder = new ModeHolder();
            //第二步，添加自定义布局
            convertView  = inflater.inflate(R.layout.item_pay_mode, null);
            //第三步，找到自定义布局的控件
            holder.labelView = convertView.findViewById(R.id.tv_type_1);

            //第四步，设置holder的标签
            convertView.setTag(holder);
        }else {
            holder = (ModeHolder) convertView.getTag();
        }
        holder.labelView.setText(payInfos.get(position).getName());

        // A listener has to be set before any row is tapped, because the handler calls it without
        // a null check. The position is captured on each bind, so a recycled view reports the row
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        // Both branches set the background, so recycled rows drop an old highlight; with
        // selectedIndex 2, only row 2 gets the selected drawable.
        if (position == selectedIndex) {

            holder.labelView.setBackgroundResource(R.drawable.btn_shop_type_select);

        }else {

            holder.labelView.setBackgroundResource(R.drawable.btn_shop_type_unselect);

        }

        return convertView;
    }

    public class ModeHolder  {

        TextView labelView;

    }
}
