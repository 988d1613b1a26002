/*
 * Lists products with image and name plus a status button used to put a product on or off sale.
 * Status "1" shows the 下架 label in red and any other status shows 上架 in light grey; tapping either
 * one reports the row position to the OnStatusClickListener. setProducts replaces the list and
 * redraws, so the host can change a product's status and pass the list back to update its label.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;

import java.util.List;

public class ProductListAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductBean> products;
    /**
     * Called from every status tap, so it has to be set before rows can be tapped.
     */
    private OnStatusClickListener listener;

    public ProductListAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setListener(OnStatusClickListener listener) {
        this.listener = listener;
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before products are loaded.
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_guqing_product, null);
            holder.ivProduct = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getImg_url() is passed straight to Uri.parse, so it must not be null.
        Uri uriimge = Uri.parse(products.get(i).getImg_url());
        holder.ivProduct.setImageURI(uriimge);
        holder.tvProduct.setText(products.get(i).getName());
        // getStatus() must not be null; only the exact string "1" takes the red branch, while "0",
        // "2" or "" all show the 上架 label.
        if(products.get(i).getStatus().equals("1")){
            holder.tvStatus.setText("下架");
            holder.tvStatus.setTextColor(Color.parseColor("#ef3c4f"));
        } else{
            holder.tvStatus.setText("上架");
            holder.tvStatus.setTextColor(Color.parseColor("#dddddd"));
        }
        // Attached on every bind with the final position i, so a recycled row reports its current
        // position rather than an earlier one.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStatusClick(i);
            }
        });
        return convertView;
    }

    /**
     * Kept in the row's tag so a recycled row skips its findViewById lookups.
     */
    public class ViewHolder {
        TextView tvProduct, tvPrice, tvStatus;
        SimpleDraweeView ivProduct;
    }

    public interface OnStatusClickListener {
        void onStatusClick(int i);
    }
}
