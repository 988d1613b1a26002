/*
 * Lists member groups with name, discount label and delivery-fee rule. setEditMode shows or hides
 * a per-row edit icon. Tapping that icon reports the position through OnEditListener. Tapping
 * elsewhere on the row puts that group into a shared Bundle and opens BuildVipGroupActivity
 * through Jump. Groups arrive through setGroups, and rows are recycled through a GroupViewHolder
 * kept in the view tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.BuildVipGroupActivity;
import com.ixvetor.dianguanjiaphone.bean.VipGrouPManagerBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.OrderLabelUtils;

import java.util.List;

public class VipGroupAdapter extends BaseAdapter {


    /**
     * 0 hides the edit icons; any other value shows them on every row.
     */
    private int editMode = 0;
    /**
     * One Bundle is shared by all rows and reused across clicks, and each click overwrites its
     * "dataBean" entry.
     */
    Bundle bundle = new Bundle();

    public interface OnEditListener{
        void onEdit(int position);
    }
    private Context context;
    private LayoutInflater inflater;
    private List<VipGrouPManagerBean.DataBean> groups;

    public void setEditMode(int mode){
        this.editMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Must be called before an edit icon can be tapped, because the click handler calls the
     * listener without a null check.
     */
    public void setOnEditListener(OnEditListener listener){
        this.listener = listener;
    }
    private OnEditListener listener;

    public VipGroupAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<VipGrouPManagerBean.DataBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Groups stay null until setGroups runs, so the count is 0 until then.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if(convertView==null){
            holder=new GroupViewHolder();
            convertView=inflater.inflate(R.layout.item_vip_group_manager,null);
            holder.typeText = convertView.findViewById(R.id.tv_vip_type);
            holder.discountText = convertView.findViewById(R.id.tv_discount);
            holder.freeExpressText = convertView.findViewById(R.id.tv_free_express);
            holder.editIcon = convertView.findViewById(R.id.iv_edit);
            convertView.setTag(holder);
        }else {
            holder= (GroupViewHolder) convertView.getTag();
        }

        if (editMode==0){
            holder.editIcon.setVisibility(View.GONE);
        }else {
            holder.editIcon.setVisibility(View.VISIBLE);
        }
        // A fresh listener is bound on each call, so a recycled row reports its current position,
        // not the one it was inflated for.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });
        holder.typeText.setText(groups.get(position).getTeam_name());
        // Free-express flag "0" reads as no free delivery; any other value is shown as free
        // delivery.
        holder.freeExpressText.setText(groups.get(position).getIs_free_express().equals
                ("0") ? "不免配送费" : "免配送");
        holder.discountText.setText(OrderLabelUtils.getMemberDiscountName(groups.get
                (position).getTeam_privilege_type()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VipGrouPManagerBean.DataBean dataBean = groups.get(position);
                bundle.putSerializable("dataBean",dataBean);
                Jump.toActivity(context, BuildVipGroupActivity.class,bundle);
            }
        });
        return convertView;
    }

    public class GroupViewHolder {

        TextView typeText;
        TextView discountText;
        TextView freeExpressText;
        ImageView editIcon;
    }
}
