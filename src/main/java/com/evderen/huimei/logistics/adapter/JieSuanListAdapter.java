/*
 * Shows settlement records as RecyclerView rows of amount, tax fee and date. setList replaces the
 * backing list, turning null into an empty list, and redraws every row; until it is called the
 * adapter reports no rows.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.JieSuanItem;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.ArrayList;
import java.util.List;

public class JieSuanListAdapter extends RecyclerView.Adapter<JieSuanListAdapter.MyViewHolder>{
    private Context context;
    private List<JieSuanItem> list;

    public JieSuanListAdapter(Context context) {
        this.context = context;

    }

    public void setList(List<JieSuanItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_jiesuan, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        final JieSuanItem item = list.get(position);

        // Both amounts are shown as the raw strings behind a ¥ sign, so "12.5" becomes ¥12.5, and
        // an empty value shows ¥0 instead of a bare sign.
        myViewHolder.money_tv.setText(SPStringUtils.isEmpty(item.getMoney()) ? "¥0" : "¥" + item.getMoney());
        myViewHolder.taxfee_tv.setText(SPStringUtils.isEmpty(item.getTaxfee()) ? "¥0" : "¥" + item.getTaxfee());
        // An empty date clears the text, so a recycled row does not keep the previous record's
        // date.
        myViewHolder.time_tv.setText(SPStringUtils.isEmpty(item.getDate()) ? "" : item.getDate());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView money_tv, taxfee_tv, time_tv;

        public MyViewHolder(View view) {
            super(view);
            money_tv = (TextView) view.findViewById(R.id.money_tv);
            taxfee_tv = (TextView) view.findViewById(R.id.taxfee_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
        }
    }
}
