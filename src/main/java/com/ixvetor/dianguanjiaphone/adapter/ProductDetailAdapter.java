/*
 * Backs a ListView of an order's line items. It reuses the item_product_back layout, but shows the
 * quantity and labels the button 催菜 (urge dish). The items come from the constructor and cannot be
 * replaced afterwards; a null list counts as empty. Tapping the button passes the row position to
 * the UrgeListener.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;

import java.util.List;

public class ProductDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<OrderDetailList> items;
    /**
     * Called from each row's button, so it has to be set through setUrgeListener before any button
     * is tapped.
     */
    private UrgeListener listener;

    public interface UrgeListener {
        void onUrge(int position);
    }

    public void setUrgeListener(UrgeListener listener) {
        this.listener = listener;
    }

    public ProductDetailAdapter(Context context, List<OrderDetailList> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        ProductDetailHolder holder;
        if (convertView == null) {
            holder = new ProductDetailHolder();
            convertView = inflater.inflate(R.layout.item_product_back, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
            holder.name = (TextView) convertView.findViewById(R.id.tv_product);
            holder.price = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ProductDetailHolder) convertView.getTag();
        }
        if (items.get(position) != null) {
            // A null image URL is replaced with an empty string before it is passed to Uri.parse.
            Uri uri = Uri.parse(items.get(position).getImg() != null ? items.get(position).getImg() : "");
            holder.image.setImageURI(uri);
            // For product_type "2" the specification follows the name in brackets, with
            // natures_name added after a comma when it is not empty. For example, specification
            // Large with natures_name Mild gives name(Large,Mild), and with an empty natures_name
            // it gives name(Large).
            if (items.get(position).getProduct_type().equals("2")) {
                String tastName = "";
                if (items.get(position).natures_name.equals("")) {
                    tastName = "(" + items.get(position).specification + ")";
                } else {
                    tastName = "(" + items.get(position).specification + "," + items.get(position).natures_name + ")";
                }

                holder.name.setText(items.get(position).getProduct_name() + tastName);
            } else {
                holder.name.setText(items.get(position).getProduct_name());
            }
            holder.price.setText("￥" + items.get(position).getPrice());
            // The quantity is shown after " x ", so a num of 3 reads " x 3".
            holder.num.setText(" x " + items.get(position).getNum());
            holder.status.setText("催  菜");
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUrge(position);
                }
            });
        }
        return convertView;
    }

    public class ProductDetailHolder {
        SimpleDraweeView image;
        TextView name;
        TextView price;
        TextView num;
        TextView status;
    }
}
