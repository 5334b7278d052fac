// Stand-in for strongSwan's profile control activity: on START_PROFILE it loads the profile named by
// its UUID and starts CharonVpnService for it, then finishes.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.CharonVpnService;

public class VpnProfileControlActivity extends Activity {
    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        // A known profile starts the service at once here, without the VpnService.prepare()
        // permission step that strongSwan's activity takes first.
        if (START_PROFILE.equals(intent.getAction()) && id != null) {
            VpnProfileDataSource source = new VpnProfileDataSource(this).open();
            boolean found = source.getVpnProfile(UUID.fromString(id)) != null;
            source.close();
            if (found) {
                Intent start = new Intent(this, CharonVpnService.class);
                start.putExtra(EXTRA_VPN_PROFILE_ID, id);
                startService(start);
            }
        }
        finish();
    }
}
