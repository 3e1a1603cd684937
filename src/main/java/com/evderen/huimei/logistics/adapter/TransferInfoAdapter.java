/*
 * Lists the detail records of one transfer, each with title, amount, status label, remark, time
 * and payment number; rows are display-only and have no click handling. Data enters through
 * setList. onBindViewHolder maps each TransferInfo onto the views that MyViewHolder looks up once
 * per inflated row.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.TransferInfo;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferInfoAdapter extends RecyclerView.Adapter<TransferInfoAdapter.MyViewHolder> {
    private List<TransferInfo> list;
    private Context context;

    public TransferInfoAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<TransferInfo> list) {
        // A null argument becomes an empty list; a non-null list is stored by reference, so the
        // caller should not change it without calling setList again.
        this.list = list == null ? new ArrayList<TransferInfo>() : list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_transfer_info, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TransferInfo itemModel = list.get(position);
        // Empty title, remark and payment number are replaced by an empty string. Every field is
        // set on each bind, so a recycled row never keeps the previous item's text.
        holder.title_tv.setText(SPStringUtils.isEmpty(itemModel.getTitle()) ? "" : itemModel.getTitle());
        holder.money_tv.setText(SPStringUtils.isEmpty(itemModel.getMoney()) ? "0" : itemModel.getMoney());
        // Status 0 reads as failed and 1 as succeeded. Every other value, including negative ones,
        // reads as waiting to be transferred.
        holder.status_tv.setText(itemModel.getStatus() == 0 ? "失败" : (itemModel.getStatus() == 1 ? "成功" : "待转账"));
        holder.remark_tv.setText(SPStringUtils.isEmpty(itemModel.getRemark()) ? "" : itemModel.getRemark());
        // Falls back to add_time when payment_time is 0. For example, payment_time 0 with add_time
        // 1500 shows 1500, while any non-zero payment_time is shown regardless of add_time.
        long t = itemModel.getPayment_time() == 0 ? itemModel.getAdd_time() : itemModel.getPayment_time();
        // Uses the one-argument overload, so the format is the SPUtils default rather than the
        // explicit pattern TransferAdapter passes.
        holder.time_tv.setText(SPUtils.convertFullTimeFromPhpTime(t));
        holder.num_tv.setText(SPStringUtils.isEmpty(itemModel.getPayment_no())? "" : itemModel.getPayment_no());
    }

    @Override
    public int getItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title_tv;
        private TextView money_tv;
        private TextView status_tv;
        private TextView remark_tv;
        private TextView time_tv;
        private TextView num_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            money_tv = (TextView) itemView.findViewById(R.id.money_tv);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            status_tv = (TextView) itemView.findViewById(R.id.status_tv);
            remark_tv = (TextView) itemView.findViewById(R.id.remark_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            num_tv = (TextView) itemView.findViewById(R.id.num_tv);
        }
    }

}
