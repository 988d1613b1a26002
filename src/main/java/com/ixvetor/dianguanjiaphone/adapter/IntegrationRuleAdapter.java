/*
 * Supplies a fixed two-row list built from one rule layout. getView inflates or recycles a row,
 * caches its title, content and number text views in a holder, and returns the row without setting
 * any text, so what each row shows comes from the layout itself. getItem returns null for every
 * position.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

public class IntegrationRuleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public IntegrationRuleAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count is constant and does not depend on any data held by the adapter.
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_integration_rule_layout, null);
            holder.tvRuleTitle=(TextView)convertView.findViewById(R.id.tv_rule_titile);
            holder.tvRuleContent=(TextView)convertView.findViewById(R.id.tv_rule_content);
            holder.tvIntegrationNum=(TextView)convertView.findViewById(R.id.tv_integration_num);
            // The holder kept in the tag lets a recycled row skip the three findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    public class ViewHolder {
        TextView tvRuleTitle, tvRuleContent, tvIntegrationNum;
    }
}
