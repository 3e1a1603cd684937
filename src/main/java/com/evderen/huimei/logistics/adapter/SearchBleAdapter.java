/*
 * Lists Bluetooth devices for the printer picker. The list passed in becomes the backing store and
 * grows as addDevices appends new devices, with duplicates removed by hardware address. getView
 * fills the platform's two-line row and compares each address with the one PrintUtil returns, so
 * the connected printer is marked.
 */
package com.evderen.huimei.logistics.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evderen.huimei.logistics.utils.bltutil.PrintUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth printers found by a search, one row each: the device name (or "未知设备") and its
 * address, marked "已连接" for the printer last connected.
 */
public class SearchBleAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BluetoothDevice> mDevices;

    /**
     * @param devices the devices to start with; null starts with an empty list
     */
    public SearchBleAdapter(Context context, List<BluetoothDevice> devices) {
        this.mContext = context;
        // The given list is kept rather than copied, so later adds also show in the caller's list,
        // and that list must support add.
        this.mDevices = devices == null ? new ArrayList<BluetoothDevice>() : devices;
    }

    /** Adds a device found by the search, unless it is listed already, and refreshes the list. */
    public void addDevices(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Linear scan by address: two BluetoothDevice objects with the same address count as one,
        // and a duplicate returns without notifying.
        for (BluetoothDevice listed : mDevices) {
            if (TextUtils.equals(listed.getAddress(), device.getAddress())) {
                return;
            }
        }
        mDevices.add(device);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        if (position < 0 || position >= mDevices.size()) {
            return null;
        }
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder keeps the two TextViews of a row (text1 for the name, text2 for the
            // address), so recycled rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.name_tv = (TextView) convertView.findViewById(android.R.id.text1);
            holder.address_tv = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = mDevices.get(position);
        String name = null;
        try {
            // getName can throw SecurityException without the Bluetooth permission; name then
            // stays null and the row shows "未知设备".
            name = device.getName();
        } catch (SecurityException e) {
            // no permission to read the name
        }
        holder.name_tv.setText(TextUtils.isEmpty(name) ? "未知设备" : name);

        String address = device.getAddress();
        // Called for every bound row; TextUtils.equals accepts null on either side, so a device or
        // default address of null does not throw.
        if (TextUtils.equals(address, PrintUtil.getDefaultBluetoothDeviceAddress(mContext))) {
            holder.address_tv.setText(address + "  已连接");
        } else {
            holder.address_tv.setText(address);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView name_tv;
        TextView address_tv;
    }
}
