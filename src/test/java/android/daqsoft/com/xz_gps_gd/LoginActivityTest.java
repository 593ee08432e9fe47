package android.daqsoft.com.xz_gps_gd;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

public class LoginActivityTest extends ServerTest {

    private LoginActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("android.daqsoft.com.xz_gps_gd");
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return (LoginActivity) Robolectric.buildActivity(activity.asSubclass(LoginActivity.class), launcher).setup().get();
    }

    @Test
    public void launcherStartsLogin() throws Exception {
        LoginActivity activity = launch();
        assertNotNull((EditText) activity.findViewById(R.id.et_login_account));
    }
}
