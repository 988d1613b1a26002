/*
 * Shows at most seven hot products as rows with name, rank, formatted quantity and image, fed by
 * the list given to setHotProducts. The rank shown is the row position plus four, so this list
 * starts at rank 4. Rows are recycled through a ViewHolder kept in the view tag, so each getView
 * call rewrites every field it shows.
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
import com.ixvetor.dianguanjiaphone.bean.HotProductBean;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;

import java.util.List;

public class HotProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until setHotProducts is called; getCount treats null as no rows at all.
     */
    private List<HotProductBean.DataBean> hotProducts;

    public HotProductAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setHotProducts(List<HotProductBean.DataBean> hotProducts) {
        this.hotProducts = hotProducts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count at seven: a list of 10 gives 7 rows, a list of 3 gives 3, and a null
        // list gives 0.
        int count=7;
        if(hotProducts!=null){
            count = hotProducts.size() < 7 ? hotProducts.size() : count;
        }else{
            count=0;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return hotProducts.get(i);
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
            // Inflated without a parent; the holder stored in the tag afterwards lets a recycled
            // row skip the four findViewById lookups.
            convertView = inflater.inflate(R.layout.item_hot_product, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tvProductNum=(TextView)convertView.findViewById(R.id.tv_product_num);
            holder.ivImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(hotProducts.get(i).getName());
        // The rank is offset from the position, so position 0 shows 4 and position 6, the last
        // possible row, shows 10.
        holder.tvRank.setText((i + 4)+"");
        holder.tvProductNum.setText(FormatUtils.trimTrailingZeros(hotProducts.get(i).getAll_num()));
        // getImages() is parsed directly, so it must not be null here.
        holder.ivImg.setImageURI(Uri.parse(hotProducts.get(i).getImages()));
        return convertView;
    }

    class ViewHolder {
        TextView tvRank, tvName,tvProductNum;
        SimpleDraweeView ivImg;
    }
}
