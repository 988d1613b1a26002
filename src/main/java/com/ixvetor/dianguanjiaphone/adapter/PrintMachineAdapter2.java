/*
 * Renders a single form row for configuring a print machine. Every user action on the form is
 * reported through one OnItemActionListener callback, identified by an operation id. setData
 * copies the name, IP, width, character, class text and the two switch states into fields and
 * redraws. getView then copies those fields into the inflated views and rebinds every click and
 * switch handler. The showTest flag given at construction decides whether the test1 block is made
 * visible. Nothing the user does is written back into the fields, so the form only shows new
 * values after setData runs again.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.utils.ClickUtils;
import com.suke.widget.SwitchButton;

public class PrintMachineAdapter2 extends BaseAdapter {
    /**
     * Display values for the form; only setData writes them, and getView reads them on each bind.
     */
    String name;
    String ip;
    String className;
    Context context;
    String kuanduText;
    String stringText;
    boolean countChecked;
    boolean cutChecked;
    /**
     * Fixed at construction; when true, getView makes the test1 block visible.
     */
    boolean showTest;

    public PrintMachineAdapter2(Context context, boolean showTest) {
        this.context = context;
        this.showTest = showTest;
    }

    public interface OnItemActionListener {
        /**
         * 动作
         *
         * @param operationId 0 名称或IP 1 宽度 2 字符 3 切纸开关 4 计数开关 5 分类 6 测试 7 取消 8 测试1 9 确定
         */
        void onItemAction(TextView textView, int operationId, boolean b);
    }

    /**
     * Called with no null check in every handler, so setListener has to run before the form can be
     * tapped.
     */
    OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置显示数据
     */
    public void setData(String machineName, String ip, boolean cutChecked, boolean countChecked, String className, String kuanduText, String stringText) {
        this.name = machineName;
        this.ip = ip;
        this.cutChecked = cutChecked;
        this.countChecked = countChecked;
        this.className = className;
        this.kuanduText = kuanduText;
        this.stringText = stringText;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Always exactly one row, which holds the whole form.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a constant rather than a data object, since the form has no backing list.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrintMachineHolder holder = null;
        if (convertView == null) {
            holder = new PrintMachineHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.print_machin_add_child, null);
            holder.nameLayout = convertView.findViewById(R.id.print_machin_add_child_name_lay);
            holder.nameText = convertView.findViewById(R.id.print_machin_add_child_name);
            holder.ipLayout = convertView.findViewById(R.id.print_machin_add_child_ip_lay);
            holder.ipText = convertView.findViewById(R.id.print_machin_add_child_ip);
            holder.kuanduLayout = convertView.findViewById(R.id.print_machin_add_child_kuandu);
            holder.kuanduText = convertView.findViewById(R.id.print_machin_add_child_kuandu_tv);
            holder.stringLayout = convertView.findViewById(R.id.print_machin_add_child_string);
            holder.stringText = convertView.findViewById(R.id.print_machin_add_child_string_tv);
            holder.cutSwitch = convertView.findViewById(R.id.print_machin_add_child_cut);
            holder.countSwitch = convertView.findViewById(R.id.print_machin_add_child_count);
            holder.classLayout = convertView.findViewById(R.id.print_machin_add_child_class);
            holder.classText = convertView.findViewById(R.id.print_machin_add_child_class_tv);
            holder.testLayout = convertView.findViewById(R.id.print_machin_add_child_test);
            holder.cancelButton = convertView.findViewById(R.id.print_machin_add_child_cancle);
            holder.test1Layout = convertView.findViewById(R.id.print_machin_add_child_test1);
            holder.sureButton = convertView.findViewById(R.id.print_machin_add_child_sure);
            convertView.setTag(holder);
        } else {
            holder = (PrintMachineHolder) convertView.getTag();
        }
        // Only turns test1 on; when showTest is false, the block keeps whatever visibility the
        // layout gives it.
        if (showTest) {
            holder.test1Layout.setVisibility(View.VISIBLE);
        }
        // All five texts are reset to the same fixed color on each bind, so a recycled view cannot
        // keep an old color.
        setColoredText(holder.nameText, name, "#949494");
        setColoredText(holder.ipText, ip, "#949494");
        setColoredText(holder.classText, className, "#949494");
        setColoredText(holder.kuanduText, kuanduText, "#949494");
        setColoredText(holder.stringText, stringText, "#949494");
        holder.cutSwitch.setChecked(cutChecked);
        holder.countSwitch.setChecked(countChecked);
        // A final copy of holder, which is reassigned above, so the anonymous listeners can
        // capture it.
        PrintMachineHolder finalHolder = holder;
        holder.nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and IP share operation 0, and the boolean tells them apart: true for the
                // name field, false for the IP field.
                listener.onItemAction(finalHolder.nameText, 0, true);
            }
        });
        holder.ipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(finalHolder.ipText, 0, false);
            }
        });

        holder.kuanduLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width view is handed over with id 1 so the listener can write the chosen
                // value into it directly.
                listener.onItemAction(finalHolder.kuanduText, 1, false);
            }
        });

        holder.stringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(finalHolder.stringText, 2, false);
            }
        });

        holder.cutSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The switches pass no view and report their new state in the boolean: the cut
                // switch as 3 and the count switch as 4.
                listener.onItemAction(null, 3, isChecked);
            }
        });
        holder.countSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                listener.onItemAction(null, 4, isChecked);
            }
        });
        holder.classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(finalHolder.classText, 5, false);
            }
        });
        holder.testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the test action (6) is gated by ClickUtils.isClickAllowed, so taps it
                // rejects are dropped; the other actions are forwarded every time.
                if (ClickUtils.isClickAllowed())
                    listener.onItemAction(null, 6, false);

            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the cancel tap at error level before forwarding operation 7.
                Log.e("onClick: tyy", "取消");
                listener.onItemAction(null, 7, false);
            }
        });
        holder.test1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra test block reports 8, which is separate from the main test action 6.
                listener.onItemAction(null, 8, false);
            }
        });

        holder.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button reports 9, with no view and a false flag.
                listener.onItemAction(null, 9, false);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class PrintMachineHolder {
        View nameLayout, ipLayout, kuanduLayout, stringLayout, classLayout, testLayout, test1Layout;
        TextView nameText, ipText, kuanduText, stringText, classText;
        SwitchButton cutSwitch, countSwitch;
        Button cancelButton, sureButton;
    }

    /**
     * Color.parseColor runs on every call and throws IllegalArgumentException for a color string
     * it cannot parse.
     */
    private void setColoredText(TextView textView, String text, String color) {
        textView.setText(text);
        textView.setTextColor(Color.parseColor(color));
    }
}
