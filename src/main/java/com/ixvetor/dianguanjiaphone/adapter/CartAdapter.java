/*
 * A RecyclerView adapter for the cart. Each row shows a product's name, price and order count, and
 * plus and minus taps pass the count TextView and the row's adapter position to a
 * CartCountListener. The adapter never changes counts itself, so the listener must update the
 * ProductBean and the text.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;

import java.util.List;

/**
 * 购物车列表: 商品名称、价格、数量和加减按钮
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    private Context context;
    private List<ProductBean> items;
    private CartCountListener cartCountListener;

    public CartAdapter(Context context, List<ProductBean> items) {
        this.context = context;
        this.items = items;
    }

    public interface CartCountListener {
        //加号
        void onIncrease(TextView countView, int position);

        //减号
        void onDecrease(TextView countView, int position);
    }

    /**
     * Replaces the whole list and rebinds every row; a null list shows no rows.
     */
    public void setItems(List<ProductBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setCartCountListener(CartCountListener cartCountListener) {
        this.cartCountListener = cartCountListener;
    }

    class CartViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;
        ImageView addImage;
        ImageView deleteImage;

        CartViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            countText = (TextView) view.findViewById(R.id.tv_count);
            addImage = (ImageView) view.findViewById(R.id.im_add);
            deleteImage = (ImageView) view.findViewById(R.id.im_delete);
        }
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false keeps the item's layout params without attaching the view
        // twice.
        return new CartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, int position) {
        ProductBean bean = items.get(position);
        // product_type must be non-null. The value "2" shows the second name and the bean's own
        // price; any other value uses the first specification's price, so such items need at least
        // one specification.
        if (bean.product_type.equals("2")) {
            //规格商品: 名称带规格, 价格为规格价格
            holder.nameText.setText(bean.getSecondName());
            // A price of 12.5 is shown as "￥12.5".
            holder.priceText.setText("￥" + bean.price);
        } else {
            holder.nameText.setText(bean.getName());
            holder.priceText.setText("￥" + bean.getSpecifications().get(0).getPrice());
        }
        holder.countText.setText(bean.getOrdercount() + "");
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartCountListener != null) {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // correct after inserts or removals. It is -1 (RecyclerView.NO_POSITION) while
                    // the row has no position.
                    cartCountListener.onIncrease(holder.countText, holder.getAdapterPosition());
                }
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartCountListener != null) {
                    cartCountListener.onDecrease(holder.countText, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
