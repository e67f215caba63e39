/*
 * Checks that the application the test run starts is a CrnApplication and that its string
 * resources resolve, by reading the app name from the running application.
 */
package com.dalrolor.android.callreminder;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationFromTheManifestStartsAndResourcesResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CrnApplication);
        assertEquals("Call Reminder", app.getString(R.string.app_name));
    }
}
