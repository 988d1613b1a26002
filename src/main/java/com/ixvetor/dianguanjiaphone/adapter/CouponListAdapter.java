/*
 * Feeds a ListView of coupons, one row per entry, and reuses row views through a holder kept in
 * each view's tag. Tapping a row returns that coupon to the hosting activity as its result and
 * finishes the activity, so the context given to the constructor must be an Activity. setCoupons
 * swaps in a new list and redraws, and a null list shows no rows.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.CouponListBean;
import com.ixvetor.dianguanjiaphone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {

    private Context context;
    private List<CouponListBean.DataBean> coupons;

    private LayoutInflater inflater;

    /**
     * Starts with an empty list, so getCount returns 0 until setCoupons is called.
     */
    public CouponListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        coupons = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, then redraws at once.
     */
    public void setCoupons(List<CouponListBean.DataBean> coupons) {
        this.coupons = coupons;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coupons != null ? coupons.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CouponViewHolder couponViewHolder = null;
        // Inflates the row and looks up the five text views only when the ListView has no recycled
        // row to offer. A recycled row gives back its holder from the tag, so every field below
        // must be rewritten on each call.
        if (convertView == null) {
            couponViewHolder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.item_coupon_list, null);

            couponViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            couponViewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            couponViewHolder.validDateText = (TextView) convertView.findViewById(R.id.tv_coupon_valid_date);
            couponViewHolder.minAmtText = (TextView) convertView.findViewById(R.id.tv_coupon_min_amt);
            couponViewHolder.descText = (TextView) convertView.findViewById(R.id.tv_coupon_desc);

            convertView.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder) convertView.getTag();

        }

        couponViewHolder.nameText.setText(coupons.get(position).getName());
        couponViewHolder.priceText.setText(coupons.get(position).getMoney());
        couponViewHolder.nameText.setText(coupons.get(position).getName());
        couponViewHolder.descText.setText(coupons.get(position).getDesc());
        // Builds text such as 满50元可用 when min_amt is 50.
        couponViewHolder.minAmtText.setText("满" + coupons.get(position).getMin_amt() + "元可用");
        // A valid_type of "0" shows the days left from valid_day, for example "还有 7天过期". Any other
        // value shows valid_date through DateUtils2.formatDateTime.
        if (coupons.get(position).getValid_type().equals("0")) {
            couponViewHolder.validDateText.setText("还有 " + coupons.get(position).getValid_day() + "天过期");
        } else {
            couponViewHolder.validDateText.setText("有效期至 " + DateUtils2.formatDateTime(coupons.get(position).getValid_date()));
        }


        // The listener is set again on each bind, so a recycled row returns the coupon at its
        // current position and not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选择这张卡券
                CouponListBean.DataBean couponBean = coupons.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The coupon goes into the result as a Serializable extra under the key "coupon",
                // with RESULT_OK as the result code.
                bundle.putSerializable("coupon", couponBean);
                intent.putExtras(bundle);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();

            }
        });

        return convertView;

    }

    /**
     * Caches the row's text views so findViewById runs once per inflated row and not on every
     * bind.
     */
    private class CouponViewHolder {
        TextView nameText;
        TextView priceText;
        TextView validDateText;
        TextView minAmtText;
        TextView descText;
    }
}
