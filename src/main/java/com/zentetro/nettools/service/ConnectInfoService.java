/*
 * Keeps a running duration and traffic count for a VPN session and can end the session
 * automatically, all driven by in-app broadcasts. onCreate registers MsgReceiver. An
 * UPDATE_CONNECT_INFO_BROADCAST with type 0 starts or restarts the one-second CountDownTimer in
 * StartTimer. CONNECT_STOP cancels and drops it. Each tick writes elapsed time and byte counts
 * into static Data2FB fields, announces the tick, and once the elapsed time reaches the
 * auto-disconnect minutes stored in MMKV it stops the tunnel through OpenVPNService or strongSwan.
 * onDestroy unregisters the receiver and discards the timer, so state does not leak into a later
 * service instance.
 */
package com.zentetro.nettools.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;

import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.ui.fragment.main.HomeFragment;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.Utils;
import com.tencent.mmkv.MMKV;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.strongswan.android.logic.CharonVpnService;

public class ConnectInfoService extends VpnService {

    /**
     * Action handled by MsgReceiver; it starts or restarts the timer only when the
     * UPDATE_CONNECT_TYPE extra is 0 or absent.
     */
    public static final String UPDATE_CONNECT_INFO_BROADCAST = "update_connect_info_broadcast";
    public static final String CONNECT_STOP = "connect_stop";
    /**
     * Extra key read in MsgReceiver; any value other than 0 makes the broadcast do nothing.
     */
    public static final String UPDATE_CONNECT_TYPE = "connect_type";
    /**
     * The one timer shared by StartTimer, MsgReceiver and onDestroy; null means none has been
     * built yet or it was dropped by CONNECT_STOP or onDestroy.
     */
    CountDownTimer connectionTimer;


    /**
     * Elapsed milliseconds since the last start or restart, advanced by exactly 1000 per tick and
     * reset to 0 on restart or stop.
     */
    long long_milli_seconds = 0;
    private TrafficStats trafficStats;
    private MsgReceiver msgReceiver;


    /**
     * Starts the connection timer, or, if one already exists, restarts it from zero with new
     * traffic baselines. Only the else branch ever creates a timer.
     */
    private void StartTimer() {
        try {
            if (connectionTimer != null) {
                //如果已经是连接状态再次开始连接就认为连接重连
                connectionTimer.cancel();
                // Resetting the count and re-reading both TrafficStats baselines makes a reconnect
                // report time and bytes from zero rather than continuing the old session.
                long_milli_seconds=0;
                Data2FB.timerTaskStop = false;
                Data2FB.lastUpload = TrafficStats.getTotalTxBytes();
                Data2FB.lastDownload = TrafficStats.getTotalRxBytes();
                connectionTimer.start();

            } else {
                Data2FB.timerTaskStop = false;
                Data2FB.lastDownload = TrafficStats.getTotalRxBytes();
                Data2FB.lastUpload = TrafficStats.getTotalTxBytes();


                // 86400 * 1000 ms with a 1000 ms interval gives 24 hours of one-second ticks;
                // onFinish is empty, so counting simply ends after a day.
                connectionTimer = new CountDownTimer(86400 * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // The shared flag lets other code halt counting; the timer then cancels
                        // itself instead of advancing.
                        if (Data2FB.timerTaskStop) {
                            this.cancel();
                        } else {
                            long_milli_seconds += 1000;
                            // Hours are total hours mod 24, minutes are total minutes mod 60, and
                            // seconds are total seconds minus the whole minutes in seconds. For
                            // example, 3,725,000 ms gives parts 1, 2 and 5, each passed through
                            // the string_of_two_number resource.
                            Data2FB.StringCountDown = String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), ((long_milli_seconds / (1000 * 60 * 60)) % 24)) + ":"
                                    + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds) % 60) + ":"
                                    + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toSeconds(long_milli_seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds)));
                            // The same three parts, with h, m and s suffixes instead of colons,
                            // for the report string.
                            Data2FB.StringCountDownForReport = String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), ((long_milli_seconds / (1000 * 60 * 60)) % 24)) + "h "
                                    + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds) % 60) + "m "
                                    + String.format(Locale.ENGLISH, getString(R.string.string_of_two_number), TimeUnit.MILLISECONDS.toSeconds(long_milli_seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(long_milli_seconds))) + "s";

                            Data2FB.LongCountDown = long_milli_seconds;
                            // The setting is read on every tick, so a change takes effect
                            // mid-session; 5 minutes is used when nothing is stored.
                            MMKV mmkv = MMKV.mmkvWithID("vpn_settings");
                            int AutoDisconnectTime = mmkv.decodeInt("auto_disconnect_time", 5);

                            // TrafficStats totals are device-wide, so these are bytes moved by the
                            // whole device since the baselines were taken.
                            Data2FB.download = TrafficStats.getTotalRxBytes() - Data2FB.lastDownload;
                            Data2FB.upload = TrafficStats.getTotalTxBytes() - Data2FB.lastUpload;


                            Intent intent = new Intent("fast_connect_time_broadcast");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                            // With the default of 5 minutes, the limit is 300,000 ms, reached on
                            // the 300th tick.
                            if (Data2FB.LongCountDown >= AutoDisconnectTime * 60 * 1000) {

                                // broadcast_type 1 tells the home fragment the session is being
                                // ended; the strongSwan branch sends it a second time from its
                                // finally block.
                                Intent cmdsend = new Intent("home_fragment_broadcast");
                                cmdsend.putExtra("broadcast_type", 1);
                                cmdsend.setPackage(getPackageName());
                                sendBroadcast(cmdsend);

                                App.firstRun = false;
                                App.switchNightMode = false;
                                // these agreement types are stopped through OpenVPNService, the rest through strongSwan
                                if (App.agreement == GlobalContent.OPEN_VPN || App.agreement == GlobalContent.AUTO || App.agreement == GlobalContent.OPEN_VPN_TCP) {
                                    try {
                                        OpenVPNService.stopVPN();
                                        if (HomeFragment.timeOutTimer != null) {
                                            HomeFragment.timeOutTimer.cancel();
                                        }

                                        // Clearing the process flag and status here keeps the app
                                        // from still reporting a live OpenVPN connection after
                                        // stopVPN.
                                        App.vpnProcessIsStart = false;
                                        // Cancelling here stops further ticks. The field is
                                        // not nulled, so the next StartTimer call restarts it.
                                        if (connectionTimer != null) {
                                            connectionTimer.cancel();
                                        }

                                        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        App.vpnProcessIsStart = false;
                                        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
                                        if (HomeFragment.timeOutTimer != null) {
                                            HomeFragment.timeOutTimer.cancel();
                                        }
                                    }
                                } else {
                                    // This branch only asks CharonVpnService to disconnect; it
                                    // leaves connectionTimer running and App.connection_status
                                    // unchanged.
                                    try {
                                        Context context = getApplicationContext();
                                        Intent serviceIntent = new Intent(context, CharonVpnService.class);
                                        serviceIntent.setPackage(getPackageName());
                                        serviceIntent.setAction("org.strongswan.android.CharonVpnService.DISCONNECT");
                                        context.startService(serviceIntent);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    } finally {
                                        // Being in finally, the home fragment is notified even
                                        // when startService throws.
                                        Intent cmdsend1 = new Intent("home_fragment_broadcast");
                                        cmdsend1.putExtra("broadcast_type", 1);
                                        cmdsend1.setPackage(getPackageName());
                                        sendBroadcast(cmdsend1);
                                    }
                                }
                            }
                        }

                    }

                    public void onFinish() {
                    }
                }.start();

            }
        } catch (Exception ignored) {

        }


    }


    /**
     * On API 24 and later, the service runs on the context returned by LanguageUtils, so resources
     * it resolves, such as the tick format string, come from that wrapped context.
     */
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so a second call, or a call before
     * onDestroy does the same, is caught and only logged; the timer keeps running.
     */
    public void exit() {
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Foreground promotion happens only on API 26 and later.
            startForeground(App.NOTIFICATION_ID, Utils.getInstance().getMyActivityNotification(this, getString(R.string.string_notification_tap_to_app), ""));
        }
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_CONNECT_INFO_BROADCAST);
        intentFilter.addAction(CONNECT_STOP);
        // On API 33 and later an export flag is required; RECEIVER_NOT_EXPORTED limits delivery to
        // this app, matching senders that call setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgReceiver, intentFilter);
        }


    }

    @Override
    public void onDestroy() {
        try {
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the field and the count makes a later StartTimer build a new timer instead of
        // restarting a cancelled one.
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer = null;
            long_milli_seconds = 0;
        }
        super.onDestroy();
    }

    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike auto-disconnect, which only cancels, a stop broadcast also nulls the timer,
            // so the next start takes the else branch in StartTimer.
            if (CONNECT_STOP.equals(intent.getAction())) {
                if (connectionTimer != null) {
                    connectionTimer.cancel();
                    long_milli_seconds = 0;
                    connectionTimer = null;
                }
            } else {
                // A missing extra defaults to 0, so a bare update broadcast still starts the
                // timer.
                int type = intent.getIntExtra(UPDATE_CONNECT_TYPE, 0);
                if (type==0){
                    StartTimer();
                }
            }
        }

    }


}
