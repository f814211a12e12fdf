/*
 * Drives the main screen: a sliding side menu showing login and VIP state, and a two-page pager
 * holding the recognition fragment and the history fragment, with a tab indicator bound to it.
 * Views are looked up once in initView, and onResume repaints the menu from PROFILE each time the
 * screen returns. initData asks ThreadPoolWrapper for the server time with code 10001.
 * handleMessage takes the reply, stores a new time when the day changes, clears the putrial and
 * putCemrearial flags, and drops VIP once dueToVIPTime reports it expired. A broadcast with the
 * update action is forwarded through mHandler to jump to the history page.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;
import com.solnero.androidtxtocr.qiyu.QiyuUtil;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.fragment.HistoryOCRFragment;
import com.solnero.androidtxtocr.ui.fragment.ImageOCRFragment;
import com.solnero.androidtxtocr.ui.view.IDialog;
import com.solnero.androidtxtocr.util.DateUtils;
import com.solnero.androidtxtocr.util.JsonUtils;
import com.solnero.androidtxtocr.util.NetUtils;
import com.solnero.androidtxtocr.util.StrUtil;
import com.king.view.superslidingpanelayout.SuperSlidingPaneLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;

/**
 * Acts as the Handler.Callback for the time request: initData passes this activity with code 10001
 * to executeGetTimeUrl, and handleMessage acts on that code.
 */
public class MainActivityNew extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Handler.Callback {
    private SuperSlidingPaneLayout superSlidingPaneLayout;
    private ImageButton menuButton;
    private View menu;
    private MaterialMenuDrawable menuDrawable;
    /**
     * Mirrors whether menuButton opened the side pane. It decides whether the next button click
     * opens or closes the pane, and open_history resets it to false when it closes the pane.
     */
    private boolean isOpenMenu = false;
    private TextView txtOpenVip;
    private TextView txtVipRenewal;
    private ViewPager mainPager;
    private ImageOCRFragment cameraOCRFragment;
    private HistoryOCRFragment historyOCRFragment;
    /**
     * Page list for MyPagerAdapter. Index 0 is the recognition fragment and index 1 the history
     * fragment; open_history, mHandler and instantiateItem all rely on index 1.
     */
    private ArrayList<Fragment> fragments;
    private ImageView vipImage;
    private ImageView userStatus;
    private ImageView userHead;
    private TextView userName;
    private View loginOut;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main_new);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three refreshes read PROFILE and write into views assigned in initByID, so initView
        // must have run before the first resume.
        judgeLogin();
        openOrNoVip();
        setVIPInfo();
    }
    /**
     * When PROFILE.isAuth() is true, shows the renewal label with the stored VIP expiry. Otherwise
     * it shows the purchase label and empties the expiry line, so no old expiry text stays
     * visible.
     */
    private void setVIPInfo() {
        if (PROFILE.isAuth()) {
            txtOpenVip.setText("VIP续费");
            txtVipRenewal.setText("(VIP到期：" + PROFILE.getVIPTime() + ")");
        } else {
            txtOpenVip.setText("开通VIP");
            txtVipRenewal.setText("");
        }
    }
    /**
     * Picks the status badge and the VIP button image from the same isAuth flag as setVIPInfo.
     * Both run together in onResume and after logout, so text and images agree.
     */
    private void openOrNoVip() {
        if (PROFILE.isAuth()) {
            //VIP已经开通
            userStatus.setImageResource(R.mipmap.menu_vip_kaitong);
            vipImage.setImageResource(R.mipmap.menu_btn_shengjivip);
        } else {
            //VIP未开通
            userStatus.setImageResource(R.mipmap.menu_vip_weikaitong);
            vipImage.setImageResource(R.mipmap.menu_btn_kaitongvip);
        }
    }

    /**
     * 判断是否登录
     */
    private void judgeLogin() {
        if (PROFILE.isLogin()) {
            userHead.setImageResource(R.mipmap.my_login);
            loginOut.setVisibility(View.VISIBLE);
            vipImage.setVisibility(View.VISIBLE);
            userStatus.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty covers both null and "", so a user without a name falls back to
            // the login mobile number.
            if (TextUtils.isEmpty(PROFILE.getUserName())) {
                userName.setText(PROFILE.getLoginMobileNumber());
            } else {
                userName.setText(PROFILE.getUserName());
            }
        } else {
            // The logged-out branch hides the logout button, VIP image and status badge, and turns
            // the name field into the login prompt.
            userHead.setImageResource(R.mipmap.menu_touxiao);
            loginOut.setVisibility(View.GONE);
            vipImage.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
            userName.setText("登录");
        }
    }


    @Override
    protected void initData() {
        // Starts the server time request. 10001 must match the case in handleMessage, or the reply
        // falls through the switch unhandled.
        ThreadPoolWrapper.getInstance().executeGetTimeUrl(this, 10001);
    }

    @Override
    protected void initView() {
        // Registering before initByID is harmless. onReceive and mHandler both run on the main
        // thread, so they can only run after this call finishes and the views exist.
        registerBroadcastReceiver();
        initByID();
    }


    private void initByID() {
        //vip续费
        txtOpenVip = findViewById(R.id.txt_openvip);
        //(vip到期时间)
        txtVipRenewal = findViewById(R.id.txt_viprenewal);
        //退出按钮
        loginOut = findViewById(R.id.loginOut);
        //跳转vipimage
        vipImage = findViewById(R.id.img_vip);
        //用户名称
        userName = findViewById(R.id.my_loginName);
        //用户:vip状态
        userStatus = findViewById(R.id.userStatus);
        //用户头
        userHead = findViewById(R.id.my_logo);
        mainPager = findViewById(R.id.mainPager);
        menuButton = findViewById(R.id.menuButton);

        menuDrawable = new
                MaterialMenuDrawable(this,
                Color.WHITE,
                MaterialMenuDrawable.Stroke.THIN);

        menuButton.setImageDrawable(menuDrawable);
        menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        menuButton.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        View openVip = findViewById(R.id.open_vip);
        View contactService = findViewById(R.id.contact_service);
        View aboutUs = findViewById(R.id.about_us);
        View myEvaluation = findViewById(R.id.my_evaluation);
        View open_history = findViewById(R.id.open_history);
        View loginAction = findViewById(R.id.loginAction);
        loginAction.setOnClickListener(this);
        openVip.setOnClickListener(this);
        contactService.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        myEvaluation.setOnClickListener(this);
        open_history.setOnClickListener(this);
        superSlidingPaneLayout = findViewById(R.id.superSlidingPaneLayout);
        /**
         * 设置模式
         */
        superSlidingPaneLayout.setMode(SuperSlidingPaneLayout.Mode.DEFAULT);
        /**
         * 设置滑动渐变
         */
        superSlidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);

        menu = findViewById(R.id.menu);
        ViewGroup.LayoutParams params = menu.getLayoutParams();
        // The menu takes 85% of the screen width, truncated to int; on a 1080 px wide screen this
        // is 918 px.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        menu.setLayoutParams(params);
        // Order matters here. initDatas fills tabs and fragments, which the adapter from
        // initViewPager and the navigator from initMagicIndicator both read, and the indicator
        // binds to mainPager only after it has an adapter.
        initDatas();
        initViewPager();
        initMagicIndicator();
    }


    @Override
    protected String getPageName() {
        return "主页";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuButton:
                //处理主页
                if (!isOpenMenu) {
                    isOpenMenu = true;
                    menuDrawable.animateIconState(MaterialMenuDrawable.IconState.ARROW);
                    superSlidingPaneLayout.openPane();
                } else {
                    isOpenMenu = false;
                    menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                    superSlidingPaneLayout.closePane();
                }

                break;
            case R.id.about_us:
                //关于我们
                AboutUSActivity.startAboutUSActivity(this);
                break;
            case R.id.my_evaluation:
                StrUtil.shareAppShop(this, getPackageName());
                break;
            case R.id.open_vip:
                //开启vip
                if (PROFILE.isLogin()) {
                    Intent intent_activity = new Intent(this, VIPActivity.class);
                    startActivity(intent_activity);
                } else {
                    LoginActivity.startLoginActivity(this);
                }
                break;
            case R.id.contact_service:
               //联系客服
                if(!NetUtils.isNetworkAvailable(this)){
                    showToast("网络错误，请检查网络！");
                }else {
                    QiyuUtil.openServiceWindow(this);
                }
                break;
            case R.id.loginAction:
                //登录
                if (!PROFILE.isLogin()) {
                    LoginActivity.startLoginActivity(this);
                }
                break;
            case R.id.loginOut:
                if(PROFILE.isLogin()){
                    // Asks for confirmation first. The logout work runs in the onNegativeListener
                    // callback, and the message argument before it is null.
                    IDialog.showWarningDialog(this, "确定退出?", null,new IDialog.onNegativeListener() {
                        @Override
                        public void onNegative(AlertDialog dialog) {
                            // Clears the session with logOut and the login flag. It then reruns
                            // the same three refreshes as onResume, so the menu shows the
                            // logged-out state before the dialog closes.
                            PROFILE.logOut();
                            PROFILE.putLogin(false);
                            userName.setText("登录");
                            judgeLogin();
                            openOrNoVip();
                            setVIPInfo();
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.open_history:
                // Closes the pane and resets isOpenMenu and the icon, so the next menuButton click
                // opens it again. It then calls onResume on the history fragment before jumping to
                // page 1 without a smooth scroll.
                superSlidingPaneLayout.closePane();
                isOpenMenu = false;
                menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                historyOCRFragment.onResume();
                mainPager.setCurrentItem(1, false);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 10001 is handled. Returning false at the end lets the Handler's own
        // handleMessage run as well, as Handler.Callback defines.
        switch (msg.what) {
            case 10001:
                // A body that cannot be parsed gives null here and ends the case early.
                String insertTime = parseSystemTime((String) msg.obj);
                if (TextUtils.isEmpty(insertTime)) {
                    break;//没有服务器时间：不更新，不重置试用
                }
                String oldSystemTime = PROFILE.getSystemTime();
                // With no stored time yet, the server time is stored and both the putrial and
                // putCemrearial flags are cleared.
                if (TextUtils.isEmpty(oldSystemTime)) {
                    PROFILE.putSystemTime(insertTime);//更新最新系统时间

                    PROFILE.putrial(false);//更新重新开启试用功能
                    PROFILE.putCemrearial(false);//清除我们记录使用情况数据,（重新记录数据）
                } else {
                    // Both values get the same "000" suffix before getStrDateTime, and isSameDay
                    // compares the resulting dates. Example: a stored time from yesterday and a
                    // reply from today differ, so the new time is stored and the flags reset. A
                    // second reply on the same day changes nothing and keeps the earlier stored
                    // time.
                    boolean isEquals = DateUtils.isSameDay(DateUtils.getStrDateTime(oldSystemTime + "000"), DateUtils.getStrDateTime(insertTime + "000"));
                    if (!isEquals) {
                        PROFILE.putSystemTime(insertTime);//更新最新系统时间
                        PROFILE.putrial(false);//更新
                        PROFILE.putCemrearial(false);
                    }
                }
                //判断vip时间是否到期
                boolean b = DateUtils.dueToVIPTime(DateUtils.getStrDateTime(PROFILE.getSystemTime() + "000"), PROFILE.getVIPTime());
                // The expiry check above reads PROFILE.getSystemTime(). After a same-day reply,
                // that is still the earlier stored time, not the time just received.
                if (b) {//vip已到期
                    PROFILE.putAuth(false);//关闭vip
                    PROFILE.putVIPTime("");//再次购买从服务器当前时间算起
                }
                break;

        }
        return false;
    }

    /**
     * Returns the "msg" field of the JSON reply, or null if the body cannot be parsed; the caller
     * then leaves the stored time and trials as they are.
     */
    private String parseSystemTime(String msg) {
        String code = null;
        try {
            // Any exception from parsing the body or reading the field is caught and logged,
            // leaving code null.
            JSONObject result = new JSONObject(msg);
            code = JsonUtils.getJsonValue(result, "msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    @Override
    public void onDestroy() {
        // This must stay paired with the registration in initView; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * 注册广播接收者
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.hundun.ocr.update.action");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    //解除注册的广播
    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    //更新广播接受者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string must match both the filter in registerBroadcastReceiver and the
            // one used by the sender.
            if ("com.hundun.ocr.update.action".equals(action)) {
                // Posts what 0 rather than acting here, so the page switch goes through mHandler,
                // the one place that handles the update.
                mHandler.sendEmptyMessage(0);
            }
        }
    };


    /**
     * 通过更新广播动态更新fragment的内容
     */
    private Handler mHandler = new Handler() {
        // On what 0, resets the menu icon to the burger, calls onResume on the history fragment
        // and shows page 1 at once. The pane and isOpenMenu are left unchanged.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    menuDrawable.animateIconState(MaterialMenuDrawable.IconState.BURGER);
                    // historyOCRFragment is the instance that instantiateItem last returned for
                    // position 1.
                    historyOCRFragment.onResume();
                    mainPager.setCurrentItem(1, false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tab titles, filled in initDatas; their order matches the fragment order and the page
     * indices.
     */
    private List<String> tabs;

    private void initMagicIndicator() {

        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator3);
        magicIndicator.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The navigator shows one title per entry in tabs, so tabs and fragments must keep
                // the same length for titles to match pages.
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                // Normal and selected colours are the same, so titles keep one colour and only the
                // line indicator marks the current page.
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.ysf_white));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.ysf_white));
                simplePagerTitleView.setText(tabs.get(index));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setPadding(40, 0, 40, 0);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title tap scrolls smoothly to its page. index is final, so each
                        // listener captures its own title's position.
                        mainPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                linePagerIndicator.setColors(getResources().getColor(R.color.ysf_white));
                linePagerIndicator.setLineHeight(12);
                return linePagerIndicator;
            }
        });


        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind forwards the pager's scroll and selection events to the indicator,
        // so the line follows swipes.
        ViewPagerHelper.bind(magicIndicator, mainPager);
    }

    private void initViewPager() {
        // FragmentPagerAdapter keeps its fragments in the activity's FragmentManager and calls
        // getItem only for a position the manager does not already hold.
        mainPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initDatas; after a recreation the pager restores its
            // own instead, and instantiateItem points historyOCRFragment at the one it shows.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns the fragment already in the FragmentManager if one
            // exists, otherwise the one from getItem. Capturing position 1 keeps
            // historyOCRFragment pointing at the fragment actually shown.
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                historyOCRFragment = (HistoryOCRFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, the size of the list built in initDatas.
            return fragments.size();
        }
    }

    private void initDatas() {
        tabs = new ArrayList<String>();
        tabs.add("文字识别");
        tabs.add("识别历史");
        fragments = new ArrayList<>();
        // Each fragment gets its tab title through newInstance, so tabs must be filled before the
        // fragments are created.
        cameraOCRFragment = ImageOCRFragment.newInstance(tabs.get(0));
        historyOCRFragment = HistoryOCRFragment.newInstance(tabs.get(1));
        fragments.add(cameraOCRFragment);
        fragments.add(historyOCRFragment);
    }

}
