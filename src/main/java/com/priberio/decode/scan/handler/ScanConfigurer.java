/*
 * Setters for location, user name, app and phone details. PriberioScanManage implements them by
 * forwarding to a ScanInfoDispatcher.
 */
package com.priberio.decode.scan.handler;

import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

public interface ScanConfigurer {
    void setLocationDetails(double logitude, double latitude, String address);

    void setUserName(String userName);

    void setAppInfo(AppInfo appInfo);

    void setPhoneInfo(PhoneInfo phoneInfo);
}
