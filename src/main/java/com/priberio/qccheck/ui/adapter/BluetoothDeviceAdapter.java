/*
 * ListView adapter for the Bluetooth devices found by a scan: each row shows the device name and
 * its address. The list given to the constructor is used directly, so the owner changes the rows
 * by changing that list and calling notifyDataSetChanged.
 */
package com.priberio.qccheck.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priberio.qccheck.R;

import java.util.ArrayList;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BluetoothDevice> devices;

    public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_device, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_bluetooth_device_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_bluetooth_device_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = devices.get(position);
        holder.nameText.setText(device.getName());
        holder.addressText.setText(device.getAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView addressText;
    }
}
