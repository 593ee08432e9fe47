/*
 * Collects small helpers: a null-or-empty check, a short toast, one app-wide progress dialog with
 * a timeout, and a conversion of WGS-84 coordinates to GCJ-02. The dialog and its timeout Runnable
 * are static, so only one dialog is tracked at a time. showDialog first clears any previous
 * dialog, and hideDialog removes both the dialog and its pending timeout. The coordinate
 * conversion passes the inputs, shifted by 105 and 35, through transformLat and transformLng, then
 * scales the results into degree offsets using A and EE at the input latitude.
 */
package android.daqsoft.com.xz_gps_gd.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * @类名：HelpUtils
 * @描述：提示框、判空及坐标转换
 */
public class HelpUtils {

    private static ProgressDialog dialog;
    private static Runnable timeout;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the dialog can be
     * dismissed.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 克拉索夫斯基椭球
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static boolean isnotNull(Object object) {
        // Null gives false, and so does any object whose toString is empty; for example, "" is
        // false while " " and 0 are true.
        return object != null && !object.toString().isEmpty();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // 显示加载框，超时后关闭并提示
    public static void showDialog(final Context context, String message, final String timeoutMessage, int seconds) {
        // Hiding first cancels the older timer, which would otherwise fire later, call hideDialog
        // and close this new dialog.
        hideDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        timeout = new Runnable() {
            @Override
            public void run() {
                hideDialog();
                showToast(context, timeoutMessage);
            }
        };
        // Seconds are widened to long before multiplying, so large values do not overflow int; for
        // example, 15 gives 15000 ms.
        handler.postDelayed(timeout, seconds * 1000L);
    }

    public static void hideDialog() {
        // The timer is removed before dismissing, so a manual hide also stops the later timeout
        // toast.
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // WGS-84 转 GCJ-02（高德坐标），国外坐标不变
    public static double[] transLatLngToGD(double lat, double lng) {
        // Outside this box the point is returned as given; for example, (0, 0) stays (0.0, 0.0).
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Each offset is divided by the length of one degree at this latitude: north-south for
        // latitude, and east-west (scaled by cos of the latitude) for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /**
     * Gives the raw latitude offset for inputs already shifted in transLatLngToGD; x is the
     * longitude part and y the latitude part.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
