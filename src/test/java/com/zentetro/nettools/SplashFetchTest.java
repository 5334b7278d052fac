package com.zentetro.nettools;

import com.zentetro.nettools.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.ApiServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashFetchTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void splashFetchesTheNodeListAndUploadsTheInstall() {
        Data2FB.peersInfoList = new ArrayList<>();
        AppHost.launch(SplashActivity.class);
        assertTrue(AppHost.until(() -> !Data2FB.peersInfoList.isEmpty()
                && !ApiServer.received("app/user/install").isEmpty(), 20000));
    }
}
