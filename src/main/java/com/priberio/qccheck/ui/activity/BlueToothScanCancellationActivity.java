/*
 * Shared entry screen for the transfer-order and scan-cancellation flows. The key_activity extra
 * chooses the title and the pair of tables to purge. The same extra is passed on to the history
 * and record screens. On creation it reads the stored user id and starts a background thread. That
 * thread deletes this user's main-table rows older than 60 days, plus every detail-table row with
 * the same date values.
 */
package com.priberio.qccheck.ui.activity;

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

public class BlueToothScanCancellationActivity extends MaterialDesignBaseActivity implements View.OnClickListener{
    /**
     * Set from the intent in initData and passed on unchanged by both buttons. It is null when the
     * extra is missing.
     */
    private String activityType;
    private String userId;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_scan_cancellation);
        bindViews();
        initData();
    }

    private void bindViews() {
        Button start = (Button) findViewById(R.id.btn_start);
        Button history = (Button) findViewById(R.id.btn_history);
        Button left = (Button) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.title_tv);

        start.setOnClickListener(this);
        left.setOnClickListener(this);
        history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_history:
                Intent intentCancellation = new Intent(BlueToothScanCancellationActivity.this,HistoryActivity.class);
                intentCancellation.putExtra("key_activity",activityType);
                startActivity(intentCancellation);
                break;
            case R.id.btn_start:
                Intent intent = new Intent(BlueToothScanCancellationActivity.this,BlueToothScanCancellationRecordActivity.class);
                intent.putExtra("key_activity",activityType);
                startActivity(intent);
                break;
        }
    }

    private void initData() {
        Intent intentCancellation = getIntent();
        activityType = intentCancellation.getStringExtra("key_activity");
        // Falls back to "DEMOUSER" when no user_id is saved. The background query reads this
        // field, so it must be set before loadExpiredRecords.
        userId = SpUtil.getString(this, "user_id", "DEMOUSER");
        // "value_transfer_order" maps to transfer_order and transfer_order_details, and
        // "value_scancancellation" maps to cancellation and cancellation_details. Any other value,
        // including null, leaves the title untouched and purges nothing.
        if("value_transfer_order".equals(activityType)){
            titleView.setText(R.string.sao_ma_zhuan_dan);
            loadExpiredRecords("transfer_order","transfer_order_details");
        }else if("value_scancancellation".equals(activityType)){
            titleView.setText(getResources().getText(R.string.sao_ma_zuo_fei));
            loadExpiredRecords("cancellation","cancellation_details");
        }
    }

    // Deletes records that are more than 60 days old from both tables.
    private void loadExpiredRecords(final String tableContent,final String tableName) {
        // tableContent is the main table and is joined straight into the SQL text. It only ever
        // gets the fixed names from initData. tableName is the details table.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DatabaseManager databaseManager = new DatabaseManager();
                List<Map<String,String>> list = databaseManager.query("select date from "+tableContent+" where user_id =? order by fid desc;",
                        new String[]{userId});
                if (list == null || list.size() <= 0) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList<String> dateList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    String dateStr = list.get(i).get("date");
                    try {
                        // The age is in whole days by integer division of the millisecond
                        // difference. Stored 5,270,400,000 ms ago gives exactly 61 days, which is
                        // deleted. 60.9 days gives 60, which is kept. A date that fails to parse
                        // is logged and skipped.
                        long time = currentTimeMillis - Long.parseLong(dateStr);
                        long day = time / 1000 / 60 / 60 / 24;
                        if (day > 60) {
                            dateList.add(dateStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (dateList.size() > 0) {
                    deleteRecordsByDate(tableContent,tableName,dateList);
                }
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * For each date, rows are deleted from the main table first, then from the details table. Each
     * pass issues one delete per date.
     */
    private void deleteRecordsByDate(String tableContent,String tableName,ArrayList<String> list) {
        DatabaseManager databaseManager = new DatabaseManager();
        for (String date : list) {
            databaseManager.delete(tableContent, "date=?",
                    new String[]{date});
        }
        for (String date : list) {
            databaseManager.delete(tableName, "date=?",
                    new String[]{date});
        }
    }
}
