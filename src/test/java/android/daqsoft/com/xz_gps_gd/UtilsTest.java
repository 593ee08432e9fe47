package android.daqsoft.com.xz_gps_gd;

import android.daqsoft.com.xz_gps_gd.utils.DateUtils;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void convertsTrackerPlacesToMapPlacesInChinaOnly() {
        assertArrayEquals(new double[]{39.91640428150164, 116.41024449916938}, HelpUtils.transLatLngToGD(39.915, 116.404), 1e-9);
        assertArrayEquals(new double[]{48.8584, 2.2945}, HelpUtils.transLatLngToGD(48.8584, 2.2945), 0);
    }

    @Test
    public void countsCalendarDaysNotHours() throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(2, DateUtils.daysBetween(time.parse("2026-03-28 23:00"), time.parse("2026-03-30 01:00")));
        assertEquals(0, DateUtils.daysBetween(time.parse("2026-03-28 01:00"), time.parse("2026-03-28 23:00")));
    }
}
