/*
 * Shows logistics orders grouped by day in a sectioned RecyclerView: each group becomes a header
 * showing its day, and each order in the group becomes a row beneath it. Rows get action buttons
 * chosen by the order's state. Button taps go through the adapter's own onClick, which reads the
 * action, row and group back from view tags and posts a Message to the Handler given to the
 * constructor. Tapping anywhere else on a row opens LogisticsOrderInfoActivity for that order. No
 * section has a footer.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderInfoActivity;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.model.LogisticsOrderGroupInfo;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.OrderButtonModel;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class LogisticsOrderSectionAdapter extends SectionedRecyclerViewAdapter<LogisticsOrderSectionAdapter.HeaderViewHolder,
        LogisticsOrderSectionAdapter.ItemViewHolder, LogisticsOrderSectionAdapter.FooterViewHolder> implements View.OnClickListener {
    /**
     * Groups in display order. The field is null until setData is called, and getSectionCount
     * treats that as zero groups.
     */
    private List<LogisticsOrderGroupInfo> list;
    private Context context;
    /**
     * May be null; button taps are then ignored.
     */
    private Handler mHandler;

    public LogisticsOrderSectionAdapter(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    public void setData(List<LogisticsOrderGroupInfo> list) {
        // A null argument becomes an empty list. The caller's list is kept by reference, so later
        // changes to it show only after another notifyDataSetChanged.
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    //获取分组数
    @Override
    protected int getSectionCount() {
        // The null check covers the time before setData has run.
        return list == null ? 0 : list.size();
    }

    //获取每个分组中item的数量
    @Override
    protected int getItemCountForSection(int section) {
        //获取这个section的header下多少个item
        if (list.get(section) != null) {
            // A null group or a null order list counts as zero rows, so the group's header still
            // shows with nothing beneath it.
            List<LogisticsOrderInfo> orderInfos = list.get(section).getOrderInfos();
            return orderInfos != null ? orderInfos.size() : 0;
        } else {
            return 0;
        }
    }

    //section中是否有footer。默认没有
    @Override
    protected boolean hasFooterInSection(int section) {
        // Footers are off for every section, which is why onCreateSectionFooterViewHolder can
        // return null; both must change together if footers are turned on.
        return false;
    }

    //默认创建header的viewholder,用于绑定header
    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.head_logistics_order, parent, false);
        return new HeaderViewHolder(view);
    }

    //默认创建footer的viewholder,用于绑定footer
    @Override
    protected FooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    //默认创建item的viewholder,用于绑定数据
    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weijiesuan_order, parent, false);

        return new ItemViewHolder(view);
    }

    //默认绑定header的viewholder
    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        //获取这个section的header
        LogisticsOrderGroupInfo group = list.get(section);
        //绑定数据
        holder.day_tv.setText(group.getDay());
    }

    //默认绑定footer的viewholder
    @Override
    protected void onBindSectionFooterViewHolder(FooterViewHolder holder, int section) {
    }

    //默认绑定item的viewholder
    @Override
    protected void onBindItemViewHolder(ItemViewHolder holder, int section, int position) {
        // position is the index inside this group's order list, not the adapter-wide position.
        final LogisticsOrderInfo orderInfo = list.get(section).getOrderInfos().get(position);
        RecyclerView.LayoutParams modifiedLayoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        holder.itemView.setLayoutParams(modifiedLayoutParams);

        // An empty logo falls back to the yellow_bg drawable, addressed as a res: URI built from
        // its resource id, so the local image goes through the same setImageURI path as a remote
        // one.
        if (!SPStringUtils.isEmpty(orderInfo.getLogo())) {
            holder.company_icon.setImageURI(SPUtils.getImageUri(context, SPUtils.getImageUrl(orderInfo.getLogo())));
        } else {
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.yellow_bg))
                    .build();
            holder.company_icon.setImageURI(uri);
        }

        holder.order_from_tv.setText(orderInfo.getFrom());
        holder.store_tv.setText(orderInfo.getStore_code());
        // A non-empty order number shows the express number; an empty one shows a placeholder text
        // that says the number is abnormal.
        if (!SPStringUtils.isEmpty(orderInfo.getOrderNum())) {
            holder.order_num_tv.setText(orderInfo.getExpress_num());
        } else {
            holder.order_num_tv.setText("单号异常");
        }
        if (!SPStringUtils.isEmpty(orderInfo.getRecName())) {
            holder.rec_name_tv.setText(orderInfo.getRecName());
        } else {
            holder.rec_name_tv.setText("名字异常");
        }
        // A missing mobile is set to "" rather than skipped, so a recycled row does not keep the
        // previous order's number.
        if (!SPStringUtils.isEmpty(orderInfo.getRecMobile())) {
            holder.phone_num_tv.setText(orderInfo.getRecMobile());
        } else {
            holder.phone_num_tv.setText("");
        }
        // States map to: 1 awaiting pickup, 2 awaiting price entry, 3 paid or awaiting payment, 4
        // cancelled, 5 intercepted. Any other value sets no text, so the view keeps whatever it
        // last showed.
        if (orderInfo.getOrder_state() == 1) {
            holder.status_iv.setText("待揽件");
        } else if (orderInfo.getOrder_state() == 2) {
            holder.status_iv.setText("待录价");
        } else if (orderInfo.getOrder_state() == 3) {
            // For state 3 only, pay_state 1 means paid; every other value shows awaiting payment.
            if (orderInfo.getPay_state() == 1) {
                holder.status_iv.setText("已付款");
            } else {
                holder.status_iv.setText("待付款");
            }
        } else if (orderInfo.getOrder_state() == 4) {
            holder.status_iv.setText("已取消");
        } else if (orderInfo.getOrder_state() == 5) {
            holder.status_iv.setText("已拦截");
        }
        // The stored creation time is converted and shown as a date only, in year-month-day form.
        holder.order_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(orderInfo.getCreate_time(), "yyyy-MM-dd"));
        // Buttons are rebuilt on every bind. The group and row indices are stored on each button
        // so onClick can find this order again.
        buildProductButtonGallery(holder.deal_btn_ll, getOrderButtonModelByOrder(orderInfo), section, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes into the Intent as a String, built by concatenating it with "".
                Intent intent = new Intent(context, LogisticsOrderInfoActivity.class);
                intent.putExtra("id", "" + orderInfo.getExpress_order_id());
                context.startActivity(intent);
            }
        });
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

    /**
     * Views are looked up once in the constructor, so binding does not search the row layout
     * again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView status_iv;
        private RelativeLayout check_rl;
        private CheckBox shopcart_item_checkbox;
        private SimpleDraweeView company_icon;
        private TextView order_from_tv;
        private TextView order_num_tv;
        private TextView phone_num_tv;
        private TextView rec_name_tv;
        private TextView company_tv;
        private TextView take_name_tv;
        private TextView send_address_tv;
        private RelativeLayout price_rl;
        private TextView price_tv;
        private TextView price_tag;
        private TextView order_time_tv;
        private LinearLayout deal_btn_ll;
        private RelativeLayout shipping_num_rl;
        private TextView shipping_num_tv;
        private TextView store_tv;
        private ImageView copy_iv;

        ItemViewHolder(View itemView) {
            super(itemView);
            company_icon = (SimpleDraweeView) itemView.findViewById(R.id.company_icon);
            order_num_tv = (TextView) itemView.findViewById(R.id.order_num_tv);
            phone_num_tv = (TextView) itemView.findViewById(R.id.phone_num_tv);
            rec_name_tv = (TextView) itemView.findViewById(R.id.rec_name_tv);
            status_iv = (TextView) itemView.findViewById(R.id.status_iv);
            order_time_tv = (TextView) itemView.findViewById(R.id.order_time_tv);
            order_from_tv = (TextView) itemView.findViewById(R.id.order_from_tv);
            store_tv = (TextView) itemView.findViewById(R.id.store_tv);
            deal_btn_ll = (LinearLayout) itemView.findViewById(R.id.deal_btn_ll);
        }
    }

    @Override
    public void onClick(View view) {
        // The tags are read back as they were set in buildProductButtonGallery: key_tag_index1 is
        // the action, key_tag_index2 the row, key_tag_index3 the group. Each tag is parsed from
        // its toString form.
        int tag = Integer.valueOf(view.getTag(R.id.key_tag_index1).toString());
        int position = Integer.valueOf(view.getTag(R.id.key_tag_index2).toString());
        int section = Integer.valueOf(view.getTag(R.id.key_tag_index3).toString());
        if (mHandler != null) {
            // The MSG_CODE_ORDER_BUTTON_ACTION passed to obtainMessage is overwritten by the action
            // tag. The handler receives what = action and obj = the clicked order.
            Message message = mHandler.obtainMessage(SPMobileConstants.MSG_CODE_ORDER_BUTTON_ACTION);
            message.obj = list.get(section).getOrderInfos().get(position);
            message.what = tag;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Only states 1 and 2 produce a button. State 1 gives "confirm pickup" with action 1, state 2
     * gives "go enter price" with action 2, and both are light. Every other state gives an empty
     * list, which leaves the row with no buttons.
     */
    private List<OrderButtonModel> getOrderButtonModelByOrder(LogisticsOrderInfo orderInfo) {
        List<OrderButtonModel> buttonList = new ArrayList<>();
        if (orderInfo.getOrder_state() == 1) {
            OrderButtonModel button = new OrderButtonModel("确认揽件", 1, true);
            buttonList.add(button);
        } else if (orderInfo.getOrder_state() == 2) {
            OrderButtonModel button = new OrderButtonModel("去录价", 2, true);
            buttonList.add(button);
        }
        return buttonList;
    }


    /**
     * section is the group index and position is the row index, the same order onClick reads
     * them back in.
     */
    private void buildProductButtonGallery(LinearLayout ll, List<OrderButtonModel> tagList, int section, int position) {
        // Holders are recycled, so the container is cleared first. Without this, buttons from
        // earlier binds would pile up.
        ll.removeAllViews();
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                OrderButtonModel buttonModel = tagList.get(i);
                View button = LayoutInflater.from(context).inflate(R.layout.logistics_order_button, ll, false);
                TextView btn = (TextView) button.findViewById(R.id.btn);
                btn.setText(buttonModel.getText());
                btn.setFocusable(false);
                // The action tag becomes Message.what in onClick, so these values must match what
                // the Handler expects.
                btn.setTag(R.id.key_tag_index1, buttonModel.getTag());
                btn.setTag(R.id.key_tag_index2, position);
                btn.setTag(R.id.key_tag_index3, section);
                ViewGroup.LayoutParams params = btn.getLayoutParams();
                // Light buttons are 60 dp wide and yellow; the rest are 45 dp and gray. dip2px
                // scales by screen density, e.g. 60 dp at density 3.0 is about 180 px.
                if (buttonModel.isLight()) {
                    params.width = UIUtil.dip2px(context, 60);
                    btn.setBackgroundResource(R.drawable.logistics_order_btn_yellow);
                    btn.setTextColor(context.getResources().getColor(R.color.logistics_order_btn_yellow));
                } else {
                    params.width = UIUtil.dip2px(context, 45);
                    btn.setBackgroundResource(R.drawable.logistics_order_btn_gray);
                    btn.setTextColor(context.getResources().getColor(R.color.logistics_order_btn_gray));
                }
                btn.setLayoutParams(params);
                // One listener, the adapter itself, serves every button and tells them apart only
                // by their tags.
                btn.setOnClickListener(this);
                ll.addView(button);
            }
        }
    }

}
