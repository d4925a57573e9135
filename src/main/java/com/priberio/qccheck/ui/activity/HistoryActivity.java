/*
 * Two-tab history screen of the activation, cancellation and transfer-order flows, chosen by
 * "key_activity". Tab 0 holds a RecordFragment (submitted records) and tab 1 a WaitSubmitFragment
 * (saved drafts) with the pending-count badge. Public methods start the factory-code prompt (its
 * result 200 goes to waitSubmitFragment.confirmSubmit), set the badge, open the code detail list
 * and reload the record list. The dirty flag (selection mode of the wait list) turns the back
 * button into "clear the selection" for one press.
 */
package com.priberio.qccheck.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.ui.activity.FactoryCodeActivity;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
import com.priberio.qccheck.ui.fragment.RecordFragment;
import com.priberio.qccheck.ui.fragment.WaitSubmitFragment;
import com.priberio.qccheck.ui.view.widget.MsgView;
import com.priberio.qccheck.ui.view.widget.badge.MsgBadgeHelper;
import com.priberio.qccheck.util.TimeLimitUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends MaterialDesignBaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context context;
    private MsgView msgView;
    private String tabTitle;
    private RecordFragment recordFragment;
    private WaitSubmitFragment waitSubmitFragment;
    /**
     * Set by the wait list's long press (selection mode). While true, the next back press clears
     * the selection instead of closing.
     */
    private boolean dirty = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        this.context = this;
        initViews();
        setupViewPager();
    }

    private void initViews() {
        Button leftBtn = (Button) findViewById(R.id.left_btn);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getResources().getText(R.string.btn_li_si_ji_lu));
        leftBtn.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_content);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_title);
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_line));
    }

    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // After recreation the pager's fragment manager already holds the restored fragments
        // under its own tags, so those are reused instead of building new ones.
        FragmentManager fm = getSupportFragmentManager();
        Fragment restoredRecord = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment restoredWait = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        recordFragment = restoredRecord instanceof RecordFragment
                ? (RecordFragment) restoredRecord : new RecordFragment();
        waitSubmitFragment = restoredWait instanceof WaitSubmitFragment
                ? (WaitSubmitFragment) restoredWait : new WaitSubmitFragment();
        // 0 is records and 1 is waiting; the tab views and the badge rely on this order.
        fragments.add(recordFragment);
        fragments.add(waitSubmitFragment);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        setupTabViews();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextColor(getResources().getColor(R.color.cao_lv));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabViews() {
        View rightTab = LayoutInflater.from(context).inflate(R.layout.layout_tab, null);
        msgView = (MsgView) rightTab.findViewById(R.id.rtv_msg_tip);
        TextView rightTitle = (TextView) rightTab.findViewById(R.id.tv_tab_title);
        View leftTab = LayoutInflater.from(context).inflate(R.layout.layout_tab_left, null);
        TextView leftTitle = (TextView) leftTab.findViewById(R.id.tv_tab_title);
        // Tab 0 starts selected before the listener exists, so its colour is set by hand.
        leftTitle.setTextColor(getResources().getColor(R.color.cao_lv));

        tabLayout.getTabAt(0).setCustomView(leftTab);
        tabLayout.getTabAt(1).setCustomView(rightTab);

        leftTitle.setText(R.string.history_list);
        rightTitle.setText(R.string.tv_dai_ti_jiao_qing_dan);
        // Passed on as FactoryCodeActivity's title.
        tabTitle = rightTitle.getText().toString();
    }

    /**
     * 标题ViewPager适配器
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                if (isDirty()) {
                    setDirty(false);
                    waitSubmitFragment.clearSelection();
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    public void openFactoryCode() {
        Intent intent = new Intent(context, FactoryCodeActivity.class);
        intent.putExtra("title", tabTitle);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 200) {
            // 获取厂家代码
            waitSubmitFragment.confirmSubmit(data.getStringExtra("factory_code"));
        }
    }

    public void openRecordDetails(String activityKey, String fragmentKey, String infoData) {
        // 跳转到流水号明细
        if (!TimeLimitUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, BlueToothScanRecordDetailsActivity.class);
        intent.putExtra("key_activity", activityKey);
        intent.putExtra("activity_info_data", infoData);
        intent.putExtra("key_fragment", fragmentKey);
        startActivity(intent);
    }

    public void setBadgeCount(int waitCount) {
        if (msgView != null) {
            if (waitCount == 0) {
                msgView.setVisibility(View.INVISIBLE);
            } else {
                MsgBadgeHelper.show(msgView, waitCount);
            }
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void refreshLists() {
        // The record list is cleared and reloaded once the fragment has built its adapter.
        if (recordFragment != null && recordFragment.adapter != null && recordFragment.dates != null) {
            recordFragment.dates.clear();
            recordFragment.adapter.notifyDataSetChanged();
            recordFragment.loadRecords();
        }
    }
}
