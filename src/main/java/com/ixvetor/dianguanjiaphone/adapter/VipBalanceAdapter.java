/*
 * Lists a member's balance top-up records. Each row shows the over time, order number, amount with
 * a yuan sign, and a payment label and icon chosen from the pay way. setRecords loads a fresh set
 * and appendRecords adds a page; both call notifyDataSetChanged so the list redraws. Row views are
 * recycled through a BalanceViewHolder kept in the view tag.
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
import com.ixvetor.dianguanjiaphone.bean.VipBalanceBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class VipBalanceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VipBalanceBean.DataBean> records;

    public VipBalanceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        records = new ArrayList<>();
    }

    /**
     * Empties the list held until now, then adopts the caller's list object itself, so later
     * appends add into it. The argument must not be null, because getCount calls size() on it
     * without a check.
     */
    public void setRecords(List<VipBalanceBean.DataBean> records) {
        this.records.clear();
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Adds a page to the current list in place; the argument must not be null.
     */
    public void appendRecords(List<VipBalanceBean.DataBean> records) {
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceViewHolder holder;
        // Inflates and caches child views only when no recycled view is passed in.
        if (convertView == null) {
            holder = new BalanceViewHolder();
            convertView = inflater.inflate(R.layout.item_vip_recharge, null);
            holder.time = convertView.findViewById(R.id.tv_cash_time);
            holder.title = convertView.findViewById(R.id.tv_cash_title);
            holder.status = convertView.findViewById(R.id.tv_pay_status);
            holder.cash = convertView.findViewById(R.id.tv_cash);
            holder.icon = convertView.findViewById(R.id.iv_cash);
            convertView.setTag(holder);
        } else {
            holder = (BalanceViewHolder) convertView.getTag();
        }
        VipBalanceBean.DataBean bean = records.get(position);
        // An empty over time shows a no-data placeholder instead of going to the date formatter.
        if(bean.getOver_time().equals("")){
            holder.time.setText("暂无数据");
        }else {
            holder.time.setText(DateUtils2.formatDateTime(bean.getOver_time()));
        }
        holder.title.setText(records.get(position).getOrder_no());
        holder.cash.setText("￥" + records.get(position).getAmt());
        // The pay way is matched exactly and case-sensitively. "Cash", "Wechat" and "Alipay" each
        // get their own label and icon; any other value, for example "wechat" in lower case, is
        // labelled as bank card.
        if (records.get(position).getPay_way().equals("Cash")) {
            holder.status.setText("现金支付");
            holder.icon.setImageResource(R.mipmap.cash_2);
        }else if(records.get(position).getPay_way().equals("Wechat")){
            holder.status.setText("微信支付");
            holder.icon.setImageResource(R.mipmap.weixin_2);
        }else if (records.get(position).getPay_way().equals("Alipay")){
            holder.status.setText("支付宝支付");
            holder.icon.setImageResource(R.mipmap.zhifubao_2);
        }else {
            holder.status.setText("银行卡支付");
            holder.icon.setImageResource(R.mipmap.balance_2);
        }



        return convertView;
    }

    public class BalanceViewHolder {
        TextView time;
        TextView title;
        TextView status;
        TextView cash;
        ImageView icon;
    }
}
