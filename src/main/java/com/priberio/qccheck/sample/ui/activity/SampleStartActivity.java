/*
 * Start screen for one of three scan flows chosen by "key_activity". It sets the title, forwards
 * the key to SampleBLScanActivity or HistoryActivity, and on open starts a background thread that
 * purges stored records more than 60 days old. Order rows for the current user supply the dates to
 * purge. Order and detail rows with those dates are then deleted.
 */
package com.priberio.qccheck.sample.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
import com.priberio.qccheck.util.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 样本扫码管理-首页
public class SampleStartActivity extends MaterialDesignBaseActivity implements View.OnClickListener {
    private TextView titleView;
    private String activityKey;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_blue_tooth_scan_cancellation);
        initViews();
        // Must follow initViews because loadData writes into titleView.
        loadData();
    }

    private void initViews() {
        Button startBtn = (Button) this.findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);
        Button historyBtn = (Button) this.findViewById(R.id.btn_history);
        historyBtn.setOnClickListener(this);
        Button backBtn = (Button) this.findViewById(R.id.left_btn);
        backBtn.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                Intent intent = new Intent(this, SampleBLScanActivity.class);
                intent.putExtra("key_activity", activityKey);
                startActivity(intent);
                break;
            case R.id.btn_history:
                Intent intent1 = new Intent(this, HistoryActivity.class);
                intent1.putExtra("key_activity", activityKey);
                startActivity(intent1);
                break;
            case R.id.left_btn:
                finish();
                break;
        }
    }

    private void loadData() {
        Intent intent = getIntent();
        activityKey = intent.getStringExtra("key_activity");
        // Falls back to "DEMOUSER" when no user_id is stored, so the expiry check always has a
        // user to filter by.
        userId = SpUtil.getString(this, "user_id", "DEMOUSER");
        // An unknown or missing key sets no title and skips the cleanup. The null key is still
        // forwarded by the buttons.
        if ("value_activity_sample".equals(activityKey)) {
            titleView.setText(R.string.purpose);
            checkExpiredRecords("sample_order", "sample_order_details");
        } else if ("value_activity_trun_b".equals(activityKey)) {
            titleView.setText(R.string.b_grade);
            checkExpiredRecords("trun_b_sample_order", "trun_b_order_details");
        } else if ("value_activity_trun_c".equals(activityKey)) {
            titleView.setText(R.string.c_grade);
            checkExpiredRecords("trun_c_sample_order", "trun_c_order_details");
        }
    }

    // 检查并清理过期数据
    private void checkExpiredRecords(final String orderTable, final String detailsTable) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                final DatabaseManager db = new DatabaseManager();
                // Only the current user's rows are scanned. Each date is expected to be a
                // millisecond timestamp stored as text.
                String sql = "select date from " + orderTable +
                        " where user_id =? order by fid desc;";
                List<Map<String, String>> data = db.query(sql, new String[]{userId});
                if (data != null && data.size() > 0) {
                    long nowTime = System.currentTimeMillis();
                    ArrayList<String> expiredOrderDateList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        String dateIndex = data.get(i).get("date");
                        try {
                            long recordTime = Long.parseLong(dateIndex);
                            long interval = nowTime - recordTime;
                            // Integer division rounds down to whole days. For example, 61.5 days
                            // gives 61, which is over 60 and so expired, while 60.9 days gives 60
                            // and is kept.
                            long day = interval / 1000 / 60 / 60 / 24;
                            if (day > 60) {
                                expiredOrderDateList.add(dateIndex);
                            }
                        } catch (Exception exception) {
                            // A date that fails to parse is logged and skipped, so one bad row
                            // does not stop the check of the rest.
                            exception.printStackTrace();
                        }
                    }
                    // 执行删除操作
                    if (expiredOrderDateList.size() > 0) {
                        // Runs on the same worker thread, so the deletes never block the UI
                        // thread.
                        deleteExpiredRecords(orderTable, detailsTable, expiredOrderDateList);
                    }
                }
            }
        };
        // A plain thread not tied to the activity, so the cleanup keeps running if the screen
        // closes.
        new Thread(r).start();
    }

    private void deleteExpiredRecords(String orderTable, String detailsTable, ArrayList<String> expiredOrderDateList) {
        DatabaseManager db = new DatabaseManager();
        for (String deleteDate : expiredOrderDateList) {
            // Deletes match on date alone, not user_id, so any row in the table with one of these
            // dates is removed. Order rows go first, then detail rows.
            db.delete(orderTable, "date=?", new String[]{deleteDate});
        }
        for (String deleteDate : expiredOrderDateList) {
            db.delete(detailsTable, "date=?", new String[]{deleteDate});
        }

    }
}
