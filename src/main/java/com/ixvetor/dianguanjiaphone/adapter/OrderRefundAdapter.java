/*
 * Lists the items of an order, each with image, name, price, quantity and a refund button. A row
 * whose quantity is "0" shows a disabled button in the already-refunded style; any other row shows
 * an enabled button that reports its position to the OnRefundClickListener set through
 * setListener. setOrders replaces the list and redraws, so a list in which an item's quantity has
 * become "0" switches that row's button to the disabled state.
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

public class OrderRefundAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailList> orders;
    private LayoutInflater inflater;
    /**
     * Invoked from the enabled button's click handler, so it must be set before the user can tap a
     * refund button.
     */
    private OnRefundClickListener listener;

    public OrderRefundAdapter(Context context, List<OrderDetailList> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setListener(OnRefundClickListener listener) {
        this.listener = listener;
    }

    public void setOrders(List<OrderDetailList> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before the order data is
        // loaded.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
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
            convertView = inflater.inflate(R.layout.item_product_back, null);
            holder.ivProduct = (SimpleDraweeView) convertView.findViewById(R.id.iv_product);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, leaving a recycled row with the content of whatever item
        // it showed before.
        if (orders.get(i) != null) {
            // A null image path is replaced with an empty string before parsing instead of being
            // passed to Uri.parse.
            Uri imageUri = Uri.parse(orders.get(i).getImg() != null ? orders.get(i).getImg() : "");
            holder.ivProduct.setImageURI(imageUri);
            // Only product type "2" gets its specification appended in brackets: specification
            // "large" with natures_name "spicy" shows "Noodles(large,spicy)", and an empty
            // natures_name shows "Noodles(large)". getProduct_type() and natures_name must not be
            // null, since equals is called on them.
            if (orders.get(i).getProduct_type().equals("2")) {
                String s = "";
                if (orders.get(i).natures_name.equals("")) {
                    s = "(" + orders.get(i).specification + ")";
                } else {
                    s = "(" + orders.get(i).specification + "," + orders.get(i).natures_name + ")";
                }
                holder.tvProduct.setText(orders.get(i).getProduct_name() + s);
            } else {
                holder.tvProduct.setText(orders.get(i).getProduct_name());
            }
            holder.tvPrice.setText("￥" + orders.get(i).getPrice());
            holder.tvNum.setText(" x " + orders.get(i).getNum());
            // Quantity is compared as the exact string "0", so a value such as "0.0" takes the
            // enabled branch.
            if (orders.get(i).getNum().equals("0")) {
                holder.tvStatus.setBackgroundResource(R.drawable.btn_product_back_already);
                holder.tvStatus.setText("已退菜");
                holder.tvStatus.setEnabled(false);
            } else {
                holder.tvStatus.setBackgroundResource(R.drawable.btn_product_back);
                holder.tvStatus.setText("退  菜");
                holder.tvStatus.setEnabled(true);
                // A new handler is attached on every bind with the final position i, so a recycled
                // row reports its current index rather than an earlier one.
                holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRefund(i);
                    }
                });
            }
        }

        return convertView;
    }

    public class ViewHolder {
        /**
         * 商品图片
         */
        SimpleDraweeView ivProduct;
        /**
         * 商品名字
         */
        TextView tvProduct;
        /**
         * 商品价格
         */
        TextView tvPrice;
        /**
         * 退菜按钮
         */
        TextView tvStatus;
        /**
         * 商品数量
         */
        TextView tvNum;
    }

    /**
     * Receives the list position of the tapped row; getItem with that position returns the
     * matching OrderDetailList.
     */
    public interface OnRefundClickListener {
        void onRefund(int i);
    }
}
