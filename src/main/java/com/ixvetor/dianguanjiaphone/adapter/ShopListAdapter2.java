/*
 * Shows a list of shops as RecyclerView cards with name, image and phone. An active shop also
 * shows opening hours and an open or closed icon; an expired shop (auth 0) shows an expired notice
 * and a renew button instead. Each card's root stores its position as a tag, which the adapter's
 * own onClick reads to call the item listener, or to show a toast for an expired shop. The status
 * icon and status label get their own listeners on each bind, routing taps to the status or renew
 * callbacks.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ShopBean;

import java.util.List;

//店铺列表的适配器
public class ShopListAdapter2 extends RecyclerView.Adapter implements View.OnClickListener
{
    private List<ShopBean> shops;
    private ItemClickListener itemClickListener;
    private StatusClickListener statusClickListener;
    private RenewListener renewListener;
    private Context context;
    private int typeNormal = 100000;
    private int typeExpired = 100001;

    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    public interface StatusClickListener
    {
        void onStatusClick(int position);
    }

    public interface RenewListener
    {
        void onRenewClick(int position);
    }

    public ShopListAdapter2(Context context)
    {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public ShopViewHolder createHolder(ViewGroup parent, int viewtype)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shoplist, parent, false);
        ShopViewHolder holder = new ShopViewHolder(view);
        // The adapter itself is the one click listener on every card root. The position comes from
        // the tag set on each bind, so a recycled card reports its current position.
        view.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((ShopViewHolder) holder, position);
    }

    public void bindHolder(ShopViewHolder holder, final int position)
    {
        if (shops != null)
        {
            holder.nameView.setText(shops.get(position).shop_name);
            // auth 0 turns the label into a red renew button and hides both the open/closed icon
            // and the clock icon. Any other auth shows the hours as yystart1-yyend1, e.g.
            // "09:00-22:00". It shows the open icon for status "1" and the closed icon for any
            // other status.
            if(shops.get(position).auth == 0)
            {
                holder.timeView.setText("店铺已过期");
                holder.statusView.setText("续 费");
                holder.statusView.setTextColor(Color.RED);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusView.setBackgroundResource(R.drawable.text_shape_shop);
                holder.phoneView.setText(shops.get(position).shop_phone);
                holder.timeIcon.setVisibility(View.GONE);
            } else
            {
                holder.timeIcon.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                holder.timeView.setText(shops.get(position).yystart1 + "-" + shops.get(position).yyend1);
                if (shops.get(position).getStatus().equals("1"))
                {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.mipmap.shop_list_open);
                } else
                {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.mipmap.shop_list_close);
                }
                holder.phoneView.setText(shops.get(position).shop_phone);
            }

            // The image string is parsed into a Uri that the SimpleDraweeView loads.
            Uri uri = Uri.parse(shops.get(position).img);
            holder.productImage.setImageURI(uri);
            holder.itemView.setTag(position);

            // Taps on the icon of an expired shop do nothing. For other shops, statusClickListener
            // must already be set when the tap arrives.
            holder.statusIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(shops.get(position).auth != 0)
                        statusClickListener.onStatusClick(position);
                }
            });

            // This bind shows the label only for expired shops, so taps usually go to
            // renewListener. Both listeners are called without a null check, so they must be set
            // before the user can tap.
            holder.statusView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(shops.get(position).auth == 0)
                        renewListener.onRenewClick(position);
                    else
                        statusClickListener.onStatusClick(position);
                }
            });
        }
    }

    /**
     * Looks up every card view once, when the holder is created.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public SimpleDraweeView productImage;
        public TextView timeView;
        public TextView phoneView;
        public TextView statusView;
        public ImageView statusIcon;
        public ImageView timeIcon;

        public ShopViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            productImage = (SimpleDraweeView) itemView.findViewById(R.id.im_product);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
            statusView = (TextView) itemView.findViewById(R.id.tv_statue);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            timeIcon = (ImageView) itemView.findViewById(R.id.iv_time);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    public void setRenewListener(RenewListener renewListener)
    {
        this.renewListener = renewListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener)
    {
        this.statusClickListener = statusClickListener;
    }

    public void setShops(List<ShopBean> shops)
    {
        this.shops = shops;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return shops != null ? shops.size() : 0;
    }

    @Override
    public void onClick(View v)
    {
        // With no item listener set, a tap does nothing, not even the toast for an expired shop.
        if (itemClickListener != null)
        {
            // The tag is the position set in bindHolder. A card bound at 2 reads index 2 and
            // checks shops.get(2).auth.
            int index = (Integer) v.getTag();
            if(shops.get(index).auth == 0)
                Toast.makeText(context, "当前店铺授权已过期", Toast.LENGTH_SHORT).show();
            else
                itemClickListener.onItemClick(index);
        }
    }

}
