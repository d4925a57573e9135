/*
 * Lists a user's locally stored batches that wait for upload, for one of three flows chosen by the
 * host intent's "key_activity" extra, and uploads the selected ones. Each flow fixes orderType and
 * three table names, and each list row holds one batch's date key read from the submit table. A
 * long press enters selection mode. The submit button calls the host's openFactoryCode, and
 * startSubmit later gets a factory code and collects any extra input the flow needs before
 * submitSelected runs. Codes for the chosen dates are read in the background and sent in one
 * request. On success they are moved from the pending tables into the history tables, while the
 * submitting flag blocks overlapping uploads.
 */
package com.priberio.qccheck.sample.ui.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.util.LanguageUtil;
import com.priberio.qccheck.R;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.http.pojo.request.TransferOrderBean;
import com.priberio.qccheck.http.pojo.request.TransferOrderPidBean;
import com.priberio.qccheck.sample.modle.GoalResponse;
import com.priberio.qccheck.sample.modle.WaitSampleBean;
import com.priberio.qccheck.sample.modle.WaitSampleDetailsBean;
import com.priberio.qccheck.sample.ui.activity.HistoryActivity;
import com.priberio.qccheck.sample.ui.adapter.TransferOrderAdapter;
import com.priberio.qccheck.ui.adapter.SwipeDeleteAdapter;
import com.priberio.qccheck.ui.pojo.WaitCodeBean;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.code.CodeValueDisposeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Must be hosted by HistoryActivity, since initData casts getActivity() to it and every flow
 * reports loading, selection and counts through it.
 */
public class WaitSubmitFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound to contentList and shares the codeItems list, so each change to that list needs a
     * notifyDataSetChanged call afterwards.
     */
    private SwipeDeleteAdapter codeAdapter;
    /**
     * One entry per pending batch; its codevalue field holds the batch's date key, not a scanned
     * code. show marks selection mode and cheak marks a chosen row, and submitSelected needs both.
     */
    private ArrayList<WaitCodeBean> codeItems;
    private String pageSize = "50";
    /**
     * Value of the host intent's "key_activity" extra; initData maps it to a flow, and an empty
     * value stops both deletes and uploads.
     */
    private String activityKey;
    /**
     * Choices for the "2" flow, filled by loadGoalTypes and shown by showGoalChooser; it stays
     * empty if that request fails.
     */
    private ArrayList<GoalResponse.DataBean> goalItems;
    /**
     * Set from the chosen goal just before submitSelected runs, and sent only by the "2" flow.
     */
    private String typeNum;
    /**
     * Set by startSubmit and put into each of the three request bodies.
     */
    private String factoryCode;
    private int pageIndex = 0;
    /**
     * Read from preferences in initData; it filters which pending rows are listed and is sent as
     * the operator.
     */
    private String userId = "";
    private Button submitButton;
    /**
     * Order number field inside the reused input dialog. The "3" flow reads it again in
     * uploadDetails, so it must keep its text until the request is built; most outcomes clear it
     * afterwards.
     */
    private TextView orderInput;
    private Button dialogSubmitButton;
    private View dialogView;
    private AlertDialog inputDialog;
    private int count = 0;
    /**
     * True from submitSelected until a response or failure arrives; a second submit while it is
     * set is ignored.
     */
    private boolean submitting = false;
    /**
     * "1", "2" or "3" depending on the flow chosen in initData; it stays empty when the key
     * matches no flow.
     */
    private String orderType = "";
    /**
     * Pending batch table, one row per date key per user.
     */
    String submitTable = "";
    /**
     * Code rows keyed by date; read for the upload and also written by saveRecords for history.
     */
    String detailsTable = "";
    private ListView contentList;
    private HistoryActivity historyActivity;
    /**
     * Receives one history row per uploaded batch.
     */
    String sampleTable = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only views are bound here; data loading waits for onActivityCreated because initData
        // needs the host activity and its intent.
        View view = inflater.inflate(R.layout.fragment_wait_submit, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initViews(View view) {
        contentList = (ListView) view.findViewById(R.id.lv_content);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        // Falls back to a fixed default user when no user id is stored.
        userId = SpUtil.getString(getContext(), "user_id", "BAOSHEN");

        activityKey = getActivity().getIntent().getStringExtra("key_activity");

        // Throws ClassCastException if the fragment is placed in any other activity.
        historyActivity = (HistoryActivity) getActivity();

        codeItems = new ArrayList<WaitCodeBean>();

        codeAdapter = new SwipeDeleteAdapter(getContext(), codeItems);
        contentList.setAdapter(codeAdapter);
        // The adapter callbacks and the ListView listeners below do the same work, so a change to
        // one should be made to both.
        codeAdapter.setListener(new SwipeDeleteAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(View v, int position) {
                // The row's codevalue is its date key, which confirmDelete uses to remove that
                // batch's rows.
                String date = codeItems.get(position).getCodevalue();
                confirmDelete(date, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
                // Enters selection mode: every row gets show, only the pressed row gets cheak, and
                // the host's pending flag lets the submit button go on.
                historyActivity.setPendingSubmit(true);
                for (WaitCodeBean codeBean : codeItems) {
                    codeBean.setShow(true);
                }
                codeItems.get(position).setCheak(true);
                codeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(View v, int position) {
                String codevalue = codeItems.get(position).getCodevalue();
                // Opens the batch's details through the host, passing the flow key, this
                // fragment's source label and the date key.
                historyActivity.openRecordDetails(activityKey, "wait_submint_fragment", codevalue);
            }
        });
        contentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                historyActivity.setPendingSubmit(true);
                for (WaitCodeBean codeBean : codeItems) {
                    codeBean.setShow(true);
                }
                codeItems.get(position).setCheak(true);
                codeAdapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String codevalue = codeItems.get(position).getCodevalue();
                historyActivity.openRecordDetails(activityKey, "wait_submint_fragment", codevalue);
            }
        });

        // The dialog and its views are built once here and reused by every "3" submission.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_transfer_submint, null);
        orderInput = (TextView) dialogView.findViewById(R.id.et_order);
        dialogSubmitButton = (Button) dialogView.findViewById(R.id.btn_submin);
        ImageView closeInput = (ImageView) dialogView.findViewById(R.id.ib_cancal);
        closeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
        inputDialog = createInputDialog(dialogView);

        // Each key fixes orderType and the three tables; an unknown key leaves all of them empty
        // and loads no rows.
        if ("value_activity_sample".equals(activityKey)) {
            orderType = "2";
            submitTable = "sample_order_submit";
            detailsTable = "sample_order_details";
            sampleTable = "sample_order";
            loadCodeValues("sample_order_submit");
        } else if ("value_activity_trun_b".equals(activityKey)) {
            orderType = "3";
            submitTable = "trun_b_order_submit";
            detailsTable = "trun_b_order_details";
            sampleTable = "trun_b_sample_order";
            loadCodeValues("trun_b_order_submit");
        } else if ("value_activity_trun_c".equals(activityKey)) {
            orderType = "1";
            submitTable = "trun_c_order_submit";
            detailsTable = "trun_c_order_details";
            sampleTable = "trun_c_sample_order";
            loadCodeValues("trun_c_order_submit");
        }

        // Goal types are fetched for every flow, though only the "2" flow shows them.
        loadGoalTypes();
    }

    private void updateSubmitButton() {
        // An empty list greys the button out and makes it unclickable.
        if (codeItems.size() <= 0) {
            submitButton.setBackground(getResources().getDrawable(R.color.corey_gray_text));
            submitButton.setClickable(false);
        } else {
            submitButton.setBackground(getResources().getDrawable(R.drawable.btn_background_red_blue1));
            submitButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:

                // The pending flag is set only by a long press, so a tap before selection mode
                // just shows a toast asking the user to select first.
                if (!historyActivity.isPendingSubmit()) {
                    Toast.makeText(getContext(), "请选择再提交", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Picking the factory code is handed to the host; startSubmit receives the result.
                historyActivity.openFactoryCode();

                break;
        }
    }

    /**
     * Entry point once a factory code is known; each flow gathers its own extra input before
     * submitSelected runs.
     */
    public void startSubmit(String factoryCode) {
        this.factoryCode = factoryCode;

        if ("3".equals(orderType)) {
            inputDialog.show();
            // The click listener is replaced on each call, so only the latest one acts; an empty
            // order number shows a toast and keeps the dialog open.
            dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String transParentSupply = orderInput.getText().toString().trim();
                    if (TextUtils.isEmpty(transParentSupply)) {
                        Toast.makeText(getContext(), getString(R.string.qing_shu_ru_ding_dan_hao), Toast.LENGTH_SHORT).show();
                    } else {
                        inputDialog.dismiss();
                        // The typed order number is not passed on; uploadDetails reads it back
                        // from orderInput.
                        submitSelected();
                    }
                }
            });
        } else if ("2".equals(orderType)) {
            // Here submitSelected runs from the chooser's item click, after typeNum is set.
            showGoalChooser();
        } else {
            // Flow "1", and also an unmatched key, submits without extra input.
            submitSelected();
        }
    }

    /**
     * Builds, in the background, a map from each selected date key to that batch's codes, newest
     * fid first, and hands it to uploadSelected.
     */
    private void queryRecordedCodes(final ArrayList<String> dates, final int count, final ArrayList<Integer> indexes) {
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return loadCodeMap();
            }

            protected HashMap<String, ArrayList<String>> loadCodeMap() {
                DatabaseManager databaseManager = new DatabaseManager();
                // The table name is concatenated into the SQL, while the date is passed as a bound
                // argument.
                String sql = "select code_value from " + detailsTable + " where date =? order by fid desc;";
                HashMap<String, ArrayList<String>> map = new HashMap<>();
                for (String date : dates) {
                    // One query per date, so n selected batches mean n queries.
                    ArrayList<String> rowCodes = databaseManager.queryCodeValues(sql, new String[]{date});
                    map.put(date, rowCodes);
                }
                return map;
            }

            @Override
            public void onResult(Object data) {
                HashMap<String, ArrayList<String>> map = (HashMap<String, ArrayList<String>>) data;
                handleCodeMap(map);
            }

            public void handleCodeMap(HashMap<String, ArrayList<String>> map) {
                // With no entries in the map, no upload is started.
                if (map == null || map.size() <= 0) {
                    return;
                }
                uploadSelected(indexes, map);
            }
        }.start();
    }

    private void uploadSelected(ArrayList<Integer> indexes, HashMap<String, ArrayList<String>> codeMap) {
        uploadDetails(indexes, codeMap);
    }

    /**
     * Collects the chosen rows' positions and date keys, then starts the code lookup. The
     * submitting flag set here is cleared by the response handlers or by the empty-selection
     * branch below.
     */
    private void submitSelected() {
        if (codeItems.size() <= 0) return;
        if (submitting) {
            return;
        }
        submitting = true;
        historyActivity.showLoading(getString(R.string.zheng_zai_ti_jiao));
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        ArrayList<String> dates = new ArrayList<String>();

        for (int i = 0; i < codeItems.size(); i++) {
            WaitCodeBean codeBean = codeItems.get(i);
            // Both flags must be set; for example, a row with cheak true but show false is
            // skipped.
            if (!codeBean.isCheak()) continue;
            if (!codeBean.isShow()) continue;
            // These positions refer to codeItems as it is now and are read back by
            // onSubmitSucceeded after the request, so the list must not change in between.
            indexes.add(i);
            String date = codeBean.getCodevalue();
            dates.add(date);
        }

        if (historyActivity.isPendingSubmit()) {
            if (dates.size() > 0) {
                submitIfReady(dates, indexes);
            } else {
                historyActivity.dismissLoading();
                submitting = false;
                // With nothing chosen, the loading view and the submitting flag are reset before
                // the toast.
                Toast.makeText(getContext(), "请选择再提交", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @NonNull
    private AlertDialog createInputDialog(View view) {
        // Canceled on an outside touch; callers attach the click handlers, and this one dialog is
        // reused across submissions.
        AlertDialog inputDialog = new AlertDialog.Builder(getContext()).create();
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.setView(view);
        return inputDialog;
    }

    private void submitIfReady(ArrayList<String> dates, ArrayList<Integer> indexes) {
        // No lookup starts when activityKey is empty.
        if (TextUtils.isEmpty(activityKey) || activityKey == null) {
            return;
        }

        queryRecordedCodes(dates, dates.size(), indexes);

    }

    /**
     * Builds and sends one request covering every code in the selected batches. Success means both
     * HTTP 200 and a body whose "resultCode" is "0" (for flow "3", the transfer upload, a true
     * "success"); anything else leaves the batches in place.
     */
    private void uploadDetails(final ArrayList<Integer> indexes, HashMap<String, ArrayList<String>> codeMap) {
        String url = ServerUrls.getBaseUrl();
        // A new Retrofit client is built for each upload against the current base URL.
        final ApiService service = new Retrofit.Builder()
                .baseUrl(url)
                .build()
                .create(ApiService.class);

        // Flows "1" and "2" send a WaitSampleBean to uploadSampleRecord, and flow "3" sends a
        // TransferOrderBean to uploadTransferRecord. All three build their code list the same way.
        if ("1".equals(orderType)) {
            String supplyCid = null;
            String supplyVidCid = null;

            Set<Map.Entry<String, ArrayList<String>>> entries = codeMap.entrySet();
            Iterator<Map.Entry<String, ArrayList<String>>> iterator = entries.iterator();

            // vid and cid come from the first code of the first non-empty batch the HashMap
            // yields. Its iteration order is unspecified, and every entry sent shares that one
            // pair.
            boolean first = true;

            // The set drops codes repeated across batches, so a code found in two batches is sent
            // once; the order of the resulting list is unspecified.
            HashSet<String> allCodes = new HashSet<>();

            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<String>> next = iterator.next();
                String key = next.getKey();
                ArrayList<String> value = next.getValue();
                // Empty batches add no codes and cannot supply the vid and cid.
                if (value.size() <= 0) {
                    continue;
                }
                if (first) {
                    first = false;
                    String codevalue = value.get(0);
                    String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                    supplyVidCid = CodeValueDisposeUtils.getVid(codeValue);
                    supplyCid = CodeValueDisposeUtils.getCid(codeValue);
                }

                for (String codevalue : value) {
                    allCodes.add(codevalue);
                }
            }

            ArrayList<WaitSampleDetailsBean> sampleDetailsBeans = new ArrayList<WaitSampleDetailsBean>();
            for (String codevalue : allCodes) {
                String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                String tid = CodeValueDisposeUtils.getTid(codeValue);
                String pid = CodeValueDisposeUtils.getPid(codeValue);

                WaitSampleDetailsBean sampleDetailsBean = new WaitSampleDetailsBean();
                sampleDetailsBean.setVid(supplyVidCid);
                sampleDetailsBean.setCid(supplyCid);
                sampleDetailsBean.setTid(tid);
                // pidMin and pidMax get the same pid, so each code is sent as a one-item range.
                sampleDetailsBean.setPidMax(pid);
                sampleDetailsBean.setPidMin(pid);
                sampleDetailsBeans.add(sampleDetailsBean);
            }

            Gson gson = new Gson();
            WaitSampleBean sampleBean = new WaitSampleBean();
            sampleBean.setOperator(userId);
            // Flow "1" sends grade "CGRADE" and no typeNum.
            sampleBean.setCgrade("CGRADE");
            sampleBean.setPidList(sampleDetailsBeans);
            sampleBean.setFactoryCode(factoryCode);
            String sampleSubmitJson = gson.toJson(sampleBean);
            Call<ResponseBody> sampleSubmitCall = service.uploadSampleRecord(sampleSubmitJson);
            sampleSubmitCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    // Cleared before the status check, so any response, good or bad, lets the user
                    // submit again.
                    WaitSubmitFragment.this.submitting = false;
                    if (code == 200) {
                        String body = null;
                        try {
                            body = response.body().string();
                            JSONObject resultObject = new JSONObject(body);
                            String resultCode = resultObject.getString("resultCode");
                            if ("0".equals(resultCode)) {
                                Toast.makeText(getContext(), R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                // onSubmitSucceeded dismisses the loading view itself; each other
                                // branch dismisses it directly.
                                onSubmitSucceeded(indexes, codeMap);
                            } else {
                                historyActivity.dismissLoading();
                                Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        historyActivity.dismissLoading();
                        Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    historyActivity.dismissLoading();
                    WaitSubmitFragment.this.submitting = false;
                    Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("2".equals(orderType)) {
            String supplyCid = null;
            String supplyVidCid = null;

            Set<Map.Entry<String, ArrayList<String>>> entries = codeMap.entrySet();
            Iterator<Map.Entry<String, ArrayList<String>>> iterator = entries.iterator();

            boolean first = true;

            HashSet<String> allCodes = new HashSet<>();

            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<String>> next = iterator.next();
                String key = next.getKey();
                ArrayList<String> value = next.getValue();
                if (value.size() <= 0) {
                    continue;
                }
                if (first) {
                    first = false;
                    String codevalue = value.get(0);
                    String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                    supplyVidCid = CodeValueDisposeUtils.getVid(codeValue);
                    supplyCid = CodeValueDisposeUtils.getCid(codeValue);
                }

                for (String codevalue : value) {
                    allCodes.add(codevalue);
                }
            }

            ArrayList<WaitSampleDetailsBean> sampleDetailsBeans = new ArrayList<WaitSampleDetailsBean>();
            for (String codevalue : allCodes) {
                WaitSampleDetailsBean sampleDetailsBean = new WaitSampleDetailsBean();
                String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                String tid = CodeValueDisposeUtils.getTid(codeValue);
                String pid = CodeValueDisposeUtils.getPid(codeValue);
                sampleDetailsBean.setVid(supplyVidCid);
                sampleDetailsBean.setCid(supplyCid);
                sampleDetailsBean.setTid(tid);
                sampleDetailsBean.setPidMin(pid);
                sampleDetailsBean.setPidMax(pid);
                sampleDetailsBeans.add(sampleDetailsBean);
            }

            WaitSampleBean sampleBean = new WaitSampleBean();
            sampleBean.setOperator(userId);
            // typeNum is the goal picked in showGoalChooser just before this submission.
            sampleBean.setTypeNum(typeNum);
            // Flow "2" sends grade "NORMAL", where flow "1" sends "CGRADE".
            sampleBean.setCgrade("NORMAL");
            sampleBean.setFactoryCode(factoryCode);
            sampleBean.setPidList(sampleDetailsBeans);
            Gson gson = new Gson();
            String sampleSubmitJson = gson.toJson(sampleBean);
            Call<ResponseBody> sampleSubmitCall = service.uploadSampleRecord(sampleSubmitJson);
            sampleSubmitCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    WaitSubmitFragment.this.submitting = false;
                    if (code == 200) {
                        String body = null;
                        try {
                            body = response.body().string();
                            JSONObject resultObject = new JSONObject(body);
                            String resultCode = resultObject.getString("resultCode");
                            if ("0".equals(resultCode)) {
                                Toast.makeText(getContext(), R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                onSubmitSucceeded(indexes, codeMap);
                            } else {
                                historyActivity.dismissLoading();
                                Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        historyActivity.dismissLoading();
                        Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    historyActivity.dismissLoading();
                    WaitSubmitFragment.this.submitting = false;
                    Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                }
            });

        } else if ("3".equals(orderType)) {
            ArrayList<TransferOrderPidBean> pidBeanList = new ArrayList<>();

            // Read again from the dialog field, which startSubmit checked was not empty.
            String transParentSupply = orderInput.getText().toString().trim();
            String supplyCid = null;
            String supplyVid = null;

            Set<Map.Entry<String, ArrayList<String>>> entries = codeMap.entrySet();
            Iterator<Map.Entry<String, ArrayList<String>>> iterator = entries.iterator();

            boolean first = true;

            HashSet<String> allCodes = new HashSet<>();

            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<String>> next = iterator.next();
                String key = next.getKey();
                ArrayList<String> value = next.getValue();
                if (value.size() <= 0) {
                    continue;
                }
                if (first) {
                    first = false;
                    String codevalue = value.get(0);
                    String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                    supplyVid = CodeValueDisposeUtils.getVid(codeValue);
                    supplyCid = CodeValueDisposeUtils.getCid(codeValue);
                }

                for (String codevalue : value) {
                    allCodes.add(codevalue);
                }
            }

            for (String codevalue : allCodes) {
                TransferOrderPidBean pidBean = new TransferOrderPidBean();
                String codeValue = CodeValueDisposeUtils.getCodeValue(codevalue);
                String pid = CodeValueDisposeUtils.getPid(codeValue);
                String tid = CodeValueDisposeUtils.getTid(codeValue);

                pidBean.setVid(supplyVid);
                pidBean.setCid(supplyCid);
                pidBean.setTid(tid);
                pidBean.setPidMin(pid);
                pidBean.setPidMax(pid);

                pidBeanList.add(pidBean);
            }

            TransferOrderBean orderBean = new TransferOrderBean();
            // The order number goes in as the brand order target, with transfer type "BGRADE".
            orderBean.setBrandOrderInto(transParentSupply);
            orderBean.setOperator(userId);
            orderBean.setTransferType("BGRADE");
            orderBean.setFactoryCode(factoryCode);
            orderBean.setPidList(pidBeanList);

            Gson gson = new Gson();
            String spayOrderJson = gson.toJson(orderBean);

            Call<ResponseBody> acCall = service.uploadTransferRecord(spayOrderJson);
            acCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Cleared first for every response, as in the other two flows.
                    submitting = false;
                    try {
                        if (response.code() == 200) {
                            String jsonExpressOrderResult = response.body().string();
                            try {
                                JSONObject resultObject = new JSONObject(jsonExpressOrderResult);
                                // This endpoint reports its outcome as a boolean "success" field
                                // rather than a resultCode.
                                boolean success = resultObject.getBoolean("success");
                                if (success) {
                                    Toast.makeText(getContext(), R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                    onSubmitSucceeded(indexes, codeMap);
                                } else {
                                    // Inside the "3" branch this check is always true, so the
                                    // field is cleared and the user must type the order number
                                    // again.
                                    if ("3".equals(orderType)) {
                                        orderInput.setText("");
                                    }
                                    historyActivity.dismissLoading();
                                    // A false success shows the str_brand_order_not_found message
                                    // instead of the general failure toast.
                                    Toast.makeText(getContext(), getString(R.string.str_brand_order_not_found), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not valid JSON also clears the order number.
                                orderInput.setText("");
                                historyActivity.dismissLoading();
                                Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if ("3".equals(orderType)) {
                                orderInput.setText("");
                            }
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        orderInput.setText("");
                        historyActivity.dismissLoading();
                        Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if ("3".equals(orderType)) {
                        orderInput.setText("");
                    }
                    submitting = false;
                    historyActivity.dismissLoading();
                    Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Moves uploaded batches to history: drops their pending rows, stores each code list as a new
     * history batch, removes the rows from the list and refreshes the host.
     */
    private void onSubmitSucceeded(ArrayList<Integer> indexes, HashMap<String, ArrayList<String>> codeMap) {
        ArrayList<String> dates = new ArrayList<String>();
        for (Integer index : indexes) {
            int ind = index.intValue();
            // Date keys are read before the rows are removed below, while the indexes still point
            // into the unchanged list.
            String codevalue = codeItems.get(ind).getCodevalue();
            dates.add(codevalue);
        }

        deleteRecords(dates);

        // One history batch per map entry, in HashMap order rather than selection order; an entry
        // with no codes still gets a history row.
        ArrayList<ArrayList<String>> allcodes = new ArrayList<ArrayList<String>>();
        Set<Map.Entry<String, ArrayList<String>>> entries = codeMap.entrySet();
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            ArrayList<String> values = entry.getValue();
            allcodes.add(values);
        }
        saveRecords(allcodes);
        // Rows are collected first and then removed by object, because removing by index shifts
        // later rows: with indexes [1, 3], removing 1 first would move the old row 3 to position
        // 2.
        List<WaitCodeBean> removeBeans = new ArrayList<>();
        for (Integer index : indexes) {
            WaitCodeBean waitCodeBean = codeItems.get(index);
            removeBeans.add(waitCodeBean);
        }
        for (WaitCodeBean bean : removeBeans) {
            codeItems.remove(bean);
        }
        codeAdapter.notifyDataSetChanged();

        historyActivity.refreshRecords();
        historyActivity.dismissLoading();

        int size = codeItems.size();
        // The host's counter gets the number of batches still pending.
        historyActivity.updateMsgTip(size);

        if ("3".equals(orderType)) {
            orderInput.setText("");
        }

        updateSubmitButton();
    }

    /**
     * Loads the user's pending date keys from the given table, newest fid first, and appends one
     * row per key.
     */
    private void loadCodeValues(final String tableName) {
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return queryDates();
            }

            protected List<Map<String, String>> queryDates() {
                DatabaseManager databaseManager = new DatabaseManager();
                String sql = "select date from " + tableName + " where user_id =? " +
                        "order by fid desc;";
                List<Map<String, String>> maps = databaseManager.query(sql, new String[]{userId});
                return maps;
            }

            @Override
            public void onResult(Object data) {
                List<Map<String, String>> maps = (List<Map<String, String>>) data;
                handleDates(maps);
            }

            public void handleDates(List<Map<String, String>> maps) {
                // An empty or missing result still updates the button, which greys it out.
                if (maps == null || maps.size() <= 0) {
                    updateSubmitButton();
                    return;
                }
                for (int i = 0; i < maps.size(); i++) {
                    Map<String, String> record = maps.get(i);
                    // Each result row's "date" column becomes the new entry's codevalue.
                    String date = record.get("date");
                    WaitCodeBean codeBean = new WaitCodeBean();
                    codeBean.setCodevalue(date);
                    codeItems.add(codeBean);
                    codeAdapter.notifyDataSetChanged();
                }
                historyActivity.updateMsgTip(codeItems.size());
                updateSubmitButton();
            }
        }.start();
    }

    /**
     * Deletes each date's pending row and then its code rows in the background; the codes were
     * already read into codeMap before this runs.
     */
    private void deleteRecords(final ArrayList<String> dates) {
        final DatabaseManager databaseManager = new DatabaseManager();
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                for (String date : dates) {
                    databaseManager.delete(submitTable, "date=?", new String[]{date});
                }

                for (String date : dates) {
                    databaseManager.delete(detailsTable, "date=?", new String[]{date});
                }
                return true;
            }
        }.start();
    }

    private void saveRecords(final ArrayList<ArrayList<String>> allcodes) {
        // 保存几次操作，就保存几条记录
        if (allcodes == null || allcodes.size() < 1) {
            // A null or empty list starts no background work.
            return;
        }
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return saveGroups();
            }

            protected Boolean saveGroups() {
                DatabaseManager database = new DatabaseManager();
                long lastTime = 0;
                for (ArrayList<String> groupCodes : allcodes) {
                    // The date is taken per group and kept later than the previous group's, so
                    // each history batch gets its own key.
                    long time = Math.max(System.currentTimeMillis(), lastTime + 1);
                    lastTime = time;
                    // For example, if the clock reads 1000 for both of two groups, they get the
                    // keys "1000" and "1001".
                    String date = time + "";
                    ContentValues record = new ContentValues();
                    record.put("date", date);
                    record.put("user_id", userId);
                    // Each code row reuses the date just inserted, which ties it to this batch.
                    database.insert(sampleTable, record);
                    for (String codevalue : groupCodes) {
                        ContentValues detail = new ContentValues();
                        detail.put("date", date);
                        detail.put("code_value", codevalue);
                        database.insert(detailsTable, detail);
                    }
                }
                return false;
            }
        }.start();
    }

    /**
     * Leaves selection mode by resetting show and cheak on every row; it returns early if initData
     * has not yet created the list or the list is empty.
     */
    public void clearSelection() {
        if (codeItems == null || codeItems.size() <= 0) {
            return;
        }
        for (WaitCodeBean codeBean : codeItems) {
            codeBean.setCheak(false);
            codeBean.setShow(false);
        }
        codeAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the goal types in a dialog; picking one stores its typeNum and runs submitSelected.
     */
    private void showGoalChooser() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_selecet_sample_submit_type_v2, null);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_goal);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        // The adapter gets the same goalItems list that loadGoalTypes fills, so a pending or
        // failed load shows no choices.
        final TransferOrderAdapter adapter = new TransferOrderAdapter(getContext(), goalItems);
        rv.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();//创建对话框
        dialog.show();//显示对话框

        Window window = dialog.getWindow();
        // The content view is set after show(), which replaces the layout the AlertDialog creates
        // when it is first shown.
        window.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // Sized to 70% of screen width and 60% of screen height; for example, 1080x1920 pixels
        // gives 756x1152.
        params.width = dm.widthPixels * 7 / 10;
        params.height = height * 6 / 10;
        window.setAttributes(params);

        adapter.setOnItemClickListener(new TransferOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                dialog.dismiss();
                // pos indexes goalItems, which is also the adapter's list.
                GoalResponse.DataBean dataBean = goalItems.get(pos);
                typeNum = dataBean.getTypeNum();
                submitSelected();
            }
        });
    }

    /**
     * Fetches goal types for the current user and language; only a 200 response whose resultCode
     * is "0" adds items.
     */
    private void loadGoalTypes() {
        goalItems = new ArrayList<>();
        String url = ServerUrls.getBaseUrl();
        final ApiService service = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("lang", LanguageUtil.getLanguage(getContext()));
        Call<ResponseBody> queryGoalCall = service.querySampleList(params);

        queryGoalCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        GoalResponse goalResponse = JSON.parseObject(response.body().string(), GoalResponse.class);
                        if ("0".equals(goalResponse.getResultCode())) {
                            goalItems.addAll(goalResponse.getData());
                        }
                    }
                } catch (Exception e) {
                    // Any read or parse error is printed and leaves the list as it was.
                    e.printStackTrace();
                }
            }

            // A network failure is ignored, which leaves goalItems empty.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Called from the swipe delete action with the row's date key and position; it does nothing
     * when userId or activityKey is empty.
     */
    public void confirmDelete(final String date, final int position) {
        if (TextUtils.isEmpty(userId) || userId == null) {
            return;
        }
        if (TextUtils.isEmpty(activityKey) || activityKey == null) {
            return;
        }
        AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(getContext());
        mBuilder1.setMessage(R.string.are_you_sure_to_delete_the_record);
        mBuilder1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder1.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The row leaves the list at once; its database rows are removed afterwards in the
                // background, first the pending row and then its codes.
                codeItems.remove(position);
                codeAdapter.notifyDataSetChanged();

                // The host's counter follows the new count.
                historyActivity.updateMsgTip(codeItems.size());

                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        return removeDates();
                    }

                    protected List<Map<String, String>> removeDates() {
                        DatabaseManager databaseManager = new DatabaseManager();
                        databaseManager.delete(submitTable,
                                "date=?",
                                new String[]{date});

                        databaseManager.delete(detailsTable,
                                "date=?",
                                new String[]{date});
                        return null;
                    }
                }.start();
            }
        });

        AlertDialog alertDialog = mBuilder1.create();
        alertDialog.show();

    }
}
