/*
 * Shows a flat RecyclerView list of statistics rows, each with a logo, a name, a percentage text
 * and an order count. setList replaces the data and redraws all rows.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.model.TongJiItemModel;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class LogisticsTongJiAdapter extends RecyclerView.Adapter<LogisticsTongJiAdapter.MyViewHolder> {
    private Context context;
    /**
     * The list is null until setList is called; getItemCount reports 0 until then.
     */
    private List<TongJiItemModel> list;

    public LogisticsTongJiAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<TongJiItemModel> list) {
        // A null argument becomes an empty list, and the caller's list is kept by reference.
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_tongji, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TongJiItemModel model = list.get(position);
        // An empty logo falls back to the yellow_bg drawable through a res: URI built from its
        // resource id.
        if (!SPStringUtils.isEmpty(model.getLogo())) {
            holder.user_icon.setImageURI(SPUtils.getImageUri(context, SPUtils.getImageUrl(model.getLogo())));
        } else {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.yellow_bg))
                    .build();
            holder.user_icon.setImageURI(uri);
        }
        // Empty names and percentages are set to "" so recycled rows are cleared rather than left
        // showing the previous entry.
        holder.name_tv.setText(SPStringUtils.isEmpty(model.getLogistics_name()) ? "" : model.getLogistics_name());
        holder.point_tv.setText(!SPStringUtils.isEmpty(model.getPercen()) ? model.getPercen() : "");
        // The count gets the suffix 单 ("orders"), so an order_num of 12 shows as "12单".
        holder.count_tv.setText(model.getOrder_num()+"单");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name_tv, point_tv, count_tv;
        private SimpleDraweeView user_icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            point_tv = (TextView) itemView.findViewById(R.id.point_tv);
            count_tv = (TextView) itemView.findViewById(R.id.count_tv);
            user_icon = (SimpleDraweeView) itemView.findViewById(R.id.user_icon);
        }
    }

}
