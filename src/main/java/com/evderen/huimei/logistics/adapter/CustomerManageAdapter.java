/*
 * Binds a list of customers into RecyclerView rows, each showing nickname and mobile, address and
 * a level label. Callers supply the list through setData and register one OnItemListener. Taps on
 * the level label and on the whole row are passed back with the bound customer, and are ignored
 * while no listener is set.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.Customer;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理 
 */

public class CustomerManageAdapter extends RecyclerView.Adapter<CustomerManageAdapter.MyViewHolder> {

    private Context context;
    /**
     * Stays null until setData is first called; getItemCount treats that as zero rows.
     */
    private List<Customer> list;
    private OnItemListener onItemListener;

    public CustomerManageAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is replaced by an empty list, so later binds never see a null list; the
     * whole view is refreshed rather than individual rows.
     */
    public void setData(List<Customer> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_manage, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Customer customer = list.get(position);

        // A missing part becomes an empty string while the separating space stays, so a customer
        // with no nickname and mobile 123 shows a leading space before 123.
        String name_phone = (SPStringUtils.isEmpty(customer.getNickname()) ? "" : customer.getNickname()) + " " + (SPStringUtils.isEmpty(customer.getMobile()) ? "" : customer.getMobile());
        holder.name_phone_tv.setText(name_phone);
        holder.address_tv.setText(SPStringUtils.isEmpty(customer.getAddress()) ? "" : customer.getAddress());
        // Level 1 is an ordinary customer, 2 and 3 are second- and third-level; every other value,
        // such as 0 or 5, falls through to the special-level label.
        String level = customer.getLevel() == 1 ? "普通客户" : customer.getLevel() == 2 ? "二级客户" : customer.getLevel() == 3 ? "三级客户" : "特级客户";
        holder.manage_tv.setText(level);


        // The customer is captured on each bind, so a recycled holder reports the customer from
        // its latest bind.
        holder.manage_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemListener) {
                    onItemListener.onManage(customer);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemListener) {
                    onItemListener.onItemClick(customer);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Receives the bound customer: onItemClick for a tap anywhere on the row, onManage for a tap
     * on the level label.
     */
    public interface OnItemListener {
        void onItemClick(Customer customer);

        void onManage(Customer customer);

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name_phone_tv, address_tv, manage_tv, time_tv, count_tv;


        public MyViewHolder(View view) {
            super(view);
            name_phone_tv = (TextView) view.findViewById(R.id.name_phone_tv);
            address_tv = (TextView) view.findViewById(R.id.address_tv);
            manage_tv = (TextView) view.findViewById(R.id.manage_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            count_tv = (TextView) view.findViewById(R.id.count_tv);
        }
    }
}
