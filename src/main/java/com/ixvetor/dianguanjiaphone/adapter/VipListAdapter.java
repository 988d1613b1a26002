/*
 * Lists members with avatar, name, id, balance and points. Pages are appended with appendVips, and
 * clear empties the list. A tap opens VIPDetailActivity for result with request code 10, passing
 * the member id and the row position, which the caller can later hand to updateName. updateName
 * writes the new name into the data and also remembers it with editPosition, and getView applies
 * that override after binding.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.VIPDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.VIPListBean;

import java.util.ArrayList;
import java.util.List;

public class VipListAdapter extends BaseAdapter {

    private Context context;

    private List<VIPListBean.DataBean> vips;
    private LayoutInflater inflater;
    /**
     * -1 means no row carries an edited name; clear resets it to -1.
     */
    private int editPosition = -1;
    private String editedName;

    public VipListAdapter(Context context) {
        this.context = context;
        vips = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }
    /**
     * Drops the rows and any name override, so a later page does not show an old edited name at
     * the same position.
     */
    public void clear(){
        vips.clear();
        vips = new ArrayList<>();
        editPosition = -1;
        notifyDataSetChanged();
    }
    /**
     * The position must lie inside the list. The name changes in the bean and is also kept in
     * editedName, so that row shows it even after rebinding.
     */
    public void updateName(int position,String newName){
        this.editPosition=position;
        vips.get(position).setName(newName);
        this.editedName=newName;
        notifyDataSetChanged();
    }

    /**
     * Adds a further page to the current list in place; the argument must not be null.
     */
    public void appendVips(List<VIPListBean.DataBean> vips) {
        this.vips.addAll(vips);
        this.notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return vips != null ? vips.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return vips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VipViewHolder holder;
        if (convertView == null) {
            holder = new VipViewHolder();
            convertView =inflater.inflate(R.layout.item_vip_manger,null);
            holder.avatar = (SimpleDraweeView)
                    convertView.findViewById(R.id.im_photo);
            holder.nameText=convertView.findViewById(R.id.tv_name);
            holder.idText=convertView.findViewById(R.id.tv_id);
            holder.balanceText= (TextView) convertView.findViewById(R.id.tv_balance);
            holder.scoreText=convertView.findViewById(R.id.tv_collection);
            convertView.setTag(holder);
        }else {
            holder= (VipViewHolder) convertView.getTag();
        }

        // Skips binding on an empty list; otherwise the position comes from getCount and is within
        // range.
        if(vips!=null&&vips.size()>0){
            holder.nameText.setText(vips.get(position).getName());
            holder.idText.setText("NO."+vips.get(position).getId());
            // Fresco's SimpleDraweeView loads the avatar from the parsed URI.
            Uri uri = Uri.parse(vips.get(position).getAvatar());
            holder.avatar.setImageURI(uri);
            holder.balanceText.setText("余额:"+vips.get(position).getBalance());
            holder.scoreText.setText("积分:"+vips.get(position).getScore());

        }

        // Only one position holds an override. For example, after updateName(3, "A"), row 3 shows
        // "A" on every bind until clear resets editPosition.
        if (position==editPosition) {
            holder.nameText.setText(editedName);
        }


        // Reads vips at click time with the captured position. The context must be an Activity to
        // start VIPDetailActivity for result.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vip_id=vips.get(position).getId();
                Intent intent=new Intent();
                intent.putExtra("ID",vip_id);
                intent.putExtra("position",position);
                intent.setClass(context, VIPDetailActivity.class);
                ((Activity)context).startActivityForResult(intent,10);
            }
        });
        return convertView;
    }


    public class VipViewHolder {
        private SimpleDraweeView avatar;
        public TextView nameText;
        public TextView idText;
        public TextView balanceText;
        public TextView scoreText;

    }
}
