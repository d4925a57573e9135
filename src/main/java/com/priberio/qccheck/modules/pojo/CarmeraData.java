package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * Camera size per phone model. times and version default to 0.
 */
public class CarmeraData implements Serializable {

    public String camera;// 摄像头
    public String phoneType;// 机型
    public Float width;// 宽
    public Float length;// 高
    public long times = 0;// 该机型消耗的使用时间
    public int version = 0;//android 版本
}
