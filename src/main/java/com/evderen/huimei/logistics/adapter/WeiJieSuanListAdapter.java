/*
 * Groups logistics orders into sections, one per LogisticsOrderGroupInfo, each made of a day
 * header followed by one row per order in that group, with no footers. The sectioned base adapter
 * calls getSectionCount and getItemCountForSection to lay out its flat positions. It then calls
 * the header or item create and bind methods for each position. Item rows show company logo,
 * source, store code, tracking number, recipient, phone, status label and order date, and tapping
 * one opens LogisticsOrderInfoActivity. Data enters through setData, which swaps the whole list
 * and redraws.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderInfoActivity;
import com.evderen.huimei.logistics.model.LogisticsOrderGroupInfo;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WeiJieSuanListAdapter extends SectionedRecyclerViewAdapter<WeiJieSuanListAdapter.HeaderViewHolder, WeiJieSuanListAdapter.ItemViewHolder, WeiJieSuanListAdapter.FooterViewHolder> implements View.OnClickListener {
    /**
     * Null until setData runs; getSectionCount returns 0 then, so the base adapter asks for no
     * sections or items.
     */
    private List<LogisticsOrderGroupInfo> list;
    private Context context;

    public WeiJieSuanListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LogisticsOrderGroupInfo> list) {
        // A null argument becomes an empty list; a non-null list is stored by reference rather
        // than copied.
        this.list = list == null ? new ArrayList<LogisticsOrderGroupInfo>() : list;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A null group, or a group without an order list, counts as an empty section, so only its
        // header is shown.
        if (list.get(section) != null) {
            List<LogisticsOrderInfo> logisticsOrderInfos = list.get(section).getOrderInfos();
            if (logisticsOrderInfos != null) {
                return logisticsOrderInfos.size();
            }
        }
        return 0;
    }

    @Override
    protected FooterViewHolder onCreateSectionFooterViewHolder(ViewGroup viewGroup, int viewType) {
        // Returns null; hasFooterInSection returns false for every section, so the base adapter
        // has no footer to build.
        return null;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.head_logistics_order, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weijiesuan_order, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        LogisticsOrderGroupInfo group = list.get(section);
        // The day text is shown exactly as the group holds it, with no formatting.
        holder.day_tv.setText(group.getDay());
    }

    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, final int section, int position) {
        // Indexes straight into the group's order list; the base adapter keeps position below the
        // count that getItemCountForSection returned for this section.
        final LogisticsOrderInfo orderInfo = list.get(section).getOrderInfos().get(position);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        holder.itemView.setLayoutParams(layoutParams);

        //公司logo
        if (!SPStringUtils.isEmpty(orderInfo.getLogo())) {
            holder.company_icon.setImageURI(SPUtils.getImageUri(context, SPUtils.getImageUrl(orderInfo.getLogo())));
        } else {
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.yellow_bg)).build();
            holder.company_icon.setImageURI(uri);
        }
        holder.order_from_tv.setText(orderInfo.getFrom());
        holder.store_tv.setText(orderInfo.getStore_code());
        //快递单号
        if (!SPStringUtils.isEmpty(orderInfo.getOrderNum())) {
            holder.order_num_tv.setText(orderInfo.getExpress_num());
        } else {
            holder.order_num_tv.setText("单号异常");
        }
        //收件人姓名
        if (!SPStringUtils.isEmpty(orderInfo.getRecName())) {
            holder.rec_name_tv.setText(orderInfo.getRecName());
        } else {
            holder.rec_name_tv.setText("名字异常");
        }
        //手机号
        if (!SPStringUtils.isEmpty(orderInfo.getRecMobile())) {
            holder.phone_num_tv.setText(orderInfo.getRecMobile());
        } else {
            holder.phone_num_tv.setText("");
        }

        //订单状态
        if (orderInfo.getOrder_state() == 1) {
            holder.status_iv.setText("待揽件");
        } else if (orderInfo.getOrder_state()
                == 2) {
            holder.status_iv.setText("待录价");
        } else if (orderInfo.getOrder_state() == 3) {
            if (orderInfo.getPay_state() == 1) {
                holder.status_iv.setText("已付款");
            } else {
                holder.status_iv.setText("待付款");
            }
        } else if (orderInfo.getOrder_state() == 4) {
            holder.status_iv.setText("已取消");
        }
        //下单时间
        holder.order_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(orderInfo.getCreate_time(), "yyyy-MM-dd"));
        // A new listener is attached on every bind and captures this row's final orderInfo.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LogisticsOrderInfoActivity.class);
                // The order id is sent as a String, built by concatenating it with an empty
                // string, under the key "id".
                intent.putExtra("id", "" + orderInfo.getExpress_order_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void onBindSectionFooterViewHolder(FooterViewHolder holder, int section) {

    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, which is why the footer create and bind methods do nothing.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView day_tv;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            day_tv = (TextView) itemView.findViewById(R.id.day_tv);
        }
    }
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView company_icon;
        private TextView order_num_tv;
        private TextView phone_num_tv;
        private TextView rec_name_tv;
        private TextView status_iv;
        private TextView order_time_tv;
        private TextView order_from_tv;
        private TextView store_tv;
        ItemViewHolder(View itemView) {
            super(itemView);
            company_icon = (SimpleDraweeView) itemView.findViewById(R.id.company_icon);
            order_num_tv = (TextView) itemView.findViewById(R.id.order_num_tv);
            phone_num_tv = (TextView) itemView.findViewById(R.id.phone_num_tv);
            rec_name_tv = (TextView) itemView.findViewById(R.id.rec_name_tv);
            status_iv = (TextView) itemView.findViewById(R.id.status_iv);
            order_time_tv = (TextView) itemView.findViewById(R.id.order_time_tv);
            order_from_tv = (TextView) itemView.findViewById(R.id.order_from_tv);
            store_tv= (TextView) itemView.findViewById(R.id.store_tv);
        }
    }
}
