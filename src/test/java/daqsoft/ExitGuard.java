package daqsoft;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException. It lives outside the android.* packages, since
 * Robolectric instruments those and an instrumented SecurityManager calls itself without end.
 */
public class ExitGuard extends SecurityManager {

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        throw new SecurityException("exit " + status);
    }
}
