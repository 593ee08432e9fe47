/*
 * Server endpoints, with the base and version URLs overridable by the gps.url and gps.version.url
 * system properties.
 */
package android.daqsoft.com.xz_gps_gd.http;

public class Common {

    //路线url
    public static String URL = System.getProperty("gps.url", "http://gps.service.example/");
    /**
     * These are built once at class load, so reassigning URL later leaves them unchanged.
     */
    public static String NOWURL = URL+"now?";
    public static String HISTORYURL = URL+"history?";
    public static String DEVICELISTURL = URL+"deviceList";

    //GEO APL 版本更新
    public static final String versionURL = System.getProperty("gps.version.url", "http://app.vendor.example/appserives/Services.aspx");


}
