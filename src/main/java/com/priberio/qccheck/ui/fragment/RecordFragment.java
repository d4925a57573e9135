/*
 * Lists the dates of the signed-in user's records for one of three record kinds, picked by the
 * "key_activity" extra on the host activity's intent. initData sets the summary and details table
 * names from that extra and wires the list, then loadRecords queries dates in the background and
 * appends them to the dates list behind the adapter. A tap passes the date to the host
 * HistoryActivity to open its details. A long press asks for confirmation, drops the row from the
 * list and deletes the matching database rows in the background.
 */
package com.priberio.qccheck.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.priberio.qccheck.ui.activity.HistoryActivity;
import com.priberio.qccheck.ui.adapter.TimeAdapter;
import com.priberio.qccheck.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private String activityName;
    private HistoryActivity historyActivity;
    /**
     * Shared by the adapter, both item listeners and the loaders, so a list position is always an
     * index into this list.
     */
    public ArrayList<String> dates = new ArrayList<>();
    public TimeAdapter adapter;
    private String pageSize = "50";
    private String tableName;
    private String userId = "";
    private String waitSubmitType;
    private String typeCode;
    private String detailsTable;
    private int pageIndex = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout is not attached here; the caller attaches the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_record, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initData reads the host activity's intent
        // and casts the activity, and it needs listView already bound.
        initData();
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_content);
    }

    private void initData() {
        // Falls back to "BAOSHEN" when no user_id is stored, so loadRecords only stops on userId
        // when an empty value was saved.
        userId = SpUtil.getString(getContext(), "user_id", "BAOSHEN");

        Intent intent = getActivity().getIntent();
        activityName = intent.getStringExtra("key_activity");

        // Throws ClassCastException if the fragment is hosted by any other activity.
        historyActivity = (HistoryActivity) getActivity();

        adapter = new TimeAdapter(getContext(),dates);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                historyActivity.openRecordDetails(activityName, "record_fragment",dates.get(position));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String date = dates.get(position);
                deleteRecord(date,position);
                return true;

            }
        });

        // Select the tables that belong to the calling screen
        if ("value_scancancellation".equals(activityName)) {
            typeCode = "1";
            waitSubmitType = "cancellation_wait_submit";
            detailsTable = "cancellation_details";
            tableName = "cancellation";

        } else if ("value_activate".equals(activityName)) {
            typeCode = "2";
            waitSubmitType = "activate_wait_submit";
            detailsTable = "activate_details";
            tableName = "activate";

        } else if ("value_transfer_order".equals(activityName)) {
            typeCode = "3";
            waitSubmitType = "transfer_order_submit";
            detailsTable = "transfer_order_details";
            tableName = "transfer_order";
        }

        // If activityName is empty, loadRecords returns early and the list stays empty.
        loadRecords();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    /**
     * Appends to dates without clearing it, so each call adds the query's rows after those already
     * shown.
     */
    public void loadRecords() {
        if (TextUtils.isEmpty(userId) || userId == null) {
            return;
        }
        if (TextUtils.isEmpty(activityName) || activityName == null) {
            return;
        }

        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return queryDates();
            }
            protected List<Map<String, String>> queryDates() {
                // Returns one map per row, keyed by column name, newest first by fid. Two rows
                // with the same date give two entries.
                List<Map<String, String>> list = new DatabaseManager().query("select date from " + tableName + " where user_id =? order by fid desc;",
                        new String[]{userId});
                return list;
            }

            @Override
            public void onResult(Object data) {
                // Casts the doInBackground result back to the row list built by queryDates.
                addDates((List<Map<String, String>>) data);
            }

            public void addDates(List<Map<String, String>> data) {
                // A null or empty result leaves the list as it was.
                if (data == null || data.size() <= 0) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    Map<String, String> m = data.get(i);
                    String date = m.get("date");
                    dates.add(date);
                    adapter.notifyDataSetChanged();
                }
            }
        }.start();
    }

    /**
     * position must still index date in dates when the dialog is confirmed, since that is the
     * index removed there.
     */
    public void deleteRecord(String date, int position) {
        if (TextUtils.isEmpty(userId) || userId == null) {
            return;
        }
        if (TextUtils.isEmpty(activityName) || activityName == null) {
            return;
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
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
                // The row leaves the list before the database delete runs, so the screen changes
                // whatever the delete's outcome.
                dates.remove(position);
                adapter.notifyDataSetChanged();
                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        return deleteRows();
                    }
                    protected List<Map<String, String>> deleteRows() {
                        DatabaseManager databaseManager = new DatabaseManager();
                        // The summary row is deleted by date and the current user; the details,
                        // which carry no user, only once no other user's row holds that date.
                        databaseManager.delete(tableName,"date=? and user_id=?",new String[]{date, userId});
                        // For example, if users A and B both have a summary row for date D,
                        // deleting A's row leaves B's, so the subquery still returns D and D's
                        // details stay. Once B's row is deleted too, they go.
                        databaseManager.delete(detailsTable,"date=? and date not in (select date from " + tableName + ")",new String[]{date});
                        // The result is not used by any callback here.
                        return null;
                    }
                }.start();
            }
        });
        builder.create().show();

    }

}
