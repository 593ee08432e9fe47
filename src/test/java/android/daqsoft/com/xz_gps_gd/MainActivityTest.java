package android.daqsoft.com.xz_gps_gd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.advice.AdviceListActivity;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import daqsoft.ExitGuard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ServerTest {

    private static String now(String time, String lat, String lng, String address) {
        return "{\"errorMessage\":\"获取成功\",\"realTime\":{\"address\":\"" + address + "\",\"lat\":\"" + lat
                + "\",\"lng\":\"" + lng + "\",\"pstionTime\":\"" + time + "\"}}";
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.main_map)).getMap();
    }

    private void waitForMarker(final AMap map, final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Marker> markers = map.getMapScreenMarkers();
                return markers.size() == 1 && markers.get(0).getTitle().equals(title);
            }
        });
    }

    @Test
    public void showsCurrentPositionAndRelocates() throws Exception {
        reply("/now", now("2026-12-11 09:00:00", "30.678", "104.081", "成都市二环路"));
        MainActivity activity = open();
        AMap map = map(activity);
        waitForMarker(map, "2026-12-11 09:00:00");
        assertTrue(server.takeRequest().getBody().readUtf8().contains("device=2182"));
        Marker marker = map.getMapScreenMarkers().get(0);
        double[] gd = HelpUtils.transLatLngToGD(30.678, 104.081);
        assertEquals(gd[0], marker.getPosition().latitude, 1e-9);
        assertEquals(gd[1], marker.getPosition().longitude, 1e-9);
        assertEquals(R.mipmap.home_icon_position, marker.getIcon().getResourceId());
        assertEquals("成都市二环路", marker.getSnippet());
        assertEquals(gd[0], map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0);
        View mapView = activity.findViewById(R.id.main_map);
        assertEquals("2026-12-11 09:00:00", text(mapView, R.id.tv_pop_time));
        assertEquals("成都市二环路", text(mapView, R.id.tv_pop_city));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        reply("/now", now("2026-12-11 09:30:00", "30.700", "104.100", "成都市三环路"));
        activity.findViewById(R.id.tv_main_position).performClick();
        waitForMarker(map, "2026-12-11 09:30:00");
        assertEquals("成都市三环路", text(mapView, R.id.tv_pop_city));
    }

    @Test
    public void failedPositionIsToasted() throws Exception {
        reply("/now", "{\"errorMessage\":\"暂无定位数据\"}");
        MainActivity activity = open();
        waitFor(toast("获取数据失败"));

        reply("/now", now("", "null", "null", ""));
        activity.findViewById(R.id.tv_main_position).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("result").size() == 2;
            }
        });
        assertTrue(map(activity).getMapScreenMarkers().isEmpty());
    }

    @Test
    public void callsOnlyWithPermission() {
        MainActivity activity = open();
        activity.findViewById(R.id.tv_main_phone).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.tv_main_phone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:17000000000", call.getDataString());
    }

    @Test
    public void choosesDeviceFromList() throws Exception {
        reply("/deviceList", "{\"device\":[{\"id\":\"2182\",\"user\":\"997\",\"phone\":\"17000000000\"},"
                + "{\"id\":\"2183\",\"user\":\"997\",\"phone\":\"17000000001\"}]}");
        MainActivity main = open();
        main.findViewById(R.id.iv_main_menu).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AdviceListActivity.class.getName(), open.getComponent().getClassName());
        AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class, open).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.lv_advice);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listView.getAdapter() != null;
            }
        });
        View current = listView.getAdapter().getView(0, null, listView);
        View other = listView.getAdapter().getView(1, null, listView);
        assertEquals("17000000001", text(other, R.id.tv_advice_phone));
        assertEquals(list.getResources().getColor(R.color.main), ((TextView) current.findViewById(R.id.tv_advice_phone)).getCurrentTextColor());
        assertEquals(list.getResources().getColor(R.color.gray_addr), ((TextView) other.findViewById(R.id.tv_advice_user)).getCurrentTextColor());

        listView.performItemClick(other, 1, 1);
        assertEquals(2, shadowOf(list).getResultCode());
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals("2183", chosen.getStringExtra("advice"));
        String asked = server.takeRequest().getBody().readUtf8() + server.takeRequest().getBody().readUtf8();
        assertTrue(asked, asked.contains("user=997"));
        shadowOf(main).receiveResult(open, 2, chosen);
        assertEquals("17000000001", text(main.getWindow().getDecorView(), R.id.tv_main_device));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("device=2183"));
    }

    private int listState(String reply) throws Exception {
        return listState(new MockResponse().setBody(reply));
    }

    private int listState(MockResponse reply) throws Exception {
        reply("/deviceList", reply);
        Intent open = new Intent().putExtra("advice", "2182").putExtra("phone", "17000000000");
        AdviceListActivity list = Robolectric.buildActivity(AdviceListActivity.class, open).setup().get();
        final ViewAnimator animator = (ViewAnimator) list.findViewById(R.id.va_advice_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return animator.getDisplayedChild() != 0;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list.findViewById(R.id.iv_head_back).performClick();
        assertTrue(list.isFinishing());
        return animator.getDisplayedChild();
    }

    @Test
    public void deviceListShowsEmptyAndErrorStates() throws Exception {
        assertEquals(1, listState("{\"device\":[]}"));
        assertEquals(1, listState("<html>"));
        assertEquals(2, listState(new MockResponse().setResponseCode(500)));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity activity = open();
        // Robolectric's clock starts near 0, where the app takes any press for a second one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.dispatchKeyEvent(back));
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitGuard());
        try {
            activity.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
