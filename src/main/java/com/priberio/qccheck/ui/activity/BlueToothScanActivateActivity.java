/*
 * Entry screen of the activation flow. Its two buttons open the history list or the record screen,
 * and both pass key_activity "value_activate" so the next screen knows which tables to use. On
 * creation it reads the stored user id, then starts a background thread. That thread deletes this
 * user's activate rows older than 60 days, and also every activate_details row that has the same
 * date value.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlueToothScanActivateActivity extends MaterialDesignBaseActivity implements View.OnClickListener{

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support action bar is hidden. The title shown is the title_tv view inside the
        // layout.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_blue_tooth_scan_cancellation);
        bindButtons();
        loadUserId();
    }

    private void bindButtons() {
        Button  card = (Button) findViewById(R.id.btn_start);
        Button history=(Button)findViewById(R.id.btn_history);
        Button left = (Button) findViewById(R.id.left_btn);
        TextView title = (TextView)findViewById(R.id.title_tv);
        // The layout is the same one the cancellation screen uses, so the title text set here is
        // what marks this screen as activation.
        title.setText(R.string.tv_sao_ji_huo);

        card.setOnClickListener(this);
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
                Intent intent1 = new Intent(BlueToothScanActivateActivity.this,HistoryActivity.class);
                // The same extra and value go to both screens, so history and record stay on the
                // activation tables.
                intent1.putExtra("key_activity", "value_activate");
                startActivity(intent1);
                break;
            case R.id.btn_start:
                Intent intent = new Intent(BlueToothScanActivateActivity.this,BlueToothScanCancellationRecordActivity.class);
                intent.putExtra("key_activity", "value_activate");
                startActivity(intent);
                break;
        }
    }

    private void loadUserId() {
        // Falls back to "DEMOUSER" when no user_id is saved. The field must be set before
        // checkExpiredRecords, because the background thread reads it.
        this.userId = SpUtil.getString(this, "user_id", "DEMOUSER");
        checkExpiredRecords();
    }

    // Deletes records that are more than 60 days old.
    private void checkExpiredRecords() {
        SimpleDateFormat ft = new SimpleDateFormat ("dd");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on a plain thread started below, so the database query and deletes stay off
                // the main thread. The thread is not tied to the activity's lifecycle.
                DatabaseManager databaseManager = new DatabaseManager();
                List<Map<String,String>> list = databaseManager.query("select date from activate where user_id =? order by fid desc;",
                        new String[]{userId});
                if (list == null || list.size() <= 0) {
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList<String> dateList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    String dateStr = list.get(i).get("date");
                    try {
                        // The date column holds epoch milliseconds as text, and the age is counted
                        // in whole days by integer division. A row 61 days old gives 61, which is
                        // over 60, so it is deleted. A row 60 days and 23 hours old gives 60 and
                        // is kept. A null or non-numeric date makes parseLong throw, and that row
                        // is skipped.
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
                    deleteRecords(dateList);
                }
            }
        };

        Thread t = new Thread(runnable);
        t.start();
    }

    /**
     * Each collected date value is deleted first from activate, then from activate_details, with
     * one delete call per date per table. The where clause matches on date alone, which is what
     * links a main row to its detail rows.
     */
    private void deleteRecords(ArrayList<String> list) {
        DatabaseManager databaseManager = new DatabaseManager();
        for (String date : list) {
            databaseManager.delete("activate", "date=?",
                    new String[]{date});
        }
        for (String date : list) {
            databaseManager.delete("activate_details", "date=?",
                    new String[]{date});
        }
    }
}
