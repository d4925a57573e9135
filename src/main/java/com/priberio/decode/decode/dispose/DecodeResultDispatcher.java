/*
 * Turns a decoded string into listener callbacks and, for most accepted codes, an upload to the
 * scan service. handleScanResult stores the ScanDecoder callback and branches on scan type. QR
 * text is reported at once. Tracing codes are uploaded with a state chosen from their anti-fake
 * type. Authentic-identification codes are checked in turn against the CodeTypeRouter, test mode,
 * decode state, print quality and dot spacing, then uploaded or reported as copies. uploadScanCode
 * posts a CodeInfo and, on a matching reply, applies the returned camera parameters before
 * reporting the server URL. The callback, the copy set and the min/max statistics carry over from
 * one scan to the next.
 */
package com.priberio.decode.decode.dispose;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.authorization.model.lzymsuyuanjianweiBean;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.code.CodeParser;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.request.DecodeResult;
import com.priberio.decode.scan.handler.ScanInfoDispatcher;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.decode.scanparams.handle.ScanParamResultDispose;
import com.priberio.decode.utils.AppContext;
import com.priberio.lib.net.HttpClient;
import com.priberio.lib.net.callback.ResponseCallback;
import com.priberio.lib.net.observer.ResponseObserver;
import com.priberio.lib.utils.prefs.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Dispatches decode results by scan type and uploads scanned codes to the scan service.
 */
public class DecodeResultDispatcher {
    private String logTag = "DecodeResultDispose";
    /**
     * Set on each handleScanResult call. Until then every notify method does nothing, because each
     * one checks this field for null.
     */
    private ScanDecoder decodeCallback;

    // Code Decoder related stuff;
    private Set<String > copiedCodes = new LinkedHashSet<>();
    /**
     * Running extremes for test mode, kept across scans. A value of 0 means "not yet set", so the
     * first reading replaces it.
     */
    private int maxDotSpacing = 0;
    private int minDotSpacing = 0;
    private int minDrawingQuality = 0;

    /**
     * Shared client; uploadScanCode builds its API from a base URL it reads on each call.
     */
    private HttpClient httpClient = new HttpClient();
    /**
     * Overwritten by each upload's subscription, so it refers only to the latest request.
     */
    private Disposable disposable;
    /**
     * Replaced on every upload, so it holds the callback for the most recent request only.
     */
    private ResponseObserver observer;
    /**
     * Receives authentic-identification codes whenever AppConfig.Flags.scanEnabled is false.
     */
    ScanParamResultDispose scanParamDispose = new ScanParamResultDispose();

    // routes traceable codes by their cid;
    private final CodeTypeRouter codeTypeRouter = new CodeTypeRouter(this);

    /**
     * The callback is stored before the switch because every branch ends in notify methods that
     * read it. Scan types other than the three cases are ignored.
     */
    public void handleScanResult(ScanDecoder decodeCallback, DecodeResult decodeResult){
        final String code = decodeResult.getCode();
        final ScanType scanType = decodeResult.getScanType();
        this.decodeCallback = decodeCallback;
        switch (scanType){
            case authenticIdentification:
                handleAuthenticIdentification(decodeResult);
                break;
            case qr:
                handleQrCode(code);
                break;
            case tracing:
                handleTracing(code);
                break;
        }
    }

    /**
     * Tracing codes skip the decode-state checks. The state is blanked, so the uploaded
     * counterfeit field is empty. The anti-fake type alone then picks NORMAL (scan type or empty)
     * or SEARECH_DISCERN_ERROR.
     */
    private void handleTracing(String result){
        CrudeCode crudeCode = CodeParser.parseCrudeCode(result);
        String markingString = crudeCode.getMarkingString();
        CodeDrawingInfo drawingInfo = CodeParser.parseDrawingInfo(markingString);

        drawingInfo.setDecodeState("");

        String antiFakeType = drawingInfo.getAntiFakeType();
        if(AntiFakeType.SCAN.value.equals(antiFakeType) || antiFakeType.isEmpty()){
            uploadScanCode(crudeCode,drawingInfo, ScanType.tracing, ScanCodeState.NORMAL);
        }else{
            uploadScanCode(crudeCode,drawingInfo, ScanType.tracing, ScanCodeState.SEARECH_DISCERN_ERROR);
        }

    }

    private void handleAuthenticIdentification(DecodeResult decodeResult){
        final String code = decodeResult.getCode();
        // Strings under 108 characters are dropped with no callback, so scanning is neither paused
        // nor resumed for them.
        if(code.length() < 108) return;

        // parsing crude code;
        CrudeCode crudeCode = CodeParser.parseCrudeCode(code);

        // parsing code drawing;
        CodeDrawingInfo drawingInfo = CodeParser.parseDrawingInfo(crudeCode.getMarkingString());

        // anti fake;
        final String antiFakeType = drawingInfo.getAntiFakeType();
        final Code drawingCode = drawingInfo.getCode();

        // checkout the scanParamDispose;
        if(!AppConfig.Flags.scanEnabled){
            // This hand-off does not return, so the code still goes through the routing below and
            // can reach both the param handler and the upload path.
            dispatchToParamDispose(crudeCode, ScanType.authenticIdentification,decodeCallback);
        }

        // trace code and other scenarios like anti fake/copy
        if(codeTypeRouter.isTraceable(drawingCode)){
            // route may itself pause or resume scanning; notifyClear then pauses it once route
            // returns.
            codeTypeRouter.route(crudeCode,drawingInfo);
            notifyClear();
        }else if(AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()){
            // A non-traceable code carrying the scan anti-fake type is reported as a mode mismatch
            // and is not uploaded.
            notifyResult(OnScanListener.SCAN_MODE_ERROR,"鉴伪模式扫到溯源码", ScanType.authenticIdentification);
        }else {
            // regular scan
            final String drawingState = drawingInfo.getDecodeState();
            DecodeState decodeState = DecodeState.getDecodeState(drawingState);
            // An unrecognised state string maps to null here, and the scan ends with no callback.
            if(decodeState == null) return ;

            // In test mode, results only feed the statistics report and nothing is uploaded.
            if(AppConfig.Flags.scanEnabled){
                reportTestResult(drawingInfo,decodeState,crudeCode,decodeResult);
            }else {
                switch (decodeState){
                    case SUCCESS_6:
                    case SUCCESS_0:
                        // SUCCESS_6 is normalised to SUCCESS_0 so the uploaded counterfeit field
                        // carries a single success value.
                        drawingInfo.setDecodeState(DecodeState.SUCCESS_0.getValue());
                        handleSuccess(crudeCode,drawingInfo);
                        break;
                    case TOOBIG:
                    case CODECOPY:
                    case MODELERROR_01:
                    case MODELERROR_02:
                        notifyFailure();
                        break;
                    case FAIL:
                        // A FAIL can still be accepted on print quality. With cropMax 60, quality
                        // "45" passes and goes on as SUCCESS_0, still subject to the dot-spacing
                        // check. Quality "80", or an empty string, falls through to
                        // handleDrawingResult.
                        final String drawingQuality = drawingInfo.getCodeDrawingQuality();
                        if(isQualityPassing(drawingQuality)){
                            drawingInfo.setDecodeState(DecodeState.SUCCESS_0.getValue());
                            handleSuccess(crudeCode,drawingInfo);
                        }else{
                            handleDrawingResult(crudeCode,drawingInfo);
                        }
                        break;
                    default:
                        notifyFailure();
                }
            }

        }


    }

    /**
     * Quality and spacing are parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException here. Several TestInfo fields are filled from AppConfig.Crop settings
     * rather than from measured values.
     */
    private void reportTestResult(CodeDrawingInfo drawingInfo
            , DecodeState decodeState
            , CrudeCode crudeCode
            , DecodeResult decodeResult) {
        final String spacing = drawingInfo.getDotSpacing();
        final String quality = drawingInfo.getCodeDrawingQuality();
        final String dotSize = drawingInfo.getDotSize();

        //---------------测试参数统计---------------
        final int drawingQuality = Integer.parseInt(quality);
        int repaintInt = Integer.parseInt(spacing);

        // 最小质量
        if(minDrawingQuality == 0){
            minDrawingQuality = drawingQuality;
        }if(minDrawingQuality >= drawingQuality){
            minDrawingQuality = drawingQuality;
        }

        // 最大点间距
        if(maxDotSpacing == 0){
            maxDotSpacing = repaintInt;
        }
        if(maxDotSpacing <= repaintInt){
            maxDotSpacing = repaintInt;
        }

        // 最小点间距
        if (minDotSpacing == 0) {
            minDotSpacing = repaintInt;
        }
        if (minDotSpacing > repaintInt) {
            minDotSpacing = repaintInt;
        }

        TestInfo testInfo = new TestInfo();
        testInfo.setDecodeState(decodeState.getValue());
        testInfo.setMaxSize(AppConfig.Crop.cropWidth);
        testInfo.setMinSize(AppConfig.Crop.cropHeight);
        testInfo.setPicQuality(AppConfig.Crop.cropMax);
        testInfo.setMaxDotSize(AppConfig.Crop.cropMin+"");
        testInfo.setDotSize(dotSize);
        testInfo.setLibPicQuality(quality);

        testInfo.setMaxDotSpacing(maxDotSpacing+"");
        testInfo.setMinDotSpacing(minDotSpacing+"");
        testInfo.setMinDrawingQuality(minDrawingQuality+"");
        testInfo.setSpacingint(spacing);
        testInfo.setCodeValue(crudeCode.getMarkingString());
        testInfo.setDecodeTeim(decodeResult.getTimestamp());

        notifyTestResult(OnScanListener.TEST_INFO, "测试", ScanType.authenticIdentification, testInfo);
    }


    /**
     * Passes when the string is non-empty and its number does not exceed cropMax. Null and empty
     * strings fail without being parsed.
     */
    private boolean isQualityPassing(String drawingQuality) {
        return (drawingQuality != null && drawingQuality.length() > 0)
                && Integer.parseInt(drawingQuality) <= AppConfig.Crop.cropMax;
    }

    /**
     * Reached only for FAIL codes whose quality did not pass. Dot spacing over the limit is
     * treated as a copy, and anything else resumes scanning.
     */
    private void handleDrawingResult(CrudeCode crudeCode
            , CodeDrawingInfo drawingInfo) {
        int repaintInt = Integer.parseInt(drawingInfo.getDotSpacing());
        if(isDotSpacingOver(repaintInt)) {
            reportCodeCopy(crudeCode, drawingInfo);
        }else{
            notifyFailure();
        }
    }

    /**
     * Dot spacing is checked even after a successful decode. With cropWidth 12, spacing "15" is
     * reported as a copy. Spacing "10" is uploaded if cropReady is set; otherwise scanning
     * resumes.
     */
    private void handleSuccess(CrudeCode crudeCode
            , CodeDrawingInfo drawingInfo){
        int repaintInt = Integer.parseInt(drawingInfo.getDotSpacing());
        if(isDotSpacingOver(repaintInt)){
            reportCodeCopy(crudeCode,drawingInfo);
        }else {
            notifyClear();
            if(AppConfig.Crop.cropReady){
                uploadScanCode(crudeCode, drawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
            }else {
                notifyFailure();
            }
        }
    }


    /**
     * Compares the spacing with cropWidth, and a value equal to it does not count as over.
     */
    private boolean isDotSpacingOver(int repaintInt) {
        return repaintInt > AppConfig.Crop.cropWidth;
    }

    /**
     * Each distinct crude code is reported as a copy once per dispatcher, and a repeat only
     * resumes scanning. The anti-fake type is set to CODECOPY_ERROR before uploading, so the
     * response handler stops before handleServerResult. The copy notification is then the only
     * result the listener receives.
     */
    private void reportCodeCopy(CrudeCode crudeCode
            , CodeDrawingInfo drawingInfo) {
        notifyClear();

        final String value = crudeCode.getCrudeCode();
        if(!copiedCodes.contains(value)){
            copiedCodes.add(value);
            drawingInfo.setDecodeState(DecodeState.CODECOPY.getValue());
            notifyResult(OnScanListener.SCAN_RESULT_CODECOPY,"复制码", ScanType.authenticIdentification);
            drawingInfo.setAntiFakeType(CodeModel.CODECOPY_ERROR.value);
            uploadScanCode(crudeCode,drawingInfo,ScanType.authenticIdentification, ScanCodeState.CODECOPY_ERROR);

        }else{
            notifyFailure();
        }
    }

    private void handleQrCode(final String qrCode){
        // QR content is neither parsed nor uploaded; it goes to the listener as the message with
        // result code 1.
        notifyResult(1,qrCode, ScanType.qr);
    }

    public void uploadScanCode(final CrudeCode crudeCode
            , final CodeDrawingInfo drawingInfo
            , final ScanType scanType
            , final ScanCodeState state){
        // Scanning is paused first; the listener next hears about this code when the response or
        // the error arrives.
        notifyClear();
        CodeInfo codeInfo = new CodeInfo();
        codeInfo.setCode(crudeCode.getEncryptionCode());
        codeInfo.setTimestamp(System.currentTimeMillis() + "");
        codeInfo.setScanType(scanType.getValue()+"");
        codeInfo.setCounterfeit(drawingInfo.getDecodeState());

        codeInfo.setAddr(AppConfig.Metrics.address);
        codeInfo.setLat(AppConfig.Metrics.latitude+"");
        codeInfo.setLon(AppConfig.Metrics.longitude+"");
        codeInfo.setImei(AppConfig.MachineInfo.serial);
        codeInfo.setBrand(AppConfig.MachineInfo.machineId);
        codeInfo.setModel(AppConfig.MachineInfo.machineCode);
        codeInfo.setOsVersion(AppConfig.MachineInfo.machineName);

        codeInfo.setPackgename(AppConfig.Identity.appSecret);
        codeInfo.setAuthKey(AppConfig.Identity.appKey);
        codeInfo.setSdkVersion(AppConfig.Identity.userId);
        codeInfo.setOsType(AppConfig.MachineInfo.machineVersion);
        // The "-1" default is written back into AppConfig, so later uploads see it as already set.
        if(AppConfig.Identity.appId == null || AppConfig.Identity.appId.length() == 0){
            AppConfig.Identity.appId = "-1";
        }
        codeInfo.setUserid(AppConfig.Identity.appId);
        codeInfo.setUserId(AppConfig.Identity.appId);

        // Authentic-identification and tracing scans send codeType "0", and any other scan type
        // sends "1".
        int codeType = (scanType.getValue() == ScanType.authenticIdentification.getValue()
                || scanType.getValue() == ScanType.tracing.getValue()) ?1:0;
        codeInfo.setCodeType((codeType==1)?"0":"1");
        codeInfo.setLang(AppConfig.Identity.token);

        // The base URL is read from preferences on every call, and the empty default is used when
        // none is stored.
        final String scanServiceUrl = PreferenceUtil
                .getString(AppContext.getInstance().getContext()
                        , "scan_service_url"
                        , "");
        Observable<Response<ResponseBody>> sObservable = httpClient.getApi(scanServiceUrl)
                .post("decode/qcc", codeInfo);
        observer = new ResponseObserver(new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // The reply's result code is compared with ScanCodeState.NORMAL.value. Only a
                // match applies the returned scan parameters and goes on to handleServerResult.
                lzymsuyuanjianweiBean lzymsuyuanjianweiBean = JSON.parseObject(response, lzymsuyuanjianweiBean.class);
                if(lzymsuyuanjianweiBean.getResultCode().equals(ScanCodeState.NORMAL.value)){
                    final lzymsuyuanjianweiBean.DataBean.ScanParamBean scanParam
                            = lzymsuyuanjianweiBean.getData().getScanParam();
                    final String cameraType = scanParam.getCameraType();
                    final String dotSize = scanParam.getDotSize();
                    final String maxDistance = scanParam.getMaxDistance();
                    final String picQuality = scanParam.getPicQuality();
                    final String warnDistance = scanParam.getWarnDistance();

                    ScanInfo scanInfo = new ScanInfo();
                    scanInfo.setCameraType(cameraType);
                    scanInfo.setMaxDotSize(dotSize);
                    // The server's warnDistance is stored as the max distance and its maxDistance
                    // as the min distance.
                    scanInfo.setMaxDistance(warnDistance);
                    scanInfo.setMinDistance(maxDistance);
                    scanInfo.setPicQuality(picQuality);

                    ScanInfoDispatcher scanInfoDispatcher = new ScanInfoDispatcher();
                    scanInfoDispatcher.applyScanInfo(scanInfo);
                    final String antiFakeType = drawingInfo.getAntiFakeType();
                    // Copy reports were already sent to the listener in reportCodeCopy, so their
                    // server reply only updates the scan parameters.
                    if (CodeModel.CODECOPY_ERROR.value.equals(antiFakeType)) return;

                    handleServerResult(state,lzymsuyuanjianweiBean,scanType);

                }else {
                    notifyResult(OnScanListener.REQUEST_FAIL,lzymsuyuanjianweiBean.getMessage(),scanType);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                // A network failure reports -1 with a fixed message for the scan type of this
                // upload.
                notifyResult(-1,"网络异常",scanType);
            }
        });

        sObservable.subscribe(observer);


    }

    /**
     * Forwards the code, scan type and callback unchanged to the scan-param handler.
     */
    public void dispatchToParamDispose(final CrudeCode crudeCode
            , final ScanType scanType
            , final ScanDecoder decodeCallback){

        scanParamDispose.handleScan(crudeCode,scanType,decodeCallback);
    }


    /**
     * Result code "0" picks a message by the state chosen before upload. Both mode-error states
     * report SCAN_MODE_ERROR with the URL, NORMAL reports 0 with the URL, and FAIL reports -1.
     * Other states, such as CODECOPY_ERROR, send nothing. Any other result code reports
     * REQUEST_FAIL with the server message.
     */
    private void handleServerResult(ScanCodeState state
            , lzymsuyuanjianweiBean lzymsuyuanjianweiBean
            , ScanType scanType){
        String resultCode = lzymsuyuanjianweiBean.getResultCode();
        if("0".equals(resultCode)){
            switch (state){
                case DISCERN_SEARECH_ERROR:
                case SEARECH_DISCERN_ERROR:
                    notifyResult(OnScanListener.SCAN_MODE_ERROR,lzymsuyuanjianweiBean.getData().getUrl(),scanType);
                    break;
                case NORMAL:
                    notifyResult(0,lzymsuyuanjianweiBean.getData().getUrl(),scanType);
                    break;
                case FAIL:
                    notifyResult(-1,"",scanType);
                    break;
            }
        }else {
            notifyResult(OnScanListener.REQUEST_FAIL,lzymsuyuanjianweiBean.getMessage(),scanType);
        }
    }

    /**
     * Pauses before posting, so a reported result leaves the scanner paused.
     */
    public void notifyResult(int resultCode, String msg, ScanType scanType){
        if(decodeCallback != null){
            decodeCallback.pauseScan();
            decodeCallback.postResultState(resultCode,msg,scanType.getValue());
        }
    }

    /**
     * Unlike notifyResult, this posts without pausing, so test mode keeps scanning.
     */
    private void notifyTestResult(int resultCode, String msg, ScanType scanType, TestInfo testInfo){
        if(decodeCallback != null){
            decodeCallback.postTestResult(resultCode,msg,scanType.getValue(), testInfo);
        }
    }

    /**
     * Resumes scanning so the next frame can be decoded after a rejected or unrecognised result.
     */
    public void notifyFailure(){
        if(decodeCallback != null){
            decodeCallback.resumeScan();
        }
    }
    /**
     * Pauses scanning without posting anything to the listener.
     */
    public void notifyClear(){
        if(decodeCallback != null){
            decodeCallback.pauseScan();
        }
    }
}
