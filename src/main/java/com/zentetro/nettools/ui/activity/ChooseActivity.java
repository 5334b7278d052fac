/*
 * Shows the server nodes, measures each node's round-trip delay with the system ping command, and
 * saves the node the user picks before closing. The node list comes from a cached JSON string or
 * from the app/vpsNode/list request. It is held both in peersInfoList, which the two pager
 * fragments show, and in the static Data2FB.peersInfoList, whose ServerInfo objects the ping tasks
 * update in place. A test has three stages: testSpeed(boolean) checks the guards, testSpeed() has
 * runSpeedTests submit one ping task per parent and child to a 40-thread pool, and a completion
 * step waits for every task, copies the results into Data2FB's default and delay-sorted lists, and
 * gives the list that matches sortType to both fragments. The static testisruning, speedTestTag
 * and sortType are shared by every instance of the screen: they allow one test at a time, let the
 * stop button end the submit loop, and remember the sort order between visits.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.adapter.PeersListAdapter;
import com.zentetro.nettools.dao.ServerInfo;
import com.zentetro.nettools.ui.fragment.choose.FreePeerListFragment;
import com.zentetro.nettools.ui.fragment.choose.VipPeerListFragment;
import com.zentetro.nettools.utils.AppAPI;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.LocalThreadPools;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.DialogLayer;
import per.goweii.anylayer.Layer;

public class ChooseActivity extends BaseActivity {

    /**
     * Boolean intent extra key. When true, a visible speed test starts once a node list is loaded,
     * either from Data2FB (after 1 s, in initData) or from the cached JSON (in getPeerList).
     */
    public static final String RUN_SPEED_TEST = "run_speed_test";
    /**
     * Handler message code. handleMessage answers it by calling testSpeed(true). It is sent with a
     * delay from initData (1 s) and from the connected-state dialog (1.5 s).
     */
    private static final int RUNSPEEDTEST = 275;
    static int processors = Runtime.getRuntime().availableProcessors();
    /**
     * Stop request for the submit loops in runSpeedTests and the pre-N runnable, which read it
     * after each parent and its children are submitted. onStopClick sets it and every
     * testSpeed(boolean) call resets it. It is volatile because those loops read it on a worker
     * thread.
     */
    private static volatile boolean speedTestTag = false;
    private static ExecutorService fixedThreadExecutor = Executors.newFixedThreadPool(processors + 1);
    /**
     * Outcome of the last MMKV write in getPeerInfo; it is static, so every instance shares it.
     */
    private static boolean success;
    /**
     * True from the start of testSpeed() until the results are published on the UI thread. While
     * it is set, testSpeed(boolean), sortList and onSortClick return at once, so only one test
     * runs per process.
     */
    private static volatile boolean testisruning = false;
    /**
     * Handler message code sent 10 s after a test starts; handleMessage only removes pending
     * copies of it. getPeerInfo also passes it to setResult when a node is picked.
     */
    private static final int SPEEDLOADING = 274;
    /**
     * Chosen order. It is static, so it survives leaving and reopening the screen: DEFAULT shows
     * Data2FB.peersInfoListWithDelayDefult and SORTED shows Data2FB.peersInfoListWithDelaySpeed.
     */
    private static State sortType = State.DEFAULT;
    private ExpandableListView elPeers;
    /**
     * List the fragments were last given. Loading, a finished test or a sort change replaces the
     * whole list rather than editing it.
     */
    private List<ServerInfo> peersInfoList = new ArrayList<>();
    private PeersListAdapter myAdapter;
    private boolean sortbuttonisClick = false;
    /**
     * Futures of every submitted ping. A CopyOnWriteArrayList lets the completion step iterate
     * while the submit loop is still adding on another thread, without a
     * ConcurrentModificationException.
     */
    private List<Future> futureList = new CopyOnWriteArrayList<>();
    /**
     * Pool for the ping tasks, built by setThread while the activity is constructed.
     */
    private ExecutorService threadPool = setThread();
    private ImageView llBack;
    private ImageView ivSpeedTest;
    private ImageView ivSort;
    private ImageView ivStop;
    private ConstraintLayout clSpeedTest;
    private FrameLayout flLoading;
    private Button btnFree, btnVip;
    private FreePeerListFragment free;
    private VipPeerListFragment vip;
    private ViewPager2 vpPeerList;
    private PopupWindow mPopupWindow;
    /**
     * Keeps the two tab buttons in step with the pager: page 0 selects the free button and any
     * other page selects the VIP button.
     */
    private ViewPager2.OnPageChangeCallback changeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                btnFree.setTextColor(Color.WHITE);
                btnFree.setBackgroundResource(R.drawable.bg_tab_button_left_selected);
                btnVip.setTextColor(Color.BLACK);
                btnVip.setBackgroundResource(R.drawable.bg_tab_button_right_unselected);
            } else {
                btnFree.setTextColor(Color.BLACK);
                btnFree.setBackgroundResource(R.drawable.bg_tab_button_left_unselected);
                btnVip.setTextColor(Color.WHITE);
                btnVip.setBackgroundResource(R.drawable.bg_tab_button_right_selected);
            }
        }
    };
    private boolean sortTag = false;
    /**
     * Copy of the RUN_SPEED_TEST extra, read again in onCreate, onNewIntent and onResume.
     */
    private boolean speedTestRequested;
    private Future<?> submit;
    /**
     * Handle of the running test on API 24 and above, kept so onStopClick can cancel it. It is
     * null before the first test and after a stop.
     */
    private CompletableFuture<Void> future;

    /**
     * Loads the node list off the UI thread from the JSON that AppConfiguration has cached. When
     * nothing is cached, it shows the loading overlay and fetches the list with sycPeerInfo(true).
     */
    private void getPeerList() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String peersInfoJson = AppConfiguration.getPeersInfoJson(ChooseActivity.this);
                // The cache returns the text NULL, in any case, when no list has been stored.
                if (!"NULL".equalsIgnoreCase(peersInfoJson)) {
                    JSONObject jsonResult = JSON.parseObject(peersInfoJson);
                    // Only a status of 200 replaces the lists. With any other status the fragments
                    // below still get the current peersInfoList.
                    if (jsonResult.getInteger("status") == 200) {
                        try {
                            // Both lists receive the same parsed ServerInfo objects, because the
                            // ArrayList copy is shallow. Delays that the ping tasks write through
                            // Data2FB.peersInfoList therefore also appear in peersInfoList.
                            List<ServerInfo> jsonList = JSON.parseArray(jsonResult.getString("data"), ServerInfo.class);
                            peersInfoList = jsonList;
                            Data2FB.peersInfoList = new ArrayList<>(jsonList);
                            // Data2FB.peersInfoList is set before this is posted, so runSpeedTests
                            // finds the nodes to ping.
                            if (speedTestRequested) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        clSpeedTest.setVisibility(View.VISIBLE);
                                        testSpeed(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted to the UI thread because fragments and views may only be changed
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vip.setNewData(peersInfoList);
                            free.setNewData(peersInfoList);
                            flLoading.setVisibility(View.GONE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flLoading.setVisibility(View.VISIBLE);
                        }
                    });
                    // Passing true makes the request's finished listener fill the fragments and
                    // hide the overlay.
                    sycPeerInfo(true);
                }
            }
        };
        LocalThreadPools.getInstance(this).execute(runnable);
    }

    /**
     * Needs initView to have run first, because it uses elPeers, flLoading and the fragments. With
     * no list in Data2FB it loads one. Otherwise it reuses the process-wide list and any cached
     * test result that matches the current sortType.
     */
    private void initData() {
        myAdapter = new PeersListAdapter(this, peersInfoList);
        elPeers.setAdapter(myAdapter);

        if (Data2FB.peersInfoList == null || Data2FB.peersInfoList.isEmpty()) {
            getPeerList();
        } else {
            // Starts from a fresh copy of the shared list. The branches below swap in the cached
            // delay list for sortType when one exists.
            peersInfoList = new ArrayList<>(Data2FB.peersInfoList);
            if (Data2FB.peersInfoListWithDelayDefult != null && !Data2FB.peersInfoListWithDelayDefult.isEmpty() && sortType == State.DEFAULT) {
                peersInfoList = Data2FB.peersInfoListWithDelayDefult;
            } else if (Data2FB.peersInfoListWithDelaySpeed != null && !Data2FB.peersInfoListWithDelaySpeed.isEmpty() && sortType == State.SORTED) {
                peersInfoList = Data2FB.peersInfoListWithDelaySpeed;
            } else {
                // No result is cached for this order, so a silent test runs (false shows neither
                // the bar nor the dialog). Example: sortType SORTED with an empty
                // peersInfoListWithDelaySpeed lands here even when a default-order result exists.
                testSpeed(false);
            }
            // The fragments get the list at once. A silent test replaces it when its results are
            // published.
            vip.setNewData(peersInfoList);
            free.setNewData(peersInfoList);
            flLoading.setVisibility(View.GONE);
            if (speedTestRequested) {
                // If the silent test above is still running when this message arrives,
                // testSpeed(true) returns at once because testisruning is set.
                mHandler.sendEmptyMessageDelayed(RUNSPEEDTEST, 1000);
            }
        }


    }

    /**
     * Looks up every view and wires the pager and the click handlers; it must run before initData.
     */
    private void initView() {
        llBack = findViewById(R.id.iv_back);
        elPeers = findViewById(R.id.el_peers);
        ivSpeedTest = findViewById(R.id.iv_choose_speed);
        ivSort = findViewById(R.id.iv_choose_sort);
        clSpeedTest = findViewById(R.id.cl_speed_test);
        ivStop = findViewById(R.id.iv_test_stop);
        flLoading = findViewById(R.id.fl_loading);
        btnFree = findViewById(R.id.btn_left);
        btnVip = findViewById(R.id.btn_right);

        vpPeerList = findViewById(R.id.vp_peer_list);

        mPopupWindow = new PopupWindow(this);

        // A limit of 2 keeps both pages created.
        vpPeerList.setOffscreenPageLimit(2);
        // If the pager adapter cannot be set, the screen closes instead of staying open without
        // list pages.
        try {

            vpPeerList.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
                @Override
                public Fragment createFragment(int position) {
                    // Page 0 is the free list and page 1 the VIP list, matching the positions that
                    // changeCallback and the tab buttons use.
                    if (position == 0) return FreePeerListFragment.Companion.getInstance();
                    else return VipPeerListFragment.Companion.getInstance();
                }

                @Override
                public int getItemCount() {
                    return 2;
                }
            });
        } catch (Exception e) {
            finish();
        }
        vpPeerList.registerOnPageChangeCallback(changeCallback);
        llBack.setOnClickListener(new ChooseActivityBackClickListener(this));
        flLoading.setOnClickListener(ChooseActivityLoadingClickListener.INSTANCE);
        ivSort.setOnClickListener(new ChooseActivitySortClickListener(this));
        ivSpeedTest.setOnClickListener(new ChooseActivitySpeedTestClickListener(this));
        ivStop.setOnClickListener(new ChooseActivityStopClickListener(this));
        btnFree.setOnClickListener(new ChooseActivityFreeTabClickListener(this));
        btnVip.setOnClickListener(new ChooseActivityVipTabClickListener(this));
    }

    // Swallows clicks so they don't reach the views under the loading overlay
    static void onLoadingClick(View view) {
    }

    /**
     * Returns the display name of the parent at position in the app's chosen language. It falls
     * back to the English name when the localized one is null, and to an empty string when neither
     * exists. It also returns an empty string for an empty list, a null entry, or an entry whose
     * child list is null. Position must be inside the list. Example: language fr with getFr() null
     * and getEn() set returns the English name.
     */
    private String putString2LocalFather(List<ServerInfo> peersInfoList, int position) {
        Locale locale = LanguageUtils.getSetLocale(this);
        String language = locale.getLanguage();
        String nodeName = "";
        if (peersInfoList.isEmpty() || peersInfoList.get(position) == null || peersInfoList.get(position).getChildrenNode() == null) {
            return nodeName;
        }
        // The locale's language selects the getter; LanguageUtils.IN reads getId and
        // LanguageUtils.HI reads getIn. The English branch has no fallback, and any language not
        // listed here uses getEn.
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (Locale.CHINESE.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getCn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getCn();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (Locale.FRENCH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getFr() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getFr();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.SPANISH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getEs() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEs();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.PT.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getPt() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getPt();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.AR.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getSa() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getSa();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.FA.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getIr() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getIr();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.IN.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getId() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getId();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.HI.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getIn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getIn();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else {
            if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        }
        return nodeName;
    }

    /**
     * Applies the same language rules as putString2LocalFather to one child node. Only an empty
     * list or a null entry is caught, so position must be inside the list.
     */
    private String putString2LocalSon(List<ServerInfo.ChildrenNodeBean> peersInfoList, int position) {
        Locale locale = LanguageUtils.getSetLocale(this);
        String language = locale.getLanguage();
        String nodeName = "";
        if (peersInfoList.isEmpty() || peersInfoList.get(position) == null) {
            return nodeName;
        }
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (Locale.CHINESE.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getCn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getCn();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (Locale.FRENCH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getFr() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getFr();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.SPANISH.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getEs() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEs();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.PT.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getPt() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getPt();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else if (LanguageUtils.AR.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getSa() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getSa();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.FA.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getIr() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getIr();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.IN.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getId() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getId();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }

        } else if (LanguageUtils.HI.getLanguage().equals(language)) {
            if (peersInfoList.get(position).getNodeNames().getIn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getIn();
            } else if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        } else {
            if (peersInfoList.get(position).getNodeNames().getEn() != null) {
                nodeName = peersInfoList.get(position).getNodeNames().getEn();
            }
        }
        return nodeName;
    }

    /**
     * Builds the ping pool and also stores it in threadPool. The factory's counter names the
     * threads DownloadTask#1, DownloadTask#2 and so on.
     */
    private ExecutorService setThread() {

        ThreadFactory threadFactory = new ThreadFactory() {

            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "DownloadTask#" + mCount.getAndIncrement());
            }
        };
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // Uses a fixed 40 threads; further pings wait in the unbounded queue. Idle threads end
        // after 60 s, so the pool of a closed screen does not keep them.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(40, 40,
                60L, TimeUnit.SECONDS,
                workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(true);

        threadPool = executor;
        return executor;
    }

    /**
     * Shown when a visible test is requested while App.connection_status is CONNECTED. The back
     * key, a touch outside and cancel all dismiss it; cancel also hides the test bar.
     */
    private void showErrorDialog() {
        final DialogLayer anyLayer = AnyLayer.dialog(this).contentView(R.layout.layout_dialog_stop_vpn);
        anyLayer.cancelableOnClickKeyBack(true);
        anyLayer.cancelableOnTouchOutside(true);
        anyLayer.backgroundColorRes(R.color.dialog_background);
        anyLayer.onBackClick(new Layer.OnBackClickListener() {
            @Override
            public void onBackClick(Layer layer) {
                anyLayer.dismiss();
            }
        });
        anyLayer.onClick(new Layer.OnClickListener() {
            @Override
            public void onClick(Layer layer, View v) {
                //处理点击回调
                anyLayer.dismiss();
                // OK sends the home_fragment_broadcast_stop broadcast and retries 1.5 s later
                // through RUNSPEEDTEST. testSpeed(true) then checks the connection status again
                // and shows this dialog again if it is still CONNECTED.
                Intent intent = new Intent("home_fragment_broadcast_stop");
                sendBroadcast(intent);
                clSpeedTest.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(RUNSPEEDTEST, 1500);
            }
        }, R.id.tv_ok);
        anyLayer.onClick(new Layer.OnClickListener() {
            @Override
            public void onClick(Layer layer, View v) {
                anyLayer.dismiss();
                clSpeedTest.setVisibility(View.GONE);
            }
        }, R.id.tv_cancel);
        anyLayer.show();
    }

    /**
     * Orders Data2FB.peersInfoListWithDelaySpeed by delay: each parent's children ascending, each
     * parent's delay set to its fastest child's, then the parents ascending. With no result to
     * sort, it starts a visible test instead. It does nothing while a test runs.
     */
    private void sortList() {
        if (testisruning) {
            return;
        }
        if (Data2FB.peersInfoListWithDelaySpeed != null && !Data2FB.peersInfoListWithDelaySpeed.isEmpty()) {
            for (int i = 0; i < Data2FB.peersInfoListWithDelaySpeed.size(); i++) {
                List<ServerInfo.ChildrenNodeBean> childrenNode = Data2FB.peersInfoListWithDelaySpeed.get(i).getChildrenNode();
                // Sorts by ascending delay. Example: children at 120, 45 and 10000 end as 45, 120,
                // 10000, so nodes whose ping got no reply go last.
                Collections.sort(childrenNode, new Comparator<ServerInfo.ChildrenNodeBean>() {
                    @Override
                    public int compare(ServerInfo.ChildrenNodeBean o1, ServerInfo.ChildrenNodeBean o2) {
                        int value1 = o1.getDelay() - o2.getDelay();
                        if (value1 == 0) {
                            return o1.getDelay() - o2.getDelay();
                        } else {
                            return value1;
                        }
                    }
                });
                if (!Data2FB.peersInfoListWithDelaySpeed.get(i).getChildrenNode().isEmpty()) {
                    // A parent with children takes the delay of its first child after the sort;
                    // children at 80 and 30 give the parent 30. This ServerInfo object is shared
                    // with peersInfoListWithDelayDefult and Data2FB.peersInfoList, so the new
                    // delay also shows in the default order. A childless parent keeps its own
                    // measured delay.
                    Data2FB.peersInfoListWithDelaySpeed.get(i).setDelay(childrenNode.get(0).getDelay());
                } else {
                    Data2FB.peersInfoListWithDelaySpeed.get(i).setDelay(Data2FB.peersInfoListWithDelaySpeed.get(i).getDelay());
                }
                Data2FB.peersInfoListWithDelaySpeed.get(i).setChildrenNode(childrenNode);
            }
            // Parents are then sorted on those delays. Example: parent A at 30, taken from its
            // child, comes before childless parent B at 50.
            Collections.sort(Data2FB.peersInfoListWithDelaySpeed, new Comparator<ServerInfo>() {
                @Override
                public int compare(ServerInfo o1, ServerInfo o2) {
                    int value1 = o1.getDelay() - o2.getDelay();
                    if (value1 == 0) {
                        return o1.getDelay() - o2.getDelay();
                    } else {
                        return value1;
                    }
                }
            });
        } else {
            // With no speed list yet, a visible test starts. Its completion step calls sortList
            // again once the new result exists.
            clSpeedTest.setVisibility(View.VISIBLE);
            testSpeed(true);
            sortTag = true;
        }
        flLoading.setVisibility(View.GONE);

    }

    /**
     * Submits one ping of ipAdress to threadPool and records the average delay in
     * Data2FB.peersInfoList. When isServer is 0 it writes to the parent at flagPosition; otherwise
     * it writes to that parent's child at flagPosition2. The future is added to futureList so the
     * completion step can wait on it.
     */
    private void speedTest(String ipAdress, int flagPosition, int flagPosition2, int isServer) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Runtime r = Runtime.getRuntime();
                Process p = null;
                try {
                    // The host is passed as a single argument without a shell, and a value
                    // starting with - would be read as a ping option. Empty, dash-led or spaced
                    // values are therefore refused, and the catch below records them as a 10000
                    // delay.
                    String host = ipAdress == null ? "" : ipAdress.trim();
                    if (host.isEmpty() || host.startsWith("-") || host.matches(".*\\s.*")) {
                        throw new IllegalArgumentException("Invalid node address: " + ipAdress);
                    }
                    // Sends four echo requests 0.2 s apart, and each waits at most 1 s for a
                    // reply.
                    p = r.exec(new String[]{"ping", "-c", "4", "-i", "0.2", "-W", "1", host});
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String inline = new String();
                    // Stays 10000 when no output line contains avg; the code below treats that
                    // value as no reply.
                    int delay = 10000;
                    while ((inline = in.readLine()) != null) {
                        if (inline.contains("avg")) {
                            // Takes the integer part of the average from the summary line. For rtt
                            // min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms, starting the
                            // search at index 20 skips the slashes in the label. The search finds
                            // the slash at 29 and the next dot at 32, so substring(30, 32) gives
                            // 23.
                            int slash = inline.indexOf("/", 20);
                            int dot = inline.indexOf(".", slash);
                            String average = inline.substring(slash + 1, dot);
                            delay = Integer.parseInt(average);
                        }
                    }
                    //是否是父节点
                    if (isServer == 0) {
                        //有丢包情况
                        if (delay == 10000) {
                            //全部丢包
                            //是否保存过历史数据 未保存过历史数据设置为超时10000,保存过历史数据保持不变
                            if (Data2FB.peersInfoList.get(flagPosition).getDelay() == 10001 || Data2FB.peersInfoList.get(flagPosition).getDelay() == 10000) {
                                Data2FB.peersInfoList.get(flagPosition).setDelay(delay);
                            }
                        } else {
                            //正常情况 正常设置测速延迟
                            Data2FB.peersInfoList.get(flagPosition).setDelay(delay);
                        }
                    } else {
                        // Children follow the parent rule: a lost ping only overwrites a stored
                        // 10000 or 10001, so an earlier measured delay is kept. The size check
                        // skips a child index that is no longer in the list.
                        if (delay == 10000) {
                            if (Data2FB.peersInfoList.get(flagPosition).getChildrenNode().size() > flagPosition2) {
                                int storedDelay = Data2FB.peersInfoList.get(flagPosition).getChildrenNode().get(flagPosition2).getDelay();
                                if (storedDelay == 10000 || storedDelay == 10001) {
                                    Data2FB.peersInfoList.get(flagPosition).getChildrenNode().get(flagPosition2).setDelay(delay);
                                }
                            }
                        } else {
                            if (Data2FB.peersInfoList.get(flagPosition).getChildrenNode().size() > flagPosition2) {
                                Data2FB.peersInfoList.get(flagPosition).getChildrenNode().get(flagPosition2).setDelay(delay);
                            }
                        }
                    }
                    System.out.println("延迟:" + ipAdress + "------" + delay + "--" + Data2FB.peersInfoList.get(flagPosition).getCnNodeName());
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("延迟:" + ipAdress + "------" + "超时" + e.toString());
                    // Any failure, such as a refused host, an exec error or an average that cannot
                    // be parsed, sets 10000 without the history check used above.
                    if (peersInfoList.size() >= flagPosition) {
                        if (isServer == 0) {
                            Data2FB.peersInfoList.get(flagPosition).setDelay(10000);
                        } else {
                            if (Data2FB.peersInfoList.get(flagPosition).getChildrenNode().size() > flagPosition2) {
                                Data2FB.peersInfoList.get(flagPosition).getChildrenNode().get(flagPosition2).setDelay(10000);
                            }
                        }
                    }
                } finally {
                    // Destroying the process in finally ends a ping that is still running when an
                    // exception leaves the read loop early.
                    if (p != null) {
                        p.destroy();
                    }
                }
            }
        };
        futureList.add(threadPool.submit(runnable));
    }

    /**
     * Fetches the node list for this app and device id through Volley. On status 200 it caches the
     * raw response so getPeerList can reuse it, and it replaces both lists with the parsed nodes.
     * tag decides whether the fragments are refreshed when the request finishes.
     */
    private void sycPeerInfo(boolean tag) {
        String url = AppAPI.API + "app/vpsNode/list" + "?appId=" + GlobalContent.APP_ID + "&deviceId=" + GetAndroidUniqueMark.getUniqueId(ChooseActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResult = JSON.parseObject(response);
                    // Only a status of 200 is cached and parsed; any other reply leaves the lists
                    // and the cache as they were.
                    if (jsonResult.getInteger("status") == 200) {
                        try {
                            AppConfiguration.putPeersInfoJson(ChooseActivity.this, response);
                            List<ServerInfo> jsonList = JSON.parseArray(jsonResult.getString("data"), ServerInfo.class);
                            peersInfoList = jsonList;
                            Data2FB.peersInfoList = new ArrayList<>(jsonList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the previous lists in place and only shows a toast.
                Toast.makeText(App.applicationContext, getString(R.string.network_error_msg), Toast.LENGTH_LONG).show();
            }
        });
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
        // The finished listener sits on the shared queue until this request finishes and sees
        // every request it handles meanwhile; the identity check limits the refresh to this
        // request. It fires after an error too, so the overlay is hidden either way.
        SingleVolleyRequestQueue.getInstance(this).getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                if (request == stringRequest) {
                    SingleVolleyRequestQueue.getInstance(ChooseActivity.this).removeRequestFinishedListener(this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With tag false the fetched lists are stored, but nothing on screen
                            // changes.
                            if (tag) {
                                vip.setNewData(peersInfoList);
                                free.setNewData(peersInfoList);
                                flLoading.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs a test that has already passed the guards in testSpeed(boolean). It marks the test as
     * running, submits the pings and, once every future is done, publishes the results on the UI
     * thread. API 24 and above use CompletableFuture; older versions do the same steps on a
     * LocalThreadPools thread.
     */
    private void testSpeed() {
        testisruning = true;
        // When this arrives, handleMessage only removes pending SPEEDLOADING messages.
        mHandler.sendEmptyMessageDelayed(SPEEDLOADING, 10000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            future = CompletableFuture.runAsync(new ChooseActivitySpeedTestRunnable(this));
            // Runs on the default async executor once the submit task returns or onStopClick
            // cancels it, so the polling below happens off the UI thread.
            future.whenCompleteAsync((a, b) -> {
                // Repeats the scan over futureList until a full pass finds every future done. The
                // scan does not sleep, so it occupies this thread until the last ping ends.
                boolean tag = true;
                //判断是否执行完毕
                while (tag) {
                    tag = false;
                    for (Future future : futureList) {
                        if (!future.isDone()) {
                            tag = true;
                            continue;
                        }
                    }
                }
                // 所有任务都执行完毕
                Log.d("SPEED", "执行完成");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are shallow copies of Data2FB.peersInfoList in the current
                        // server order. sortList then reorders only the speed list.
                        Data2FB.peersInfoListWithDelayDefult = new ArrayList<>(Data2FB.peersInfoList);
                        Data2FB.peersInfoListWithDelaySpeed = new ArrayList<>(Data2FB.peersInfoList);
                        // Cleared before sortList, which returns at once while testisruning is
                        // set.
                        testisruning = false;
                        sortList();
                        // The list that matches sortType goes to both fragments and becomes
                        // peersInfoList.
                        if (sortType == State.SORTED) {
                            sortTag = false;
                            peersInfoList = Data2FB.peersInfoListWithDelaySpeed;
                            vip.setNewData(Data2FB.peersInfoListWithDelaySpeed);
                            free.setNewData(Data2FB.peersInfoListWithDelaySpeed);
                            sortbuttonisClick = true;
                        } else {
                            peersInfoList = Data2FB.peersInfoListWithDelayDefult;
                            vip.setNewData(Data2FB.peersInfoListWithDelayDefult);
                            free.setNewData(Data2FB.peersInfoListWithDelayDefult);
                        }
                        clSpeedTest.setVisibility(View.GONE);
                    }
                });
            });
        } else {
            // Pre-N path: the same submit loop as runSpeedTests, followed by the same wait and
            // publish steps.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (Data2FB.peersInfoList == null || Data2FB.peersInfoList.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < Data2FB.peersInfoList.size(); i++) {
                        ServerInfo serverInfo = Data2FB.peersInfoList.get(i);
                        speedTest(serverInfo.getNodeIp(), i, 0, 0);
                        for (int j = 0; j < serverInfo.getChildrenNode().size(); j++) {
                            speedTest(serverInfo.getChildrenNode().get(j).getNodeIp(), i, j, 1);
                        }
                        if (speedTestTag) {
                            break;
                        }
                    }
                    testisruning = false;
                    //判断是否执行完毕
                    boolean tag = true;
                    while (tag) {
                        tag = false;
                        for (Future future : futureList) {
                            if (!future.isDone()) {
                                tag = true;
                                continue;
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 所有任务都执行完毕
                            Data2FB.peersInfoListWithDelayDefult = new ArrayList<>(Data2FB.peersInfoList);
                            Data2FB.peersInfoListWithDelaySpeed = new ArrayList<>(Data2FB.peersInfoList);
                            testisruning = false;
                            sortList();
                            if (sortType == State.SORTED) {
                                sortTag = false;
                                peersInfoList = Data2FB.peersInfoListWithDelaySpeed;
                                vip.setNewData(Data2FB.peersInfoListWithDelaySpeed);
                                free.setNewData(Data2FB.peersInfoListWithDelaySpeed);
                                sortbuttonisClick = true;
                            } else {
                                peersInfoList = Data2FB.peersInfoListWithDelayDefult;
                                vip.setNewData(Data2FB.peersInfoListWithDelayDefult);
                                free.setNewData(Data2FB.peersInfoListWithDelayDefult);
                            }
                            clSpeedTest.setVisibility(View.GONE);
                        }
                    });
                }
            };
            LocalThreadPools.getInstance(this).execute(runnable);
        }


    }

    /**
     * Body of the testSpeed task: submits a ping for every parent and child in
     * Data2FB.peersInfoList.
     */
    void runSpeedTests() {
        if (Data2FB.peersInfoList == null || Data2FB.peersInfoList.isEmpty()) {
            return;
        }
        for (int i = 0; i < Data2FB.peersInfoList.size(); i++) {
            ServerInfo serverInfo = Data2FB.peersInfoList.get(i);
            // Each parent is pinged first and then its children. A child task finds its node by
            // parent index i and child index j.
            speedTest(serverInfo.getNodeIp(), i, 0, 0);
            for (int j = 0; j < serverInfo.getChildrenNode().size(); j++) {
                speedTest(serverInfo.getChildrenNode().get(j).getNodeIp(), i, j, 1);
            }
            // The stop flag is read only between groups, so all of the current parent's children
            // are submitted before the loop stops.
            if (speedTestTag) {
                return;
            }
        }
    }


    /**
     * Guarded entry point for a test. It clears any earlier stop request, does nothing while a
     * test runs, and does not test while App.connection_status is CONNECTED. tag true means a
     * visible test: it shows the progress bar, or the dialog when connected. tag false tests
     * silently and returns quietly when connected.
     */
    private void testSpeed(boolean tag) {
        // Reset before the guards, so a stop left over from a previous test does not end the new
        // one after its first group.
        speedTestTag = false;
        if (testisruning) {
            return;
        }
        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            if (tag) {
                showErrorDialog();
            }
            return;
        }
        if (tag) {
            clSpeedTest.setVisibility(View.VISIBLE);
        }
        testSpeed();
    }


    /**
     * Created on the UI thread while the activity is constructed, so it uses the main looper and
     * both cases run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SPEEDLOADING:
                    mHandler.removeMessages(SPEEDLOADING);
                    break;
                case RUNSPEEDTEST:
                    // Removing queued copies first means several quick requests lead to a single
                    // test call.
                    mHandler.removeMessages(RUNSPEEDTEST);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            testSpeed(true);
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Saves the chosen node and closes the screen with result code SPEEDLOADING. positionChild is
     * used only when the group has children; a childless group stands for itself. A VIP node opens
     * SubActivity instead unless Data2FB.subUSER is set, and then nothing is saved.
     */
    public void getPeerInfo(List<ServerInfo> peersInfoList, int positionGroup, int positionChild) {
        // An empty or missing list only hides the loading overlay.
        if (peersInfoList == null || peersInfoList.isEmpty()) {
            flLoading.setVisibility(View.GONE);
            return;
        }
        String linkOp;
        String linkWg;
        if (peersInfoList.get(positionGroup).getChildrenNode().size() == 0) {
            linkOp = peersInfoList.get(positionGroup).getLink();
            linkWg = peersInfoList.get(positionGroup).getWgLink();
            if (peersInfoList.get(positionGroup).getIsVip() == 1) {
                if (!Data2FB.subUSER) {
                    startActivity(new Intent(this, SubActivity.class));
                    return;
                }
            }
        } else {
            linkOp = peersInfoList.get(positionGroup).getChildrenNode().get(positionChild).getLink();
            linkWg = peersInfoList.get(positionGroup).getChildrenNode().get(positionChild).getWgLink();
            if (peersInfoList.get(positionGroup).getChildrenNode().get(positionChild).getIsVip() == 1) {
                if (!Data2FB.subUSER) {
                    startActivity(new Intent(this, SubActivity.class));
                    return;
                }
            }
        }
        if (peersInfoList.get(positionGroup).getChildrenNode().size() == 0) {
            try {
                // The connection_data store receives the node's ids, both links, its localized
                // name under both city and country, the image key, the address, and active set to
                // true.
                MMKV kv = MMKV.mmkvWithID("connection_data");
                kv.encode("id", peersInfoList.get(positionGroup).getId());
                kv.encode("server_id", peersInfoList.get(positionGroup).getServerId());
                kv.encode("link_wg", linkWg);
                kv.encode("link_op", linkOp);
                kv.encode("city", putString2LocalFather(peersInfoList, positionGroup));
                kv.encode("country", putString2LocalFather(peersInfoList, positionGroup));
                kv.encode("image", peersInfoList.get(positionGroup).getEnSimpleName());
                kv.encode("service_id", peersInfoList.get(positionGroup).getServerId());
                kv.encode("ip", peersInfoList.get(positionGroup).getNodeIp());
                kv.encode("active", "true");
                Log.d("POSITON", peersInfoList.get(positionGroup).getNodeIp());
                success = true;
            } catch (Exception exception) {
                success = false;
            }
        } else {
            List<ServerInfo.ChildrenNodeBean> localSon = peersInfoList.get(positionGroup).getChildrenNode();
            try {
                MMKV kv = MMKV.mmkvWithID("connection_data");
                kv.encode("id", localSon.get(positionChild).getId());
                kv.encode("server_id", localSon.get(positionChild).getServerId());
                // A child pick also stores its group and child indexes.
                kv.encode("index_group", positionGroup);
                kv.encode("index_child", positionChild);
                kv.encode("link_op", linkOp);
                kv.encode("link_wg", linkWg);
                kv.encode("city", putString2LocalSon(localSon, positionChild));
                kv.encode("country", putString2LocalSon(localSon, positionChild));
                kv.encode("image", peersInfoList.get(positionGroup).getEnSimpleName());
                kv.encode("service_id", localSon.get(positionChild).getServerId());
                kv.encode("ip", localSon.get(positionChild).getNodeIp());
                kv.encode("active", "true");
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        // If any write failed, the choose-error toast appears and the screen stays open.
        if (success) {
            setResult(SPEEDLOADING);
            finish();
        } else {
            Toast.makeText(App.applicationContext, getString(R.string.string_choose_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The fragments are fetched and the views looked up before initData, because initData hands
     * data to both fragments and uses the list and overlay views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.firstRun = false;
        setContentView(R.layout.activity_choose);
        speedTestRequested = getIntent().getBooleanExtra(RUN_SPEED_TEST, false);
        free = FreePeerListFragment.Companion.getInstance();
        vip = VipPeerListFragment.Companion.getInstance();
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        App.firstRun = false;
        speedTestRequested = getIntent().getBooleanExtra(RUN_SPEED_TEST, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        speedTestRequested = getIntent().getBooleanExtra(RUN_SPEED_TEST, false);
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Switches between the two cached orders. In DEFAULT with a speed list it shows that list and
     * sets SORTED; in SORTED with a default list it switches back. With no usable cached list it
     * calls sortList, which starts a visible test when no speed result exists.
     */
    public void onSortClick(View view) {
        if (testisruning) {
            return;
        }

        if (Data2FB.peersInfoListWithDelaySpeed != null && !Data2FB.peersInfoListWithDelaySpeed.isEmpty() && sortType == State.DEFAULT) {
            peersInfoList = Data2FB.peersInfoListWithDelaySpeed;
            sortType = State.SORTED;
            vip.setNewData(peersInfoList);
            free.setNewData(peersInfoList);
            sortbuttonisClick = true;
        } else if (Data2FB.peersInfoListWithDelayDefult != null && !Data2FB.peersInfoListWithDelayDefult.isEmpty() && sortType == State.SORTED) {
            sortType = State.DEFAULT;
            peersInfoList = Data2FB.peersInfoListWithDelayDefult;
            vip.setNewData(peersInfoList);
            free.setNewData(peersInfoList);
            sortbuttonisClick = true;
        } else {
            sortList();
        }
    }

    /**
     * Uses the same guarded path as the dialog retry, so it shows the dialog when connected.
     */
    public void onSpeedTestClick(View view) {
        testSpeed(true);
    }

    /**
     * Hides the bar and asks the loop to stop after its current group. cancel(false) does not
     * interrupt the task; it completes the future, so whenCompleteAsync still publishes partial
     * results.
     */
    public void onStopClick(View view) {
        clSpeedTest.setVisibility(View.GONE);
        speedTestTag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }
    }

    /**
     * Styles the buttons at once. When the page actually changes, changeCallback applies the same
     * styling, so taps and swipes agree.
     */
    public void onFreeTabClick(View view) {
        btnFree.setTextColor(Color.WHITE);
        btnFree.setBackgroundResource(R.drawable.bg_tab_button_left_selected);
        btnVip.setTextColor(Color.BLACK);
        btnVip.setBackgroundResource(R.drawable.bg_tab_button_right_unselected);
        vpPeerList.setCurrentItem(0, true);
    }

    public void onVipTabClick(View view) {
        btnFree.setTextColor(Color.BLACK);
        btnFree.setBackgroundResource(R.drawable.bg_tab_button_left_unselected);
        btnVip.setTextColor(Color.WHITE);
        btnVip.setBackgroundResource(R.drawable.bg_tab_button_right_selected);
        vpPeerList.setCurrentItem(1, true);
    }

    /**
     * DEFAULT keeps the server's order; SORTED orders nodes by measured delay as sortList arranges
     * them.
     */
    public enum State {
        DEFAULT, SORTED
    }
}
