/*
 * Serializable record of decode statistics: code ids, device and OS, check result, camera type,
 * distance, picture quality, success and failure counts, then two banks of bucket counters. All
 * fields are public and start at 0 or null. Whoever fills the record decides which counter a
 * measurement increments.
 */
package com.priberio.decode.network.pojo;

import java.io.Serializable;

/**
 * 解码统计：码信息、机型，以及按点间距(interval)和图像质量(quality)分段的次数
 */
public class Decodeinfo implements Serializable {
    public String vid;
    public String cid;
    public String brand;
    public String osversion;
    public String model;
    public int checkresult;
    public int cameraType;
    public int codeDistance;
    public int picQuality;
    /**
     * Success and failure are separate counters, so their sum gives the total number of attempts
     * recorded.
     */
    public int decodeSuc;
    public int decodeFail;

    /**
     * Interval bucket names read as bounds, from minInterval050 through minInterval280300, with
     * maxInterval300 as the open-ended top bucket. The record itself does not say whether each
     * edge is inclusive.
     */
    public int minInterval050;
    public int minInterval5080;
    public int minInterval8090;
    public int minInterval90100;
    public int minInterval100110;
    public int minInterval110120;
    public int minInterval120130;
    public int minInterval130140;
    public int minInterval140150;
    public int minInterval150160;
    public int minInterval160170;
    public int minInterval170180;
    public int minInterval180190;
    public int minInterval190200;
    public int minInterval200220;
    public int minInterval220240;
    public int minInterval240260;
    public int minInterval260280;
    public int minInterval280300;
    public int maxInterval300;

    /**
     * Quality buckets follow the interval naming up to 300, then continue in steps of 50 through
     * maxQuality450500, ending with the open-ended maxQuality500.
     */
    public int minQuality050;
    public int minQuality5080;
    public int minQuality8090;
    public int minQuality90100;
    public int minQuality100110;
    public int minQuality110120;
    public int minQuality120130;
    public int minQuality130140;
    public int minQuality140150;
    public int minQuality150160;
    public int minQuality160170;
    public int minQuality170180;
    public int minQuality180190;
    public int minQuality190200;
    public int minQuality200220;
    public int minQuality220240;
    public int minQuality240260;
    public int minQuality260280;
    public int minQuality280300;
    public int maxQuality300350;
    public int maxQuality350400;
    public int maxQuality400450;
    public int maxQuality450500;
    public int maxQuality500;
}
