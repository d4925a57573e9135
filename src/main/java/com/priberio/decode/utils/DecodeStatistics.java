/*
 * Builds per-scan decode statistics in a shared Decodeinfo record. reset replaces the record with
 * a fresh one, and recordDecode fills in device and scan fields and bumps counters. Counters
 * include success or failure, a distance-range bucket and a quality-range bucket. Counts persist
 * across recordDecode calls until the next reset, so a session calls reset first and then
 * recordDecode once per decode.
 */
package com.priberio.decode.utils;

import android.text.TextUtils;

import com.priberio.decode.network.pojo.Decodeinfo;
import com.priberio.lib.net.HttpClient;

/**
 *
 * 解码过程的参数统计
 */

public class DecodeStatistics {
    private static final String tag = "b";
    private DecodeStatistics(){}
    private static class InstanceHolder {
        public static  DecodeStatistics INSTANCE = new DecodeStatistics();
    }
    /**
     * Holder idiom: the single instance is created on first access.
     */
    public static  DecodeStatistics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until reset runs, so reset must come before any recordDecode call.
     */
    private Decodeinfo decodeInfo;
    HttpClient client=new HttpClient();
    public void reset() {
        // Starts every counter over with a new record.
        decodeInfo = new Decodeinfo();
    }
    /**
     * The string arguments are numeric text or empty. Non-numeric text makes Integer.parseInt
     * throw NumberFormatException before any counter moves.
     */
    public synchronized void recordDecode(String vid,String cid,String checkResult,String codeDistance,String picQuality,String brand,String osversion,String model,int cameraType) {
        decodeInfo.vid=vid;
        decodeInfo.cid=cid;
        // An empty or null checkResult becomes -1, so it counts as a failure below; only exactly 0
        // counts as success.
        decodeInfo.checkresult= TextUtils.isEmpty(checkResult)?-1:Integer.parseInt(checkResult);
        decodeInfo.brand=brand;
        decodeInfo.osversion=osversion;
        decodeInfo.model=model;
        decodeInfo.cameraType=cameraType;
        int ScanDistance=0;
        int Quality;
        // A missing distance becomes -1, which then falls into the lowest bucket below.
        if(!TextUtils.isEmpty(codeDistance))
            ScanDistance=Integer.parseInt(codeDistance);
        else {
            ScanDistance = -1;
        }
        if(!TextUtils.isEmpty(picQuality))
            Quality=Integer.parseInt(picQuality);
        else {
            Quality = -1;
        }
        decodeInfo.codeDistance =ScanDistance;
        decodeInfo.picQuality =Quality;
        // Example: checkResult "0" gives 0 and increments decodeSuc, while "3" or "" increments
        // decodeFail.
        if(decodeInfo.checkresult==0) {
            decodeInfo.decodeSuc++;
        } else {
            decodeInfo.decodeFail++;
        }

        // Each range is half-open on the left, (low, high]. The first matching branch wins, so
        // exactly one distance counter moves per call. Example: "95" parses to 95, is above 90 and
        // at most 100, so minInterval90100 grows. -1 or 50 both land in minInterval050. Anything
        // above 300 goes to maxInterval300.
        if(ScanDistance<=50) {
            decodeInfo.minInterval050++;
        } else if(ScanDistance>50&&ScanDistance<=80) {
            decodeInfo.minInterval5080++;
        } else if(ScanDistance>80&&ScanDistance<=90) {
            decodeInfo.minInterval8090++;
        } else if(ScanDistance>90&&ScanDistance<=100) {
            decodeInfo.minInterval90100++;
        } else if(ScanDistance>100&&ScanDistance<=110) {
            decodeInfo.minInterval100110++;
        } else if(ScanDistance>110&&ScanDistance<=120) {
            decodeInfo.minInterval110120++;
        } else if(ScanDistance>120&&ScanDistance<=130) {
            decodeInfo.minInterval120130++;
        } else if(ScanDistance>130&&ScanDistance<=140) {
            decodeInfo.minInterval130140++;
        } else if(ScanDistance>140&&ScanDistance<=150) {
            decodeInfo.minInterval140150++;
        } else if(ScanDistance>150&&ScanDistance<=160) {
            decodeInfo.minInterval150160++;
        } else if(ScanDistance>160&&ScanDistance<=170) {
            decodeInfo.minInterval160170++;
        } else if(ScanDistance>170&&ScanDistance<=180) {
            decodeInfo.minInterval170180++;
        } else if(ScanDistance>180&&ScanDistance<=190) {
            decodeInfo.minInterval180190++;
        } else if(ScanDistance>180&&ScanDistance<=190) {
            decodeInfo.minInterval180190++;
        } else if(ScanDistance>190&&ScanDistance<=200) {
            decodeInfo.minInterval190200++;
        } else if(ScanDistance>200&&ScanDistance<=220) {
            decodeInfo.minInterval200220++;
        }else if(ScanDistance>220&&ScanDistance<=240) {
            decodeInfo.minInterval220240++;
        }else if(ScanDistance>240&&ScanDistance<=260) {
            decodeInfo.minInterval240260++;
        }else if(ScanDistance>260&&ScanDistance<=280) {
            decodeInfo.minInterval260280++;
        }else if(ScanDistance>280&&ScanDistance<=300) {
            decodeInfo.minInterval280300++;
        } else if(ScanDistance>300) {
            decodeInfo.maxInterval300++;
        }
        // Quality uses the same (low, high] buckets up to 300, then 50-wide buckets to 500.
        // Example: "320" goes to maxQuality300350, and an empty value (-1) goes to minQuality050.
        if(Quality<=50) {
            decodeInfo.minQuality050++;
        } else if(Quality>50&&Quality<=80) {
            decodeInfo.minQuality5080++;
        } else if(Quality>80&&Quality<=90) {
            decodeInfo.minQuality8090++;
        } else if(Quality>90&&Quality<=100) {
            decodeInfo.minQuality90100++;
        } else if(Quality>100&&Quality<=110) {
            decodeInfo.minQuality100110++;
        } else if(Quality>110&&Quality<=120) {
            decodeInfo.minQuality110120++;
        } else if(Quality>120&&Quality<=130) {
            decodeInfo.minQuality120130++;
        } else if(Quality>130&&Quality<=140) {
            decodeInfo.minQuality130140++;
        } else if(Quality>140&&Quality<=150) {
            decodeInfo.minQuality140150++;
        } else if(Quality>150&&Quality<=160) {
            decodeInfo.minQuality150160++;
        } else if(Quality>160&&Quality<=170) {
            decodeInfo.minQuality160170++;
        } else if(Quality>170&&Quality<=180) {
            decodeInfo.minQuality170180++;
        } else if(Quality>180&&Quality<=190) {
            decodeInfo.minQuality180190++;
        } else if(Quality>180&&Quality<=190) {
            decodeInfo.minQuality180190++;
        } else if(Quality>190&&Quality<=200) {
            decodeInfo.minQuality190200++;
        } else if(Quality>200&&Quality<=220) {
            decodeInfo.minQuality200220++;
        }else if(Quality>220&&Quality<=240) {
            decodeInfo.minQuality220240++;
        }else if(Quality>240&&Quality<=260) {
            decodeInfo.minQuality240260++;
        }else if(Quality>260&&Quality<=280) {
            decodeInfo.minQuality260280++;
        }else if(Quality>280&& Quality <=300) {
            decodeInfo.minQuality280300++;
        }else if(Quality>300&& Quality<=350) {
            decodeInfo.maxQuality300350++;
        }else if(Quality>350&& Quality<=400) {
            decodeInfo.maxQuality350400++;
        }else if(Quality>400&& Quality<=450) {
            decodeInfo.maxQuality400450++;
        }else if(Quality>450&& Quality<=500) {
            decodeInfo.maxQuality450500++;
        }
        else if(Quality>500) {
            decodeInfo.maxQuality500++;
        }


    }

}
