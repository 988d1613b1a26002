/*
 * Shows input suggestions of the AMap search services' Tip type, one row per tip with its name
 * and, when present, its address. The tip list is given once in the constructor and this class has
 * no setter to replace it. getCount, getItem and getView all treat a null list as empty.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.ixvetor.dianguanjiaphone.R;

import java.util.List;

public class TipAdapter extends BaseAdapter {

	private List<Tip> tips;
	private Context context;

	public TipAdapter(Context context, List<Tip> tips) {
		this.context = context;
		this.tips = tips;
	}

	@Override
	public int getCount() {
		if (tips != null) {
			return tips.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null for any position instead of throwing; with a list, the position
		// must be within its size.
		if (tips != null) {
			return tips.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when no row is recycled; the holder stored in the tag carries the two
			// text views to later binds.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_inputtips, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.adress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (tips != null) {
			String name = tips.get(position).getName();
			holder.tvName.setText(name);
			String address = tips.get(position).getAddress();
			// A null or empty address hides the view with GONE so the row collapses to the name
			// alone; the VISIBLE branch is needed because a recycled row may have been hidden for
			// an earlier tip.
			if (address != null&&(!address.equals("")) ) {
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvAddress.setText(address);
			} else {
				holder.tvAddress.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvAddress;
	}

}
