/*
 * ListView adapter for scanned codes, newest first. Each row shows its serial number (the oldest
 * code is 1) and the code's tid+pid part. The list given to the constructor is used directly, so
 * the owner changes the rows by changing that list and calling notifyDataSetChanged.
 */
package com.priberio.qccheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.util.code.CodeValueDisposeUtils;

import java.util.ArrayList;

public class ScanCodeRecordAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> codes;

    public ScanCodeRecordAdapter(Context context, ArrayList<String> codes) {
        this.context = context;
        this.codes = codes;
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_code_record, parent, false);
            holder = new ViewHolder();
            holder.indexText = (TextView) convertView.findViewById(R.id.tv_code_index);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_code_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list is newest first, so the top row carries the highest number.
        holder.indexText.setText(String.valueOf(codes.size() - position));
        String codeValue = CodeValueDisposeUtils.getCodeValue(codes.get(position));
        holder.codeText.setText(CodeValueDisposeUtils.getTipPid(codeValue));
        return convertView;
    }

    private static class ViewHolder {
        TextView indexText;
        TextView codeText;
    }
}
