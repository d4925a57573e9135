/*
 * Shows the signed-in user's record dates from the history table chosen by the flow key in a
 * ListView backed by TimeAdapter and recordList. Views are bound in onCreateView and data is set
 * up in onActivityCreated. Rows are queried off the main thread with AsyncLoader. A tap passes the
 * date to the host's openRecordDetails, and a long press starts the delete prompt.
 */
package com.priberio.qccheck.sample.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.sample.ui.activity.HistoryActivity;
import com.priberio.qccheck.ui.adapter.TimeAdapter;
import com.priberio.qccheck.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the submitted record dates of one sample flow, chosen by the "key_activity" extra, and
 * lets the user open or delete them by date. It must be hosted by the sample HistoryActivity.
 */
public class RecordFragment extends Fragment {
    private ListView contentList;
    private String activityKey;
    private HistoryActivity historyActivity;
    /**
     * Backing list of recordAdapter, held by reference, so every change must be followed by
     * notifyDataSetChanged; both fields are public so the host can reach them.
     */
    public ArrayList<String> recordList = new ArrayList<>();
    public TimeAdapter recordAdapter;
    /**
     * Starts empty, so loadRecords returns early until initData has set it.
     */
    private String userId = "";
    /**
     * Stays null when key_activity matches none of the three flows, and loadRecords then returns
     * without querying.
     */
    private String sampleTable;
    private String detailsTable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, null);
        contentList = (ListView) view.findViewById(R.id.lv_content);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so contentList is already bound when the adapter is attached.
        initData();
    }

    private void initData() {
        userId = SpUtil.getString(getContext(), "user_id", "BAOSHEN");
        activityKey = getActivity().getIntent().getStringExtra("key_activity");
        // Throws ClassCastException if the host is any other activity.
        historyActivity = (HistoryActivity) getActivity();

        recordAdapter = new TimeAdapter(getContext(), recordList);
        contentList.setAdapter(recordAdapter);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on recordList, so position indexes the same date the row
                // shows.
                historyActivity.openRecordDetails(activityKey, "record_fragment", recordList.get(position));
            }
        });
        contentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also fire.
                confirmDelete(recordList.get(position), position);
                return true;
            }
        });

        // The same history and details tables the sample WaitSubmitFragment writes on success
        if ("value_activity_sample".equals(activityKey)) {
            sampleTable = "sample_order";
            detailsTable = "sample_order_details";
        } else if ("value_activity_trun_b".equals(activityKey)) {
            sampleTable = "trun_b_sample_order";
            detailsTable = "trun_b_order_details";
        } else if ("value_activity_trun_c".equals(activityKey)) {
            sampleTable = "trun_c_sample_order";
            detailsTable = "trun_c_order_details";
        }

        // Must come after the table names are chosen, because the query uses sampleTable.
        loadRecords();
    }

    /**
     * Appends the current user's record dates, newest first. HistoryActivity.refreshRecords clears
     * recordList before calling this again.
     */
    public void loadRecords() {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sampleTable)) {
            return;
        }
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                // Only the table name is concatenated, and it is one of the three fixed names; the
                // user id is bound as a parameter.
                return new DatabaseManager().query("select date from " + sampleTable + " where user_id =? order by fid desc;",
                        new String[]{userId});
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object data) {
                // Each map is one row keyed by column name; a null result leaves the list
                // unchanged, but the adapter is still notified.
                List<Map<String, String>> maps = (List<Map<String, String>>) data;
                if (maps != null) {
                    for (Map<String, String> record : maps) {
                        recordList.add(record.get("date"));
                    }
                }
                recordAdapter.notifyDataSetChanged();
            }
        }.start();
    }

    /**
     * Asks first; on confirm the row leaves the list and its record and detail rows are deleted by
     * date in the background.
     */
    public void confirmDelete(final String date, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.are_you_sure_to_delete_the_record);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The row is removed at once, before the background delete runs; position is the
                // one captured at the long press.
                recordList.remove(position);
                recordAdapter.notifyDataSetChanged();
                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        DatabaseManager databaseManager = new DatabaseManager();
                        // Removes only this user's record rows for that date.
                        databaseManager.delete(sampleTable, "date=? and user_id=?", new String[]{date, userId});
                        // Details go only when no record row of any user still has that date. For
                        // example, if two users both saved on the same date, deleting one user's
                        // record keeps the shared details.
                        databaseManager.delete(detailsTable, "date=? and date not in (select date from " + sampleTable + ")", new String[]{date});
                        return null;
                    }
                }.start();
            }
        });
        builder.create().show();
    }
}
