/*
 * Adds nothing to ArrayAdapter except fixing each row to the platform one-line dropdown item; the
 * values list is handed straight to the superclass.
 */
package com.priberio.qccheck.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * AdvancedAutoCompleteTextView的下拉列表适配器, 按输入前缀过滤(ArrayAdapter的过滤器)
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

    public AutoCompleteAdapter(Context context, List<String> values) {
        super(context, android.R.layout.simple_dropdown_item_1line, values);
    }
}
