/*
 * Shows the screen for finding, joining and logging in to the "-MyBeijing-" Wi-Fi network, plus a
 * three-item expandable help list and a feedback link. onCreateContentView binds the views, asks
 * for GPS and location permission, then initWifiResponse registers callbacks on the shared
 * Wifi7GManager, turns Wi-Fi on and scans after two seconds. Scan results, connection callbacks
 * and button clicks all feed onWifiStateChanged, whose string codes pick one of the screen states
 * drawn by the on... methods. The isAuthOk flag is shared by these paths so that netConnect runs
 * once per connection, and wifiListSize keeps the last scan count for connect.
 */
package com.syvero.bjt.biz.wifibeijing.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvario.wifi.NetWorkStatus;
import com.pelvario.wifi.Wifi7GManager;
import com.pelvario.wifi.WifiManagerInterface;
import com.syvero.bjt.biz.wifibeijing.bean.TokenInPut;
import com.syvero.bjt.biz.wifibeijing.bean.TokenOutPut;
import com.syvero.bjt.biz.wifibeijing.contract.WifiBeijingContractBak;
import com.syvero.bjt.biz.wifibeijing.engine.MBJGlobalManager;
import com.syvero.bjt.biz.wifibeijing.model.WifiBeijingModelBak;
import com.syvero.bjt.biz.wifibeijing.presenter.WifiBeijingPresenterBak;
import com.syvero.bjt.biz.wifibeijing.util.WifiBeijingUtil;
import com.syvero.toon.R;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.citycore.util.DLog;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.ToonApplication;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ScreenUtil;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ThreadPool;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.trends.util.TextStringUtils;
import com.tangxiaolv.router.AndroidRouter;
import com.tangxiaolv.router.Resolve;
import com.tangxiaolv.router.operators.CPromise;

import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class WifiBeijingActivityBak extends BaseTitleActivity implements WifiBeijingContractBak.View {
    private static final String TAG = WifiBeijingActivityBak.class.getSimpleName();
    private ImageView loadingImageView;

    private ImageView wifiImage;

    private TextView wifiTitle;

    private TextView wifiContentFirst;


    private TextView btnBeijingWifi;

    private ImageView ivArrowFirst;

    private RelativeLayout answerFirst;
    private RelativeLayout rlWifiContentFirst;
    private RelativeLayout rlWifiContentSecond;
    private RelativeLayout rlWifiContentThird;


    private ImageView ivArrowSecond;
    private RelativeLayout answerSecond;

    private ImageView ivArrowThird;
    private RelativeLayout answerThird;

    private TextView wifiDescribe;

    private RippleBackground rippleBackground;

    //是否已发起认证
    private boolean isAuthOk = false;
    //是否调用过requestPermissions
    private boolean mIsRequestPermission = false;
    //正在加载的动画
    private AnimationDrawable loadingDrawable;

    private WifiBeijingPresenterBak presenter;

    private LinearLayout breaklayout;

    private ImageView breakwifi;

    private TextView safebreak;

    private WifiManager wm;

    /**
     * Shared manager from MBJGlobalManager; this activity sets its phone, login callback and state
     * listener, and onDestroy clears the listener again.
     */
    private Wifi7GManager wifi7GManager;
    /**
     * Size of the first list from the latest wifiScanResult callback; connect reads it, and while
     * it is 0 (no callback yet, or an empty list) connect attempts no connection.
     */
    private int wifiListSize;

    /**
     * Values for CONNECTED_TYPE, which decides how state 7 is drawn in onWifiStateChanged.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_MY_BEIJING = 1;
    int[] signalLevelResId = {R.drawable.wifi_low, R.drawable.wifi_middle, R.drawable.ic_wifi_hight};

    private int LEVETYPE = 1;
    private int CONNECTED_TYPE = TYPE_OTHER;

    /**
     * The back button finishes the activity and the right button starts the feedback flow.
     */
    @Override
    public Header onCreateHeader(RelativeLayout container) {
        Header.Builder builder = new Header.Builder(this, container);
        builder.setTitle("MyBeijing-Wlan");
        builder.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder.setRightButton("反馈", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback first fetches a temporary token through the presenter; on success the
                // token goes to the feedback page, on failure the error message is toasted and
                // logged.
                presenter.getTempToken(new TokenOutPut())
                        .subscribe(new Action1<TokenInPut>() {
                            @Override
                            public void call(TokenInPut tokenInPut) {
                                openFeedbackH5(tokenInPut);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                ToastUtil.showOkToast(throwable.getMessage());
                                DLog.d("反馈获取token出错：", throwable.toString());
                            }
                        });
            }
        });
        return builder.build();
    }

    @Override
    public View onCreateContentView() {
        // The presenter must exist before doRequestPermissions, which asks it whether GPS is on.
        presenter = new WifiBeijingPresenterBak(this);
        View contentView = View.inflate(this, R.layout.activity_wifi_beijing, null);
        wifiTitle = contentView.findViewById(R.id.tv_wifi_title);
        wifiImage = contentView.findViewById(R.id.iv_wifi_bg);
        ivArrowSecond = contentView.findViewById(R.id.vi_arrow_right_second);
        ivArrowThird = contentView.findViewById(R.id.vi_arrow_right_third);
        rippleBackground = contentView.findViewById(R.id.wifi_content);
        btnBeijingWifi = contentView.findViewById(R.id.btn_wifi);
        rlWifiContentFirst = contentView.findViewById(R.id.rl_wifi_content_first);
        rlWifiContentSecond = contentView.findViewById(R.id.rl_wifi_content_second);
        rlWifiContentThird = contentView.findViewById(R.id.rl_wifi_content_third);

        wifiContentFirst = contentView.findViewById(R.id.wifi_title_one);
        answerFirst = contentView.findViewById(R.id.rl_content_first);
        answerSecond = contentView.findViewById(R.id.rl_content_second);

        answerThird = contentView.findViewById(R.id.rl_content_third);
        ivArrowFirst = contentView.findViewById(R.id.vi_arrow_right);
        loadingImageView = contentView.findViewById(R.id.iv_wifi_animation);

        wifiDescribe = contentView.findViewById(R.id.wifi_describe);

        breakwifi = contentView.findViewById(R.id.image_break_wifi);
        safebreak = contentView.findViewById(R.id.text_safe_break);
        breaklayout = contentView.findViewById(R.id.break_layout);


        // This connect listener is replaced by initLoadView's rescan listener later in this
        // method, so the button first acts as rescan; each later screen state installs its own
        // listener.
        btnBeijingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        safebreak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disconnectWifi();
            }
        });

        // Order matters: the views are bound before setTVStyle and initWifiResponse use them, and
        // permission is asked for before Wi-Fi scanning starts.
        setTVStyle();
        doRequestPermissions();
        initWifiResponse();
        return contentView;
    }

    @Override
    public void setViewListener() {
        // Each help row toggles its answer panel with the height animations and swaps its arrow
        // icon to match.
        super.setViewListener();
        rlWifiContentFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility is the open/closed state; animateClose sets GONE only when its
                // animation ends, so a tap during a close still sees the panel as visible.
                if (answerFirst.getVisibility() == View.GONE) {
                    animateOpen(answerFirst);
                    ivArrowFirst.setImageResource(R.drawable.wifi_arrow_down);
                } else {
                    animateClose(answerFirst);
                    ivArrowFirst.setImageResource(R.drawable.wifi_arrow_right);
                }
            }
        });
        rlWifiContentSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerSecond.getVisibility() == View.GONE) {
                    animateOpen(answerSecond);
                    ivArrowSecond.setImageResource(R.drawable.wifi_arrow_down);
                } else {
                    animateClose(answerSecond);
                    ivArrowSecond.setImageResource(R.drawable.wifi_arrow_right);
                }
            }
        });
        rlWifiContentThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerThird.getVisibility() == View.GONE) {

                    animateOpen(answerThird);
                    ivArrowThird.setImageResource(R.drawable.wifi_arrow_down);
                } else {
                    animateClose(answerThird);
                    ivArrowThird.setImageResource(R.drawable.wifi_arrow_right);
                }
            }
        });
    }

    /**
     * 显示加载动画
     */
    public void showAnimation() {
        loadingImageView.setVisibility(View.VISIBLE);
        loadingImageView.setImageResource(R.drawable.wifi_search_animation_frist);
        // The cast requires the resource to be an animation-list drawable.
        loadingDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        wifiImage.setImageResource(R.drawable.ic_wifi_hight);
        // The guard keeps a second call from restarting a running animation or scheduling another
        // switch to the second animation.
        if (loadingDrawable != null && !loadingDrawable.isRunning()) {
            loadingDrawable.start();
            handler.postDelayed(animationRunnable, 700);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(WifiBeijingContractBak.Presenter presenter) {
    }


    /**
     * 关闭加载动画
     */
    public void hideAnimation() {
        // The view is hidden first; the drawable is stopped only if showAnimation or
        // animationRunnable has created one.
        loadingImageView.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    private Handler handler = new Handler();
    /**
     * Posted 700 ms after showAnimation starts the first animation, it swaps in and starts the
     * second loading animation; onDestroy removes it if still pending.
     */
    private Runnable animationRunnable = new Runnable() {
        public void run() {
            loadingImageView.setImageResource(R.drawable.wifi_search_animation_second);
            loadingDrawable = (AnimationDrawable) loadingImageView.getDrawable();
            loadingDrawable.start();
        }

    };

    private void animateOpen(View v) {
        v.setVisibility(View.VISIBLE);
        // Measuring at the parent's exact width with unspecified height gives the full content
        // height, e.g. 240 px, so the panel grows from 0 to 240 even though it had no laid-out
        // size while GONE.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final ValueAnimator animator = createDropAnimator(v, 0, v.getMeasuredHeight());
        animator.start();
    }

    private void animateClose(final View view) {
        // Shrinks from the current laid-out height to 0; the end listener then hides the view so
        // the next tap opens it again.
        final int origHeight = view.getHeight();
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height; e.g. ofInt(0, 240) steps
     * the height from 0 up to 240, requesting a new layout each time.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void setTVStyle() {
        String s = "平谷选择行政服务办事大厅、公共交通枢纽候客区、公园博物馆、文化体育场馆公共活动区、 社区服务中心、医院卫生服务站的候诊挂号区、社区广场绿地、城市道路周边、乡村等人流较为密集、 窗口功能突出的主要公共场所，向公众提供SSID为“-MyBeijing-”的免费无线局域网络（WLAN）接入服务，您可以通过登录-MyBeijing-查询热点页面进行查询";
        //给指定关键字设置点击监听
        SpannableStringBuilder spannable = new SpannableStringBuilder(TextStringUtils.autoSplitText(ScreenUtil.widthPixels - ScreenUtil.dp2px(30.0f), wifiContentFirst, s));

        // The span covers fixed offsets 160 (inclusive) to 171 (exclusive) of the split text, so
        // editing the string or its line breaking shifts which characters are clickable.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://www.mybeijingwlan.com";
                AppDisplayHelper.openWebView(WifiBeijingActivityBak.this, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(com.toon.im.R.color.c35));
                ds.setUnderlineText(false);

            }
        }, 160, 171, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        wifiContentFirst.setMovementMethod(LinkMovementMethod.getInstance());
        wifiContentFirst.setText(spannable);

    }

    /**
     * 申请权限
     */
    private void doRequestPermissions() {
        //版本兼容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With GPS off only the dialog is shown; permission is then requested in
            // onActivityResult when the settings screen opened with request code 0 returns.
            if (!presenter.isGpsOpen()) {
                CPromise cPromise = showDialogTwoBtn(this, "提示", "您没有开启GPS定位功能", "关闭", "去开启");
                cPromise.call(new Resolve<Integer>() {
                    public void call(Integer result) {
                        // A result of 1 opens the location settings; any other result does nothing
                        // further.
                        if (result == 1) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    }
                });
            } else {
                // mIsRequestPermission, shared with onActivityResult, limits the permission
                // request to once per activity instance.
                if (mIsRequestPermission) {
                    return;
                } else {
                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    mIsRequestPermission = true;
                }
            }

        }
    }

    /**
     * api模块提供的弹窗接口-两个按钮
     *
     * @param context           上下文
     * @param title             弹窗标题
     * @param message           弹窗消息
     * @param btnLeftContent    左边按钮中文
     * @param btnRightContent   右边按钮中文
     */
    public CPromise showDialogTwoBtn(Context context, String title, String message, String btnLeftContent, String btnRightContent) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("title", title);
        params.put("message", message);
        params.put("btnLeftContent", btnLeftContent);
        params.put("btnRightContent", btnRightContent);
        // Opens the dialog through the router and returns its promise; callers register a Resolve
        // on it to learn which button was chosen.
        return AndroidRouter.open("toon", "viewProvider",
                "/dialogUtils", params);
    }

    /**
     * api模块提供的弹窗接口-一个按钮
     *
     * @param context           上下文
     * @param title             弹窗标题
     * @param message           弹窗消息
     */
    public CPromise showDialogOneBtn(Context context, String title, String message) {
        // Same route as the two-button dialog, only without button labels.
        HashMap<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("title", title);
        params.put("message", message);
        return AndroidRouter.open("toon", "viewProvider",
                "/dialogUtils", params);
    }


    /**
     * WIFI的状态
     */
    public void onWifiStateChanged(String state) {
        DLog.d(TAG, "===onWifiStateChanged:" + state);
        // Codes: 1 Wi-Fi off, 3 no-network screen, 4 found but not connected, 5 connected, 7
        // depends on CONNECTED_TYPE; any other string is only logged.
        switch (state) {
            case "1":
                onShowWiFiClose();
                break;
            case "4":
                onFoundMyBeijing();
                break;
            case "5":
                onConnectMyBeijing();
                break;
            case "3":
                onNotFoundAnyAPs();
                break;

            case "7":
                // CONNECTED_TYPE only becomes TYPE_MY_BEIJING inside onConnectMyBeijing. While it
                // is still TYPE_OTHER, state 7 is shown as the no-network screen.
                if (CONNECTED_TYPE == TYPE_OTHER) {
                    onNotFoundAnyAPs();
                } else {
                    showFoundMyBeijingInfo();
                }
                break;
        }
    }

    /**
     * 跳转反馈的H5页面
     *
     * @param tokenInPut
     */
    private void openFeedbackH5(TokenInPut tokenInPut) {
        HashMap<String, String> params = new HashMap<>();
        // The temporary token and original=1 are passed as parameters to the feedback page.
        params.put("token", tokenInPut.getData());
        params.put("original", "1");
        WifiBeijingUtil.jumpApp(WifiBeijingActivityBak.this,
                WifiBeijingModelBak.MYWIFI_FEEDBACK_URL, null, params);
    }

    /**
     * 初始化WIFI请求
     */
    private void initWifiResponse() {
        wm = (WifiManager) ToonApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi7GManager = MBJGlobalManager.getInstance().getWifi7GManager();
        // The stored mobile number is handed to the manager before any login, which starts through
        // netConnect.
        String phone = SharedPreferencesUtil.getInstance().getMobile();
        wifi7GManager.setPhone(phone);
        // Result callback for netConnect: both outcomes stop the loading animation, and a failure
        // also toasts the message.
        wifi7GManager.setLoginNetWorkStatus(new NetWorkStatus() {
            @Override
            public void onSuccess(String msg) {
                DLog.i(TAG, "onSuccess: 认证成功 " + msg);
                hideAnimation();
            }

            @Override
            public void onFail(int code, String msg) {
                DLog.i(TAG, "onFail: 认证失败 " + code + ",msg = " + msg);
                hideAnimation();
                ToastUtil.showOkToast(msg);
            }
        });

        wifi7GManager.setOnWifiStateChangeListener(new WifiManagerInterface() {
            @Override
            public void wifiConnecting() {

            }

            @Override
            public void wifiConnecting(String lastConnectedSSID, String lastConnectedBSSID) {

            }

            @Override
            public void wifiConnected(String ssid, String bssid) {
                DLog.i(TAG, "wifiConnected: 已经连接 " + ssid);
                // Only a connection to -MyBeijing- updates the screen; other networks are ignored
                // here.
                if ("-MyBeijing-".equals(ssid)) {
                    onWifiStateChanged("5");
                    hideAnimation();

                    //去认证
                    if (!isAuthOk) {
                        // Setting isAuthOk here stops connect's five-second fallback from logging
                        // in a second time.
                        wifi7GManager.netConnect();
                        isAuthOk = true;
                    }

                }
            }

            @Override
            public void wifiDisconnected() {
                DLog.i(TAG, "wifiDisconnected: 断开了基一个热点连接");
                // Scan results are checked only while Wi-Fi is on; if -MyBeijing- is still listed
                // the screen is left unchanged.
                if (wm.isWifiEnabled()) {
                    List<ScanResult> wifiList = wm.getScanResults();

                    boolean isExist = checkBeijingWifiIsExist(wifiList);
                    if (!isExist) {
                        onWifiStateChanged("3");
                    }
                }
            }

            @Override
            public void wifiStateOpen() {
                DLog.i(TAG, "wifiStateOpen: wifi被系统打开了");
                // Periodic scans run while Wi-Fi is on; the timer is stopped again when Wi-Fi
                // closes, on disconnect and in onDestroy.
                wifi7GManager.startScanWifiTimer();
            }

            @Override
            public void wifiStateClose() {
                DLog.i(TAG, "wifiStateClose: wifi被系统关闭了");
                wifi7GManager.stopScanWifiTimer();
                onWifiStateChanged("1");
            }

            @Override
            public void wifiSupplicantStateChanged() {

            }

            @Override
            public void wifiReadRssi(int rssi) {

            }

            @Override
            public void wifiScanResult(List<ScanResult> myBeijingList, List<ScanResult> othersList) {
                // The size is stored before the check so connect can test it; if this list has no
                // -MyBeijing- entry the no-network screen is shown, otherwise the screen is left
                // as it is.
                wifiListSize = myBeijingList.size();
                boolean isExist = checkBeijingWifiIsExist(myBeijingList);
             if (!isExist) {
                 onWifiStateChanged("3");
                }
            }
        });

        // The loading screen is set up before openWifiAndConnect so the animation runs during its
        // two-second wait.
        initLoadView();
        openWifiAndConnect();
    }

    /**
     * 初始化加载的view信息
     */
    private void initLoadView() {
        // Initial state: animation running and the button set to rescan, which shows the animation
        // again and scans after one second.
        showAnimation();
        btnBeijingWifi.setVisibility(View.VISIBLE);
        btnBeijingWifi.setText("重新搜索");
        btnBeijingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiImage.setImageResource(R.drawable.ic_wifi_hight);
                loadingImageView.setVisibility(View.VISIBLE);
                showAnimation();
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanWifi();
                    }
                }, 1000);

            }
        });
    }

    /**
     * 打开wifi，连接wifi
     */
    private void openWifiAndConnect() {
        wifi7GManager.openWifi();
        // Waits two seconds for Wi-Fi to come on; if it is still off, state 7 is shown, which is
        // the no-network screen while CONNECTED_TYPE is TYPE_OTHER.
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAnimation();
                boolean wifiState = wifi7GManager.getWifiState();
                if(!wifiState){
                    onWifiStateChanged("7");
                }else {
                    scanWifi();
                }

            }
        }, 2000);
    }

    /**
     * 扫描wifi
     */
    private void scanWifi() {
        // The delayed callers can run after onDestroy, which has stopped the scan timer for good.
        if (isDestroyed()) {
            return;
        }
        // Starts the manager's periodic scans, whose results arrive later through wifiScanResult.
        wifi7GManager.startScanWifiTimer();

        String currentSSIDname = wifi7GManager.getCurrentSSIDname();
        hideAnimation();
        // If the current SSID is one the manager recognizes, the screen shows connected and login
        // starts at once; otherwise the current scan results decide between found (4) and none
        // (3).
        if (wifi7GManager.isExist7G(currentSSIDname)) {
            onWifiStateChanged("5");
            wifi7GManager.netConnect();
            isAuthOk = true;
        } else {
            List<ScanResult> wifiList = wm.getScanResults();
            boolean isExist = checkBeijingWifiIsExist(wifiList);
            if (isExist) {
                onWifiStateChanged("4");
            } else {
                onWifiStateChanged("3");
            }
        }
    }

    /**
     * 判断扫描结果中是否存在-MyBeijing-的WIFI
     */
    private boolean checkBeijingWifiIsExist(List<ScanResult> wifiList) {
        boolean isExist = false;
        // Linear search on exact SSID; an empty list gives false, and a null list would throw in
        // the loop.
        for (ScanResult result : wifiList) {
            if ("-MyBeijing-".equals(result.SSID)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 连接wifi方法
     */
    private void connect() {
        // The animation is started only if none is running, so repeated taps do not restart it.
        if (loadingDrawable == null || !loadingDrawable.isRunning()) {
            showAnimation();
        }

        // openWifi is called on every connect, including when Wi-Fi is already on.
        wifi7GManager.openWifi();

        String currentSSIDname = wifi7GManager.getCurrentSSIDname();

        DLog.i(TAG, "connect currentSSIDname:" + currentSSIDname);
        // With wifiListSize 0 no connection is attempted; the animation stops and state 4 is
        // shown.
        if (wifiListSize > 0) {
            // Already on a recognized network, so only the login is needed.
            if (wifi7GManager.isExist7G(currentSSIDname)) {
                wifi7GManager.netConnect();
                isAuthOk = true;
            } else {
                // The new connection is authenticated once: by a wifiConnected callback that
                // arrives within 5 seconds, or else by netConnect posted 5 seconds after
                // connectWifi, giving the association time to finish.
                isAuthOk = false;
                wifi7GManager.connectWifi("-MyBeijing-");
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAuthOk) {
                            wifi7GManager.netConnect();
                            isAuthOk = true;
                        }
                    }
                }, 5 * 1000);
            }
        } else {
            hideAnimation();
            onWifiStateChanged("4");
        }
    }

    /**
     * 取消连接
     */
    private void disconnectWifi() {
        WifiManager wm = (WifiManager) ToonApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiConnectedInfo = wm.getConnectionInfo();
        // The current network is disabled and removed so it is forgotten, then the link is dropped
        // and the configuration saved.
        int currNetId = wifiConnectedInfo.getNetworkId();
        // Periodic scans stop first, so their results do not replace the found screen shown next.
        wifi7GManager.stopScanWifiTimer();
        onWifiStateChanged("4");
        wm.disableNetwork(currNetId);
        wm.removeNetwork(currNetId);
        wm.disconnect();
        wm.saveConfiguration();
        hideAnimation();
        // Cleared so the next connection is logged in again.
        isAuthOk = false;
    }

    /**
     * WIFI已关闭
     */
    @Override
    public void onShowWiFiClose() {
        // The animation view is hidden only if an animation was ever created.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
            loadingImageView.setVisibility(View.GONE);
        }
        wifiImage.setImageResource(R.drawable.wifi_no_signaled);

        // The texts change after one second, while the icon, ripple and click listener change at
        // once.
        ThreadPool.postDelayed(new Runnable() {
            @Override
            public void run() {
                wifiDescribe.setVisibility(View.GONE);
                btnBeijingWifi.setVisibility(View.VISIBLE);
                wifiTitle.setText("WlAN未开启，点击按钮设置开启");
                btnBeijingWifi.setText("开启WIAN，连接无线");
                breaklayout.setVisibility(View.GONE);
            }
        }, 1000);
        rippleBackground.stopRippleAnimation();

        // The button now calls connect, which turns Wi-Fi back on.
        btnBeijingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();

            }
        });
    }

    /**
     * 已找到My-Beijing-WIFI，未连接
     */
    @Override
    public void onFoundMyBeijing() {
        rippleBackground.stopRippleAnimation();

        btnBeijingWifi.setVisibility(View.VISIBLE);
        wifiImage.setImageResource(R.drawable.ic_wifi_hight);
        wifiTitle.setText("已经发现My-Beijing-WIFI");
        btnBeijingWifi.setText("连接My-Beijing-WIFI");
        wifiDescribe.setVisibility(View.VISIBLE);
        wifiDescribe.setText("安全，快速，稳定");
        breaklayout.setVisibility(View.GONE);

        btnBeijingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();

            }
        });
    }

    /**
     * 已找到My-Beijing-WIFI
     */
    @Override
    public void showFoundMyBeijingInfo() {
        // Same texts as onFoundMyBeijing, but the ripple keeps running and the button keeps
        // whatever listener it had.
        btnBeijingWifi.setVisibility(View.VISIBLE);
        wifiImage.setImageResource(R.drawable.ic_wifi_hight);
        wifiTitle.setText("已经发现My-Beijing-WIFI");
        btnBeijingWifi.setText("连接My-Beijing-WIFI");
        wifiDescribe.setVisibility(View.VISIBLE);
        wifiDescribe.setText("安全，快速，稳定");
        breaklayout.setVisibility(View.GONE);

    }

    /**
     * 已连接到My-Beijing-WIFI
     */
    @Override
    public void onConnectMyBeijing() {
        // The only place CONNECTED_TYPE changes; it then stays TYPE_MY_BEIJING for the rest of
        // this activity.
        CONNECTED_TYPE = TYPE_MY_BEIJING;
        wifiImage.setImageResource(R.drawable.ic_wifi_hight);
        wifiTitle.setText("My-Beijing-WIFI");
        wifiDescribe.setText("已成功连接");
        // Opaque green given as an ARGB int.
        wifiDescribe.setTextColor(0xFF36CE81);
        wifiDescribe.setVisibility(View.VISIBLE);

        btnBeijingWifi.setVisibility(View.GONE);
        breaklayout.setVisibility(View.VISIBLE);//安全断开
    }

    /**
     * 你似乎到了一个没有WIFI的荒野
     */
    @Override
    public void onNotFoundAnyAPs() {
        // Resets to the no-network view and rebinds the button to show the animation and rescan
        // after one second.
        hideAnimation();
        wifiImage.setImageResource(R.drawable.ic_wifi_not_enable);
        wifiTitle.setText("你似乎来到了没有WiFi的荒野");
        btnBeijingWifi.setText("重新搜索");
        btnBeijingWifi.setVisibility(View.VISIBLE);
        wifiDescribe.setVisibility(View.GONE);
        breaklayout.setVisibility(View.GONE);


        btnBeijingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiImage.setImageResource(R.drawable.ic_wifi_hight);
                loadingImageView.setVisibility(View.VISIBLE);
                showAnimation();
                ThreadPool.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanWifi();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the location settings screen opened from doRequestPermissions; the
        // same flag keeps the permission request to one.
        if (requestCode == 0 && !mIsRequestPermission) {
            requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            mIsRequestPermission = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This removes a pending animation switch so it cannot touch the views after the activity
        // is destroyed. The scan timer is stopped and the Wi-Fi listener let go for the same reason.
        handler.removeCallbacks(animationRunnable);
        wifi7GManager.stopScanWifiTimer();
        wifi7GManager.setOnWifiStateChangeListener(null);
    }
}
