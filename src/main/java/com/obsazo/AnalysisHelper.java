/*
 * Wraps the Umeng analytics, update and feedback SDKs behind static helpers. Event names are
 * either fixed constants or are built from a class's simple name plus an optional "_" suffix. All
 * map-based events pass through one onEvent overload, which adds the current user's login
 * attributes before sending. start() calls init() first, then checks for updates and syncs
 * feedback. The channel and the debuggable flag are each computed once and cached in static
 * fields.
 */
package com.obsazo;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.obsazo.ui.adapter.BaseListAdapter;
import com.obsazo.ui.model.UserItem;

import java.util.HashMap;

import mobi.melviria.common.app.AppsHelper;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

public class AnalysisHelper {

    /**
     * 推荐 下拉刷新
     */
    public static final String EVENT_RECOMMEND_REFRESH = "recommend_refresh";

    /**
     * 推荐 上拉加载
     */
    public static final String EVENT_RECOMMEND_LOAD = "recommend_load";

    /**
     * 推荐 导航 进入歌星页
     */
    public static final String EVENT_RECOMMEND_STARPAGE = "recommend_starpage";
    /**
     * 推荐 导航 进入直播
     */
    public static final String EVENT_RECOMMEND_LIVE = "recommend_live";
    /**
     * 推荐 导航 进入回放
     */
    public static final String EVENT_RECOMMEND_PLAYBACK = "recommend_playback";


    /**
     * 动态 下拉刷新
     */
    public static final String EVENT_FEED_REFRESH = "feed_refresh";

    /**
     * 动态 上拉加载
     */
    public static final String EVENT_FEED_LOAD = "feed_load";
    /**
     * 动态 导航 进入歌星页
     */
    public static final String EVENT_FEED_STARPAGE = "feed_starpage";
    /**
     * 动态 导航 进入直播
     */
    public static final String EVENT_FEED_LIVE = "feed_live";
    /**
     * 动态 导航 进入回放
     */
    public static final String EVENT_FEED_PLAYBACK = "feed_playback";

    /**
     * 动态 评论上拉加载更多
     */
    public static final String EVENT_FEED_COMMENT_LOAD = "feed_comment_load";
    /**
     * 动态 评论
     */
    public static final String EVENT_FEED_COMMENT = "feed_comment";


    /**
     * 启动页 activity(时机)
     */
    public static final String EVENT_STARTING_INIT = "starting_init";
    /**
     * 点击 个人列表（花粉币、送星币、我的订单、观点管理、供货管理） 花粉币
     */
    public static final String EVENT_NAME_CLICK_MY_CIONS = "click_my_cions";
    /**
     * 点击 首页 更多按钮
     */
    public static final String EVENT_NAME_CLICK_PROGRAMME_ALL = "click_programme_all";

    /**
     * 点击 首页的商品
     */
    public static final String EVENT_NAME_CLICK_STAR_GOODS = "click_star_goods";
    /**
     * The constants that follow are plain event ids; they are sent as-is through onEvent.
     */
    public static final String EVENT_NAME_CLICK_GET_RANK = "click_get_rank";
    /**
     * 点击 直播间内的商品
     */
    public static final String EVENT_NAME_CLICK_LIVEGOODS = "click_livegoods";
    /**
     * 购买 直播间内的商品
     */
    public static final String EVENT_NAME_PAY_SUCCESS_LIVEGOODS = "pay_success_livegoods";
    /**
     * 点击 直播预告的商品
     */
    public static final String EVENT_NAME_CLICK_LIVEGOODSPRE = "click_livegoodspre";
    /**
     * 购买 直播预告的商品
     */
    public static final String EVENT_NAME_PAY_SUCCESS_LIVEGOODSPRE = "pay_success_livegoodspre";
    /**
     * 点击 退出直播间
     */
    public static final String EVENT_NAME_CLICK_LIVEING_EXIT = "click_liveing_exit";
    /**
     * 确认退出直播间
     */
    public static final String EVENT_NAME_LIVEING_EXIT = "liveing_exit";
    /**
     * 进入直播播放页（直播间）
     */
    public static final String EVENT_NAME_CLICK_LIVEING_INIT = "click_liveing_init";
    /**
     * 进入（直播预告页）
     */
    public static final String EVENT_NAME_CLICK_LIVEPRE_INIT = "click_livepre_init";
    /**
     * 点击 直播（回放）详情页进入直播间
     */
    public static final String EVENT_NAME_CLICK_LIVE_DETAILS = "click_live_details";
    /**
     * 点击 进入直播结束页（回放）
     */
    public static final String EVENT_NAME_CLICK_LIVEEND_INIT = "click_liveend_init";
    public static final String EVENT_NAME_CLICK_HEADBACK = "click_headback";
    public static final String EVENT_NAME_CLICK_LIVEEND_MORE = "click_liveend_more";
    /**
     * 购买 直播结束页的商品
     */
    public static final String EVENT_NAME_CLICK_GOODS_BUYNOW = "click_goods_buynow";
    /**
     * 注册成功
     */
    public static final String EVENT_NAME_REG_SUCCESS = "reg_success";


    public static final String EVENT_NAVI = "navi";


    /**
     * 统计测试完成
     */
    public static final String EVENT_TEST_SUCCESS = "test_success_devuser";

    public static final String EVENT_XYH_FEED = "xyh_feed";
    public static final String EVENT_XYH_RECOMMEND = "xyh_recommend";

    public static final String EVENT_XYH_FIND = "xyh_find";
    public static final String EVENT_FIND_SEARCH = "find_search";
    public static final String EVENT_FIND_TOPIC = "find_topic";
    public static final String EVENT_FIND_NEWSTAR = "find_newstar";
    public static final String EVENT_FIND_RANK = "find_rank";

    public static final String EVENT_SEARCH_LIVE = "search_live";
    public static final String EVENT_SEARCH_PLAYBACK = "search_playback";
    public static final String EVENT_SEARCH_STARPAGE = "search_starpage";
    public static final String EVENT_TOPIC_LIVE = "topic_live";
    public static final String EVENT_TOPIC_PLAYBACK = "topic_playback";
    public static final String EVENT_STARPAGE_LIVE = "starpage_live";
    public static final String EVENT_STARPAGE_NEW = "starpage_new";
    public static final String EVENT_STARPAGE_HOT = "starpage_hot";
    public static final String EVENT_STARPAGE_PLAYBACK = "starpage_playback";
    public static final String EVENT_FIND_TOPIC_PLAYBACK = "find_topic_playback";
    public static final String EVENT_FIND_TOPIC_LIVE = "find_topic_live";
    public static final String EVENT_FIND_RANK_STARPAGE = "find_rank_starpage";
    public static final String EVENT_FIND_NEWSTAR_STARPAGE = "find_newstar_starpage";
    public static final String EVENT_NEWSTAR_PAGE = "newstar_page";

    public static final String EVENT_NAVI_USERHEAD = "navi_userhead";
    public static final String EVENT_NAVI_USERNICK = "navi_usernick";
    public static final String EVENT_NAVI_SETS = "navi_sets";
    public static final String EVENT_NAVI_MYATTENTION = "navi_myattention";
    public static final String EVENT_NAVI_STAMINA = "navi_stamina";
    public static final String EVENT_SHARE_SUCCESS = "share_success"; //!!! 分享成功
    public static final String EVENT_CLICK_SHARE = "click_share";
    public static final String EVENT_FLOWERS_SUCCESS = "flowers_success"; //!!! 送花成功
    public static final String EVENT_CLICK_FLOWERS = "click_flowers";
    public static final String EVENT_CLICK_REGISTER = "click_register";
    public static final String EVENT_CLICK_SMSLOGIN = "click_smslogin";
    public static final String EVENT_SMSLOGIN_SUCCESS = "smslogin_success";




    /**
     * Null means "not computed yet"; the boxed Boolean is used for lazy caching.
     */
    private static Boolean debuggable;
    private static String sUmengChannel;

    /**
     * Ignores the key and returns the local string resource with the given id.
     */
    public static String getOnlineParams(Context context, String key, int id) {
        return context.getString(id);
    }

    /**
     * Caches the channel read on first call; if that read returns null, the next call reads it
     * again.
     */
    public static String $channel(Context context) {
        if (sUmengChannel == null) {
            sUmengChannel = AppsHelper.getUmengChannel(context);
        }
        return sUmengChannel;
    }

    /**
     * True when the channel is "testing" or "debug", in any case; for example "Debug" gives true
     * and a null channel gives false. The result is cached after the first call.
     */
    public static boolean $isdebuggable(Context context) {
        if (debuggable == null) {
            String channel = AnalysisHelper.$channel(context);
            debuggable = "testing".equalsIgnoreCase(channel) || "debug".equalsIgnoreCase(channel);
        }
        return debuggable;
    }

    /**
     * Turns off Logggz debug output, enables error reporting, disables automatic activity duration
     * tracking and refreshes online config.
     */
    public static void init(Activity activity) {
        Logggz.setDebugMode(false);
        MobclickAgent.onError(activity);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(activity);
    }

    /**
     * Must be given the activity that should close if the user responds to the update dialog.
     */
    public static void start(final Activity activity) {
        init(activity);
        // 启动时检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Wi-Fi-only was disabled just above, so the update check also runs on mobile data.
        UmengUpdateAgent.update(activity);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

            @Override
            public void onClick(int status) {
                // The status argument is ignored, so any button on the update dialog finishes the
                // activity.
                activity.finish();
            }
        });
        // 启动时同步用户反馈数据
        FeedbackAgent agent = new FeedbackAgent(activity);
        agent.sync();
    }

    /**
     * The event id is the class's simple name, e.g. "GoodsDetailsActivity". It must be paired with
     * onEventEnd called with the same class so that the ids match.
     */
    public static void onEventBegin(Context context, Class cls) {
        String event = cls.getSimpleName();
        MobclickAgent.onEventBegin(context, event);
    }

    /**
     * Builds the id as simple name + "_" + suffix, e.g. "UstarActivity_play"; the matching end
     * call needs the same suffix.
     */
    public static void onEventBegin(Context context, Class cls, String suffix) {
        String event = cls.getSimpleName() + "_" + suffix;
        MobclickAgent.onEventBegin(context, event);
    }

    public static void onEventEnd(Context context, Class cls) {
        String event = cls.getSimpleName();
        MobclickAgent.onEventEnd(context, event);
    }

    public static void onEventEnd(Context context, Class cls, String suffix) {
        String event = cls.getSimpleName() + "_" + suffix;
        MobclickAgent.onEventEnd(context, event);
    }

    /**
     * 记录duration事件结束
     */
    public static void onEventEnd(Context context, Class cls, int duretion) {
        cls.getSimpleName();
        // The duration is turned into a string and passed as the third argument under the class's
        // simple name.
        MobclickAgent.onEventEnd(context, cls.getSimpleName(), duretion + "");
    }

    /**
     * 记录duration事件结束
     */
    public static void onEventEnd(Context context, Class cls, String suffix, int duretion) {
        String event = cls.getSimpleName() + "_" + suffix;
        MobclickAgent.onEventEnd(context, event, duretion + "");
    }

    /**
     * Sends a "share" event whose "from" value is the caller context's simple class name and whose
     * result is an int converted to a string. The user id is read again on every call.
     */
    public static void onShareEvent(Context context, String type, String totype, int result) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", type);
        hashMap.put("totype", totype);
        hashMap.put("userid", GlobalCurrentData.getLoginId());
        hashMap.put("from", context.getClass().getSimpleName());
        hashMap.put("result", result + "");
        onEvent(context, "share", hashMap);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /**
     * Besides sending the event, logs the built name under the tag "devuser" at error level.
     */
    public static void onEvent(Context context, Class cls, String suffix) {
        String event = cls.getSimpleName() + "_" + suffix;
        MobclickAgent.onEvent(context, event);
        Logggz.e("devuser",event);
    }

    /**
     * Unlike the map-based overloads, this path adds no login attributes.
     */
    public static void onEvent(Context context, Class cls, String suffix, int duration) {
        String event = cls.getSimpleName() + "_" + suffix;
        MobclickAgent.onEvent(context, event, duration);
    }

    /**
     * Each row gives a key at index 0 and a value at index 1, and a repeated key keeps its last
     * value. Null args sends only the login attributes, and a row shorter than two entries throws.
     */
    public static void onEvent(Context context, String event, String[][] args) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                hashMap.put(args[i][0], args[i][1]);
            }
        }
        onEvent(context, event, hashMap);
    }

    /**
     * Adds login attributes to the caller's map itself, so the map passed in is changed.
     */
    public static void onEvent(Context context, String event, HashMap<String, String> hashMap) {
        // If reading user fields fails, the error is logged and the event is still sent with
        // whatever keys were already added.
        try {
            hashMap.put("isLogged", UserCommon.isLogged() + "");
            if (UserCommon.isLogged()) {
                UserItem user = GlobalCurrentData.getLogin();
                hashMap.put("loginId", user.id + "");
                hashMap.put("hasPassword", user.hasPassword() + "");
                // Gender is written as "1" for male and "0" otherwise.
                hashMap.put("gender", user.isMale() ? "1" : "0");
                // A birthday of zero or less means "not set" and is left out; otherwise it is
                // formatted as yyyy-MM-dd.
                if (user.birthday > 0) {
                    hashMap.put("birthday", DateTime.from(user.birthday).toString("yyyy-MM-dd"));
                }
            }
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        MobclickAgent.onEvent(context, event, hashMap);
    }

    /**
     * Returns a JSON string holding "mac" and "device_id", or null if any step throws.
     */
    public static String getDeviceInfo(Context context) {
        String json = null;
        try {
            org.json.JSONObject jo = new org.json.JSONObject();

            String device_id = null;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            jo.put("mac", mac);

            // The device id falls back in order: telephony id, then Wi-Fi MAC, then ANDROID_ID,
            // with each fallback used only if the previous value is empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            jo.put("device_id", device_id);

            json = jo.toString();

        } catch (Exception e) {
            Logggz.printStackTrace(e);
        }
        return json;
    }

    /**
     * 一些按钮点击的统计
     */
    public static void onEventItemButtonClick(BaseListAdapter adapter, String event, int position) {
        onEventItemButtonClick(adapter, event, position, null);
    }

    /**
     * Sends an event named after the adapter, e.g. adapter "StarListAdapter" with event "like"
     * gives "StarListAdapter_like". The position is stored as a string, and an args row keyed
     * "position" overwrites it because args are added afterward.
     */
    public static void onEventItemButtonClick(BaseListAdapter adapter, String event, int position, String[][] args) {
        String key = adapter.getClass().getSimpleName() + "_" + event;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("position", position + "");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                hashMap.put(args[i][0], args[i][1]);
            }
        }
        AnalysisHelper.onEvent(adapter.getContext(), key, hashMap);
    }

}
