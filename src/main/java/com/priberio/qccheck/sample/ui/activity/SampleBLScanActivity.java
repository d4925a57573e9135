/*
 * Collects product codes read by a Bluetooth LE scanner into an on-screen list, then either saves
 * them locally as a draft or submits them to a server. The launch extra picks one of three order
 * types, which sets the order type code, three local table names and the title. BLE payloads
 * arrive as broadcasts from the bound service. handleBleBroadcast rebuilds a "decoderesult"
 * payload from its chunks and hands the finished code to onCodeScanned, which filters it and adds
 * it through addCode. Submitting first gets a factory code from FactoryCodeActivity; type "3" then
 * asks for a brand order number, type "2" for a goal from the list fetched at startup, and type
 * "1" for nothing. sendSubmitRequest then posts the codes; on success they are recorded locally
 * and the list is cleared.
 */
package com.priberio.qccheck.sample.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.priberio.net.endpoints.ServerUrls;
import com.priberio.qccheck.util.LanguageUtil;
import com.priberio.qccheck.R;
import com.priberio.qccheck.bluetooth.BluetoothLeService;
import com.priberio.qccheck.db.AsyncLoader;
import com.priberio.qccheck.db.DatabaseManager;
import com.priberio.qccheck.http.ApiService;
import com.priberio.qccheck.http.pojo.request.TransferOrderBean;
import com.priberio.qccheck.http.pojo.request.TransferOrderPidBean;
import com.priberio.qccheck.modules.pojo.CheckCodeLimiter;
import com.priberio.qccheck.sample.modle.GoalResponse;
import com.priberio.qccheck.sample.modle.WaitSampleBean;
import com.priberio.qccheck.sample.modle.WaitSampleDetailsBean;
import com.priberio.qccheck.sample.ui.adapter.TransferOrderAdapter;
import com.priberio.qccheck.ui.adapter.ScanCodeRecordAdapter;
import com.priberio.qccheck.ui.activity.BlueToothUnusalActivity;
import com.priberio.qccheck.ui.activity.base.MaterialDesignBaseActivity;
import com.priberio.qccheck.util.BluetoothUtil;
import com.priberio.qccheck.util.SpUtil;
import com.priberio.qccheck.util.code.CodeValueDisposeUtils;
import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SampleBLScanActivity extends MaterialDesignBaseActivity implements View.OnClickListener
{
	private String logTag = "BlueToothScanCancellationRecordActivity";

	private Context context;
	private BluetoothLeService bleService;
	private IntentFilter gattFilter;
	private TextView titleText;
	private Button cancelBtn, submitBtn;
	private TextView reminderText;
	private RelativeLayout flagLayout; // 表示最近序号的
	private ListView codeListView;
	private TextView resultText;
	/**
	 * True only between a "decoderesult" header chunk and the short chunk that ends the payload;
	 * every chunk that splits into a key and value resets it first.
	 */
	private Boolean decoding = false;
	/**
	 * Holds the payload being rebuilt; emptied whenever a new "decoderesult" header arrives.
	 */
	private StringBuffer codeBuffer = new StringBuffer();
	/**
	 * A continuation chunk shorter than this is taken as the last piece. For example, two
	 * 20-character chunks keep appending, and a following 7-character chunk completes the code.
	 */
	private final int chunkLength = 20;
	private String userId = "";
	private ScanCodeRecordAdapter codeAdapter;
	/**
	 * Newest code first, because addCode inserts at index 0. The adapter, the submit path and both
	 * save paths all share this list, and addCode caps it at 300 entries.
	 */
	private ArrayList<String> codes;
	/**
	 * Raw code as reassembled, kept apart from the transformed text shown in resultText; the raw
	 * form is what goes into the list.
	 */
	private String scannedCode = "";
	private String activityKey;
	private boolean enabled = true;
	/**
	 * "1", "2" or "3", set in initData from the launch key. If no key matches, it stays empty and
	 * sendSubmitRequest builds no request.
	 */
	private String orderType = "";
	private String sampleTable = "";
	private String detailsTable = "";
	private String submitTable = "";
	/**
	 * Filled from the FactoryCodeActivity result and sent with every order type.
	 */
	private String factoryCode;
	/**
	 * Keeps the list-full dialog from being stacked; every way of closing that dialog sets it back
	 * to false.
	 */
	private boolean failDialogShowed;
	/**
	 * Filled asynchronously by loadGoals, so the goal dialog shows only what has arrived by the
	 * time it opens.
	 */
	private ArrayList<GoalResponse.DataBean> goals;
	/**
	 * Built once in initViews and reused; only order type "3" shows it, to collect the brand order
	 * number.
	 */
	private AlertDialog orderDialog;
	/**
	 * Its text is read again in sendSubmitRequest as the brand order, and cleared after a type "3"
	 * success or failure.
	 */
	private EditText orderInput;
	private Button submitButton;
	private TransferOrderAdapter goalAdapter;
	private View dialogView;
	/**
	 * Set when a goal is picked in showGoalDialog; only the type "2" request sends it.
	 */
	private String typeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_activate_record);
		// Must be set before initViews, which inflates the order dialog and builds it through
		// context.
		this.context = this;
		// Order matters: initData sets the adapter on the list view and the title found here.
		// loadGoals comes last because it reads the userId that initData loads.
		initViews();
		initData();
		initBleService();
		loadGoals();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// gattFilter is built during onCreate, so after a normal start it is non-null here. The
		// receiver is only registered while the screen is in the foreground, matching the
		// unregister in onPause.
		if(gattFilter != null)
			registerReceiver(gattReceiver, gattFilter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(gattReceiver);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the binding made in initBleService.
		unbindService(bleConnection);
	}

	private void initViews()
	{
		titleText = findViewById(R.id.title_tv);

		Button leftBtn = findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(this);
		cancelBtn = findViewById(R.id.btn_cancal);
		cancelBtn.setOnClickListener(this);
		submitBtn = findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		reminderText = findViewById(R.id.tv_ren_zheng_ma_zai_qing_dan);
		codeListView = findViewById(R.id.lv_code_list);
		resultText = findViewById(R.id.tv_result);
		flagLayout = findViewById(R.id.rl_flag_xuhao);

		// Inflated once and kept. Its submit button gets a new click listener each time
		// onActivityResult takes the type "3" path.
		dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_transfer_submint, null);
		orderInput = dialogView.findViewById(R.id.et_order);
		submitButton = dialogView.findViewById(R.id.btn_submin);
		ImageView cancelIBtn = dialogView.findViewById(R.id.ib_cancal);
		cancelIBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				orderDialog.dismiss();
			}
		});
		orderDialog = createDialog(dialogView);
	}

	private void initData()
	{
		// Chooses the order type, the tables and the title in the branches further down.
		activityKey = getIntent().getStringExtra("key_activity");
		// Falls back to "DEMOUSER" when no user id is stored. This value is sent as operator and
		// written into local records.
		userId = SpUtil.getString(this, "user_id", "DEMOUSER");
		codes = new ArrayList<>();
		codeAdapter = new ScanCodeRecordAdapter(context, codes);
		codeListView.setAdapter(codeAdapter);
		// A long press on a row asks whether to delete that code from the pending list.
		codeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id)
			{
				final String pressedCode = codes.get(position);
				AlertDialog.Builder sureClear = new AlertDialog.Builder(context);
				sureClear.setMessage(R.string.are_you_sure_to_delete_the_record);
				sureClear.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
					}
				});
				sureClear.setPositiveButton(getString(R.string.dialog_accp), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
						// The code is captured when the long press happens, so the same entry is
						// removed even if the list changed while the dialog was open.
						codes.remove(pressedCode);
						codeAdapter.notifyDataSetChanged();
						refreshButtons();
					}
				});
				sureClear.create().show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});

		if("value_activity_sample".equals(activityKey))
		{
			orderType = "2";
			sampleTable = "sample_order";
			detailsTable = "sample_order_details";
			submitTable = "sample_order_submit";
			titleText.setText(R.string.purpose);
		}
		else if("value_activity_trun_c".equals(activityKey))
		{
			orderType = "1";
			sampleTable = "trun_c_sample_order";
			detailsTable = "trun_c_order_details";
			submitTable = "trun_c_order_submit";
			titleText.setText(R.string.c_grade);
		}
		else if("value_activity_trun_b".equals(activityKey))
		{
			orderType = "3";
			sampleTable = "trun_b_sample_order";
			detailsTable = "trun_b_order_details";
			submitTable = "trun_b_order_submit";
			titleText.setText(R.string.b_grade);
		}
		// On first entry the list is empty, so this greys out and disables both buttons.
		refreshButtons();
	}

	private void initBleService()
	{
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed. bleService stays null until
		// onServiceConnected runs later.
		bindService(gattServiceIntent, bleConnection, BIND_AUTO_CREATE);
		gattFilter = new IntentFilter();
		// These action strings must match the ones the service broadcasts, or the receiver never
		// fires for them.
		gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		gattFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		gattFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		gattFilter.addAction(BluetoothDevice.ACTION_UUID);
	}

	private final ServiceConnection bleConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			// The cast only works for an in-process service that returns its LocalBinder.
			bleService = ((BluetoothLeService.LocalBinder) service).getService();
			bleService.initialize();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			unbindService(bleConnection);
		}
	};

	private final BroadcastReceiver gattReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			handleBleBroadcast(context, intent);
			abortBroadcast();
		}
	};

	private void handleBleBroadcast(final Context context, Intent intent)
	{
		// A connection alone needs no action. Only a disconnect and incoming data change anything
		// here.
		final String action = intent.getAction();
		Mylog.e(logTag, "overrideOnReceive action = " + action);
		if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
		{
			Log.e(logTag, "Only gatt, just wait");
		}
		else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
		{
			Log.e(logTag, "蓝牙断开了耶！");

			// A lost connection opens BlueToothUnusalActivity on top of this screen.
			startUnusualActivity();

			// Asks the platform to rebuild the options menu after the connection state changed.
			invalidateOptionsMenu();
		}
		else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
		{
		}
		else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
		{
			Log.e(logTag, "RECV DATA");
			// The bytes are turned into text with the platform default charset, then cleaned by
			// two BluetoothUtil steps before parsing.
			byte[] beginArrays = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
			if(beginArrays != null)
			{
				String fString = new String(beginArrays);
				Log.e(logTag, "收到的 beginArrays = " + fString);
				String secondString = BluetoothUtil.removeEnterChar(fString);
				Mylog.e(logTag, "beginArrays去掉“/r/n”后 = " + secondString);
				String fourString = BluetoothUtil.dealBluetoothString(secondString);
				Mylog.e(logTag, "beginArrays去掉“{”和“}”后 = " + fourString);
				// A chunk with a colon is a header such as "decoderesult:ABC", giving
				// ["decoderesult", "ABC"]. A chunk without one, such as "DEF", gives a single
				// element and is handled as a continuation.
				String[] returnString = fourString.split(":");
				if(returnString.length >= 2)
				{
					// Drops anything from a leftover brace onward, so "ABC}" becomes "ABC".
					if(returnString[1].contains("}"))
					{
						returnString[1] = returnString[1].split("\\}")[0];
					}
					else if(returnString[1].contains("{"))
					{
						returnString[1] = returnString[1].split("\\{")[0];
					}
					Log.e(logTag, "returnString[0] = " + returnString[0] + "  returnString[1] = " + returnString[1]);
					// Any header chunk ends an unfinished payload; only a "decoderesult" header
					// starts a new one.
					decoding = false;
					if(returnString[0].equals("decoderesult"))
					{
						// decoderesult 可能分多次发过来，后续的分段在下面拼接
						decoding = true;
						codeBuffer.setLength(0);
						codeBuffer.append(returnString[1]);
					}
				}
				else
				{
					// Continuation chunks that arrive while no payload is being rebuilt are
					// dropped.
					if(decoding)
					{
						codeBuffer.append(fourString);
						// The header value counts toward the buffer but never completes a code
						// alone. A final chunk of exactly 20 characters also completes nothing,
						// and appending goes on until a shorter chunk arrives.
						if(fourString.length() < chunkLength)
						{
							String tempString = codeBuffer.toString();
							// If the assembled text is under 163 characters, it is only logged.
							// decoding stays true, so later continuation chunks keep appending to
							// the same buffer.
							if(tempString.length() >= 163)
							{
								decoding = false;
								onCodeScanned(tempString);
							}
							else
							{
								Log.e(logTag, "codeStringBuffer.length()小于105 商品系列号解码出错");
							}
						}
					}
				}
			}
		}
	}

	private void startUnusualActivity()
	{
		Intent intent = new Intent(this, BlueToothUnusalActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.left_btn:
				this.finish();
				break;
			case R.id.btn_cancal:
				// Saves the current list as a local draft. The saved codes are removed from the
				// list once the save completes.
				saveSubmitRecords(codes);
				showToast(getString(R.string.yi_bao_cun));
				break;
			case R.id.btn_submit: // 提交
				// Submitting always starts with the factory code screen; the rest of the flow
				// continues in onActivityResult.
				openFactoryCode();
				break;
		}
	}

	private void onCodeScanned(String codeString)
	{
		// The raw code is kept here before codeString is rewritten for display.
		scannedCode = codeString;
		String[] codeStringArray = BluetoothUtil.getTwoScanResult(codeString);
		// Element 0 of the split result goes to CheckCodeLimiter with the current time. When the
		// check fails, the scan is dropped and nothing on screen changes.
		if(!CheckCodeLimiter.checkCode(codeStringArray[0], System.currentTimeMillis(), 2000))
		{
			return;
		}
		codeString = CodeValueDisposeUtils.getCodeValue(codeString);
		codeString = CodeValueDisposeUtils.getTipPid(codeString);
		// resultText shows the transformed value, while the list keeps the raw code.
		resultText.setText(codeString);
		addCode(scannedCode);
		// Buttons become active once the first code is in the list.
		refreshButtons();
	}

	/**
	 * A code already in the list only shows the duplicate reminder. At 300 entries the new code is
	 * rejected and a dialog offers to submit. Otherwise the code is inserted at the top.
	 */
	public void addCode(String code)
	{
		//扫描包含重复码就提示
		if(!containsCode(codes, code))
		{
			setReminderVisible(false);
			// With 300 codes listed, the 301st scan is not added, even after the dialog is closed;
			// the list has to shrink first.
			int max = 300;
			if(codes.size() >= max)
			{
				// While the limit dialog is open, further new codes are dropped without another
				// dialog.
				if(failDialogShowed) return;
				failDialogShowed = true;
				View contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_submint_fail, null);
				Button submitBtn = contentView.findViewById(R.id.btn_submin);
				ImageButton cancelBtn = contentView.findViewById(R.id.ib_cancal);
				final AlertDialog dialog = showFullWidthDialog(contentView);
				// Also covers closing by back press or outside touch, so the flag cannot stay
				// stuck at true.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialogInterface)
					{
						failDialogShowed = false;
					}
				});
				submitBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						failDialogShowed = false;
						dialog.dismiss();
						// Goes straight into the factory code flow with the full list of 300
						// codes.
						openFactoryCode();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						failDialogShowed = false;
						dialog.dismiss();
					}
				});
				return;
			}
			else
			{
				codes.add(0, code);//0表示插到表的最上面
				codeAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			setReminderVisible(true);
			return;
		}
	}

	private void showToast(String msg)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Linear scan with code.equals, so code must be non-null; the list is bounded at 300 entries.
	 */
	private boolean containsCode(ArrayList<String> tem, String code)
	{
		for(String b : tem)
		{
			if(code.equals(b))
			{
				return true;
			}
		}
		return false;
	}

	private void openFactoryCode()
	{
		// An empty list starts nothing; the buttons are disabled in that state anyway.
		if(codes.size() <= 0)
		{
			return;
		}
		// All three branches start the same activity with request code 1000 and the current title.
		if("3".equals(orderType))
		{
			Intent intent = new Intent(context, FactoryCodeActivity.class);
			intent.putExtra("title", titleText.getText().toString());
			startActivityForResult(intent, 1000);
		}
		else if("2".equals(orderType))
		{
			Intent intent = new Intent(context, FactoryCodeActivity.class);
			intent.putExtra("title", titleText.getText().toString());
			startActivityForResult(intent, 1000);
		}
		else
		{
			Intent intent = new Intent(context, FactoryCodeActivity.class);
			intent.putExtra("title", titleText.getText().toString());
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 continues. Backing out of FactoryCodeActivity, or any other result,
		// leaves the list untouched.
		if(requestCode == 1000 && resultCode == 200)
		{
			factoryCode = data.getStringExtra("factory_code");
			if("3".equals(orderType))
			{
				orderDialog.show();
				// The listener is replaced on each result, so only one is attached at a time.
				// Dismissing with an empty order number is refused with a toast.
				submitButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String order = orderInput.getText().toString().trim();
						if(TextUtils.isEmpty(order))
						{
							Toast.makeText(context, getString(R.string.qing_shu_ru_ding_dan_hao), Toast.LENGTH_SHORT).show();
							return;
						}
						orderDialog.dismiss();

						submitOrder();
					}
				});
			}
			else if("2".equals(orderType))
			{
				showGoalDialog();
			}
			else
			{
				// Type "1" needs nothing beyond the factory code.
				submitOrder();
			}
		}
	}

	@NonNull
	private AlertDialog createDialog(View dialogView)
	{
		// Touching outside closes the dialog without submitting.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(dialogView);
		return dialog;
	}

	private void submitOrder()
	{
		// The loading indicator shown here is dismissed in each request callback.
		showLoading(getString(R.string.zheng_zai_ti_jiao));
		sendSubmitRequest();
	}

	private void sendSubmitRequest()
	{
		// A new Retrofit instance with a Gson converter is built on every submit.
		String baseUrl = ServerUrls.getBaseUrl();
		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
		ApiService apiService = retrofit.create(ApiService.class);

		if("1".equals(orderType)) // c级
		{
			// vid and cid come only from the newest code (index 0) and are copied into every bean.
			// pid and tid come from each code on its own.
			String codeString = CodeValueDisposeUtils.getCodeValue(codes.get(0));
			final String vid = CodeValueDisposeUtils.getVid(codeString);
			final String cid = CodeValueDisposeUtils.getCid(codeString);
			ArrayList<WaitSampleDetailsBean> pidList = new ArrayList<>();
			final ArrayList codeList = new ArrayList();
			// Captured before the request, so the local main record and its detail rows share this
			// one timestamp.
			final long submitTime = System.currentTimeMillis();
			for(String code : codes)
			{
				codeString = CodeValueDisposeUtils.getCodeValue(code);
				String tid = CodeValueDisposeUtils.getTid(codeString);
				String pid = CodeValueDisposeUtils.getPid(codeString);

				codeList.add(code);
				WaitSampleDetailsBean bean = new WaitSampleDetailsBean();
				bean.setVid(vid);
				bean.setCid(cid);
				bean.setTid(tid);
				// pidMax and pidMin are both set to the same pid, giving a one-item range for each
				// scanned code.
				bean.setPidMax(pid);
				bean.setPidMin(pid);
				pidList.add(bean);
			}
			Gson gson = new Gson();
			WaitSampleBean cSampleBean = new WaitSampleBean();
			cSampleBean.setOperator(userId);
			cSampleBean.setCgrade("CGRADE");
			cSampleBean.setFactoryCode(factoryCode);
			cSampleBean.setPidList(pidList);
			String cBody = gson.toJson(cSampleBean);
			// Retrofit on Android runs these callbacks on the main thread, so they can update
			// views and show toasts directly.
			apiService.uploadSampleRecord(cBody).enqueue(new Callback<ResponseBody>()
			{
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
				{
					try
					{
						dismissLoading();
						if(response.code() == 200)
						{
							// Reading the body can throw an IOException; it is caught at the outer
							// level after the loading indicator is already gone.
							String result = response.body().string();
							try
							{
								JSONObject obj = new JSONObject(result);
								// The sample upload reports success as resultCode "0".
								if("0".equals(obj.getString("resultCode")))
								{
									Toast.makeText(context, R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
									// The local record uses the snapshot taken at request time,
									// but clearCodes then empties the whole list, including codes
									// scanned while the request was pending.
									saveCodeRecords(codeList, submitTime);
									clearCodes();
								}
								else
								{
									showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
								}
							}
							catch(JSONException e)
							{
								e.printStackTrace();
								showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
							}
						}
						else
						{
							showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					dismissLoading();
					showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
				}
			});
		}
		else if("2".equals(orderType)) // 目的
		{
			final ArrayList codeList = new ArrayList();
			// Same build as type "1", except that the grade is "NORMAL" and the typeNum chosen in
			// the goal dialog is added.
			final long submitTime = System.currentTimeMillis();
			String codeString = CodeValueDisposeUtils.getCodeValue(codes.get(0));
			final String vid = CodeValueDisposeUtils.getVid(codeString);
			final String cid = CodeValueDisposeUtils.getCid(codeString);
			ArrayList<WaitSampleDetailsBean> pidList = new ArrayList<>();
			for(String code : codes)
			{
				WaitSampleDetailsBean bean = new WaitSampleDetailsBean();
				codeString = CodeValueDisposeUtils.getCodeValue(code);
				String tid = CodeValueDisposeUtils.getTid(codeString);
				String pid = CodeValueDisposeUtils.getPid(codeString);
				bean.setVid(vid);
				bean.setCid(cid);
				bean.setTid(tid);
				bean.setPidMin(pid);
				bean.setPidMax(pid);
				pidList.add(bean);
				codeList.add(code);
			}
			WaitSampleBean sampleBean = new WaitSampleBean();
			sampleBean.setOperator(userId);
			// typeNum comes from the goal picked in showGoalDialog just before this call.
			sampleBean.setTypeNum(typeNum);
			sampleBean.setCgrade("NORMAL");
			sampleBean.setFactoryCode(factoryCode);
			sampleBean.setPidList(pidList);
			Gson gs = new Gson();
			String rowStr = gs.toJson(sampleBean);
			apiService.uploadSampleRecord(rowStr).enqueue(new Callback<ResponseBody>()
			{
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
				{
					try
					{
						dismissLoading();
						if(response.code() == 200)
						{
							String result = response.body().string();
							try
							{
								JSONObject obj = new JSONObject(result);
								// The sample upload reports success as resultCode "0". Any other
								// value keeps the list so the user can retry.
								if("0".equals(obj.getString("resultCode")))
								{
									Toast.makeText(context, R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
									saveCodeRecords(codeList, submitTime);
									clearCodes();
								}
								else
								{
									showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
								}
							}
							catch(JSONException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					dismissLoading();
					showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
				}
			});
		}
		else if("3".equals(orderType))
		{
			final ArrayList codeList = new ArrayList();
			final long submitTime = System.currentTimeMillis();
			String codeString = CodeValueDisposeUtils.getCodeValue(codes.get(0));
			final String vid = CodeValueDisposeUtils.getVid(codeString);
			final String cid = CodeValueDisposeUtils.getCid(codeString);
			ArrayList<TransferOrderPidBean> pidList = new ArrayList<>();
			for(String code : codes)
			{
				TransferOrderPidBean bean = new TransferOrderPidBean();
				codeString = CodeValueDisposeUtils.getCodeValue(code);
				String tid = CodeValueDisposeUtils.getTid(codeString);
				String pid = CodeValueDisposeUtils.getPid(codeString);
				bean.setVid(vid);
				bean.setCid(cid);
				bean.setTid(tid);
				bean.setPidMin(pid);
				bean.setPidMax(pid);
				pidList.add(bean);
				codeList.add(code);
			}
			// The brand order number typed in orderDialog, trimmed; onActivityResult has already
			// rejected an empty one.
			final String brandOrder = orderInput.getText().toString().trim();
			TransferOrderBean orderBean = new TransferOrderBean();
			orderBean.setBrandOrderInto(brandOrder);
			orderBean.setOperator(userId);
			orderBean.setPidList(pidList);
			orderBean.setTransferType("BGRADE");
			orderBean.setFactoryCode(factoryCode);
			Gson gs = new Gson();
			String rowStr = gs.toJson(orderBean);
			// Transfer orders go to a separate endpoint with a TransferOrderBean body.
			apiService.uploadTransferRecord(rowStr).enqueue(new Callback<ResponseBody>()
			{
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
				{
					try
					{
						dismissLoading();
						if(response.code() == 200)
						{
							String result = response.body().string();
							try
							{
								JSONObject obj = new JSONObject(result);
								// This endpoint reports success as a boolean "success" field
								// instead of a resultCode.
								if(obj.getBoolean("success"))
								{
									Toast.makeText(context, R.string.ti_jiao_cheng_gong, Toast.LENGTH_SHORT).show();
									saveCodeRecords(codeList, submitTime);
									clearCodes();
								}
								else
								{
									if("3".equals(orderType))
									{
										// The order number is cleared so the user has to enter it
										// again before retrying.
										orderInput.setText("");
									}
									showToast(getString(R.string.str_brand_order_not_found));
								}
							}
							catch(JSONException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							if("3".equals(orderType))
							{
								orderInput.setText("");
							}
							showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					dismissLoading();
					showToast(getString(R.string.toast_ti_jiao_shi_bai_chong_shi));
					if("3".equals(orderType))
					{
						orderInput.setText("");
					}
				}
			});
		}
	}

	private void setReminderVisible(boolean visible)
	{
		if(visible)
		{
			reminderText.setVisibility(View.VISIBLE);
			reminderText.setText(R.string.toast_cong_fu_sao_miao);
		}
		else
		{
			// INVISIBLE keeps the reminder's space in the layout, so the list below does not move.
			reminderText.setVisibility(View.INVISIBLE);
		}
	}

	private void clearCodes()
	{
		// Clears the whole pending list; callers use it after a successful submit or once a draft
		// save has left the list empty.
		codes.clear();
		codeAdapter.notifyDataSetChanged();
		if("3".equals(orderType))
		{
			orderInput.setText("");
		}
		refreshButtons();
		setReminderVisible(false);
	}

	private void refreshButtons()
	{
		// Both buttons are live only with at least one code listed.
		if(codes.size() >= 1) // 到0的时候只是清空了，或者是start的时刻
		{
			cancelBtn.setBackground(this.getResources().getDrawable(R.drawable.btn_background_red_blue3));
			submitBtn.setBackground(this.getResources().getDrawable(R.drawable.btn_background_red_blue3));
			cancelBtn.setClickable(true);
			submitBtn.setClickable(true);
			flagLayout.setBackground(this.getResources().getDrawable(R.color.white));
			codeListView.setBackground(this.getResources().getDrawable(R.color.white));
		}
		else
		{
			cancelBtn.setBackground(this.getResources().getDrawable(R.color.corey_gray_text));
			submitBtn.setBackground(this.getResources().getDrawable(R.color.corey_gray_text));
			cancelBtn.setClickable(false);
			submitBtn.setClickable(false);
			// Removes the last shown code once the list is empty.
			resultText.setText(""); // 清空第一个码
			flagLayout.setBackground(this.getResources().getDrawable(R.color.chat_bg_color));
			codeListView.setBackground(this.getResources().getDrawable(R.color.chat_bg_color));
		}
	}

	private void saveCodeRecords(final List<String> codes, final Long time)
	{
		// Nothing is written for a null or empty list.
		if(codes == null || codes.size() < 1)
			return;
		// The insert work is in AsyncLoader's doInBackground; this call sets no result handler.
		new AsyncLoader()
		{
			@Override
			protected Object doInBackground()
			{
				return saveRecords();
			}

			protected Boolean saveRecords()
			{
				DatabaseManager manager = new DatabaseManager();
				// The timestamp string is the only value linking the main record row to its detail
				// rows.
				String timeValue = time + "";
				//将代笔添加到记录主表
				ContentValues orderValues = new ContentValues();
				orderValues.put("date", timeValue);
				orderValues.put("user_id", userId);
				// One row in the main table per submission, then one row per code in the details
				// table.
				manager.insert(sampleTable, orderValues);

				//将代笔下所有的产品码添加到记录明细表
				for(String code : codes)
				{
					ContentValues codeValues = new ContentValues();
					codeValues.put("date", timeValue);
					codeValues.put("code_value", code);
					manager.insert(detailsTable, codeValues);
				}
				return false;
			}
		}.start();
	}

	/**
	 * Saves the list as a draft under submitTable with a fresh timestamp, sharing detailsTable
	 * with submitted records. After the save finishes, the saved codes are removed from the list.
	 */
	private void saveSubmitRecords(final ArrayList<String> codes)
	{
		if(codes == null || codes.size() < 1)
			return;
		// A copy is taken so the insert loop works on a fixed list while scans may still change
		// codes.
		final ArrayList<String> savedCodes = new ArrayList<>(codes);
		new AsyncLoader()
		{
			@Override
			public void onResult(Object result)
			{
				onSaved((Boolean) result);
			}

			@Override
			protected Object doInBackground()
			{
				return saveRecords();
			}

			protected Boolean saveRecords()
			{
				DatabaseManager manager = new DatabaseManager();
				// The draft is stamped with the time of saving, not the time of scanning.
				String timeValue = System.currentTimeMillis() + "";
				//将代笔添加到记录主表
				ContentValues orderValues = new ContentValues();
				orderValues.put("date", timeValue);
				orderValues.put("user_id", userId);
				manager.insert(submitTable, orderValues);

				//将代笔下所有的产品码添加到记录明细表
				for(String code : savedCodes)
				{
					ContentValues codeValues = new ContentValues();
					codeValues.put("date", timeValue);
					codeValues.put("code_value", code);
					manager.insert(detailsTable, codeValues);
				}
				return false;
			}

			public void onSaved(Boolean result)
			{
				// Removes every entry equal to a saved code, so codes added during the save stay
				// in the list.
				codes.removeAll(savedCodes);
				if(codes.isEmpty())
				{
					clearCodes();
				}
				else
				{
					codeAdapter.notifyDataSetChanged();
					refreshButtons();
				}
			}
		}.start();
	}

	private AlertDialog showFullWidthDialog(View dialogView)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content and size are set, replacing the builder's
		// default layout.
		dialog.show();
		Window windowm = dialog.getWindow();
		windowm.setContentView(dialogView);
		WindowManager.LayoutParams lp = windowm.getAttributes();
		DisplayMetrics dim = SampleBLScanActivity.this.getResources().getDisplayMetrics();
		int w = dim.heightPixels;
		// 70 percent of screen width and 4/11 of screen height; on a 1080 by 1920 screen that is
		// 756 by 698 pixels.
		lp.width = dim.widthPixels * 7 / 10;
		lp.height = w * 4 / 11;
		windowm.setAttributes(lp);
		return dialog;
	}

	private void showGoalDialog()
	{
		View contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_selecet_sample_submit_type_v2, null);
		RecyclerView rv = contentView.findViewById(R.id.rv_goal);
		LinearLayoutManager mHLayoutManager = new LinearLayoutManager(context);
		mHLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(mHLayoutManager);
		// The adapter shows the shared goals list, so it only holds what loadGoals has received so
		// far.
		goalAdapter = new TransferOrderAdapter(context, goals);
		rv.setAdapter(goalAdapter);

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window windowm = dialog.getWindow();
		windowm.setContentView(contentView);
		WindowManager.LayoutParams lp = windowm.getAttributes();
		DisplayMetrics dim = SampleBLScanActivity.this.getResources().getDisplayMetrics();
		int w = dim.heightPixels;
		lp.width = dim.widthPixels * 7 / 10;
		// Same width rule as showFullWidthDialog but 6/10 of the height, for example 1152 pixels
		// on a 1920-pixel-high screen.
		lp.height = w * 6 / 10;
		windowm.setAttributes(lp);
		goalAdapter.setOnItemClickListener(new TransferOrderAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				dialog.dismiss();
				// position indexes the same goals list that backs the adapter.
				GoalResponse.DataBean goalBean = goals.get(position);
				typeNum = goalBean.getTypeNum();
				// Picking a goal submits at once; closing the dialog any other way sends nothing.
				submitOrder();
			}
		});
	}

	private void loadGoals()
	{
		// A fresh empty list, filled only when a successful reply arrives.
		goals = new ArrayList<>();
		String baseUrl = ServerUrls.getBaseUrl();
		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
		ApiService apiService = retrofit.create(ApiService.class);
		HashMap<String, String> map = new HashMap<>();
		// userId has already been loaded by initData, which onCreate runs first.
		map.put("userid", userId);
		map.put("lang", LanguageUtil.getLanguage(context));
		apiService.querySampleList(map).enqueue(new Callback<ResponseBody>()
		{
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
			{
				try
				{
					dismissLoading();
					if(response.code() == 200)
					{
						String result = response.body().string();
						// The reply is parsed with fastjson into GoalResponse; goals are added
						// only when resultCode is "0".
						GoalResponse rep = JSON.parseObject(result, GoalResponse.class);
						if("0".equals(rep.getResultCode()))
						{
							goals.addAll(rep.getData());
						}
					}
				}
				catch(Exception e)
				{
					// Any failure while reading or parsing, including a missing body, is logged
					// and leaves goals unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t)
			{
			}
		});
	}

}
