/*
 * Lists a member's consumption records in the same row layout as the balance list. Each row shows
 * the finish time, order number, amount, a label derived from the trade type, and an icon chosen
 * by pay type. setRecords and appendRecords update the list and call notifyDataSetChanged. Rows
 * are recycled through a ConsumeViewHolder kept in the view tag.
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
import com.ixvetor.dianguanjiaphone.bean.VipConsumeBean;
import com.ixvetor.dianguanjiaphone.utils.FormatUtils;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class VipConsumeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VipConsumeBean.DataBean> records;

    public VipConsumeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        records = new ArrayList<>();
    }


    /**
     * Empties the list held until now, then adopts the caller's list object. The argument must not
     * be null, since getCount reads its size.
     */
    public void setRecords(List<VipConsumeBean.DataBean> records) {
        this.records.clear();
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * Adds a page to the current list in place; the argument must not be null.
     */
    public void appendRecords(List<VipConsumeBean.DataBean> records) {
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
        ConsumeViewHolder holder;
        if (convertView == null) {
            holder = new ConsumeViewHolder();
            // Reuses item_vip_recharge, so the child ids match the balance list's row.
            convertView = inflater.inflate(R.layout.item_vip_recharge, null);
            holder.time = convertView.findViewById(R.id.tv_cash_time);
            holder.title = convertView.findViewById(R.id.tv_cash_title);
            holder.status = convertView.findViewById(R.id.tv_pay_status);
            holder.cash = convertView.findViewById(R.id.tv_cash);
            holder.icon = convertView.findViewById(R.id.iv_cash);
            convertView.setTag(holder);
        } else {
            holder = (ConsumeViewHolder) convertView.getTag();
        }

        VipConsumeBean.DataBean bean=records.get(position);
        // An empty finish time shows a placeholder rather than being formatted.
        if(bean.getFinish_time().equals("")){
            holder.time.setText("暂无数据");
        }else {
            holder.time.setText(DateUtils2.formatDateTime(bean.getFinish_time()));
        }

        holder.title.setText(records.get(position).getOrder_no());
        holder.cash.setText("￥" + records.get(position).getAmt());
        // The status text comes from the trade type through OrderLabelUtils; the pay type below
        // only picks the icon.
        holder.status.setText(OrderLabelUtils.getOrderTypeName(records.get(position)
                .getTrade_type()));
        // An empty pay type gets the cash icon, and "Wechat" and "Alipay" get their own icons. Any
        // other value falls to balance_2.
        if (records.get(position).getPay_type().equals("")) {
            holder.icon.setImageResource(R.mipmap.cash_2);
        }else if(records.get(position).getPay_type().equals("Wechat")){
            holder.icon.setImageResource(R.mipmap.weixin_2);
        }else if (records.get(position).getPay_type().equals("Alipay")){
            holder.icon.setImageResource(R.mipmap.zhifubao_2);
        }else {
            holder.icon.setImageResource(R.mipmap.balance_2);
        }
        return convertView;
    }

    public class ConsumeViewHolder {
        TextView time;
        TextView title;
        TextView status;
        TextView cash;
        ImageView icon;
    }
}
