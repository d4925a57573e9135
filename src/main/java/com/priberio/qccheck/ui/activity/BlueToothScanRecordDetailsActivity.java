/*
 * Lists the code values recorded under one scan timestamp. The key_activity extra picks the
 * details table, and key_fragment picks the title. Startup runs initViews, then initData, then
 * updateTitleAndTable, then loadCodes, which queries in an AsyncLoader and appends the rows to the
 * list shared with the adapter. A long-press on a row asks for confirmation, then removes the code
 * from the list at once and deletes it from the same details table in the background.
 */
package com.priberio.qccheck.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.ui.adapter.ScanCodeRecordAdapter;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
import com.priberio.qccheck.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlueToothScanRecordDetailsActivity extends MaterialDesignBaseActivity {
    private TextView detailsText;
    private ListView listView;
    private ScanCodeRecordAdapter adapter;
    private Context context;
    private ArrayList<String> codeList;
    private String activityType = "";
    private String dateInfo = "";
    private String pageSize = "50";
    private int pageIndex = 0;
    private TextView titleView;
    private String fragmentType;
    /**
     * Set only by updateTitleAndTable. It stays null for an unknown or missing activity type,
     * which stops showDeleteDialog from opening.
     */
    private String tableName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);
        context = this;
        initViews();
        initData();
    }

    private void initViews() {
        detailsText = (TextView) findViewById(R.id.tv_details);
        listView = (ListView) findViewById(R.id.lv_details);
        titleView = (TextView) findViewById(R.id.title_tv);
        Button left = (Button) findViewById(R.id.left_btn);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initData() {
        Intent intent = getIntent();
        activityType = intent.getStringExtra("key_activity");
        fragmentType = intent.getStringExtra("key_fragment");
        // Holds a millisecond timestamp as text. It is used both for the header date and as the
        // query key for the details rows.
        dateInfo = intent.getStringExtra("activity_info_data");
        if (dateInfo != null && !TextUtils.isEmpty(dateInfo)) {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Must be a decimal number, or Long.parseLong throws. The header uses the pattern
            // yyyy-MM-dd HH:mm.
            String day = TimeUtils.getTime(Long.parseLong(dateInfo), simpleDate);
            detailsText.setText(getString(R.string.tv_sao_ma_ri_qi) + day);
        }
        codeList = new ArrayList<>();
        // The adapter holds the same codeList instance. Changing the list and then calling
        // notifyDataSetChanged updates the rows, and row positions are list indices.
        adapter = new ScanCodeRecordAdapter(context, codeList);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String code = codeList.get(position);
                showDeleteDialog(code, position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        updateTitleAndTable();
    }

    private void updateTitleAndTable() {
        // Both extras must be non-empty. Otherwise no title or table is set and nothing is loaded.
        if (activityType != null && !TextUtils.isEmpty(activityType) && fragmentType != null && !TextUtils.isEmpty(fragmentType)) {
            //激活
            if ("value_activate".equals(activityType)) {
                if ("record_fragment".equals(fragmentType)) {
                    titleView.setText(R.string.ji_huo_ji_lu_ming_xi);
                }else{
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName ="activate_details";
                loadCodes("activate_details");
                //作废
            } else if ("value_scancancellation".equals(activityType)) {
                if ("record_fragment".equals(fragmentType)) {
                    titleView.setText(R.string.zuo_fei_ji_lu_ming_xi);
                }else{
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName ="cancellation_details";
                loadCodes("cancellation_details");
                //转单
            }else if ("value_transfer_order".equals(activityType)) {
                if ("record_fragment".equals(fragmentType)) {
                    titleView.setText(R.string.zhuan_dan_ji_lu_ming_xi);
                }else{
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName ="transfer_order_details";
                loadCodes("transfer_order_details");
            }
        }
    }

    private void loadCodes(final String table) {
        // Without a date there is no query, so the list stays empty.
        if (TextUtils.isEmpty(dateInfo) || dateInfo == null) {
            return;
        }
        new AsyncLoader() {
            @Override
            public void onResult(Object result) {
                // Casts the object that doInBackground returned back to the row list.
                handleCodes((List<Map<String, String>>) result);
            }

            @Override
            protected Object doInBackground() {
                return queryCodes();
            }

            protected List<Map<String, String>> queryCodes() {
                DatabaseManager databaseManager = new DatabaseManager();
                List<Map<String, String>> list = databaseManager
                        .query("select code_value from " + table + " where date =? order by fid desc;",
                                new String[]{dateInfo});
                return list;
            }

            public void handleCodes(List<Map<String, String>> result) {
                if (result == null || result.size() <= 0) {
                    return;
                }
                for (int i = 0; i < result.size(); i++) {
                    String code = result.get(i).get("code_value");
                    // Codes are appended, not replaced. The list holds one load only because
                    // loadCodes runs once, from onCreate.
                    codeList.add(code);
                    adapter.notifyDataSetChanged();
                }
            }
        }.start();
    }

    public void showDeleteDialog(String code, int position) {
        // No table means no known flow, so no delete dialog is shown.
        if (tableName == null) {
            return;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(R.string.are_you_sure_to_delete_the_record);
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The row leaves the list and view before the database delete runs, so the screen
                // updates whatever the delete's result.
                codeList.remove(position);
                adapter.notifyDataSetChanged();
                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        return deleteCode();
                    }
                    protected List<Map<String, String>> deleteCode() {
                            DatabaseManager databaseManager = new DatabaseManager();
                            // Deletes the rows in this details table whose code_value equals the
                            // code under this screen's scan date.
                            databaseManager.delete(tableName,"code_value=? and date=?",
                                    new String[]{code, dateInfo});
                        // There is nothing to return, so it gives null.
                        return null;
                    }
                }.start();
            }
        });
        mBuilder.create().show();
    }
}
