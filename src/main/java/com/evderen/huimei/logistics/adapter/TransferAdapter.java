/*
 * Shows a list of transfers, one row per Transfer, with amount, start time and a status area, and
 * opens TransferInfoActivity for the tapped transfer. The owner hands in data through setList,
 * which swaps the whole list and redraws. onCreateViewHolder inflates a row, MyViewHolder looks up
 * its views once, and onBindViewHolder then fills those views for each position.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.expressstreet.TransferInfoActivity;
import com.evderen.huimei.logistics.model.Transfer;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.MyViewHolder> {
    /**
     * Null until setList is first called; getItemCount reports 0 in that state, so no bind runs
     * before data arrives.
     */
    private List<Transfer> list;
    private Context context;

    public TransferAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Transfer> list) {
        // A null argument becomes an empty list, so later size and get calls never meet null; a
        // non-null list is stored by reference, not copied.
        this.list = list == null ? new ArrayList<Transfer>() : list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_transfer, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener created below reads this row's model.
        final Transfer itemModel = list.get(position);
        // An empty money value is shown as "0".
        holder.money_tv.setText(SPStringUtils.isEmpty(itemModel.getMoney()) ? "0" : itemModel.getMoney());
        holder.add_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(itemModel.getStart_time(), "yyyy-MM-dd HH:mm"));
        // Status 3 counts as finished only with a positive end_time; a status-3 record whose
        // end_time is 0 falls to the last branch and shows as processing. Every branch sets all
        // three views because a recycled row still holds the previous item's text and visibility.
        if (itemModel.getStatus() == 3  && itemModel.getEnd_time() > 0) {
            //成功有时间，并且状态为 转账成功
            holder.success_ll.setVisibility(View.VISIBLE);
            holder.success_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(itemModel.getEnd_time(), "yyyy-MM-dd HH:mm"));
            holder.completeTime_tv.setText("");
        } else if(itemModel.getStatus() == 0) {
            //已停止
            holder.success_ll.setVisibility(View.GONE);
            holder.success_time_tv.setText("");
            holder.completeTime_tv.setText("已停止转款");
        }else{
            //处理中
            holder.success_ll.setVisibility(View.GONE);
            holder.success_time_tv.setText("");
            holder.completeTime_tv.setText("处理中");
        }

        // A new listener is attached on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransferInfoActivity.class);
                // TransferInfoActivity receives the transfer id under the key "transferid".
                intent.putExtra("transferid", itemModel.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView money_tv;
        private TextView add_time_tv;
        private TextView success_time_tv;
        private TextView completeTime_tv;
        private LinearLayout success_ll;

        public MyViewHolder(View itemView) {
            super(itemView);
            money_tv = (TextView) itemView.findViewById(R.id.money_tv);
            add_time_tv = (TextView) itemView.findViewById(R.id.add_time_tv);
            success_time_tv = (TextView) itemView.findViewById(R.id.success_time_tv);
            success_ll = (LinearLayout) itemView.findViewById(R.id.success_ll);
            completeTime_tv = (TextView) itemView.findViewById(R.id.tv_completeTime);
        }
    }

}
