/*
 * Wraps the ScanDecoder singleton fetched at construction, and each method forwards one call to
 * it. The mode setters first write DecodeSettings.decodeMode and then pass that same static on, so
 * the static always holds the last mode chosen through this class.
 */
package com.priberio.decode.scan;

import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.decode.constant.DecodeSettings;
import com.priberio.decode.decode.request.ScanArea;

/**
 * 解码管理
 */
public class DecodeController {
    private final String className = DecodeController.class.getSimpleName();
    ScanDecoder decoder;

    public DecodeController() {
        decoder = ScanDecoder.getInstance();
    }

    public void setScanModeTwo() {
        DecodeSettings.decodeMode = 2;
        decoder.setScanMode(DecodeSettings.decodeMode);
    }

    public void setScanModeZero() {
        DecodeSettings.decodeMode = 0;
        decoder.setScanMode(DecodeSettings.decodeMode);
    }

    public void setScanModeOne() {
        DecodeSettings.decodeMode = 1;
        decoder.setScanMode(DecodeSettings.decodeMode);
    }


    /**
     * Forwards to the decoder's resumeScan. PriberioScanManage.decodePause, documented as the
     * onResume start, calls this, while stopDecode below forwards to pauseScan.
     */
    public void pauseDecode() {
        decoder.resumeScan();
    }

    public void stopDecode() {
        decoder.pauseScan();
    }

    public void resetDecode() {
        decoder.reset();
    }

    public void setScreenInfo(ScanArea info) {
        decoder.setScreenInfo(info);
    }
}
