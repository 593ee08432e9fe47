package android.daqsoft.com.xz_gps_gd.caldroid;

/**
 * 日历点击监听，交给 CaldroidFragment.setCaldroidListener
 */
public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
