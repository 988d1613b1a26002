/*
 * Renders a column of first-level product categories and marks one as selected with a white
 * background and red text, while the others get a shaped background and grey text. The selected
 * index starts at 0 and is changed through setSelected, which only stores it, so the new highlight
 * appears the next time rows are rebuilt. setTypes swaps the list and redraws at once.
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
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;

import java.util.List;

public class ProductTypeAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductFirstTypeBean> types;
    /**
     * Row index to highlight; it is not checked against the list size, so an index outside the
     * list highlights no row.
     */
    private int selected = 0;

    public ProductTypeAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Stores the index only; no row is rebuilt here, so the highlight moves only when getView next
     * runs for the affected rows.
     */
    public void setSelected(int position) {
        this.selected = position;
    }

    public void setTypes(List<ProductFirstTypeBean> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before categories are
        // loaded.
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int i) {
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dianzongguan_type, null);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvType.setText(types.get(i).name);
        // Row i is highlighted only when it equals selected; with selected 2, rows 0, 1 and 3 take
        // the plain style.
        if (selected == i) {
            // Both branches set the background and colour because rows are recycled.
            holder.tvType.setBackgroundColor(Color.WHITE);
            holder.tvType.setTextColor(Color.parseColor("#ef3c4f"));
        } else {
            holder.tvType.setBackgroundResource(R.drawable.text_shape_type);
            holder.tvType.setTextColor(Color.parseColor("#818181"));
        }
        return convertView;
    }

    class ViewHolder {
        public TextView tvType;
    }
}
