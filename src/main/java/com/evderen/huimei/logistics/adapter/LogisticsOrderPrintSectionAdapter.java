/*
 * Shows orders in a RecyclerView for printing, keeps which rows are picked in a map keyed by
 * express order id, and reports clicks outward. setData supplies the rows and setSelected replaces
 * the picked set; onBindViewHolder fills each row from both and wires row, radio and cancel
 * clicks. Those clicks change the map, redraw the list and tell an OnItemListener whether every
 * row is picked or a cancel was asked for. A separate onClick path reads numeric view tags and
 * posts the chosen order to the Handler. The listener is optional and checked for null before each
 * call.
 */
package com.evderen.huimei.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderInfoActivity;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.widget.ToggleRadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogisticsOrderPrintSectionAdapter extends RecyclerView.Adapter<LogisticsOrderPrintSectionAdapter.ItemViewHolder>
        implements View.OnClickListener {
    private ArrayList<LogisticsOrderInfo> selectList;
    private List<LogisticsOrderInfo> list;
    /**
     * Keys are the express order id turned to a string, e.g. id 42 becomes "42"; every lookup, put
     * and remove in this class builds the key the same way, so an id can hold only one entry.
     */
    private Map<String, LogisticsOrderInfo> selected = new HashMap<String, LogisticsOrderInfo>();
    private Context context;
    private Handler mHandler;

    /**
     * The handler is read only by onClick and may be null, in which case that path sends nothing.
     */
    public LogisticsOrderPrintSectionAdapter(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
        if (selectList == null)
            selectList = new ArrayList<LogisticsOrderInfo>();
    }

    public List<LogisticsOrderInfo> getData() {
        return list;
    }

    public Map<String, LogisticsOrderInfo> getSelectMapData() {
        return selected;
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0 and no row binds. The given list
     * object itself is kept, so the caller's later edits to it show after the next notify.
     */
    public void setData(List<LogisticsOrderInfo> data) {
        this.list = (data == null ? new ArrayList<LogisticsOrderInfo>() : data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection rather than adding to it; null clears it. If two orders share
     * an id, the later one stays in the map.
     */
    public void setSelected(List<LogisticsOrderInfo> findSelectAll) {
        if (selected == null)
            selected = new HashMap<String, LogisticsOrderInfo>();
        if (findSelectAll == null)
            findSelectAll = new ArrayList<>();
        selected.clear();
        int size = findSelectAll.size();
        for (int i = 0; i < size; i++) {
            LogisticsOrderInfo orderInfo = findSelectAll.get(i);
            selected.put("" + orderInfo.getExpress_order_id(), orderInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_order_print, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // getItemCount is 0 while list is null, so binding only happens once setData has run.
        final LogisticsOrderInfo orderInfo = list.get(position);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        holder.itemView.setLayoutParams(lp);
        // The check state is set on every bind from the map, because a reused holder still carries
        // the previous row's check.
        if (selected != null && selected.containsKey(orderInfo.getExpress_order_id() + "")) {
            holder.orderPrint_item_radioButton.setChecked(true);
        } else {
            holder.orderPrint_item_radioButton.setChecked(false);
        }
        // A non-empty 寄件码 is shown in place of the waybill number, with its own label.
        if (!TextUtils.isEmpty(orderInfo.getJijian_code())) {
            holder.tv_orderPrint_item_express.setText("寄件码:");
            String expressNum = orderInfo.getJijian_code();
            // The last four characters get their own view, e.g. "1234567890" shows "123456" and
            // "7890"; a shorter code shows whole in that view.
            String head = expressNum.substring(0, Math.max(0, expressNum.length() - 4));
            String lastFour = expressNum.substring(Math.max(0, expressNum.length() - 4), expressNum.length());
            holder.tv_orderPrint_item_expressNum.setText(head);
            holder.tv_orderPrint_item_last_expressNum.setText(lastFour);
        } else {
            holder.tv_orderPrint_item_express.setText("运单号:");
            // A null waybill number becomes "", which leaves both the head and the last four views
            // empty.
            String expressNum = orderInfo.getExpress_num() == null ? "" : orderInfo.getExpress_num();
            String head = expressNum.substring(0, Math.max(0, expressNum.length() - 4));
            String lastFour = expressNum.substring(Math.max(0, expressNum.length() - 4), expressNum.length());
            holder.tv_orderPrint_item_expressNum.setText(head);
            holder.tv_orderPrint_item_last_expressNum.setText(lastFour);
        }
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
        // An empty formatted time clears the view, so a reused holder does not keep another row's
        // time.
        String time = DateTimeTranslaterUtils.time2Date(orderInfo.getCreate_time(), "yyyy-MM-dd HH:mm");// 日期
        if (!SPStringUtils.isEmpty(time)) {
            holder.tv_orderPrint_item_time.setText(time);
        } else {
            holder.tv_orderPrint_item_time.setText(null);
        }
        // Printed rows show 已打印. Otherwise lan_time decides: a value whose text is "0" shows 未完成
        // and any other value shows 已完成, e.g. lan_time 1690000000 shows 已完成.
        if (orderInfo.getIs_print().equalsIgnoreCase("yes")) {
            holder.tv_orderPrint_item_state.setText("已打印");
        } else {
            if ("0".equalsIgnoreCase(String.valueOf(orderInfo.getLan_time()))) {
                holder.tv_orderPrint_item_state.setText("未完成");
            } else {
                holder.tv_orderPrint_item_state.setText("已完成");
            }
        }
        if (!SPStringUtils.isEmpty(orderInfo.getStore_code())) {
            holder.tv_orderPrint_item_dangkouName.setText(orderInfo.getStore_code());
        } else {
            holder.tv_orderPrint_item_dangkouName.setText("0000");
        }

        // Flips this row's membership in the map, redraws every row so checks follow the map, then
        // reports whether all rows are now picked.
        holder.orderPrint_item_radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.orderPrint_item_radioButton.setChecked(!holder.orderPrint_item_radioButton.isChecked());
                LogisticsOrderPrintSectionAdapter.this.notifyDataSetChanged();
                if (selected.containsKey(orderInfo.getExpress_order_id() + "")) {
                    selected.remove(orderInfo.getExpress_order_id() + "");
                } else {
                    selected.put(orderInfo.getExpress_order_id() + "", orderInfo);
                }
                if (onItemListener != null) {
                    if (selected.size() == list.size()) {
                        onItemListener.onIsCheckAll(true);
                    } else {
                        onItemListener.onIsCheckAll(false);
                    }
                }
            }
        });

        // Check-all is reported on each bind by comparing counts: with 3 rows and 3 picked ids it
        // reports true, with 2 picked it reports false.
        if (onItemListener != null) {
            if (selected.size() == list.size()) {
                onItemListener.onIsCheckAll(true);
            } else {
                onItemListener.onIsCheckAll(false);
            }
        }

        // Order state 4 shows the button as already cancelled and disables it; any other state
        // gets the active cancel button back, which matters when a holder is reused.
        if (orderInfo.getOrder_state() == 4) {
            holder.tv_orderPrint_item_state_cancel.setText("已取消");
            holder.tv_orderPrint_item_state_cancel.setBackground(context.getDrawable(R.drawable.shape_logistics_gloy));
            holder.tv_orderPrint_item_state_cancel.setClickable(false);
            holder.tv_orderPrint_item_state_cancel.setEnabled(false);
        } else {
            holder.tv_orderPrint_item_state_cancel.setText("取  消");
            holder.tv_orderPrint_item_state_cancel.setBackground(context.getDrawable(R.drawable.logistics_order_btn_yellow));
            holder.tv_orderPrint_item_state_cancel.setClickable(true);
            holder.tv_orderPrint_item_state_cancel.setEnabled(true);
        }

        // Only passes the id on as a string; the list and selection are left unchanged here, so
        // any reload is up to the listener.
        holder.tv_orderPrint_item_state_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null) {
                    onItemListener.onIsCancel(String.valueOf(orderInfo.getExpress_order_id()));
                }
            }
        });

        // A row tap works differently from the radio: when every row is picked it unpicks only
        // this row; otherwise the selection is cleared and becomes this row alone, e.g. 5 rows
        // with 2 picked leaves just this one. It then opens the order detail with the id under the
        // "id" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares sizes only, so the all-picked branch depends on the map holding no ids
                // that are missing from the list.
                if (selected.size() == list.size()) {
                    holder.orderPrint_item_radioButton.setChecked(false);
                    if (selected.containsKey(orderInfo.getExpress_order_id() + "")) {
                        selected.remove(orderInfo.getExpress_order_id() + "");
                    }
                } else {
                    selected.clear();
                    holder.orderPrint_item_radioButton.setChecked(true);
                    selected.put(orderInfo.getExpress_order_id() + "", orderInfo);
                }
                LogisticsOrderPrintSectionAdapter.this.notifyDataSetChanged();
                if (onItemListener != null) {
                    if (selected.size() == list.size()) {
                        onItemListener.onIsCheckAll(true);
                    } else {
                        onItemListener.onIsCheckAll(false);
                    }
                }
                Intent intent = new Intent(context, LogisticsOrderInfoActivity.class);
                intent.putExtra("id", orderInfo.getExpress_order_id() + "");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, which keeps RecyclerView from binding before setData.
        return list == null ? 0 : list.size();
    }

    /* Start内部类*/
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ToggleRadioButton orderPrint_item_radioButton;
        TextView tv_orderPrint_item_phoneNum;
        TextView tv_orderPrint_item_pName;
        TextView tv_orderPrint_item_dangkouName;
        TextView tv_orderPrint_item_time;
        TextView tv_orderPrint_item_scend;
        TextView tv_orderPrint_item_state;
        TextView tv_orderPrint_item_expressNum;
        TextView tv_orderPrint_item_last_expressNum;
        TextView tv_orderPrint_item_express;
        TextView tv_orderPrint_item_state_cancel;

        ItemViewHolder(View itemView) {
            super(itemView);
            orderPrint_item_radioButton = (ToggleRadioButton) itemView.findViewById(R.id.orderPrint_item_radioButton);
            tv_orderPrint_item_phoneNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_phoneNum);
            tv_orderPrint_item_pName = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_pName);
            tv_orderPrint_item_dangkouName = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_dangkouName);
            tv_orderPrint_item_time = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_time);
            tv_orderPrint_item_scend = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_scend);
            tv_orderPrint_item_state = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_state);
            tv_orderPrint_item_expressNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_expressNum);
            tv_orderPrint_item_last_expressNum = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_last_expressNum);
            tv_orderPrint_item_express = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_express);
            tv_orderPrint_item_state_cancel = (TextView) itemView.findViewById(R.id.tv_orderPrint_item_state_cancel);
        }
    }

    /**
     * Null until setOnCheckListener is called; each use is guarded, so without it clicks still
     * change the selection but report nothing.
     */
    private OnItemListener onItemListener;

    public void setOnCheckListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * onIsCheckAll gets whether the number of picked ids equals the row count; onIsCancel gets the
     * express order id as a string.
     */
    public interface OnItemListener {
        public void onIsCheckAll(boolean isCheckAll);

        public void onIsCancel(String expressOrderId);
    }

    /**
     * Expects tag key_tag_index1 to hold the message what and key_tag_index2 the list position;
     * key_tag_index3 is optional (-1 when absent).
     * The what from the tag replaces the MSG_CODE_ORDER_BUTTON_ACTION given to obtainMessage.
     * Without a handler nothing is sent.
     */
    @Override
    public void onClick(View view) {
        // A missing tag, or one whose text is not a whole number, throws here before the handler
        // check.
        int what = Integer.valueOf(view.getTag(R.id.key_tag_index1).toString());
        int position = Integer.valueOf(view.getTag(R.id.key_tag_index2).toString());
        int cellPostion = view.getTag(R.id.key_tag_index3) == null ? -1 : Integer.valueOf(view.getTag(R.id.key_tag_index3).toString());
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(SPMobileConstants.MSG_CODE_ORDER_BUTTON_ACTION);
            // The message carries the order at the tagged position, which must be within the
            // current list.
            msg.obj = list.get(position);
            msg.what = what;
            mHandler.sendMessage(msg);
        }
    }

}
