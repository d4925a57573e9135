/*
 * Lists saved scan batches that wait to be uploaded for one of three operations, lets the user
 * pick batches by long-press, and sends their code values to the server. The intent key read in
 * setupList picks the operation code and the wait, detail and businessType table names, and the
 * batch dates are loaded from the wait table in the background into codeList, which the adapter
 * displays. A submit goes from onClick to openFactoryCode on the host, then to the public
 * confirmSubmit, which takes a factory code and, for transfers, first asks for an order number.
 * From there it goes to submitChecked, a background query of each batch's codes, and one Retrofit
 * call. On success the batches leave the wait and detail tables and the list, and their codes are
 * written again under new dates into the businessType table. The submitting flag blocks a second
 * submit until a callback clears it.
 */
package com.priberio.qccheck.ui.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.R;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.http.pojo.request.TransferOrderBean;
import com.priberio.qccheck.http.pojo.request.TransferOrderPidBean;
import com.priberio.qccheck.http.pojo.request.WaitDateDetailsBean;
import com.priberio.qccheck.ui.adapter.SwipeDeleteAdapter;
import com.priberio.qccheck.ui.activity.HistoryActivity;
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

public class WaitSubmitFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private SwipeDeleteAdapter listAdapter;
    private Button submitButton;

    private String activityKey;

    private String pageSize = "50";
    private int pageIndex = 0;//页码
    private String userId = "";

    /**
     * Backing list shared with the adapter; each row's codevalue holds a batch date key, the value
     * matched against the date column of the wait and detail tables rather than a scanned code.
     */
    private ArrayList<WaitCodeBean> codeList;
    private View dialogView;
    /**
     * Built once in setupList and reused for every transfer submission, so the order number typed
     * in orderText stays until a failure or success clears it.
     */
    private AlertDialog dialog;
    private TextView orderText;//铺货订单
    private Button dialogSubmitButton;
    private int counter = 0;
    /**
     * Guards against a second submission while one is in flight; set in submitChecked and cleared
     * in every network callback or when nothing is selected.
     */
    private boolean submitting = false;
    private String opType = "";//操作类型(1=注销,2=激活,3=转单)
    private HistoryActivity historyActivity;
    /**
     * These three table names are filled in setupList from activityKey; all later database work
     * reads them, so it must run after setupList.
     */
    String submitTable = "";
    String detailsTable = "";
    String businessType = "";
    /**
     * Stored by confirmSubmit and later placed in the request of both the code and the transfer
     * branches.
     */
    private String factoryCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_submit, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs the bound listView and casts the
        // host activity, which must be a HistoryActivity.
        setupList();
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_content);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    private void setupList() {
        // Falls back to the given default when no user id was saved; the value filters which wait
        // batches are loaded.
        userId = SpUtil.getString(getContext(), "user_id", "BAOSHEN");
        activityKey = getActivity().getIntent().getStringExtra("key_activity");
        historyActivity = (HistoryActivity) getActivity();
        codeList = new ArrayList<>();
        listAdapter = new SwipeDeleteAdapter(getContext(), codeList);
        listView.setAdapter(listAdapter);

        // The adapter's callbacks and the ListView listeners below do the same work, so a row
        // reacts in the same way whichever view delivers the touch.
        listAdapter.setListener(new SwipeDeleteAdapter.OnItemActionListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                String str = codeList.get(position).getCodevalue();
                showDeleteConfirm(str, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Marking the host dirty is what later lets the submit button proceed; every row
                // gets setShow(true) to enter selection mode, and only the pressed row is checked.
                historyActivity.setDirty(true);
                for (WaitCodeBean codeBean : codeList) {
                    codeBean.setShow(true);
                }
                codeList.get(position).setCheak(true);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(View view, int position) {
                String codeValue = codeList.get(position).getCodevalue();
                // Opens the details for the batch whose date key is stored in this row.
                historyActivity.openRecordDetails(activityKey, "wait_submint_fragment", codeValue);
            }
        });

        //长按条目
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                historyActivity.setDirty(true);
                for (WaitCodeBean clearBean : codeList) {
                    clearBean.setShow(true);
                }
                codeList.get(position).setCheak(true);
                listAdapter.notifyDataSetChanged();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = codeList.get(position).getCodevalue();
                historyActivity.openRecordDetails(activityKey, "wait_submint_fragment", str);
            }
        });

        //铺货订单提交

        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_transfer_submint, null);
        orderText = (TextView) dialogView.findViewById(R.id.et_order);
        dialogSubmitButton = (Button) dialogView.findViewById(R.id.btn_submin);
        ImageView cancalButton = (ImageView) dialogView.findViewById(R.id.ib_cancal);
        // Only hides the dialog; the entered order number is kept for the next attempt.
        cancalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = createDialog(dialogView);

        // Any other key leaves the operation code and table names empty and loads nothing, so the
        // list stays empty.
        if ("value_scancancellation".equals(activityKey)) {
            opType = "1";
            submitTable = "cancellation_wait_submit";
            detailsTable = "cancellation_details";
            businessType = "cancellation";
            loadSavedDates("cancellation_wait_submit");
        } else if ("value_activate".equals(activityKey)) {
            opType = "2";
            submitTable = "activate_wait_submit";
            detailsTable = "activate_details";
            businessType = "activate";
            loadSavedDates("activate_wait_submit");
        } else if ("value_transfer_order".equals(activityKey)) {
            opType = "3";
            submitTable = "transfer_order_submit";
            detailsTable = "transfer_order_details";
            businessType = "transfer_order";
            loadSavedDates("transfer_order_submit");
        }
    }

    /**
     * An empty list gives a gray, unclickable button; one or more rows restore the active
     * background and clickability.
     */
    private void updateSubmitButton() {
        if (codeList.size() <= 0) {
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
                // The dirty flag is set only by a long-press; without one the user is told to
                // select first and no factory code is asked for.
                if (!historyActivity.isDirty()) {
                    Toast.makeText(getContext(), "请选择再提交", Toast.LENGTH_SHORT).show();
                } else {
                    historyActivity.openFactoryCode();
                }
                break;
        }
    }

    /**
     * For the transfer operation the actual submit waits for the dialog's button. Other operations
     * submit at once.
     */
    public void confirmSubmit(String factoryCode) {
        this.factoryCode = factoryCode;
        if ("3".equals(opType)) {
            dialog.show();
            // The listener is assigned again on each call, replacing the previous one, so one tap
            // submits once; a blank order number keeps the dialog open.
            dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(orderText.getText().toString().trim())) {
                        Toast.makeText(getContext(), getString(R.string.qing_shu_ru_ding_dan_hao), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    dialog.dismiss();
                    submitChecked();
                }
            });
        } else {
            submitChecked();
        }
    }

    /**
     * Runs one detail-table query per selected date in the background and maps each date to its
     * code values, newest fid first. dateSize is passed along but not read here.
     */
    private void loadCodeValues(final ArrayList<String> codeDates, final int dateSize, final ArrayList<Integer> position) {
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                DatabaseManager db = new DatabaseManager();
                String sql = "select code_value from " + detailsTable + " where date =? order by fid desc;";
                HashMap<String, ArrayList<String>> codeMap = new HashMap<>();

                for (String date : codeDates) {
                    ArrayList<String> codeList = db.queryCodeValues(sql, new String[]{date});
                    // A date listed twice keeps only its last query result, since the map key
                    // repeats.
                    codeMap.put(date, codeList);
                }
                return codeMap;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                HashMap<String, ArrayList<String>> codeValues = (HashMap<String, ArrayList<String>>) result;
                submitSelected(position, codeValues);
            }
        }.start();

    }

    /**
     * Reads the base URL at each submission, so a changed server setting takes effect on the next
     * submit.
     */
    private void submitSelected(final ArrayList<Integer> positions,
                                final HashMap<String, ArrayList<String>> codeMap) {
        String baseUrl = ServerUrls.getBaseUrl();
        sendSubmitRequest(positions, codeMap, baseUrl);
    }

    private void submitChecked() {
        // Nothing happens for an empty list; the busy check comes next, so a tap during an active
        // submit is ignored without showing a second loading view.
        if (codeList.size() <= 0) {
            return;
        }
        if (submitting) return;

        submitting = true;
        historyActivity.showLoading(getString(R.string.zheng_zai_ti_jiao));
        ArrayList<Integer> position = new ArrayList<>();
        ArrayList<String> codeDate = new ArrayList<>();
        // Only rows both checked and shown count. Example: rows A, B, C with B and C long-pressed
        // give positions [1, 2] and dates [B, C], and these indexes are later used to remove the
        // rows.
        for (int i = 0; i < codeList.size(); i++) {
            WaitCodeBean codeBean = codeList.get(i);
            if (codeBean.isCheak() && codeBean.isShow()) {
                position.add(i);
                codeDate.add(codeBean.getCodevalue());
            }
        }
        if (historyActivity.isDirty()) {
            if (codeDate.size() > 0) {
                submitCodes(codeDate, position);
            } else {
                historyActivity.dismissLoading();
                submitting = false;
                Toast.makeText(getContext(), "请选择再提交", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @NonNull
    private AlertDialog createDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(view);
        return dialog;
    }


    private void submitCodes(ArrayList<String> codeDates, final ArrayList<Integer> position) {
        // Without an operation key the detail table name is unknown, so no query is run.
        if (TextUtils.isEmpty(activityKey) || activityKey == null) {
            return;
        }
        int dateSize = codeDates.size();
        loadCodeValues(codeDates, dateSize, position);
    }

    /****
     * 提交
     *
     * @param codeMap
     */
    private void sendSubmitRequest(final ArrayList<Integer> poisitions, final HashMap<String, ArrayList<String>> codeMap, String baseUrl) {
        // No converter factory is added, so every call returns a raw ResponseBody and the JSON is
        // parsed by hand below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();
        ApiService apiService = retrofit.create(ApiService.class);
        if ("1".equals(opType) || "2".equals(opType)) {
            HashMap<String, String> params = new HashMap<>();
            String vid = null;
            String cid = null;
            boolean first = true;

            // The vid and cid come from the first non-empty batch met in HashMap iteration order,
            // which need not match the selection order; if every batch is empty both stay null.
            Iterator<Map.Entry<String, ArrayList<String>>> iter = codeMap.entrySet().iterator();
            Set<String> ids = new HashSet<>();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                String date = entry.getKey();
                ArrayList<String> val = entry.getValue();
                if (val.size() <= 0) {
                    continue;
                }
                if (first) {
                    String code = CodeValueDisposeUtils.getCodeValue(val.get(0));
                    vid = CodeValueDisposeUtils.getVid(code);
                    cid = CodeValueDisposeUtils.getCid(code);
                    first = false;
                }

                // The set merges identical code strings across batches, so a code scanned in two
                // selected batches is sent once.
                for (String id : val) {
                    ids.add(id);
                }
            }

            List<WaitDateDetailsBean> detailsList = new ArrayList<>();
            for (String id : ids) {
                WaitDateDetailsBean detailsBean = new WaitDateDetailsBean();
                // Each stored string is first normalised with getCodeValue, and pid and tid are
                // then cut from that result.
                id = CodeValueDisposeUtils.getCodeValue(id);
                String pid = CodeValueDisposeUtils.getPid(id);
                String tid = CodeValueDisposeUtils.getTid(id);
                // The batch id is taken per code, so codes in one request can carry different ids
                // when the loop crosses a millisecond.
                String batchId = System.currentTimeMillis() + "";
                detailsBean.setBatchId(batchId);
                detailsBean.setTid(tid);
                detailsBean.setPid(pid);
                detailsList.add(detailsBean);
            }
            // The code list goes as a JSON string inside the form parameters rather than as a JSON
            // body.
            String codeValues = new Gson().toJson(detailsList);
            params.put("userid", userId);
            params.put("opType", opType);
            params.put("vid", vid);
            params.put("cid", cid);
            params.put("codes", codeValues);
            params.put("factoryCode", factoryCode);

            apiService.queryInvalidCodes(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int responseCode = response.code();
                    // The busy flag clears on every response, and the loading view is dismissed
                    // when the body fails to parse.
                    submitting = false;
                    if (responseCode == 200) {
                        try {
                            String body = response.body().string();
                            JSONObject jsonObject = new JSONObject(body);
                            String statusCode = jsonObject.getString("status");
                            // Success for this endpoint is a status string of exactly "0"; any
                            // other value, including a missing field that throws, ends in the
                            // failure toast.
                            if ("0".equals(statusCode)) {//判断是否提交成功
                                Toast.makeText(getContext(), R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                // onSubmitSuccess also dismisses the loading view, which is why
                                // this branch does not.
                                onSubmitSuccess(poisitions, codeMap);
                            } else {
                                //提交失败
                                historyActivity.dismissLoading();
                                Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        //提交失败
                        historyActivity.dismissLoading();
                        Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    //提交失败
                    historyActivity.dismissLoading();
                    submitting = false;
                    Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("3".equals(opType)) {

            String vid = null;
            String cid = null;
            boolean first = true;
            Iterator<Map.Entry<String, ArrayList<String>>> iter = codeMap.entrySet().iterator();
            Set<String> ids = new HashSet<>();
            while (iter.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                String date = entry.getKey();
                ArrayList<String> val = entry.getValue();
                if (val.size() <= 0) {
                    continue;
                }
                if (first) {
                    String code = CodeValueDisposeUtils.getCodeValue(val.get(0));
                    vid = CodeValueDisposeUtils.getVid(code);
                    cid = CodeValueDisposeUtils.getCid(code);
                    first = false;
                }

                for (String id : val) {
                    ids.add(id);
                }
            }


            // Each code becomes its own single-value range, with pidMin and pidMax both set to the
            // same pid, and every entry carries the shared vid and cid.
            List<TransferOrderPidBean> idList = new ArrayList<>();
            for (String id : ids) {
                TransferOrderPidBean pidBean = new TransferOrderPidBean();
                id = CodeValueDisposeUtils.getCodeValue(id);
                String pid = CodeValueDisposeUtils.getPid(id);
                String tid = CodeValueDisposeUtils.getTid(id);
                pidBean.setVid(vid);
                pidBean.setCid(cid);
                pidBean.setTid(tid);
                pidBean.setPidMin(pid);
                pidBean.setPidMax(pid);
                idList.add(pidBean);
            }
            TransferOrderBean orderBean = new TransferOrderBean();
            // The order number is read from the dialog at send time, after confirmSubmit has
            // checked it is not blank.
            String order = orderText.getText().toString().trim();
            orderBean.setBrandOrderInto(order);
            // The transfer request is sent as one JSON string built from the bean.
            orderBean.setTransferType("NORMAL");
            orderBean.setOperator(userId);
            orderBean.setPidList(idList);
            orderBean.setFactoryCode(factoryCode);

            String params = new Gson().toJson(orderBean);
            apiService.uploadTransferRecord(params).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The busy flag clears before the body is read, so a parse failure still
                    // allows a retry.
                    submitting = false;
                    try {
                        if (response.code() == 200) {
                            String result = response.body().string();
                            JSONObject resultJson = null;
                            try {
                                resultJson = new JSONObject(result);
                                // This endpoint reports success with a boolean "success" field
                                // rather than the status string used by the other operations.
                                boolean success = resultJson.getBoolean("success");
                                if (success) {
                                    //此时提交成功
                                    Toast.makeText(getContext(), R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
                                    onSubmitSuccess(poisitions, codeMap);
                                } else {
                                    if ("3".equals(opType)) {//提交失败 清空订单号
                                        orderText.setText("");
                                    }
                                    //订单号错误
                                    historyActivity.dismissLoading();
                                    // A false success flag is reported as an order that was not
                                    // found, and the order text is cleared so the user must enter
                                    // it again.
                                    Toast.makeText(getContext(), getString(R.string.str_brand_order_not_found), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                historyActivity.dismissLoading();
                                Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if ("3".equals(opType)) {//提交失败 清空订单号
                                orderText.setText("");
                            }
                            //提交失败
                            historyActivity.dismissLoading();
                            Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        historyActivity.dismissLoading();
                        Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if ("3".equals(opType)) {//提交失败 清空订单号
                        orderText.setText("");
                    }
                    submitting = false;
                    //代码有问题 也代表的是提交失败 留到下次提交
                    //提交失败
                    historyActivity.dismissLoading();
                    Toast.makeText(getContext(), getString(R.string.toast_ti_jiao_shi_bai_chong_shi), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /****
     * 提交成功
     *
     * @param poisitions
     */
    private void onSubmitSuccess(ArrayList<Integer> poisitions, final HashMap<String, ArrayList<String>> codeMap) {

        // Row values are read through the saved indexes before any row is removed, because
        // removing first would shift the later indexes.
        final ArrayList<String> dateList = new ArrayList<>();
        for (Integer index : poisitions) {
            dateList.add(codeList.get(index).getCodevalue());
        }
        // The database delete and the insert below run as separate background tasks, with no order
        // enforced between them.
        deleteRecords(dateList);

        Iterator<Map.Entry<String, ArrayList<String>>> iter = codeMap.entrySet().iterator();
        // One inner list per submitted batch, so each batch is written back under its own new
        // date.
        final ArrayList<ArrayList<String>> details = new ArrayList<>();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            ArrayList<String> val = entry.getValue();
            details.add(val);
        }
        saveRecords(details);
        final ArrayList<WaitCodeBean> removeList = new ArrayList<>();
        for (Integer index : poisitions) {
            removeList.add(codeList.get(index));
        }

        // Rows are collected first and then removed by object, so removal order cannot change
        // which rows go.
        for (WaitCodeBean bean : removeList) {
            codeList.remove(bean);
        }
        listAdapter.notifyDataSetChanged();
        historyActivity.refreshLists();
        historyActivity.dismissLoading();
        // The badge, button state and order text are refreshed from the list left after removal.
        historyActivity.setBadgeCount(codeList.size());
        if ("3".equals(opType)) {//提交成功 清空订单号
            orderText.setText("");
        }
        updateSubmitButton();
    }

    /**
     * Selects the user's batch dates from the given wait table, newest fid first, in the
     * background, then hands the rows to onDatesLoaded.
     */
    private void loadSavedDates(final String table) {
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                DatabaseManager db = new DatabaseManager();
                String sql = "select date from " + table + " where user_id =? order by fid desc;";
                List<Map<String, String>> dateList = db
                        .query(sql, new String[]{userId});

                return dateList;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                List<Map<String, String>> dateList = (List<Map<String, String>>) result;
                onDatesLoaded(dateList);
            }
        }.start();
    }

    /**
     * Appends rows without clearing codeList, so each call adds to what is already shown; a null
     * or empty result only refreshes the button.
     */
    private void onDatesLoaded(List<Map<String, String>> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                String date = data.get(i).get("date");
                WaitCodeBean value = new WaitCodeBean();
                value.setCodevalue(date);
                codeList.add(value);
                listAdapter.notifyDataSetChanged();
            }
            historyActivity.setBadgeCount(codeList.size());
            updateSubmitButton();
        } else {
            updateSubmitButton();
        }
    }

    /**
     * The manager is created on the calling thread but used only inside the background task; wait
     * rows go first, then their detail rows, for each date.
     */
    private void deleteRecords(final ArrayList<String> codeDates) {
        final DatabaseManager db = new DatabaseManager();
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                for (String date : codeDates) {
                    db.delete(submitTable, "date=?", new String[]{date});
                }
                for (String date : codeDates) {
                    db.delete(detailsTable, "date=?", new String[]{date});
                }
                return true;
            }

        }.start();
    }

    private void saveRecords(final ArrayList<ArrayList<String>> codeDates) {
        // A null or empty batch list writes nothing and starts no background task.
        if (codeDates == null || codeDates.size() < 1) {
            return;
        }

        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return saveAll();
            }

            protected Boolean saveAll() {
                DatabaseManager db = new DatabaseManager();
                // Every batch gets its own date from System.currentTimeMillis(). Batches written
                // within the same millisecond are moved forward so that each keeps a distinct
                // date for its detail rows.
                long last = 0;
                for (ArrayList<String> code : codeDates) {
                    long d = System.currentTimeMillis();
                    // Example: two batches read in the same millisecond 1000 get dates 1000 and
                    // 1001, so their detail rows stay apart.
                    if (d <= last) {
                        d = last + 1;
                    }
                    last = d;
                    String date = "" + d;
                    String user = userId;
                    ContentValues values = new ContentValues();
                    values.put("date", date);
                    values.put("user_id", user);
                    // The batch row goes to the businessType table and its codes to the detail
                    // table under the same date.
                    db.insert(businessType, values);

                    for (String codeStr : code) {
                        ContentValues details = new ContentValues();
                        details.put("date", date);
                        details.put("code_value", codeStr);
                        db.insert(detailsTable, details);
                    }
                }
                // The result is always false, and this task defines no onResult to read it.
                return false;
            }
        }.start();
    }

    /**
     * Leaves selection mode by unchecking and hiding every row; the host's dirty flag is not
     * touched here.
     */
    public void clearSelection() {
        if (codeList != null && codeList.size() > 0) {
            for (WaitCodeBean bean : codeList) {
                bean.setCheak(false);
                bean.setShow(false);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position is the one captured when the delete button was tapped, and the row is removed
     * from the list at once, before the database delete finishes.
     */
    public void showDeleteConfirm(final String codeValue, final int position) {
        // No dialog is shown without a user id and an operation key, since the table names depend
        // on the key.
        if (TextUtils.isEmpty(userId) || userId == null) {
            return;
        }
        if (TextUtils.isEmpty(activityKey) || activityKey == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.are_you_sure_to_delete_the_record);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                codeList.remove(position);
                listAdapter.notifyDataSetChanged();
                historyActivity.setBadgeCount(codeList.size());
                new AsyncLoader() {
                    @Override
                    protected Object doInBackground() {
                        DatabaseManager db = new DatabaseManager();
                        List<Map<String, String>> data = null;
                        String[] id = {codeValue};
                        // The batch's rows are removed from the wait table and then from the
                        // detail table by its date key, with nothing sent to the server.
                        db.delete(submitTable, "date=?", id);
                        db.delete(detailsTable, "date=?", id);
                        return data;
                    }
                }.start();
            }
        });
        builder.create().show();
    }

}
