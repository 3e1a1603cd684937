/*
 * Everything is set up in the constructor, so the dialog is usable once constructed. onOk reads
 * both pickers at click time, orders the days through dayKey and delivers a two-element list. It
 * dismisses the dialog before the listener runs, and a null listener is simply skipped.
 */
package com.evderen.huimei.logistics.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.evderen.huimei.logistics.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks a start day and an end day. 确定 hands both to the listener, the earlier day first, and
 * closes the dialog; 取消 only closes it.
 */
public class LogisticsAccountDatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void OnDateSelected(List<CalendarDay> dates);
    }

    private final OnDateSelectedListener onDateSelectedListener;
    private DatePicker startPicker;
    private DatePicker endPicker;

    public LogisticsAccountDatePickerDialog(Context context, OnDateSelectedListener listener) {
        super(context);
        this.onDateSelectedListener = listener;
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);

        startPicker = (DatePicker) findViewById(R.id.start_picker);
        endPicker = (DatePicker) findViewById(R.id.end_picker);

        // Start defaults to yesterday and end to today (the start day itself is not counted).
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so on the first day of a month the start
        // lands on the last day of the previous month.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        startPicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        endPicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));

        findViewById(R.id.date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        findViewById(R.id.date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void onOk() {
        // dayKey packs a day into one int in YYYYMMDD form so two days compare with <. For
        // example, month index 0, day 31 of year Y gives Y*10000+131, and the next day, month
        // index 1, day 1, gives Y*10000+201, which is larger.
        int startKey = dayKey(startPicker);
        int endKey = dayKey(endPicker);
        CalendarDay startDay = CalendarDay.from(startPicker.getYear(), startPicker.getMonth() + 1,
                startPicker.getDayOfMonth());
        CalendarDay endDay = CalendarDay.from(endPicker.getYear(), endPicker.getMonth() + 1,
                endPicker.getDayOfMonth());
        List<CalendarDay> dates = new ArrayList<CalendarDay>();
        // Equal days fall to the else branch and give the same day twice.
        if (endKey < startKey) {
            dates.add(endDay);
            dates.add(startDay);
        } else {
            dates.add(startDay);
            dates.add(endDay);
        }
        dismiss();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.OnDateSelected(dates);
        }
    }

    private static int dayKey(DatePicker picker) {
        // DatePicker months start at 0, hence the +1; years up to 214747 fit in an int.
        return picker.getYear() * 10000 + (picker.getMonth() + 1) * 100 + picker.getDayOfMonth();
    }
}
