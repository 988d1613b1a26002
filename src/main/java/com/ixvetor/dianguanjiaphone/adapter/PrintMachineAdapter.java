/*
 * Lists printers by name and IP address from the list given at construction, reusing rows through
 * the PrinterHolder stored in each view's tag.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;

import java.util.List;

public class PrintMachineAdapter extends BaseAdapter {

	List<PrintMachinBean> machines;
	Context context;
	public PrintMachineAdapter(Context context,List<PrintMachinBean> machines){
		this.context = context;
		this.machines = machines;
	}


	@Override
	public int getCount() {
		return machines == null ? 0 : machines.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list set, this returns the boxed Integer 0 instead of a PrintMachinBean, so
		// callers that cast the item need a list to be present.
		return machines == null ? 0 :machines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrinterHolder holder;
		if(convertView == null){
		    holder = new PrinterHolder();
			// Each fresh row gets a new inflater from the context and is inflated without a
			// parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_print_child3_child1, null);
			holder.nameView = convertView.findViewById(R.id.item_print_child3_child1_name);
			holder.ipView = convertView.findViewById(R.id.item_print_child3_child1_ip);
			convertView.setTag(holder);
		}else {
		    holder = (PrinterHolder) convertView.getTag();
        }

		holder.nameView.setText(machines.get(position).getName());
		holder.ipView.setText(machines.get(position).getIP());
		return convertView;
	}
    class PrinterHolder{
		TextView nameView;
		TextView ipView;
	}
}
