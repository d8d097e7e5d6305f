/*
 * Checks under Robolectric that SystemUtil.hasAnyPermission returns true when at least one asked
 * permission is granted, whether that permission is asked alone or last among three.
 */
package cn.zenbedex.android.core.fql.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-info collector's permission check: any one granted permission of those asked counts. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void anyGrantedPermissionCountsHoweverManyAreAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted on the shadow application, so camera and phone state stay
        // ungranted and the second assertion can pass only through the any-of rule.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(SystemUtil.hasAnyPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(SystemUtil.hasAnyPermission(app, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
