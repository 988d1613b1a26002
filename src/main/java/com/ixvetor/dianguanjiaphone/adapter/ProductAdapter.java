/*
 * Lists products in a ListView with image, name, price and a status label, and starts the product
 * detail screen for a result when a row is tapped. setData stores a product list together with the
 * category name passed on to the detail screen, and clear swaps in an empty list. Each of these
 * calls notifyDataSetChanged. Taps on the status label go to OnStatusClickListener with the row
 * position.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.NewProductDetailActivity;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ProductBean> products;
    private OnStatusClickListener statusListener;
    private String category;
    /**
     * One bundle shared by all row clicks; each click overwrites its three keys before starting
     * the detail screen.
     */
    Bundle extras = new Bundle();

    public ProductAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void clear() {
        this.products = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setStatusListener(OnStatusClickListener listener) {
        this.statusListener = listener;
    }

    public void setData(List<ProductBean> products, String category) {
        // Keeps the caller's list itself rather than a copy.
        this.products = products;
        this.category = category;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData or clear the list is null, and the adapter reports no rows.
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
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        ProductViewHolder holder;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.item_guqing_product, null);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_product);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        // The image URL is parsed into a Uri, which the drawee view then loads.
        Uri uri = Uri.parse(products.get(pos).getImg_url());

        holder.imageView.setImageURI(uri);
        holder.titleView.setText(products.get(pos).getName());
        // The price comes from the first specification only, so each product needs at least one,
        // and that entry must be a SpecificationsBean for the cast.
        holder.priceView.setText("￥" + ((SpecificationsBean) products.get(pos).getSpecifications().get(0)).getPrice());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.backgroundCount = 0;
                // The detail screen receives the product under "productBean", the category under
                // "name" and the row index under "pos". It is started with request code 1, which
                // requires context to be an Activity.
                Intent intent = new Intent(context, NewProductDetailActivity.class);
                //商品信息传到详情界面
                extras.putSerializable("productBean", (Serializable) products.get(pos));
                extras.putString("name", category);
                extras.putInt("pos", pos);
                intent.putExtras(extras);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
        // Status "1" shows 下架 in #5D5D5D and any other value shows 上架 in #EC3F53. getStatus must
        // be non-null for equals.
        if (products.get(pos).getStatus().equals("1")) {
            holder.statusView.setText("下架");
            holder.statusView.setTextColor(Color.parseColor("#5D5D5D"));
        } else {
            holder.statusView.setText("上架");
            holder.statusView.setTextColor(Color.parseColor("#EC3F53"));
        }
        // statusListener must be set before a label is tapped, since the call has no null check.
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusListener.onStatusClick(pos);
            }
        });
        return convertView;
    }

    public class ProductViewHolder {
        SimpleDraweeView imageView;
        TextView titleView;
        TextView priceView;
        TextView statusView;
    }

    public interface OnStatusClickListener {
        void onStatusClick(int index);
    }
}
