/*
 * Lists the payment types passed to the constructor, each row showing the type's name and an icon
 * chosen from its code. There is no setter, so every later call reads the list given at
 * construction, and getCount treats null as empty.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PayTypeBean;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter {
    private List<PayTypeBean.DataBean> payTypes;
    private Context context;
    private LayoutInflater inflater;
    public PayTypeAdapter(Context context,List<PayTypeBean.DataBean> payTypes) {
        this.context = context;
        this.payTypes = payTypes;
        inflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        return payTypes != null ? payTypes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return payTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayTypeHolder holder = null;
        if (convertView == null) {
            holder = new PayTypeHolder();
            // Inflated without a parent, so the row root's layout parameters fall back to
            // defaults.
            convertView = inflater.inflate(R.layout.popo_item_pay, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_pay);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_pay);
            convertView.setTag(holder);
        }else {
            holder = (PayTypeHolder) convertView.getTag();
        }
        // Codes are matched case-sensitively against Alipay, Wechat, Cash and Balance, each mapped
        // to its own icon; "wechat" in lower case matches none of them.
        if (payTypes.get(position).getCode().equals("Alipay")) {
            holder.iconView.setImageResource(R.mipmap.reciept_pay_zfb);
        }else if (payTypes.get(position).getCode().equals("Wechat")) {
            holder.iconView.setImageResource(R.mipmap.reciept_pay_wx);
        }else if (payTypes.get(position).getCode().equals("Cash")) {
            holder.iconView.setImageResource(R.mipmap.reciept_collect_xj);
        }else if (payTypes.get(position).getCode().equals("Balance")) {
            holder.iconView.setImageResource(R.mipmap.reciept_pay_tk);
        }else {
            // Any other code clears the icon, so a recycled row does not keep the icon of the type
            // it showed before.
            holder.iconView.setImageDrawable(null);
        }
        holder.labelView.setText(payTypes.get(position).getName());


        return convertView;
    }

    class PayTypeHolder{
         TextView labelView;
         ImageView iconView;
    }
}
