/*
 * Lists the scanned codes stored under one record date, given as a millisecond timestamp in
 * "activity_info_data", and lets the user delete a code by long press. "key_activity" picks the
 * details table and "key_fragment" picks the title. Codes are read on an AsyncLoader background
 * task, newest fid first, into the list behind a ScanCodeRecordAdapter. A confirmed delete removes
 * the row from that list at once and then deletes matching table rows in the background.
 */
package com.priberio.qccheck.sample.ui.activity;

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

public class SampleBLScanRecordDetailsActivity extends MaterialDesignBaseActivity {
    private Context context;
    private ListView listView;
    private ArrayList<String> codes;
    private String activityKey = "";
    private String infoData = "";
    private ScanCodeRecordAdapter adapter;
    private TextView dateText;
    private TextView titleView;
    private String fragmentKey;
    /**
     * Set only by setupTitle, and only for the three known activity keys. If it stays null,
     * deleteRecord does nothing.
     */
    private String tableName;
    private String pageSize = "50";
    private int offset = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_record_details);
        this.context = this;
        // Must run before loadIntentData, which writes into dateText and listView.
        initViews();
        // 加载 intent 参数
        loadIntentData();
    }

    private void initViews() {
        dateText = (TextView) this.findViewById(R.id.tv_details);
        listView = (ListView) this.findViewById(R.id.lv_details);
        titleView = (TextView) this.findViewById(R.id.title_tv);
        Button backBtn = (Button) this.findViewById(R.id.left_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        activityKey = intent.getStringExtra("key_activity");
        fragmentKey = intent.getStringExtra("key_fragment");
        infoData = intent.getStringExtra("activity_info_data");
        if (infoData != null && !TextUtils.isEmpty(infoData)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // infoData must be a numeric millisecond string. Any other text makes parseLong throw
            // NumberFormatException, which is not caught here.
            String dateStr = TimeUtils.getTime(Long.parseLong(infoData), dateFormat);
            String tvRiQi = getString(R.string.tv_sao_ma_ri_qi) + dateStr;
            dateText.setText(tvRiQi);
        }
        // 加载 流水号列表
        codes = new ArrayList<>();
        // The adapter wraps the codes list itself, so changing codes and then calling
        // notifyDataSetChanged refreshes the view.
        adapter = new ScanCodeRecordAdapter(context, codes);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes codes directly because the adapter shows that list in the same
                // order.
                String code = codes.get(position);
                deleteRecord(code, position);
                return true;
            }
        });
        // 设置标题
        setupTitle();
    }

    private void setupTitle() {
        // Both keys must be non-empty. Otherwise the title keeps its layout default, tableName
        // stays null and nothing is loaded.
        if (activityKey != null && !TextUtils.isEmpty(activityKey) && fragmentKey != null && !TextUtils.isEmpty(fragmentKey)) {
            if ("value_activity_sample".equals(activityKey)) {
                if ("record_fragment".equals(fragmentKey)) {
                    titleView.setText(R.string.ji_huo_ji_lu_ming_xi);
                } else {
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName = "sample_order_details";
                loadCodes(tableName);
            } else if ("value_activity_trun_b".equals(activityKey)) {
                if ("record_fragment".equals(fragmentKey)) {
                    titleView.setText(R.string.zuo_fei_ji_lu_ming_xi);
                } else {
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName = "trun_b_order_details";
                loadCodes(tableName);
            } else if ("value_activity_trun_c".equals(activityKey)) {
                if ("record_fragment".equals(fragmentKey)) {
                    titleView.setText(R.string.zhuan_dan_ji_lu_ming_xi);
                } else {
                    titleView.setText(R.string.ma_zhi_lie_biao);
                }
                tableName = "trun_c_order_details";
                loadCodes(tableName);
            }
        }
    }

    private void loadCodes(final String table) {
        // Without a record date there is nothing to filter on, so no query runs and the list stays
        // empty.
        if (!TextUtils.isEmpty(infoData) && infoData != null) {
            new AsyncLoader() {
                @Override
                protected Object doInBackground() {
                    return queryCodes();
                }

                @Override
                public void onResult(Object data) {
                    fillCodes((List<Map<String, String>>) data);
                }

                protected List<Map<String, String>> queryCodes() {
                    final DatabaseManager db = new DatabaseManager();
                    // Only the fixed table names from setupTitle reach this string concatenation.
                    // The date is passed as a bound parameter.
                    String sql = "select code_value from " + table + " where date =? order by fid desc;";
                    return db.query(sql, new String[]{infoData});
                }

                public void fillCodes(final List<Map<String, String>> data) {
                    // Each row's code_value is appended in query order. notifyDataSetChanged runs
                    // once per appended row.
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            String pid = data.get(i).get("code_value");
                            codes.add(pid);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }.start();
        }
    }

    public void deleteRecord(final String code, final int position) {
        if (tableName == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.are_you_sure_to_delete_the_record);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The on-screen list changes before the database delete finishes. If that delete
                // fails, the code reappears the next time the screen loads.
                codes.remove(position);
                adapter.notifyDataSetChanged();
                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        return deleteCode();
                    }

                    protected List<Map<String, String>> deleteCode() {
                        final DatabaseManager db = new DatabaseManager();
                        // Rows are matched on code_value and this record's date, so rows with
                        // that code under other dates are kept.
                        db.delete(tableName, "code_value=? and date=?", new String[]{code, infoData});
                        // Nothing is returned and no onResult is overridden, so the screen gets no
                        // confirmation of the delete.
                        return null;
                    }
                }.start();

            }
        });
        builder.create().show();
    }
}
