/*
 * Binds order records to an expandable list. Each group row shows one record's product name,
 * quantity and a status label, and each child row shows one entry of that record's combos list.
 * setOrders replaces the data and the count methods read it. getGroupView and getChildView fill
 * recycled rows through the holder cached in each view's tag. The adapter keeps the
 * CustomExpandableListView it serves, so getChildView can collapse and re-expand the group it
 * draws.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.OrderRecordBean;
import com.ixvetor.dianguanjiaphone.ui.CustomExpandableListView;

import java.util.List;

public class OrderRecordAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<OrderRecordBean.DataBean> orders;
	private CustomExpandableListView listView;
	public OrderRecordAdapter(Context context,
							  CustomExpandableListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}
	/**
	 * Stores the caller's list by reference; passing null makes getGroupCount report zero.
	 */
	public void setOrders(List<OrderRecordBean.DataBean> orders){
		this.orders = orders;
		notifyDataSetChanged();
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getGroupCount() {
		return orders != null ? orders.size() : 0;
	}

	/**
	 * Only getGroupCount checks for a null list; this method and the other lookups expect
	 * setOrders to have supplied a list that covers groupPosition.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return (orders.get(groupPosition).getCombos() != null) ?
				orders.get(groupPosition).getCombos().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return orders.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return orders.get(groupPosition).getCombos().get(childPosition);
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * getCombinedChildId packs the group and child positions into one long, so child ids do not
	 * clash with group ids or with children of other groups.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getCombinedChildId(groupPosition, childPosition);// 生成一个链接ID
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_order_recycle_detail, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
			holder.costView = (TextView) convertView.findViewById(R.id.tv_cost);
			holder.taoView = (TextView) convertView.findViewById(R.id.tv_tao);
			convertView.setTag(holder);
		}else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		if (orders != null) {
			// A record with at least one combo gets the highlight colour and the extra label
			// shown. One with a null or empty combos list gets the plain colour and the label
			// hidden. Both branches set both properties, so a recycled row does not keep the
			// previous record's look.
			if (orders.get(groupPosition).getCombos() != null &&
					orders.get(groupPosition).getCombos().size() > 0) {
				holder.taoView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#F79E38"));
			}else {
				holder.nameView.setTextColor(Color.parseColor("#444444"));
				holder.taoView.setVisibility(View.GONE);
			}
			holder.nameView.setText(orders.get(groupPosition).getProduct_name());
			// Quantity is shown as "X " followed by the number; num 3 gives "X 3".
			holder.countView.setText("X "+orders.get(groupPosition).getNum());
			// Type "A" selects the first status text; any other value selects the second.
			if (orders.get(groupPosition).getType().equals("A")) {
				holder.costView.setText("已添加");
			}else {
				holder.costView.setText("已删除");
			}
		}
		return convertView;
	}

	public class GroupViewHolder{
		public TextView nameView;
		public TextView countView;
		public TextView costView;
		public TextView taoView;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_dzg_product_child, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_child_name);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_child_num);
			holder.redView = convertView.findViewById(R.id.view_red);
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		if (orders.get(groupPosition).getCombos() != null &&
				orders.get(groupPosition).getCombos().size() > 0) {
			holder.nameView.setText(orders.get(groupPosition).getCombos().get(childPosition).getProduct_name());
			holder.numView.setText("x"+orders.get(groupPosition).getCombos().get(childPosition).getProduct_number());
			// Only the first child of a group shows the red marker; the else branch hides it again
			// on recycled rows.
			if (childPosition == 0){
				holder.redView.setVisibility(View.VISIBLE);
			}else {
				holder.redView.setVisibility(View.GONE);
			}
			
		}
		listView.collapseGroup(groupPosition);
		listView.expandGroup(groupPosition);
		return convertView;
	}

	class ChildViewHolder{
		TextView nameView;
		TextView numView;
		View redView;
	}

}
