/*
 * Shows courier orders with their interception state. Each row splits the shipping code into a
 * head and its last four characters, and also shows recipient name and phone, creation time, stall
 * code and an intercept-state label. Tapping the label reports the order number and intercept
 * reason to the listener set through setOnCheckListener. Tapping the row opens the intercept
 * detail screen for that order. setData must be called before rows bind, and getData returns that
 * same list object.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderInterceptInfoActivity;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.ArrayList;
import java.util.List;

public class LogisticsOrderInterceptSectionAdapter extends RecyclerView.Adapter<LogisticsOrderInterceptSectionAdapter.ItemViewHolder> {

    private Context context;
    private List<LogisticsOrderInfo> list;
    private OnItemListener onItemListener;
    private ArrayList<LogisticsOrderInfo> selectList;

    public LogisticsOrderInterceptSectionAdapter(Context context) {
        this.context = context;
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
    }

    /**
     * Returns the list reference held by the adapter: the one given to setData, the empty list
     * substituted for null, or null before setData.
     */
    public List<LogisticsOrderInfo> getData() {
        return list;
    }

    public void setData(List<LogisticsOrderInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_order_intercept, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final LogisticsOrderInfo orderInfo = list.get(position);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        holder.itemView.setLayoutParams(params);

        // A sending code, when present, takes precedence over the waybill number. Either string is
        // split at its length minus 4 so the last four characters get their own view; SF12345678
        // gives SF1234 and 5678. Both strings are expected to have at least four characters.
        if (!TextUtils.isEmpty(orderInfo.getJijian_code())) {//如果jijian_code编码不为空,就显示寄件码
            holder.tv_orderPrint_item_express.setText("寄件码:");//写入寄件码
            String code = orderInfo.getJijian_code();
            int start = code.length() - 4;
            String head = code.substring(0, start);//拿到最后4位之前的部分
            String lastFour = code.substring(start, code.length());//拿到最后4位数据
            holder.tv_orderPrint_item_expressNum.setText(head);
            holder.tv_orderPrint_item_last_expressNum.setText(lastFour);
        } else {//否则显示运单号
            holder.tv_orderPrint_item_express.setText("运单号:");//否则写入运单号
            // Used only when the sending code is empty; the same head and last-four split applies.
            String express_num = orderInfo.getExpress_num();
            int start = express_num.length() - 4;
            String head = express_num.substring(0, start);
            String lastFour = express_num.substring(start, express_num.length());
            holder.tv_orderPrint_item_expressNum.setText(head);
            holder.tv_orderPrint_item_last_expressNum.setText(lastFour);
        }

        // Name and phone are checked separately, so each falls back to its own placeholder text.
        if (!SPStringUtils.isEmpty(orderInfo.getRecName())) {
            holder.tv_orderPrint_item_pName.setText(orderInfo.getRecName());
        } else {
            holder.tv_orderPrint_item_pName.setText("名称异常");
        }

        if (!SPStringUtils.isEmpty(orderInfo.getRecMobile())) {
            holder.tv_orderPrint_item_phoneNum.setText(orderInfo.getRecMobile());
        } else {
            holder.tv_orderPrint_item_phoneNum.setText("暂无号码");
        }

        // Creation time is converted with minute precision; an empty result clears the field so a
        // recycled row shows no stale time.
        String create_time = DateTimeTranslaterUtils.time2Date(orderInfo.getCreate_time(), "yyyy-MM-dd HH:mm");
        if (!SPStringUtils.isEmpty(create_time)) {
            holder.tv_orderPrint_item_time.setText(create_time);
        }else{
            holder.tv_orderPrint_item_time.setText(null);
        }


        // State 2 offers the intercept action. State 1 disables the label, so taps on it no longer
        // reach the listener. Any other value shows an unknown-state label. A recycled row is
        // enabled again first.
        holder.tv_orderPrint_item_state.setEnabled(true);
        if (orderInfo.getLanjie_state() == 2) {
            holder.tv_orderPrint_item_state.setText("确认拦截");
        } else if (orderInfo.getLanjie_state() == 1) {
            holder.tv_orderPrint_item_state.setText("已拦截");
            holder.tv_orderPrint_item_state.setClickable(false);
            holder.tv_orderPrint_item_state.setEnabled(false);
        } else {
            holder.tv_orderPrint_item_state.setText("未  知");
        }
        //点击拦截状态时回调拦截
        holder.tv_orderPrint_item_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs for any tap on a still-enabled state label and passes the order's number
                // and intercept reason; a listener must have been set through setOnCheckListener
                // beforehand.
                onItemListener.onIsIntercept(orderInfo.getOrderNum(), orderInfo.getLanjie_reason());

            }
        });
        // An empty stall code shows 0000 as a placeholder.
        if (!SPStringUtils.isEmpty(orderInfo.getStore_code())) {
            holder.tv_orderPrint_item_dangkouName.setText(orderInfo.getStore_code());
        } else {
            holder.tv_orderPrint_item_dangkouName.setText("0000");
        }

        // Refreshes all rows, then opens the intercept detail screen with the order's express
        // order id as a string extra named id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDataSetChanged();
                Intent intent = new Intent(context, LogisticsOrderInterceptInfoActivity.class);
                intent.putExtra("id", "" + orderInfo.getExpress_order_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public void setOnCheckListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Receives the order number and intercept reason of the row whose state label was tapped.
     */
    public interface OnItemListener {
        void onIsIntercept(String orderNum, String lanjie_reason);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {


        TextView tv_orderPrint_item_expressNum;//快递单号
        TextView tv_orderPrint_item_last_expressNum;//快递单号后4位
        TextView tv_orderPrint_item_pName;//用户名
        TextView tv_orderPrint_item_dangkouName;//档口名字
        TextView tv_orderPrint_item_phoneNum;//用户电话
        TextView tv_orderPrint_item_time;//时间

        TextView tv_orderPrint_item_express;//运单号和寄件码
        TextView tv_orderPrint_item_scend;
        TextView tv_orderPrint_item_state;//拦截状态

        ItemViewHolder(View itemView) {
            super(itemView);
            tv_orderPrint_item_phoneNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_phoneNum);
            tv_orderPrint_item_pName = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_pName);
            tv_orderPrint_item_dangkouName = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_dangkouName);
            tv_orderPrint_item_time = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_time);

            tv_orderPrint_item_scend = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_scend);
            tv_orderPrint_item_state = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_state);
            tv_orderPrint_item_expressNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_expressNum);
            tv_orderPrint_item_last_expressNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_last_expressNum);
            tv_orderPrint_item_express = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_express);

        }
    }

}
