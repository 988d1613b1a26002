package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;

import java.util.List;

/**
 * Shows product category names and highlights one row, using a white background and red text at
 * selectedPosition and a drawable background with grey text elsewhere. setSelectedPosition only
 * stores the index, so the new highlight appears only after notifyDataSetChanged runs. setTypes
 * makes that call, while setSelectedPosition does not.
 */
public class ProductTypeAdapter extends BaseAdapter {

    private Context context;
    private List<ProductFirstTypeBean> types;

    /**
     * The first row is highlighted until another index is set.
     */
    private int selectedPosition = 0;

    /**
     * Does not redraw; the caller must call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public ProductTypeAdapter(Context context, List<ProductFirstTypeBean> types) {
        this.context = context;
        this.types = types;
    }

    public void setTypes(List<ProductFirstTypeBean> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int i) {
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps BaseAdapter's default, so all rows share one view type and any recycled view fits
        // any position.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null or empty list, the view passed in is returned as it is.
        if (types != null && types.size() > 0) {
            ProductTypeViewHolder viewHolder;
            if (convertView == null) {

                viewHolder = new ProductTypeViewHolder();
                convertView = View.inflate(context, R.layout.item_dianzongguan_type, null);

                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_type);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductTypeViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(types.get(position).name);

            // Both branches set the background and the text color, so a recycled row never keeps
            // the highlight of the position it showed before.
            if (selectedPosition == position) {
                viewHolder.nameText.setBackgroundColor(Color.WHITE);
                // The two colors are parsed from hex strings on each bind.
                viewHolder.nameText.setTextColor(Color.parseColor("#ef3c4f"));
            } else {
                viewHolder.nameText.setBackgroundResource(R.drawable.text_shape_type);
                viewHolder.nameText.setTextColor(Color.parseColor("#818181"));
            }
        }
        return convertView;
    }

    class ProductTypeViewHolder {


        public TextView nameText;
    }
}
