/*
 * Lists courier orders in a RecyclerView, filling each row with company logo and name, order
 * number, recipient, address, a status label, creation time and price, and using placeholder text
 * for empty fields. Each row also gets a strip of action buttons: getOrderButtonModelByOrder
 * derives them from the order state and buildProductButtonGallery inflates them. The adapter
 * itself listens to those buttons and forwards taps to the Handler given at construction as a
 * message carrying the order. A tap elsewhere on the row opens the order's detail screen. A
 * button's stored position indexes the list set through setData.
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
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.OrderButtonModel;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class LogisticsOrderAdapter extends RecyclerView.Adapter<LogisticsOrderAdapter.MyViewHolder> implements View.OnClickListener {

    private List<LogisticsOrderInfo> list;
    private Context context;
    /**
     * May be null, in which case button taps are read but nothing is sent.
     */
    private Handler mHandler;

    public LogisticsOrderAdapter(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    public void setData(List<LogisticsOrderInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_order, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LogisticsOrderInfo orderInfo = list.get(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        holder.itemView.setLayoutParams(params);

        //物流公司logo
        if (!SPStringUtils.isEmpty(orderInfo.getLogo())) {
            // Both branches set an image, so a recycled row never keeps the previous order's logo;
            // without a logo, a res URI pointing at the yellow_bg drawable is loaded instead.
            Uri uri = SPUtils.getImageUri(context, SPUtils.getImageUrl(orderInfo.getLogo()));
            holder.company_icon.setImageURI(uri);
        } else {
            Uri uri = new Uri.Builder().scheme("res")
                    .path(String.valueOf(R.drawable.yellow_bg))
                    .build();
            holder.company_icon.setImageURI(uri);
        }

        //快递公司名字
        if (!SPStringUtils.isEmpty(orderInfo.getLogistics_name())) {
            holder.company_tv.setText(orderInfo.getLogistics_name());
        } else {
            holder.company_tv.setText("名称异常");
        }

        //订单号码
        if (!SPStringUtils.isEmpty(orderInfo.getOrderNum())) {
            holder.order_num_tv.setText("订单号: " + orderInfo.getOrderNum());
        } else {
            holder.order_num_tv.setText("订单号: " + "单号异常");
        }

        //收件人信息
        if (!SPStringUtils.isEmpty(orderInfo.getRecName()) && !SPStringUtils.isEmpty(orderInfo.getRecMobile())) {
            // Name and mobile must both be non-empty; if either is empty, the whole line shows the
            // placeholder.
            holder.take_name_tv.setText(orderInfo.getRecName() + " " + orderInfo.getRecMobile());
        } else {
            holder.take_name_tv.setText("信息异常");
        }

        //收件地址
        if (!SPStringUtils.isEmpty(orderInfo.getRecAddr())) {
            holder.send_address_tv.setText(orderInfo.getRecAddr());
        } else {
            holder.send_address_tv.setText("地址异常");
        }

        //订单状态
        if (orderInfo.getOrder_state() == 1) {
            holder.status_iv.setText("待揽件");
            holder.price_tag.setText("预计金额：");
        } else if (orderInfo.getOrder_state() == 2) {
            holder.status_iv.setText("待录价");
            holder.price_tag.setText("预计金额：");
        } else if (orderInfo.getOrder_state() == 3) {
            holder.price_tag.setText("录价金额：");
            if (orderInfo.getPay_state() == 1) {
                holder.status_iv.setText("待付款");
            } else {
                holder.status_iv.setText("已付款");
            }
        } else if (orderInfo.getOrder_state() == 4) {
            holder.price_tag.setText("录价金额：");
            holder.status_iv.setText("已取消");
        }

        //下单时间，总价格
        holder.order_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(orderInfo.getCreate_time(), "yyyy-MM-dd HH:mm"));

        // The price is printed as given behind a ¥ sign, with no placeholder for an empty value.
        holder.price_tv.setText("¥" + orderInfo.getOrder_price());

        // Rebuilt on every bind because holders are recycled; the row position goes into each
        // button's tag so onClick can find the order.
        buildProductButtonGallery(holder.deal_btn_ll, getOrderButtonModelByOrder(orderInfo), position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LogisticsOrderInfoActivity.class);
                // The id travels as a string extra named id, built by concatenating the order's
                // express order id onto an empty string.
                intent.putExtra("id", "" + orderInfo.getExpress_order_id());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the two tags set in buildProductButtonGallery: the button's action code and the
        // adapter position. The message is obtained under the order-button message code, but what
        // is then set to the action code, so the handler receives 1 or 2 with the order as obj.
        // For example, the price-entry button in row 5 sends what 2 and list.get(5).
        int tag = Integer.valueOf(v.getTag(R.id.key_tag_index1).toString());
        int position = Integer.valueOf(v.getTag(R.id.key_tag_index2).toString());

        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(SPMobileConstants.MSG_CODE_ORDER_BUTTON_ACTION);
            msg.obj = list.get(position);
            msg.what = tag;
            mHandler.sendMessage(msg);
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView status_iv, company_tv, order_num_tv, order_time_tv, send_address_tv, take_name_tv, price_tv, price_tag;
        private LinearLayout deal_btn_ll;
        private CheckBox shopcart_item_checkbox;
        private RelativeLayout check_rl, price_rl, shipping_num_rl;//选择商品 总价格布局 物流信息布局
        private SimpleDraweeView company_icon;
        private TextView shipping_num_tv;
        private ImageView copy_iv;

        public MyViewHolder(View view) {
            super(view);
            company_icon = (SimpleDraweeView) view.findViewById(R.id.company_icon);
            company_tv = (TextView) view.findViewById(R.id.company_tv);
            order_num_tv = (TextView) view.findViewById(R.id.order_num_tv);
            take_name_tv = (TextView) view.findViewById(R.id.take_name_tv);
            send_address_tv = (TextView) view.findViewById(R.id.send_address_tv);
            price_tag = (TextView) view.findViewById(R.id.price_tag);
            price_tv = (TextView) view.findViewById(R.id.price_tv);
            status_iv = (TextView) view.findViewById(R.id.status_iv);
            deal_btn_ll = (LinearLayout) view.findViewById(R.id.deal_btn_ll);
            check_rl = (RelativeLayout) view.findViewById(R.id.check_rl);
            shopcart_item_checkbox = (CheckBox) view.findViewById(R.id.shopcart_item_checkbox);
            order_time_tv = (TextView) view.findViewById(R.id.order_time_tv);
        }
    }
    /**************************************************** 按钮区域 *******************************************************/

    /**
     * 订单按钮
     */
    private List<OrderButtonModel> getOrderButtonModelByOrder(LogisticsOrderInfo order) {
        // State 1 yields one highlighted confirm-pickup button with action code 1, and state 2 one
        // highlighted go-to-price-entry button with code 2; states 3, 4 and any other value yield
        // an empty list, so the row shows no buttons.
        List<OrderButtonModel> list = new ArrayList<>();
        if (order.getOrder_state() == 1) {
            list.add(new OrderButtonModel("确认揽件", 1, true));
        } else if (order.getOrder_state() == 2) {
            list.add(new OrderButtonModel("去录价", 2, true));
        } else if (order.getOrder_state() == 3) {
            //已改价格

        } else if (order.getOrder_state() == 4) {
            //已经取消
        }
        return list;
    }

    /**
     * 订单按钮
     */
    private void buildProductButtonGallery(LinearLayout gallery, List<OrderButtonModel> buttons, int position) {
        // Old buttons are cleared first because the row may be recycled; an empty list returns
        // here and leaves the strip empty.
        gallery.removeAllViews();
        if (buttons == null || buttons.size() <= 0) {
            return;
        }
        for (int j = 0; j < buttons.size(); j++) {
            OrderButtonModel button = buttons.get(j);
            // Inflated against the strip without attaching, so the button's layout params exist
            // and can be resized before addView.
            View buttonView = LayoutInflater.from(context).inflate(R.layout.logistics_order_button, gallery, false);
            TextView btnView = (TextView) buttonView.findViewById(R.id.btn);
            btnView.setText(button.getText());
            btnView.setFocusable(false);
            btnView.setTag(R.id.key_tag_index1, button.getTag());
            btnView.setTag(R.id.key_tag_index2, position);
            ViewGroup.LayoutParams params = btnView.getLayoutParams();
            // Highlighted buttons are 60dp wide and yellow, all others 45dp and gray; only the
            // inner TextView's width changes.
            if (button.isLight()) {
                params.width = UIUtil.dip2px(context, 60);
                btnView.setBackgroundResource(R.drawable.logistics_order_btn_yellow);
                btnView.setTextColor(context.getResources().getColor(R.color.logistics_order_btn_yellow));
            } else {
                params.width = UIUtil.dip2px(context, 45);
                btnView.setBackgroundResource(R.drawable.logistics_order_btn_gray);
                btnView.setTextColor(context.getResources().getColor(R.color.logistics_order_btn_gray));
            }
            btnView.setLayoutParams(params);
            // One adapter-wide listener serves all buttons, so onClick relies on the two tags set
            // above to tell them apart.
            btnView.setOnClickListener(this);
            gallery.addView(buttonView);
        }

    }
}
