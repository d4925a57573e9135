/*
 * Loads the crop settings for a scanned code and writes them into the shared static Crop fields.
 * handleScan is the entry point. The first time this instance sees an encryption code, it posts a
 * request to the server. Later sightings of that code read the JSON saved in preferences under the
 * code plus "scan_params_key", and fetch again only if nothing was saved. Crop.cropReady is set
 * false before any fetch and set true only after all four values are copied. Failures report
 * through the ScanDecoder given to the latest handleScan call.
 */
package com.priberio.decode.scanparams.handle;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig.Crop;
import com.priberio.decode.config.AppConfig.Identity;
import com.priberio.decode.config.AppConfig.MachineInfo;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scanparams.model.Data;
import com.priberio.decode.scanparams.model.ParamResponse;
import com.priberio.decode.utils.AppContext;
import com.priberio.lib.net.HttpClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.utils.log.LogUtils;
import com.priberio.lib.utils.prefs.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ScanParamResultDispose {
	private static final String TAG = ScanParamResultDispose.class.getSimpleName();
	private HttpClient apiClient = new HttpClient();
	private ResponseObserver responseObserver;
	/**
	 * Codes seen by this instance, held in memory only. A code is added before its fetch finishes,
	 * so a repeat scan after a failed fetch takes the cache path, finds nothing and fetches again.
	 */
	private Set<String> processedCodes = new HashSet<String>();
	private ScanDecoder resultCallback;
	/**
	 * 更新读码参数处理接口
	 */
	public void handleScan(CrudeCode code, ScanType type, ScanDecoder callback) {
		String encryptionCode = code.getEncryptionCode();
		if (!processedCodes.contains(encryptionCode)) {
			processedCodes.add(encryptionCode);
			// Keeps the previous code's values from being marked ready while the request for this
			// code is pending.
			Crop.cropReady = false;
			fetchScanParams(encryptionCode, type);
		}else{
			applyCachedParams(encryptionCode, type);
		}
		// Assigned after the fetch or cache read has started, so an error reported before this
		// line runs goes to the previously stored decoder, or to none.
		resultCallback=callback;
	}
	/**
	 * 应用已缓存的参数
	 */
	private void applyCachedParams(String code, ScanType type) {
		// The empty default stands for "never cached"; only a successful fetch writes this key.
		String jsonParam = PreferenceUtil.getString(AppContext.getInstance().getContext(), code+"scan_params_key", "");
		 if (!TextUtils.isEmpty(jsonParam)){
			 Data parseObject = JSON.parseObject(jsonParam, Data.class);
			 // Same field mapping as the success branch in fetchScanParams; keep the two in step
			 // when changing either.
			 Crop.cropMin = parseObject.getScanParam().getDotSize(); //最小码尺寸
			 Crop.cropWidth = parseObject.getScanParam().getWarnDistance(); //最小预警距离
			 Crop.cropHeight = parseObject.getScanParam().getMaxDistance(); //最大距离
			 Crop.cropMax = parseObject.getScanParam().getPicQuality(); //最大码尺寸 实际为压缩图片的清晰度
			 Crop.cropReady = true;
		} else {
			Crop.cropReady = false;
			// The code is already in processedCodes, so each later call for it comes back here
			// until a fetch succeeds and saves data.
			fetchScanParams(code, type);
		}
	}
	/**
	 * 获取扫描参数
	 */
	private void fetchScanParams(String code, ScanType type) {
		
    CodeInfo CodeInfo = new CodeInfo();
    CodeInfo.setCode(code);
    CodeInfo.setImei(MachineInfo.serial);
    CodeInfo.setBrand(MachineInfo.machineId);
    CodeInfo.setModel(MachineInfo.machineCode);
    CodeInfo.setOsVersion(MachineInfo.machineName);
    CodeInfo.setAuthKey(Identity.appKey);
    CodeInfo.setSdkVersion(Identity.userId);
    CodeInfo.setOsType(MachineInfo.machineVersion);
    
		// The base URL comes from preferences under "scan_service_url" and is not checked here
		// before the request is built.
		String URL = PreferenceUtil.getString(AppContext.getInstance().getContext(), "scan_service_url", "");
		Observable<Response<ResponseBody>> observable = apiClient.getApi(URL).post("scan/params", CodeInfo);
		responseObserver = new ResponseObserver(new ResponseCallback() {
			@Override
			public void onSubscribe(Disposable d) {
			}
			@Override
			public void onResponse(String response) {
				LogUtils.d(TAG, response);
				ParamResponse ParamResponse = JSON.parseObject(response, ParamResponse.class);
				// A body that parses to null is reported as a server-side error.
				if (ParamResponse == null) {
					Crop.cropReady = false;
					reportError(OnScanListener.REQUEST_FAIL, "服务端异常，请联系技术支持", type);
				} else if (ParamResponse.getResultCode().equals(ScanCodeState.NORMAL.value)) {
					 String stringData = ParamResponse.getData();
					 // A success response with empty data changes nothing: cropReady stays false
					 // from before the fetch, and no error is reported.
					 if (!TextUtils.isEmpty(stringData)){
						 Data data = JSON.parseObject(stringData, Data.class);
						 Crop.cropMin = data.getScanParam().getDotSize();
						 Crop.cropWidth = data.getScanParam().getWarnDistance();
						 Crop.cropHeight = data.getScanParam().getMaxDistance();
						 Crop.cropMax = data.getScanParam().getPicQuality();
						 Crop.cropReady = true;
						 // Saves the raw data string so later scans of this code skip the request.
						 PreferenceUtil.saveString(AppContext.getInstance().getContext(), code+"scan_params_key", stringData);
					}
				} else {
					Crop.cropReady = false;
					reportError(OnScanListener.REQUEST_FAIL, ParamResponse.getMessage(), type);
				}
			}
			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
				Crop.cropReady = false;
				reportError(OnScanListener.REQUEST_FAIL, "网络异常，请检查网络后重试", type);
			}
		});
		observable.subscribe(responseObserver);
	}

	/**
	 * Does nothing unless a decoder was registered and a type is given. Otherwise it resets the
	 * decoder first, then posts the code, the message and the type's value.
	 */
	public void reportError(int errorCode, String errorMessage, ScanType type) {
		if (resultCallback != null && type != null) {
			resultCallback.reset();
			resultCallback.postResultState(errorCode, errorMessage, type.getValue());
		}
	}
}
