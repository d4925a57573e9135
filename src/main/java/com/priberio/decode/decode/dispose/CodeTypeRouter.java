/*
 * Decides how a recognised traceable code is reported, based on its vid and cid values.
 * isTraceable accepts four fixed vid/cid pairs. route then switches on the cid alone: cid "73"
 * goes through statistics recording and decode-state checks, while "107", "75" and "1" are
 * uploaded straight away as normal authentic-identification scans. Every outcome is handed back to
 * the DecodeResultDispatcher given to the constructor, which owns uploading and listener
 * notification.
 */
package com.priberio.decode.decode.dispose;

import com.priberio.decode.camera.flag.CameraFlags;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.utils.DecodeStatistics;

/**
 * 根据二维码里面的标志信息进行分发处理结果
 */
public class CodeTypeRouter {

    /**
     * Receives every upload and failure call; the dispatcher passes itself in, so both objects
     * work through its stored scan callback.
     */
    private DecodeResultDispatcher resultDispose;

    public CodeTypeRouter(DecodeResultDispatcher resultDispose){
        this.resultDispose = resultDispose;
    }

    /**
     * True only for the pairs (vid 1, cid 73), (3, 107), (1, 75) and (10, 1), so vid "1" with cid
     * "107" is rejected. Calling equals on the literal means a null id gives false instead of
     * throwing.
     */
    public boolean isTraceable(final Code code){
        final String vid = code.getVid();
        final String cid = code.getCid();

        return"1".equals(vid) && "73".equals(cid)
                || "3".equals(vid) && "107".equals(cid)
                || "1".equals(vid) && "75".equals(cid)
                || "10".equals(vid) && "1".equals(cid);
    }

    /**
     * Switches on cid only and ignores vid, so callers check isTraceable first. A cid outside the
     * four cases does nothing: no upload and no listener call.
     */
    public void route(final CrudeCode crudeCode, CodeDrawingInfo drawingInfo){
        final String cid = drawingInfo.getCode().getCid();
        switch (cid){
            case "73":
                dispatchByDecodeState(crudeCode,drawingInfo);
                break;
            case "107":
                sendNormalScanAlt(crudeCode,drawingInfo);
                break;
            case "75":
                sendNormalScan(crudeCode,drawingInfo);
                break;
            case "1":
                sendNormalScan(crudeCode,drawingInfo);
                break;
        }
    }


    private void sendNormalScan(CrudeCode code, CodeDrawingInfo drawingInfo) {
        resultDispose.uploadScanCode(code,drawingInfo
                , ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    private void sendNormalScanAlt(CrudeCode code, CodeDrawingInfo drawingInfo) {
        resultDispose.uploadScanCode(code,drawingInfo
                , ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    /**
     * Records the scan in DecodeStatistics before any branching, so every cid-73 code counts
     * toward the error rate whatever its outcome. The camera version is logged as 2 when camera2
     * is enabled and 1 otherwise.
     */
    private void dispatchByDecodeState(CrudeCode code, CodeDrawingInfo drawingInfo) {
        final String antiFakeType = drawingInfo.getAntiFakeType();

        //---------------存储扫描的次数,统计错误率---------------
        final Code drawingCode = drawingInfo.getCode();
        DecodeStatistics
                .getInstance()
                .recordDecode(drawingCode.getVid()
                        , drawingCode.getCid()
                        , drawingInfo.getDecodeState()
                        , drawingInfo.getDotSpacing()
                        , drawingInfo.getCodeDrawingQuality()
                        , AppConfig.MachineInfo.machineId
                        , AppConfig.MachineInfo.machineName
                        , AppConfig.MachineInfo.machineCode
                        , CameraFlags.camera2Enabled ? 2 : 1);


        // An empty anti-fake type, or any type other than the scan value, takes the decode-state
        // path. Only a non-empty scan-type code is uploaded with DISCERN_SEARECH_ERROR. Inside
        // that path, only SUCCESS_6 and SUCCESS_0 are uploaded, and every other state resumes
        // scanning through notifyFailure.
        if(!AntiFakeType.SCAN.value.equals(antiFakeType) || antiFakeType.isEmpty()){
            final String drawingState = drawingInfo.getDecodeState();
            DecodeState decodeState = DecodeState.getDecodeState(drawingState);
            switch (decodeState){
                case SUCCESS_6:
                case SUCCESS_0:
                    resultDispose.uploadScanCode(code,drawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case TOOBIG:
                case CODECOPY:
                case MODELERROR_01:
                case MODELERROR_02:
                    resultDispose.notifyFailure();
                    break;
                case FAIL:
                    resultDispose.notifyFailure();
                    break;
                default:
                    resultDispose.notifyFailure();
            }
        }else{
            resultDispose.uploadScanCode(code,drawingInfo, ScanType.authenticIdentification, ScanCodeState.DISCERN_SEARECH_ERROR);
        }
    }

}
