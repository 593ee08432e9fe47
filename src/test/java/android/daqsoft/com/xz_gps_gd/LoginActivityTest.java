/*
 * Exercises the launch screen through sign-in, the connectivity watch and the update check, using
 * Robolectric and the test server. Sign-in with the accepted account opens the map, finishes the
 * screen and prefills the fields on the next launch; a wrong password is refused with a toast. The
 * update check is tested for the version it sends and for its failure toasts. It is also tested
 * for an offer dialog: confirm starts UpdateService, which downloads the file and opens the
 * installer, while cancel only closes the dialog and a failed download is toasted.
 */
package android.daqsoft.com.xz_gps_gd;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.utils.NetworkService;
import android.daqsoft.com.xz_gps_gd.utils.UpdateService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTest {

    /**
     * Path of the update-check requests that the tests answer.
     */
    private static final String UPDATE = "/appserives/Services.aspx";

    /** Starts the activity that the manifest's launcher intent names. */
    private LoginActivity launch() throws Exception {
        // Starting from the launcher intent proves the manifest's launcher activity is a
        // LoginActivity, because asSubclass throws ClassCastException otherwise.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("android.daqsoft.com.xz_gps_gd");
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return (LoginActivity) Robolectric.buildActivity(activity.asSubclass(LoginActivity.class), launcher).setup().get();
    }

    private void signIn(LoginActivity activity, String account, String pwd) {
        ((EditText) activity.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private Dialog updateDialog() throws Exception {
        // Polls until the latest dialog has the update dialog's title view, which skips any
        // progress dialog shown earlier.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.z_system_dialog_tv_dialog_title) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInOpensMapAndRemembersAccount() throws Exception {
        LoginActivity activity = launch();
        signIn(activity, "13800000000", "000000");
        // The progress dialog is showing right after the click, before the looper is advanced.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Advancing one second of main-looper time lets the sign-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginActivity next = launch();
        // A fresh launch shows the account and password stored by the previous sign-in.
        assertEquals("13800000000", ((EditText) next.findViewById(R.id.et_login_account)).getText().toString());
        assertEquals("000000", ((EditText) next.findViewById(R.id.et_login_pwd)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = launch();
        signIn(activity, "13800000000", "123456");
        assertTrue(ShadowToast.showedToast("用户名或密码错误"));
        // After the refusal the progress dialog is hidden and no activity starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkServiceWatchesConnectivity() throws Exception {
        LoginActivity activity = launch();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NetworkService.class.getName(), started.getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Removing the active network before the service is created makes the first read in
        // onCreate mark the app offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class, started).create();
        assertTrue(NetworkService.isOffline());
        signIn(activity, "13800000000", "000000");
        // While offline, sign-in shows "网络错误"; after fifteen seconds of looper time the dialog is
        // gone and a second error toast has appeared.
        assertTrue(ShadowToast.showedToast("网络错误"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.showedToast("登录出错,请稍后重试！"));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The broadcast reaches the registered receiver, which re-reads the restored network and
        // clears the offline flag.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkService.isOffline());
        service.destroy();
        // Destroying the service unregisters its receiver, leaving none registered on the
        // application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void updateCheckSendsInstalledVersion() throws Exception {
        // A reply of "0" means no update, shown as "已是最新版本！".
        reply(UPDATE, "0");
        launch();
        waitFor(toast("已是最新版本！"));
        String form = server.takeRequest().getBody().readUtf8();
        // The form carries the installed version and the method name.
        assertTrue(form, form.contains("VersionCode=1.0") && form.contains("Method=AppVersion"));
    }

    @Test
    public void failedUpdateCheckIsToasted() throws Exception {
        // A "2" reply and unparsable JSON both end in the same failure toast.
        reply(UPDATE, "2");
        launch();
        waitFor(toast("新版本检测失败！"));
        // Clearing the recorded toasts makes the second wait require a new toast rather than the
        // first one.
        ShadowToast.reset();
        reply(UPDATE, "{not json");
        launch();
        waitFor(toast("新版本检测失败！"));
    }

    @Test
    public void updateOfferDownloadsAndInstalls() throws Exception {
        // The download is served by the same test server, so UpdateService fetches it from there.
        String downPath = server.url("/download/app.apk").toString();
        reply(UPDATE, "{\"IsUpdate\":\"1\",\"AppUpdateInfo\":\"<p>新功能</p>\",\"DownPath\":\"" + downPath + "\"}");
        reply("/download/app.apk", new MockResponse().setBody(new Buffer().writeUtf8("APK")));
        LoginActivity activity = launch();
        Dialog dialog = updateDialog();
        assertEquals("系统更新", ((TextView) dialog.findViewById(R.id.z_system_dialog_tv_dialog_title)).getText().toString());
        WebView note = (WebView) dialog.findViewById(R.id.z_system_dialog_tv_dialog_description);
        // The update note is loaded into a WebView as HTML data.
        assertEquals("<p>新功能</p>", shadowOf(note).getLastLoadDataWithBaseURL().data);
        dialog.findViewById(R.id.z_system_dialog_btn_dialog_sure).performClick();
        assertFalse(dialog.isShowing());

        // Skips the service started at launch, so the next started service is the update.
        shadowOf(activity).getNextStartedService(); // the network watch
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(downPath, update.getStringExtra("updatepath"));
        // startCommand runs onStartCommand, whose worker thread downloads while the test polls for
        // stopSelf.
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // The service starts the install activity, so the intent is read from the application
        // rather than from the activity.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file name comes from the "app_name" extra, which here matches the app's name string.
        assertEquals(activity.getString(R.string.app_name) + ".apk", apk.getName());
        assertEquals("APK", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void updateCancelClosesAndFailedDownloadIsToasted() throws Exception {
        reply(UPDATE, "{\"IsUpdate\":\"1\",\"AppUpdateInfo\":\"\",\"DownPath\":\"" + server.url("/download/missing.apk") + "\"}");
        LoginActivity activity = launch();
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.z_system_dialog_btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Starts the service directly, since cancel does not; the download does not succeed, so
        // the worker posts the failure toast and stops the service.
        Intent update = new Intent(activity, UpdateService.class).putExtra("app_name", "x").putExtra("updatepath", server.url("/download/missing.apk").toString());
        final ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        waitFor(toast("下载失败"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
