/*
 * RecyclerView adapter that shows each GoalResponse.DataBean's title in a one-line row and reports
 * title taps to an optional listener. onCreateViewHolder and onBindViewHolder delegate to
 * inflateHolder and bindItem. The list given to the constructor is used directly, so the item
 * count always follows that list.
 */
package com.priberio.qccheck.sample.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.modle.GoalResponse;

import java.util.List;

public class TransferOrderAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<GoalResponse.DataBean> items;
    private OnItemClickListener listener;

    public TransferOrderAdapter(Context context, List<GoalResponse.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(((TransferOrderViewHolder) holder), position);
    }

    @NonNull
    public TransferOrderViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row layout's root layout_ attributes are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_transfer_of_order, null);
        return new TransferOrderViewHolder(view);
    }

    public void bindItem(@NonNull final TransferOrderViewHolder holder, final int position) {
        GoalResponse.DataBean dataBean = items.get(position);
        holder.titleView.setText(dataBean.getTitle());
        // The listener is read at bind time. Rows bound before setOnItemClickListener get no click
        // handler until they are bound again.
        if (listener != null) {
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row is bound, so the reported index can go stale
                    // if the list changes without a rebind.
                    listener.onItemClick(holder.titleView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's tv_item TextView so bindItem avoids calling findViewById on every bind.
     */
    class TransferOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TransferOrderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
