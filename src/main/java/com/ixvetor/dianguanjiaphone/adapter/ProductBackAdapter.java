/*
 * Backs a ListView of products with item_product_back rows, each showing the product's image, its
 * name, the price of its first specification and a 恢复 (restore) button. Tapping that button passes
 * the row position to the RestoreListener; the adapter does not change the list itself. Products
 * are set with setProducts, and getCount treats a null list as empty.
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
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;

import java.util.List;

public class ProductBackAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ProductBean> products;
    /**
     * Set through setRestoreListener. Each row's click handler calls it directly, so it has to be
     * set before any restore button is tapped.
     */
    private RestoreListener listener;

    public interface RestoreListener {
        void onRestore(int position);
    }

    public void setRestoreListener(RestoreListener listener) {
        this.listener = listener;
    }

    public ProductBackAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ProductBean at that position, while getItemId returns the position itself.
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        ProductHolder holder;
        // A new row is inflated only when the ListView offers no recycled view. The view lookups
        // are cached in a ProductHolder stored as the tag and read back when the row is reused.
        if (convertView == null) {
            holder = new ProductHolder();
            convertView = inflater.inflate(R.layout.item_product_back, null);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
            holder.name = (TextView) convertView.findViewById(R.id.tv_product);
            holder.price = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        if (products.get(position) != null) {
            // A null image URL is replaced with an empty string before it is passed to Uri.parse.
            Uri uri = Uri.parse(products.get(position).getImg_url() != null ? products.get(position).getImg_url() : "");
            holder.image.setImageURI(uri);
            holder.name.setText(products.get(position).getName());
            // The price comes from the first entry of getSpecifications, cast to
            // SpecificationsBean, so each product shown needs at least one specification.
            holder.price.setText("￥" + ((SpecificationsBean) products.get(position).getSpecifications().get(0)).getPrice());
            // The layout's quantity view is hidden because this list shows no quantity.
            holder.num.setVisibility(View.GONE);
            holder.status.setText("恢复");
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRestore(position);
                }
            });
        }
        return convertView;
    }

    public class ProductHolder {
        SimpleDraweeView image;
        TextView name;
        TextView price;
        TextView num;
        TextView status;
    }
}
