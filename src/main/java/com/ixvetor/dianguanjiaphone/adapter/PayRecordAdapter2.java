/*
 * Lists payment records in a RecyclerView using item_payrecord rows, and opens
 * RecordDetailActivity through Jump.toActivity when a row's content area is tapped. The records
 * list comes from the constructor and can be swapped with setRecords; a null list gives zero
 * items. Each row shows the order number, the amount after a ￥ sign, the formatted create time, a
 * payment icon from OrderLabelUtils and a status text chosen from the status code.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.RecordDetailActivity;
import com.ixvetor.dianguanjiaphone.bean.PayRecordeBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.List;

public class PayRecordAdapter2 extends RecyclerView.Adapter{

    private Context context;
    /**
     * One Bundle is shared by every row's click handler and reused on each tap. Each tap
     * overwrites both "type" and "orderNo" before the jump, so no value from an earlier tap
     * carries over.
     */
    private Bundle bundle;
    private List<PayRecordeBean> records;

    public PayRecordAdapter2(Context context, List<PayRecordeBean> records) {
        bundle = new Bundle();
        this.context = context;
        this.records = records;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PayRecordHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    public void setRecords(List<PayRecordeBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // Returns 0 for a null list and otherwise the list size, which is also 0 for an empty
        // list.
        return records != null && records.size() > 0 ? records.size() : 0;
    }

    /**
     * The position parameter here receives the view type and is not used.
     */
    public PayRecordHolder createHolder(ViewGroup parent, int position) {
        return new PayRecordHolder(LayoutInflater.from(context).inflate(R.layout.item_payrecord, parent,false));
    }

    public void bindHolder(final PayRecordHolder holder, final int position) {
        if (records != null) {
            if (records.size() > 0) {
                holder.orderNo.setText(records.get(position).order_no);
                holder.count.setText("￥" + records.get(position).pay_money);
                holder.time.setText(DateUtils2.formatTime(records.get(position).create_time));
                holder.payWay.setImageResource(OrderLabelUtils.getPaymentIcon(records.get(position).pay_way));
                // Codes "0" to "4" map to unpaid, paid, refund under review, refund complete and
                // refunding. Any other code leaves the status text as it was.
                if (records.get(position).status.equals("0")) {
                    holder.status.setText("未支付");
                } else if (records.get(position).status.equals("1")) {
                    holder.status.setText("已支付");
                } else if (records.get(position).status.equals("2")) {
                    holder.status.setText("退款审核中");
                } else if (records.get(position).status.equals("3")) {
                    holder.status.setText("退款完成");
                } else if (records.get(position).status.equals("4")) {
                    holder.status.setText("退款中");
                }
            }
        }
        // The handler reads records at the captured position only when the row is tapped, so it
        // uses whichever list is current at that moment.
        holder.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // unpaid or paid records open as type 1, refund records as type 2
                if (records.get(position).status.equals("0") || records.get(position).status.equals("1")) {
                    bundle.putInt("type", 1);
                } else {
                    bundle.putInt("type", 2);
                }
                bundle.putString("orderNo", records.get(position).order_no);
                Jump.toActivity(context, RecordDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Caches the row views. content is the RelativeLayout that receives the click.
     */
    public class PayRecordHolder extends RecyclerView.ViewHolder{
        public RelativeLayout content;
        public TextView orderNo;
        public TextView count;
        public TextView time;
        public ImageView payWay;
        public TextView status;
        public PayRecordHolder(View itemView) {
            super(itemView);
            orderNo = (TextView) itemView.findViewById(R.id.tv_ordernum);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            status = (TextView) itemView.findViewById(R.id.tv_statue);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            payWay = (ImageView) itemView.findViewById(R.id.tv_payway);
            content = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        }
    }

}
