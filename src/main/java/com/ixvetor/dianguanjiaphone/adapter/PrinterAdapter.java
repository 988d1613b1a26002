/*
 * Shows printers in a RecyclerView, each row with a name and a status text, and passes a tapped
 * row's position to the listener. setPrinters swaps in a new list and redraws. onCreateViewHolder
 * and onBindViewHolder hand off to createHolder and bindHolder.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PrinterBean;

import java.util.List;

public class PrinterAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PrinterBean> printers;
    private OnPrinterClickListener listener;

    public PrinterAdapter(Context context, List<PrinterBean> printers) {
        this.context = context;
        this.printers = printers;
    }

    public class PrinterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView statusView;

        public PrinterViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            statusView = view.findViewById(R.id.tv_statue);
        }
    }

    public PrinterViewHolder createHolder(ViewGroup parent, int viewType) {
        // Rows use the payment-method row layout, which must contain the tv_name and tv_statue
        // views the holder looks up.
        return new PrinterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_receipt_payway, parent, false));
    }

    public void bindHolder(PrinterViewHolder holder, final int position) {
        // Both text views get the printer's name; nothing is written when the list is null or
        // empty.
        if (printers != null && printers.size() >= 1) {
            holder.nameView.setText(printers.get(position).name);
            holder.statusView.setText(printers.get(position).name);
        }
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setPrinters(List<PrinterBean> printers) {
        // A null or empty list is ignored and the old printers stay on screen. For example,
        // passing an empty list after three printers still shows three rows.
        if (printers != null && printers.size() >= 1) {
            this.printers = printers;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The list from the constructor must be non-null, since its size is read here without a
        // check.
        return printers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PrinterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnPrinterClickListener {
        void onItemClick(int position);
    }
}
