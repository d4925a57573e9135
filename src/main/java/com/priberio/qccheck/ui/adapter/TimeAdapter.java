/*
 * ListView adapter for record dates. Each date is a millisecond timestamp stored as text and is
 * shown as yyyy-MM-dd HH:mm:ss. The list given to the constructor is used directly.
 */
package com.priberio.qccheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimeAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> dates;
    /**
     * Shared by every row this adapter binds; the pattern matches the batch list's date format.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TimeAdapter(Context context, ArrayList<String> dates) {
        this.context = context;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView timeText;
        // A row has only one view to fill, so the TextView itself serves as the tag in place of a
        // holder class.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_time, parent, false);
            timeText = (TextView) convertView.findViewById(R.id.tv_record_time);
            convertView.setTag(timeText);
        } else {
            timeText = (TextView) convertView.getTag();
        }
        // Each entry must be a millisecond timestamp written as digits; any other text makes
        // parseLong throw NumberFormatException during layout.
        timeText.setText(TimeUtils.getTime(Long.parseLong(dates.get(position)), dateFormat));
        return convertView;
    }
}
