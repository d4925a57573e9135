/*
 * A TextView that toggles a dropdown ListView in a PopupWindow anchored just below itself on each
 * click. init, run by every constructor, builds the list and popup once, and the adapter,
 * item-click listener and background setters pass straight through to that list. Nothing here
 * changes the shown text or closes the popup when an item is picked, so the listener passed to
 * setOnItemClickListener is where that happens.
 */
package com.priberio.qccheck.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉选择框: 显示当前选中的文字, 点击后在下方弹出列表
 */
public class SpinnerView extends TextView implements View.OnClickListener {
    private ListView listView;
    private PopupWindow popupWindow;

    public SpinnerView(Context context) {
        super(context);
        init(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        // The popup is created focusable, so it takes key input while open and the back key closes
        // it.
        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        setOnClickListener(this);
    }

    /**
     * 设置下拉列表的背景
     */
    public void setPopupBackground(int resId) {
        listView.setBackgroundResource(resId);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showPopup() {
        // Matches this view's width once it has been laid out; before layout getWidth is 0, so the
        // popup falls back to wrapping its content.
        popupWindow.setWidth(getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(this);
    }

    public void dismissPopup() {
        // Checking first makes dismissPopup a no-op when the popup is already closed.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (popupWindow.isShowing()) {
            dismissPopup();
        } else {
            showPopup();
        }
    }
}
