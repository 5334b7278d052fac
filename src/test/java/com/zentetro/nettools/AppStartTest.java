/*
 * Starts the app from its splash screen under AppTestRunner and checks that App is the running
 * application, its static context is set, and the splash layout has its message image.
 */
package com.zentetro.nettools;

import com.zentetro.nettools.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void splashComesUpWithTheRealApp() {
        SplashActivity splash = AppHost.launch(SplashActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.applicationContext);
        assertNotNull(splash.findViewById(R.id.iv_message));
    }
}
