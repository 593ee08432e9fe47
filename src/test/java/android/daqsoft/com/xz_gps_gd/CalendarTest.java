/*
 * Drives the date range screen and its calendar picker under Robolectric against the test server.
 * One test checks that the range screen starts at today and returns result 18 with the chosen
 * dates. It also checks that the track screen then asks the server for that range, and that reset
 * restores today. The other test walks the picker through its refusals and its start and end
 * markers, confirming a range with result 4 and a back press with 552140.
 */
package android.daqsoft.com.xz_gps_gd;

import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.caldroid.CaldroidFragment;
import android.daqsoft.com.xz_gps_gd.locus.LocusActivity;
import android.daqsoft.com.xz_gps_gd.locus.calendar.CaldroidActivity;
import android.daqsoft.com.xz_gps_gd.locus.calendar.CaldroidSettingActivity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.CaldroidListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTest extends ServerTest {

    /**
     * Shares the track test's today string, so both files compare against the same formatted date.
     */
    private static final String TODAY = LocusActivityTest.TODAY;

    /**
     * Returns local midnight a given number of days before today; negative values move forward, so
     * daysAgo(-1) is tomorrow. Zeroing the time makes every call within one day return an equal
     * Date.
     */
    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day.getTime();
    }

    private static String ymd(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static String text(CaldroidSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(CaldroidFragment fragment, Date date) {
        // Looks up the drawable the fragment set for that date and returns the resource id it was
        // created from, so it can be compared with R.mipmap ids.
        return shadowOf(fragment.getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(date))).getCreatedFromResId();
    }

    @Test
    public void dateRangeScreenAsksTrackForRange() throws Exception {
        reply("/history", LocusActivityTest.TRACK);
        LocusActivity locus = LocusActivityTest.openTrack();
        locus.findViewById(R.id.btn_head_setting).performClick();
        ShadowActivity.IntentForResult open = shadowOf(locus).getNextStartedActivityForResult();
        // The track screen opens the range screen for a result with request code 33.
        assertEquals(33, open.requestCode);
        CaldroidSettingActivity setting = Robolectric.buildActivity(CaldroidSettingActivity.class, open.intent).setup().get();
        assertEquals(TODAY, text(setting, R.id.tv_start_time));
        assertEquals(TODAY, text(setting, R.id.tv_end_time));
        setting.findViewById(R.id.iv_head_back).performClick();
        assertTrue(setting.isFinishing());

        // Reopening with startDate and endDate extras shows a preset range instead of today.
        Intent ranged = new Intent(open.intent).putExtra("startDate", "2026-12-01").putExtra("endDate", "2026-12-03");
        setting = Robolectric.buildActivity(CaldroidSettingActivity.class, ranged).setup().get();
        assertEquals("2026-12-01", text(setting, R.id.tv_start_time));
        setting.findViewById(R.id.btn_time_ok).performClick();
        assertEquals(18, shadowOf(setting).getResultCode());
        // The two requests made when the track screen opened are consumed first, so the next
        // takeRequest returns the one triggered by the result.
        server.takeRequest(); // the current position
        server.takeRequest(); // today's track
        // Feeding the result back to the track screen makes it query the server again for the
        // chosen range.
        shadowOf(locus).receiveResult(open.intent, 18, shadowOf(setting).getResultIntent());
        String asked = server.takeRequest().getBody().readUtf8();
        assertTrue(asked, asked.contains("sTime=2026-12-01") && asked.contains("eTime=2026-12-03"));

        // Reset is checked on the same screen after the preset range was shown.
        setting.findViewById(R.id.btn_time_reset).performClick();
        assertEquals(TODAY, text(setting, R.id.tv_start_time));
        assertEquals(TODAY, text(setting, R.id.tv_end_time));
    }

    @Test
    public void calendarPicksRange() {
        CaldroidSettingActivity setting = Robolectric.buildActivity(CaldroidSettingActivity.class,
                new Intent().putExtra("default", TODAY)).setup().get();
        setting.findViewById(R.id.ll_time_start).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        // Tapping the start field opens the calendar with request code 3.
        assertEquals(3, pick.requestCode);
        CaldroidActivity calendar = Robolectric.buildActivity(CaldroidActivity.class, pick.intent).setup().get();
        CaldroidFragment fragment = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1);
        assertEquals(R.mipmap.time_now, background(fragment, daysAgo(0)));
        ViewGroup view = (ViewGroup) fragment.getView();
        // The confirm button is the last child because CaldroidFragment adds it after the calendar
        // view.
        Button confirm = (Button) view.getChildAt(view.getChildCount() - 1);
        assertEquals("确定", confirm.getText().toString());
        CaldroidListener listener = fragment.getCaldroidListener();

        confirm.performClick();
        // The click only queues a handler message, so the main looper is idled before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请选择开始日期"));
        // A start three days ago is accepted, then tomorrow as the end is refused with a toast, so
        // the next confirm still lacks an end date.
        listener.onSelectDate(daysAgo(3), null);
        listener.onSelectDate(daysAgo(-1), null);
        assertTrue(ShadowToast.showedToast("所选日期不能大于今天！"));
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("请选择结束日期"));
        // These two picks leave a range from five days ago to one day ago, marked with the arrival
        // and leave backgrounds.
        listener.onSelectDate(daysAgo(5), null);
        listener.onSelectDate(daysAgo(1), null);
        assertEquals(R.mipmap.cal_arrived, background(fragment, daysAgo(5)));
        assertEquals(R.mipmap.cal_leave, background(fragment, daysAgo(1)));

        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shadowOf(calendar).getResultCode());
        shadowOf(setting).receiveResult(pick.intent, 4, shadowOf(calendar).getResultIntent());
        assertEquals(ymd(daysAgo(5)), text(setting, R.id.tv_start_time));
        assertEquals(ymd(daysAgo(1)), text(setting, R.id.tv_end_time));

        setting.findViewById(R.id.ll_time_end).performClick();
        pick = shadowOf(setting).getNextStartedActivityForResult();
        calendar = Robolectric.buildActivity(CaldroidActivity.class, pick.intent).setup().get();
        // Backing out returns 552140 and leaves the start date on the range screen unchanged.
        calendar.onBackPressed();
        assertEquals(552140, shadowOf(calendar).getResultCode());
        shadowOf(setting).receiveResult(pick.intent, 552140, shadowOf(calendar).getResultIntent());
        assertEquals(ymd(daysAgo(5)), text(setting, R.id.tv_start_time));
    }
}
