/*
 * ListView adapter for the batches waiting to be submitted. Each row shows the batch date and,
 * while the list is in selection mode (isShow), a checkbox bound to isCheak. Swiping a row to the
 * left reveals its delete button. Taps, long presses and deletes are reported to the
 * OnItemActionListener with the row position.
 */
package com.priberio.qccheck.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.ui.pojo.WaitCodeBean;
import com.priberio.qccheck.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Positions handed to the listener index into the caller's own items list, captured when the row
 * was last bound, so the owner must call notifyDataSetChanged after removing or adding a bean
 * before those positions are trusted again.
 */
public class SwipeDeleteAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<WaitCodeBean> items;
    /**
     * One formatter is built per adapter and reused for every row bind instead of being created
     * inside getView.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Stays null until setListener is called, and every callback below checks it, so rows can be
     * tapped before a listener exists.
     */
    private OnItemActionListener listener;

    public SwipeDeleteAdapter(Context context, ArrayList<WaitCodeBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a freshly inflated row gets the width fix and touch listener; a recycled row keeps
        // both and only has its data and click listeners rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_swipe_delete, parent, false);
            holder = new ViewHolder();
            holder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.hsv_swipe_item);
            holder.contentView = convertView.findViewById(R.id.ll_swipe_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_swipe_select);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_swipe_date);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_swipe_delete);
            // The content fills the screen width, so the delete button starts off screen.
            holder.contentView.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
            // This listener reaches its row only through the captured holder, never through a
            // position, so it stays correct however often the view is recycled.
            holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Snap open or closed once the finger lifts.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                int deleteWidth = holder.deleteButton.getWidth();
                                // A delete button 200 px wide gives a threshold of 100: released
                                // at scrollX 120 the row opens fully to 200, at 80 it closes to 0.
                                if (holder.scrollView.getScrollX() > deleteWidth / 2) {
                                    holder.scrollView.smoothScrollTo(deleteWidth, 0);
                                } else {
                                    holder.scrollView.smoothScrollTo(0, 0);
                                }
                            }
                        });
                    }
                    // Not consuming the event leaves the HorizontalScrollView's own dragging and
                    // flinging in place.
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WaitCodeBean bean = items.get(position);
        // A recycled view may still be swiped open from the row it showed before, so every bind
        // starts closed.
        holder.scrollView.scrollTo(0, 0);
        // codevalue holds a millisecond timestamp as text; anything that is not a plain long makes
        // parseLong throw NumberFormatException.
        holder.dateText.setText(TimeUtils.getTime(Long.parseLong(bean.getCodevalue()), dateFormat));
        holder.checkBox.setVisibility(bean.isShow() ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(bean.isCheak());
        // Rebound on each bind so the click writes to the bean now shown in this view, not the one
        // it was first inflated for.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is kept in the bean, not the view, so setChecked above can restore it
                // when the row is recycled.
                bean.setCheak(holder.checkBox.isChecked());
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so the ordinary click does not also fire
                // for the same touch.
                return true;
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed before the listener runs so the view is not left open when the
                // owner reuses it.
                holder.scrollView.scrollTo(0, 0);
                if (listener != null) {
                    listener.onDeleteClick(v, position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        HorizontalScrollView scrollView;
        View contentView;
        CheckBox checkBox;
        TextView dateText;
        Button deleteButton;
    }

    /**
     * Each callback gets the tapped view and the row's index in the items list.
     */
    public interface OnItemActionListener {
        void onDeleteClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemClick(View view, int position);
    }
}
