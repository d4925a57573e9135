/*
 * Carries one scan outcome in public mutable fields; testInfo and codeInfo stay null until
 * something fills them.
 */
package com.priberio.decode.scan.result;

import com.priberio.decode.scan.result.test.TestInfo;

/**
 * 扫码结果：result为结果内容，state为状态码，scanType为扫码模式
 */
public class ScanResult {
    public String result;
    public int state;
    public int scanType;
    public TestInfo testInfo;
    public CodeInfo codeInfo;

    /**
     * 每秒收到的结果数
     */
    public static class CodeInfo {
        public int codeCount;
    }

    @Override
    public String toString() {
        // Leaves out testInfo and codeInfo, so logs show only result, state and scanType.
        return "ScanResult{result=" + result + ", state=" + state + ", scanType=" + scanType + "}";
    }
}
