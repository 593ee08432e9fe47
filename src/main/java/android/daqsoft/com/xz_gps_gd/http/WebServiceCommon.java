/*
 * Declares the four server requests; each returns nothing and takes an HttpResponseListener for
 * the reply.
 */
package android.daqsoft.com.xz_gps_gd.http;

import android.app.Activity;

public interface WebServiceCommon {

    //设备车辆信息
    void getNowAddress(Activity activity, String device, WebService.HttpResponseListener listener);
    //设备历史轨迹
    void getHistoryAddress(Activity activity, String device, String sTime, String eTime, WebService.HttpResponseListener listener);
    //用户所有设备
    void getUserDeviceList(Activity activity, String device, WebService.HttpResponseListener listener);
    /**
     * Unlike the others, this request takes no Activity.
     */
    void checkVersion(String versionCode, WebService.HttpResponseListener listener);

}
