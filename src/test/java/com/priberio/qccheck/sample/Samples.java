package com.priberio.qccheck.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.qccheck.App;
import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.ui.activity.FactoryCodeActivity;
import com.priberio.qccheck.sample.ui.activity.SampleStartActivity;
import com.priberio.qccheck.util.SpUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the sample tests: the ERP user, its codes, the screens and the scanner. */
final class Samples {

    /** The ERP user of stubs/server/data/server-data.json (Factory, HQ_TRANSFER). */
    static final String BOB = "bob@mail.example";

    private Samples() {
    }

    /** Code and payload, as the scanner reads them, of the issued code vid 1 cid 90 tid 4 with this pid (1-6). */
    static String code(int pid) {
        String[] codes = {
                "562919B9B45C63E4A0D40802BE38C20184281A4F26A437AE1DA6B53A5893031C562919B9B45C63E4A0D40802BE38C20184281A4F26A4",
                "3898AE00ECA2AA9A588F1F549D44921632E8848E900CC8275883CF40DA7340E63898AE00ECA2AA9A588F1F549D44921632E8848E900C",
                "2BC77B606B8662832E96B03E6BA286B2A84D10B0343AAD18A9902C4CAEE247312BC77B606B8662832E96B03E6BA286B2A84D10B0343A",
                "47EF17F846320D2664D03B81DE3595195119EFFA8A3968ACC95AAD32C4D1427C47EF17F846320D2664D03B81DE3595195119EFFA8A39",
                "6048525A6A50AC03A9845427747EEDFC85A4295C8AE7BC76FE80201D197A98706048525A6A50AC03A9845427747EEDFC85A4295C8AE7",
                "35CFDE17B5E43C13E74208552698EAC2447F588597990C8739AB7B653C3FEA8C35CFDE17B5E43C13E74208552698EAC2447F58859799"};
        return codes[pid - 1] + ",001.090.00001.000000004000000" + pid + ".0.0.00120040.90.1.30.0000000000";
    }

    /** Logs bob in as the app stores him, pairs the scanner and opens the start screen of one flow. */
    static SampleStartActivity start(String key) throws Exception {
        SpUtil.putString(App.instance, "user_id", BOB);
        ShadowToast.reset();
        Scanner.pair();
        return Robolectric.buildActivity(SampleStartActivity.class,
                new Intent().putExtra("key_activity", key)).setup().get();
    }

    /** Presses the button and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        click(from.findViewById(button));
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Presses the submit button of the screen: the factory code screen opens for a result; the code
     * is typed and submitted there and its result handed back.
     */
    static void factoryCode(Activity from, View submit, String factoryCode) {
        click(submit);
        Intent asked = shadowOf(from).getNextStartedActivity();
        FactoryCodeActivity screen = Robolectric.buildActivity(FactoryCodeActivity.class, asked).setup().get();
        ((TextView) screen.findViewById(R.id.et_factory_code)).setText(factoryCode);
        click(screen.findViewById(R.id.btn_submit));
        shadowOf(from).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Picks the goal with this title in the chooser the upload opened. */
    static void chooseGoal(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView goals = (RecyclerView) dialog.findViewById(R.id.rv_goal);
        idle();
        for (int i = 0; i < goals.getChildCount(); i++) {
            TextView item = (TextView) goals.getChildAt(i).findViewById(R.id.tv_item);
            if (title.contentEquals(item.getText())) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no goal " + title + " among " + goals.getChildCount());
    }

    /** Sends the codes from the BLE scanner to the app, one scan each. */
    static void scan(String... codes) throws Exception {
        for (String c : codes) {
            Scanner.send(c);
            settle(3);
        }
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The latest record the ERP stand-in stored that holds this pid. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> storedWith(List<Map<String, Object>> records, String pid) {
        for (int i = records.size() - 1; i >= 0; i--) {
            for (Map<String, Object> range : (List<Map<String, Object>>) records.get(i).get("pidList")) {
                if (pid.equals(String.valueOf(range.get("pidMin")))) {
                    return records.get(i);
                }
            }
        }
        return null;
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Lets background work answer for the given tenths of a second while the main looper runs. */
    static void settle(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
