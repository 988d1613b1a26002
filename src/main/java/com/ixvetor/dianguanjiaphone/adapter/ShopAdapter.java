/*
 * Lists shops for selection in a ListView, with the selection kept by the ListView itself: each
 * bind sets the check image's selected state from listView.isItemChecked for that position.
 * setData stores the shops and the current shop's name without refreshing, so the caller must call
 * notifyDataSetChanged afterwards. Row taps are passed by position to the OnShopClickListener, if
 * one is set.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ShopBean;

import java.util.List;

/**
 * 可多选的店铺列表, 勾选状态取自ListView的选中项, 当前店铺名称后标注"(当前)"
 */
public class ShopAdapter extends BaseAdapter {

    private Context context;
    /**
     * Source of the checked state that getView reads for each row.
     */
    private ListView listView;
    private List<ShopBean> shops;
    private String currentShopName;
    private OnShopClickListener onShopClickListener;

    public ShopAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public interface OnShopClickListener {
        void onShopClick(int position);
    }

    public void setOnShopClickListener(OnShopClickListener onShopClickListener) {
        this.onShopClickListener = onShopClickListener;
    }

    public void setData(List<ShopBean> shops, String currentShopName) {
        this.shops = shops;
        this.currentShopName = currentShopName;
    }

    @Override
    public int getCount() {
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_shop, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = shops.get(position).getShop_name();
        // Only an exact non-null match is marked: currentShopName "A" and name "A" gives "A(当前)",
        // while a null name is never marked.
        if (name != null && name.equals(currentShopName)) {
            holder.nameText.setText(name + "(当前)");
        } else {
            holder.nameText.setText(name);
        }
        // Read at bind time only, so after the checked set changes the list must be redrawn for
        // the images to follow.
        holder.checkImage.setSelected(listView.isItemChecked(position));
        // Set on each bind so a recycled row reports its current position; with no listener set,
        // taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShopClickListener != null) {
                    onShopClickListener.onShopClick(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        ImageView checkImage;
    }
}
