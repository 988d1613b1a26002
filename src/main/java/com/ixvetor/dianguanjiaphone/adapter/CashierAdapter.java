/*
 * Binds a list of cashier records to rows showing name, account and a two-way status label, and
 * has ScreenAdapter size the avatar image. setCashiers replaces the whole list and triggers a
 * redraw. getCount treats a null list as empty, so no row is built and getItem is not reached
 * before data is supplied. Row views are looked up once and reused through a CashierHolder stored
 * as the view tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.CashierListBean;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;

import java.util.List;

public class CashierAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CashierListBean.DataBean> cashiers;

    public CashierAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCashiers(List<CashierListBean.DataBean> cashiers) {
        // Keeps the caller's list by reference, so later changes to that list show up on the next
        // redraw.
        this.cashiers = cashiers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps getView from indexing it.
        return cashiers!=null?cashiers.size():0;
    }

    @Override
    public Object getItem(int position) {
        return cashiers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashierHolder holder = null;
        // A fresh row is inflated and its four views are cached in the holder; recycled rows read
        // the holder back from the tag.
        if (convertView == null) {
            holder = new CashierHolder();
            convertView = inflater.inflate(R.layout.item_cashier_manager, null);
            holder.nameText = convertView.findViewById(R.id.tv_cashier_name);
            holder.phoneText = convertView.findViewById(R.id.tv_cashier_phone);
            holder.avatarImage = convertView.findViewById(R.id.iv_cashier_member);
            holder.statusText = convertView.findViewById(R.id.tv_cashier_status);
            convertView.setTag(holder);
        } else {
            holder = (CashierHolder) convertView.getTag();
        }
        holder.nameText.setText("姓名："+cashiers.get(position).getRealname());
        holder.phoneText.setText("账号:"+cashiers.get(position).getName());
        // A status of "1" shows the stop label in one color, and any other value shows the normal
        // label in another, so only the exact string "1" switches it.
        if(cashiers.get(position).getStatus().equals("1")){
            holder.statusText.setText("停用");
            holder.statusText.setTextColor(Color.parseColor("#EC3F53"));
        }else {
            holder.statusText.setText("正常");
            holder.statusText.setTextColor(Color.parseColor("#7FCA90"));
        }
        // Asks ScreenAdapter to size the avatar with 91 by 91 on every bind, whether the row is
        // new or recycled.
        ScreenAdapter.scaleView(holder.avatarImage,91,91,context,null);
        return convertView;
    }

    class CashierHolder{
        TextView nameText,phoneText,statusText;
        ImageView avatarImage;
    }
}
