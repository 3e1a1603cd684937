/*
 * Lists staff members with their nickname, their mobile and a remove control. Tapping remove only
 * reports that staff member's mobile to the OnDeleteListener; the adapter does not drop the row
 * itself, so the caller must pass a new list through setData.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.Staff;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.ArrayList;
import java.util.List;

public class StaffManageAdapter extends RecyclerView.Adapter<StaffManageAdapter.MyViewHolder> {
    private Context context;
    private List<Staff> list;
    /**
     * Optional; remove taps do nothing while it is null.
     */
    private OnDeleteListener onDeleteListener;

    public StaffManageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Staff> list) {
        // A null argument becomes an empty list; getItemCount also returns 0 before the first
        // call.
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_staff_manage, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Staff staff = list.get(position);
        //名字
        holder.name_tv.setText(SPStringUtils.isEmpty(staff.getNick_name()) ? "" : staff.getNick_name());
        //手机号
        holder.phone_tv.setText(!SPStringUtils.isEmpty(staff.getMobile()) ? staff.getMobile() : "");

        // The listener field is read at click time, so a listener set after the rows were bound
        // still receives taps. The mobile is passed exactly as stored, even when empty.
        holder.remove_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(staff.getMobile());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name_tv, phone_tv, remove_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            phone_tv = (TextView) itemView.findViewById(R.id.phone_tv);
            remove_tv = (TextView) itemView.findViewById(R.id.remove_tv);
            }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public interface OnDeleteListener {
        /**
         * The mobile is the only value that identifies which staff member to remove.
         */
        void onDelete(String mobile);
    }
}
