/*
 * Two-tab history screen. Tab 0 holds a RecordFragment and tab 1 a WaitSubmitFragment. Each tab
 * uses a custom view whose title turns cao_lv when selected and black when not, and the
 * "key_activity" extra picks the labels. Public methods start the factory-code prompt (its result
 * 200 goes to waitSubmitFragment.startSubmit), update the badge on tab 1, open the code detail
 * list and reload the record list. The pendingSubmit flag turns the back button into "clear the
 * wait-list selection" for one press.
 */
package com.priberio.qccheck.sample.ui.activity;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.sample.ui.fragment.RecordFragment;
import com.priberio.qccheck.sample.ui.fragment.WaitSubmitFragment;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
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
    private String activityKey;
    private String tabTitle;
    private RecordFragment recordFragment;
    private WaitSubmitFragment waitSubmitFragment;
    /**
     * While true, the next back press resets the flag and clears the wait-list selection instead
     * of closing, so the press after that finishes the activity.
     */
    private boolean pendingSubmit = false;
    private String factoryCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        this.context = this;
        // Must run before setupViewPager, which uses the viewPager and tabLayout fields set here.
        initViews();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        Button leftBtn = (Button) this.findViewById(R.id.left_btn);
        TextView titleTv = (TextView) this.findViewById(R.id.title_tv);
        titleTv.setText(this.getResources().getText(R.string.btn_li_si_ji_lu));
        leftBtn.setOnClickListener(this);

        viewPager = ((ViewPager) findViewById(R.id.vp_content));
        tabLayout = ((TabLayout) findViewById(R.id.tablayout_title));
        // Child 0 of the TabLayout is cast to the LinearLayout that holds the tab views, so the
        // dividers draw between tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //根据上下文设置Drawable
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_line));
    }

    private void setupViewPager() {
        Intent intent = getIntent();
        // Read here because setupTabViews, called below, picks its labels from this key.
        activityKey = intent.getStringExtra("key_activity");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // After recreation the pager's fragment manager already holds the restored fragments
        // under its own tags, so those are reused instead of building new ones.
        FragmentManager fm = getSupportFragmentManager();
        Fragment restoredRecord = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment restoredWait = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        waitSubmitFragment = restoredWait instanceof WaitSubmitFragment
                ? (WaitSubmitFragment) restoredWait : new WaitSubmitFragment();
        recordFragment = restoredRecord instanceof RecordFragment
                ? (RecordFragment) restoredRecord : new RecordFragment();
        // The order of adding fixes the tab positions: 0 is records and 1 is waiting.
        // setupTabViews and the badge rely on this.
        fragments.add(recordFragment);
        fragments.add(waitSubmitFragment);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page. This must happen before setupTabViews,
        // because getTabAt returns null for tabs that do not exist yet.
        tabLayout.setupWithViewPager(viewPager);
        setupTabViews();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Assumes every tab got a custom view in setupTabViews; a tab without one would
                // throw here.
                View customView = tab.getCustomView();
                TextView textView = (TextView) customView.findViewById(R.id.tv_tab_title);
                textView.setTextColor(getResources().getColor(R.color.cao_lv));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView textView = (TextView) customView.findViewById(R.id.tv_tab_title);
                textView.setTextColor(getResources().getColor(R.color.black));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabViews() {
        /* setup tab titles */
        View tab1 = LayoutInflater.from(context).inflate(R.layout.layout_tab, null);
        msgView = (MsgView) tab1.findViewById(R.id.rtv_msg_tip);
        TextView tabTitleView = (TextView) tab1.findViewById(R.id.tv_tab_title);
        View leftTab = LayoutInflater.from(context).inflate(R.layout.layout_tab_left, null);
        TextView tvTabTitle = (TextView) leftTab.findViewById(R.id.tv_tab_title);
        // Tab 0 starts selected and the listener is added afterwards, so its initial green colour
        // has to be set by hand.
        tvTabTitle.setTextColor(getResources().getColor(R.color.cao_lv));

        tabLayout.getTabAt(0).setCustomView(leftTab);
        tabLayout.getTabAt(1).setCustomView(tab1);

        // All three known keys set the same two labels. A missing or unknown key leaves the
        // default text from the layout.
        if (activityKey != null && !TextUtils.isEmpty(activityKey)) {
            if ("value_activity_sample".equals(activityKey)) {
                tvTabTitle.setText(R.string.history_list);
                tabTitleView.setText(R.string.tv_dai_ti_jiao_qing_dan);
            } else if ("value_activity_trun_b".equals(activityKey)) {
                tvTabTitle.setText(R.string.history_list);
                tabTitleView.setText(R.string.tv_dai_ti_jiao_qing_dan);
            } else if ("value_activity_trun_c".equals(activityKey)) {
                tvTabTitle.setText(R.string.history_list);
                tabTitleView.setText(R.string.tv_dai_ti_jiao_qing_dan);
            }
        }
        // The second tab's label is saved so openFactoryCode can pass it on as
        // FactoryCodeActivity's title.
        tabTitle = tabTitleView.getText().toString();
    }

    /**
     * 标题ViewPager适配器
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;
        FragmentManager fragmentManager;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            this(fm);
            this.fragments = fragments;
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the exact instances built in setupViewPager, which keeps them the same
            // objects the activity's fields point to.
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
                if (isPendingSubmit()) {
                    setPendingSubmit(false);
                    submitWaitList();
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
        // Request code 1000 is the value onActivityResult checks for.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a submit (1000/200) is handled. FactoryCodeActivity always attaches an intent, so
        // data is non-null here.
        if (requestCode == 1000 && resultCode == 200) {
            // 获取厂家代码
            factoryCode = data.getStringExtra("factory_code");
            waitSubmitFragment.startSubmit(factoryCode);

        }
    }

    public void openRecordDetails(String activityKey, String fragmentKey, String infoData) {
        // 跳转到流水号明细
        if (!TimeLimitUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, SampleBLScanRecordDetailsActivity.class);
        intent.putExtra("key_activity", activityKey);
        intent.putExtra("activity_info_data", infoData);
        intent.putExtra("key_fragment", fragmentKey);
        startActivity(intent);
    }

    public void updateMsgTip(int waitCount) {
        if (msgView != null) {
            // A count of zero hides the badge but keeps its space (INVISIBLE). Any other count
            // goes to MsgBadgeHelper.show. Nothing happens before setupTabViews has created
            // msgView.
            if (waitCount == 0) {
                msgView.setVisibility(View.INVISIBLE);
            } else {
                MsgBadgeHelper.show(msgView, waitCount);
            }
        }
    }

    public void setPendingSubmit(boolean pendingSubmit) {
        this.pendingSubmit = pendingSubmit;
    }

    public boolean isPendingSubmit() {
        return pendingSubmit;
    }

    private void submitWaitList() {
        waitSubmitFragment.clearSelection();
    }

    public void refreshRecords() {
        // Reloads only after the fragment has created its adapter and list. The list is cleared
        // first and then refilled by loadRecords.
        if (recordFragment != null && recordFragment.recordAdapter != null && recordFragment.recordList != null) {
            recordFragment.recordList.clear();
            recordFragment.loadRecords();
        }
    }
}
