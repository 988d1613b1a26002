/*
 * Drives a settings ListView of exactly two rows: the first lists saved printers with an add
 * button, the second holds four print switches backed by preferences. getViewTypeCount and
 * getItemViewType give each row its own view type, and getView inflates or recycles the matching
 * layout and binds it. The overridden notifyDataSetChanged reloads the printer list from
 * preferences before the first row is bound again. Printer taps and the add button go out through
 * PrintSetListener. Switch changes are written straight to the "initUserData" preferences, and the
 * back-order switch also posts an event on the default EventBus.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.ValueHolder;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PrintSetAdapter extends BaseAdapter {

    private Context context;
    private List<PrintMachinBean> machines;
    /**
     * Rebuilt on every bind of the first row. notifyDataSetChanged reloads printers only once this
     * is non-null, that is after the first row has been bound at least once.
     */
    PrintMachineAdapter machineAdapter;
    PreferenceHelper prefs;
    /**
     * Must be set before the user taps a printer or the add button, because those handlers call it
     * without a null check.
     */
    PrintSetListener listener;

    public PrintSetAdapter(Context context, List<PrintMachinBean> machines) {
        this.context = context;
        this.machines = machines;
        prefs = new PreferenceHelper(this.context, "initUserData");
    }

    public void setListener(PrintSetListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The count is fixed: position 0 is the printer list and position 1 the switch panel,
        // whatever the number of printers.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types mean the ListView hands back a recycled view only to a position of the
        // same type, which the tag casts below depend on.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrintChildHolder printChildHolder = null;
        SwitchHolder holder = null;
        int type = getItemViewType(position);
        // A new row inflates the layout for its type and stores its holder as the tag; a recycled
        // row reads the holder back. Either way, only the holder matching the type is non-null
        // afterwards.
        if (convertView == null) {
            switch (type) {
                case 0:
                    printChildHolder = new PrintChildHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_print_set_child3, null);
                    printChildHolder.list = convertView.findViewById(R.id.item_print_set_child3_list);
                    printChildHolder.addButton = convertView.findViewById(R.id.item_print_set_child3_add);
                    printChildHolder.emptyView = convertView.findViewById(R.id.item_print_set_child3_tv);
                    convertView.setTag(printChildHolder);
                    break;
                case 1:
                    holder = new SwitchHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_print_set_child2, null);
                    holder.noRestockRow = convertView.findViewById(R.id.menu_again_sure_zanbushangcai);
                    holder.autoPrintSwitch = convertView.findViewById(R.id.menu_again_sure_shangcai_flag);
                    holder.cuiSwitch = convertView.findViewById(R.id.sb_cui);
                    holder.cuiLayout = convertView.findViewById(R.id.ll_cui);
                    holder.backOrderSwitch = convertView.findViewById(R.id.sb_back);
                    holder.backOrderLayout = convertView.findViewById(R.id.ll_back_order);
                    holder.orderPrintLayout = convertView.findViewById(R.id.ll_order_print);
                    holder.orderPrintSwitch = convertView.findViewById(R.id.sb_order_print);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    printChildHolder = (PrintChildHolder) convertView.getTag();
                    break;
                case 1:
                    holder = (SwitchHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case 0:
                // The hint shows for a null or empty printer list, yet the nested list still gets
                // an adapter over that same value below.
                if (machines == null) {
                    printChildHolder.emptyView.setVisibility(View.VISIBLE);
                } else if (machines.size() == 0) {
                    printChildHolder.emptyView.setVisibility(View.VISIBLE);
                } else {
                    printChildHolder.emptyView.setVisibility(View.GONE);
                }
                // A new PrintMachineAdapter is built over the current machines field on each bind,
                // so a list reloaded by notifyDataSetChanged is picked up here.
                machineAdapter = new PrintMachineAdapter(context, machines);
                machineAdapter.notifyDataSetChanged();
                printChildHolder.list.setAdapter(machineAdapter);
                printChildHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped printer's position is sent as text with flag true, e.g. "2"
                        // for the third printer; the add button sends null with flag false.
                        listener.onItemAction(position+"", true);
                    }
                });
                printChildHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("onClick:tyy ", "addtv");
                        listener.onItemAction(null, false);
                    }
                });
                break;
            case 1:
                // Each switch is first set from its stored flag, default false, and then given a
                // listener that writes any change back under the same key.
                holder.autoPrintSwitch.setChecked(prefs.getBoolean("zidongdanyin", false));
                holder.autoPrintSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                        prefs.putBoolean("zidongdanyin", isChecked);
                    }
                });
                final SwitchHolder finalHolder1 = holder;
                // Tapping the row flips the stored flag and updates the switch. It then calls
                // notifyDataSetChanged, which reloads the printer list and rebinds both rows,
                // setting the switch again from the stored flag.
                holder.noRestockRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.putBoolean("zidongdanyin", !prefs.getBoolean("zidongdanyin", false));
                        if (!prefs.getBoolean("zidongdanyin", false)) {
                            finalHolder1.autoPrintSwitch.setChecked(true);
                        } else {
                            finalHolder1.autoPrintSwitch.setChecked(false);
                        }
                        notifyDataSetChanged();
                    }
                });
                holder.cuiSwitch.setChecked(prefs.getBoolean("isCuiPrint", false));
                holder.cuiSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                        prefs.putBoolean("isCuiPrint",isChecked);
                    }
                });
                final SwitchHolder finalHolder = holder;
                // The row and its switch share the "isCuiPrint" flag: the row flips the stored
                // value and then sets the switch to match it.
                holder.cuiLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.putBoolean("isCuiPrint",!prefs.getBoolean("isCuiPrint",false));
                        finalHolder.cuiSwitch.setChecked(prefs.getBoolean("isCuiPrint",false));
                    }
                });
                //退单打印
                holder.backOrderSwitch.setChecked(prefs.getBoolean("isBackOrder", false));
                // Both this switch and its row post ValueHolder("3") after storing the flag, so
                // subscribers on the default bus are told of each change to this setting.
                holder.backOrderSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                        prefs.putBoolean("isBackOrder",isChecked);
                        EventBus.getDefault().post(new ValueHolder("3"));
                    }
                });
                final SwitchHolder finalHolder2 = holder;
                holder.backOrderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.putBoolean("isBackOrder",!prefs.getBoolean("isBackOrder",false));
                        finalHolder2.backOrderSwitch.setChecked(prefs.getBoolean("isBackOrder",false));
                        EventBus.getDefault().post(new ValueHolder("3"));
                    }
                });
                holder.orderPrintSwitch.setChecked(prefs.getBoolean("isOrderPrint", false));
                holder.orderPrintSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                        prefs.putBoolean("isOrderPrint", isChecked);
                    }
                });
                final SwitchHolder finalHolder3 = holder;
                holder.orderPrintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prefs.putBoolean("isOrderPrint", !prefs.getBoolean("isOrderPrint", false));
                        finalHolder3.orderPrintSwitch.setChecked(prefs.getBoolean("isOrderPrint", false));
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Views of the switch panel: each of the four flags has a switch plus a clickable row that
     * toggles it.
     */
    class SwitchHolder {
        View noRestockRow;
        SwitchButton autoPrintSwitch;
        SwitchButton cuiSwitch;
        LinearLayout cuiLayout;
        SwitchButton backOrderSwitch;
        LinearLayout backOrderLayout;
        LinearLayout orderPrintLayout;
        SwitchButton orderPrintSwitch;
    }

    /**
     * Views of the printer row: the nested printer list, the add button and the hint shown when no
     * printer is saved.
     */
    class PrintChildHolder {
        ListViewForScrollView list;
        Button addButton;
        View emptyView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (machineAdapter != null) {
            // reload the saved printer list
            machines = PreferenceHelper.getList(context, "printMachinBeanList");
            machineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * message is the printer's position as text, e.g. "0" for the first printer, and is null when
     * the add button was pressed.
     */
    public interface PrintSetListener {
        /**
         * item 点击事件
         *
         * @param message
         * @param flag    true : item点击  false : 添加按钮点击
         */
        void onItemAction(String message, boolean flag);
    }
}
