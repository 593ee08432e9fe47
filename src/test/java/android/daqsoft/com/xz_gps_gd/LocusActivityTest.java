/*
 * Checks the track screen against canned server replies. It covers the request the screen sends,
 * the row texts, the markers and camera, the single polyline, and selection shared between list
 * and map. Points are built as JSON with a fixed base time, one minute apart, and the third point
 * has no position fix. Further tests cover empty, refused, unreadable and failed replies, and
 * picking a point from the list or from a marker.
 */
package android.daqsoft.com.xz_gps_gd;

import android.daqsoft.com.xz_gps_gd.locus.LocusActivity;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocusActivityTest extends ServerTest {

    /**
     * Formatted once when the class loads, in the same yyyy-MM-dd form the screens show.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final long TIME = 1796889600000L;

    /**
     * Point i is timed TIME plus i minutes and has speed "4" followed by i, so point 1 reads 41
     * km/h.
     */
    private static String point(int i, String lat, String lng) {
        return "{\"address\":\"地址" + i + "\",\"isStop\":\"0\",\"pType\":\"1\",\"course\":\"90\",\"device\":\"2182\",\"id\":\"" + i
                + "\",\"speed\":\"4" + i + "\",\"pTime\":\"" + (TIME + i * 60000L) + "\",\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}";
    }

    /**
     * Also used by the calendar test, which needs a track on screen before it opens the range
     * screen.
     */
    static final String TRACK = "{\"errorMessage\":\"查询成功\",\"history\":[" + point(0, "30.657", "104.066") + ","
            + point(1, "30.665", "104.072") + "," + point(2, "0", "0") + "]}"; // the last one without a fix

    /** Opens the track the way the map screen does. */
    static LocusActivity openTrack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_guiji).performClick();
        return Robolectric.buildActivity(LocusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private ListView waitForRows(LocusActivity activity, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.locus_list);
        // Rows load asynchronously, so the test polls until the adapter exists and holds the
        // expected count.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private AMap map(LocusActivity activity) {
        return ((MapView) activity.findViewById(R.id.locus_mapview)).getMap();
    }

    /** Checks that row and marker i alone are selected, its window open and the line drawn. */
    private void assertSelected(LocusActivity activity, ListView list, int selected) {
        List<Marker> markers = map(activity).getMapScreenMarkers();
        assertEquals(3, markers.size());
        for (int i = 0; i < 3; i++) {
            // getView with no recycled view builds a fresh row, so its icon visibility reflects
            // the adapter's current selection.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == selected ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_locus_icon_bus).getVisibility());
            assertEquals(i == selected ? R.mipmap.icon_downche : R.mipmap.circle_map, markers.get(i).getIcon().getResourceId());
        }
        // The marker's info window is shown inside the map view, so its city text is searched for
        // there.
        assertEquals("地址" + selected, text(activity.findViewById(R.id.locus_mapview), R.id.tv_pop_city));
        assertEquals(1, map(activity).getPolylines().size());
        // The single line runs through all three points, including the one at 0,0.
        assertEquals(3, map(activity).getPolylines().get(0).getPoints().size());
    }

    @Test
    public void showsTodaysTrack() throws Exception {
        reply("/history", TRACK);
        LocusActivity activity = openTrack();
        ListView list = waitForRows(activity, 3);
        // Both request bodies are joined, so the checks pass whichever request carries the dates
        // and the device.
        String asked = server.takeRequest().getBody().readUtf8() + server.takeRequest().getBody().readUtf8();
        assertTrue(asked, asked.contains("sTime=" + TODAY) && asked.contains("eTime=" + TODAY) && asked.contains("device=2182"));
        assertEquals("17000000000运行轨迹", text(activity.getWindow().getDecorView(), R.id.tv_locus_title));

        View row = list.getAdapter().getView(1, null, list);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TIME + 60000L)), text(row, R.id.tv_time));
        double[] gd = HelpUtils.transLatLngToGD(30.665, 104.072);
        // The row shows the converted coordinates, with longitude cut to six characters and
        // latitude to five.
        assertEquals("经度：" + ("" + gd[1]).substring(0, 6) + "; 纬度：" + ("" + gd[0]).substring(0, 5), text(row, R.id.tv_location));
        assertEquals("时速：41KM/H", text(row, R.id.tv_speed));
        assertEquals("地址1", text(row, R.id.tv_address));
        // (0, 0) lies outside the conversion box, so the point without a fix shows zeros.
        assertEquals("经度：0.0; 纬度：0.0", text(list.getAdapter().getView(2, null, list), R.id.tv_location));

        Marker second = map(activity).getMapScreenMarkers().get(1);
        // Markers sit at the converted positions, not at the raw server coordinates.
        assertEquals(gd[0], second.getPosition().latitude, 1e-9);
        assertEquals(gd[1], second.getPosition().longitude, 1e-9);
        // The camera centres on the first converted point at zoom 12, and the first point starts
        // out selected.
        assertEquals(HelpUtils.transLatLngToGD(30.657, 104.066)[0], map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map(activity).getCameraPosition().zoom, 0);
        assertSelected(activity, list, 0);
    }

    private LocusActivity noTrack(MockResponse reply) throws Exception {
        reply("/history", reply);
        LocusActivity activity = openTrack();
        waitForRows(activity, 0);
        assertEquals(0, map(activity).getMapScreenMarkers().size());
        return activity;
    }

    @Test
    public void emptyRefusedOrFailedTrack() throws Exception {
        // An empty history and a reply whose errorMessage differs both show the no-data view.
        for (String reply : new String[]{"{\"errorMessage\":\"查询成功\",\"history\":[]}", "{\"errorMessage\":\"查询失败\"}"}) {
            LocusActivity activity = noTrack(new MockResponse().setBody(reply));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_data).getVisibility());
        }
        // A point with "null" coordinates is awaited by the no-data view's visibility instead of
        // by row count.
        reply("/history", "{\"errorMessage\":\"查询成功\",\"history\":[" + point(0, "null", "null") + "]}");
        final LocusActivity unreadable = openTrack();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unreadable.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE;
            }
        });
        // A 500 reply ends with no rows and a "网络异常" toast, while the no-data view stays hidden.
        LocusActivity failed = noTrack(new MockResponse().setResponseCode(500));
        assertEquals(View.GONE, failed.findViewById(R.id.ll_no_data).getVisibility());
        assertTrue(ShadowToast.showedToast("网络异常"));
    }

    @Test
    public void picksPointFromListOrMap() throws Exception {
        reply("/history", TRACK);
        LocusActivity activity = openTrack();
        ListView list = waitForRows(activity, 3);
        // Picking row 2 in the list, then marker 1 on the map, each moves the single selection.
        list.performItemClick(null, 2, 2);
        assertSelected(activity, list, 2);
        activity.onMarkerClick(map(activity).getMapScreenMarkers().get(1));
        assertSelected(activity, list, 1);
    }
}
