/*
 * Implements each request by building a fresh WebService around the caller's listener, filling a
 * HashMap of form fields and posting it to the matching Common URL. The version check uses
 * postGeoAPL instead of post.
 */
package android.daqsoft.com.xz_gps_gd.http;

import android.app.Activity;

import java.util.HashMap;

public class WebServiceImpl implements WebServiceCommon {

    //获取实时信息
    @Override
    public void getNowAddress(Activity activity, String device, WebService.HttpResponseListener listener) {
        WebService webService = new WebService(listener);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device", device);
        webService.post(Common.NOWURL,params);
    }

    //获取历史轨迹信息
    @Override
    public void getHistoryAddress(Activity activity, String device, String sTime,String eTime, WebService.HttpResponseListener listener){
        WebService webService = new WebService(listener);
        HashMap<String, String> params = new HashMap<String, String>();
        // sTime and eTime are passed through as given; no format is checked here.
        params.put("device", device);
        params.put("sTime", sTime);
        params.put("eTime",eTime);
        webService.post(Common.HISTORYURL,params);
    }

    //获取所有用户设备列表
    @Override
    public void getUserDeviceList(Activity activity, String device, WebService.HttpResponseListener listener){
        WebService webService = new WebService(listener);
        HashMap<String, String> params = new HashMap<String, String>();
        // The device argument is sent under the key user, not device.
        params.put("user",device);
        webService.post(Common.DEVICELISTURL,params);
    }

    //GEO-APL 检查版本更新
    @Override
    public void checkVersion(String versionCode, WebService.HttpResponseListener listener) {
        WebService webService = new WebService(listener);

        // AppId, Method, token and AppType are fixed, and only VersionCode varies per call.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("AppId","YOUR_APP_ID");
        map.put("Method","AppVersion");
        map.put("token","YOUR_TOKEN");
        map.put("AppType","1");
        map.put("VersionCode",versionCode);
        webService.postGeoAPL(Common.versionURL,map);
    }


}
