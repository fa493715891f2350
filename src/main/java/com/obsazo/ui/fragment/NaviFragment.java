package com.obsazo.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.umeng.analytics.MobclickAgent;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.android.R;
import com.obsazo.db.MessageDBAdapter;
import com.obsazo.dialog.HintDialog;
import com.obsazo.live.ui.activity.LiveNetActiviy;
import com.obsazo.live.ui.activity.LiveStaminaActivity;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.live.ui.activity.MyAttentionActivity;
import com.obsazo.live.ui.activity.StarPageActivity;
import com.obsazo.live.ui.activity.StartLiveFirstActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.AppsSetsActivity;
import com.obsazo.ui.BaseWebPageActivity;
import com.obsazo.ui.GoodsDetailsActivity;
import com.obsazo.ui.OrderDetailsActivity;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.UstarDetailsActivity;
import com.obsazo.ui.adapter.NaviBarAdapter;
import com.obsazo.ui.adapter.NaviMsgAdapter;
import com.obsazo.ui.model.MessageItem;
import com.obsazo.ui.model.NaviBarItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.util.TaskUtils;
import com.obsazo.util.Utils;
import com.obsazo.widget.AlertDialog;
import com.obsazo.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Order;
import mobi.melviria.common.sqlite.Param;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;

/**
 * 侧滑菜单栏
 */
public class NaviFragment extends BaseFragment implements View.OnClickListener, PullToRefreshHelper.OnChangedListener<String, List<MessageItem>> {

    // - NaviBar
    private Activity mContext;
    private UserCommon mUserCommon = new UserCommon();
    private UserItem mUserItem;
    private List<MessageItem> mNaviMsgItemList;

    private ListView mNaviBarListView;
    private NaviBarAdapter mNaviBarAdapter;
    private NaviMsgAdapter mNaviMsgAdapter;
    private PullToRefreshHelper<String, List<MessageItem>> mNaviMsgHelper;

    private RecyclingImageView mUserHeadView;
    private TextView mUserNameView;// 小昵称
    private Button mSetsButton;

    private MessageDBAdapter mMessageDBAdapter;
    private ImageView iv_level;

    // - Handler (other)
    private Class mCurrClickNaviClass;
    private RelativeLayout rl_set;
    private TextView tv_level;
    private RelativeLayout rl_level;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Inflating with a null root means the layout's root parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.navi, null);
        // onResume also starts this task, so the first display sends two stamina requests when
        // logged in.
        if (UserCommon.isLogged()) {
            new UpdateStaminaAsyncTask().execute();
        }

        init(view);
        return view;
    }

    private void init(View v) {
        // - 初始化 NaviBarListView
        rl_iv_start_live = ((RelativeLayout) v.findViewById(R.id.rl_iv_start_live));
        mNaviBarListView = ((ListView) v.findViewById(R.id.navi_list));
        mNaviBarAdapter = new NaviBarAdapter(this, R.layout.navibar_item);
        mNaviBarListView.setAdapter(mNaviBarAdapter);
        mNaviBarAdapter.setOnItemClickListener(mNaviBarOnItemClickListener);

        // - 设置主播直播应用
        v.findViewById(R.id.rl_iv_start_live).setOnClickListener(this);

        // - 初始化 NaviMsgListView
        Typeface.createFromAsset(getActivity().getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");

        mNaviMsgAdapter = new NaviMsgAdapter(this, R.layout.navimsg_item);
        mNaviMsgItemList = mNaviMsgAdapter.getItemList();
        mNaviMsgAdapter.setOnItemClickListener(mNaviMsgOnItemClickListener);

        mMessageDBAdapter = MessageDBAdapter.getInstance(getActivity());
        mNaviMsgHelper = new PullToRefreshHelper<String, List<MessageItem>>(
                (PullToRefreshListView) v.findViewById(R.id.navi_msglist), mNaviMsgAdapter, this);

        // - 初始化 DrawerBbar (头像)
        RelativeLayout navi_topbar = (RelativeLayout) v.findViewById(R.id.navi_topbar);
        mUserHeadView = (RecyclingImageView) v.findViewById(R.id.navi_userhead);
        mUserNameView = (TextView) v.findViewById(R.id.navi_username);
        mSetsButton = (Button) v.findViewById(R.id.navi_sets);

        rl_set = ((RelativeLayout) v.findViewById(R.id.rl_set));
        rl_set.setOnClickListener(this);

        navi_topbar.setOnClickListener(this);
        mUserHeadView.setOnClickListener(this);
        mUserNameView.setOnClickListener(this);
        mSetsButton.setOnClickListener(this);

        // - 初始化 NaviLive
        iv_level = (ImageView) v.findViewById(R.id.iv_level);
        tv_level = ((TextView) v.findViewById(R.id.tv_level));
        rl_level = (RelativeLayout) v.findViewById(R.id.rl_level);
        rl_level.setOnClickListener(this);

        rl_invite = ((RelativeLayout) v.findViewById(R.id.rl_invite));
        tv_invite = ((TextView) v.findViewById(R.id.tv_invite));
        rl_myIncome = ((RelativeLayout) v.findViewById(R.id.rl_myIncome));
        tv_myIncome = ((TextView) v.findViewById(R.id.tv_myIncome));
        rl_task = (RelativeLayout) v.findViewById(R.id.rl_task);
        tv_task = ((TextView) v.findViewById(R.id.tv_task));

        rl_invite.setOnClickListener(this);
        rl_myIncome.setOnClickListener(this);
        rl_task.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is resumed unless the result is RESULT_OK. refreshShowView runs first so the
        // login state is current before a pending navigation is retried.
        if (Activity.RESULT_OK == resultCode) {
            refreshShowView();

            switch (requestCode) {
            // REQUEST_CODE_CLICK_NAVI_ORDER and REQUEST_CODE_CLICK_NAVI_OTHER are the request codes
            // passed to isLoggedForword by clickOrderActivity and clickOtherActivity. After login,
            // the item kept in mCurrClickNaviClass is opened again.
            case UserCommon.REQUEST_CODE_CLICK_NAVI_ORDER: // 下单操作
                clickOrderActivity();
                break;
            case UserCommon.REQUEST_CODE_CLICK_NAVI_OTHER:
                clickOtherActivity();
                break;
            case UserCommon.REQUEST_CODE_USER_LOGGED: // 设置或登录
                // refreshShowView has already run above for every RESULT_OK, so this case calls it
                // a second time.
                refreshShowView();
                break;
            default:
            }
        }
    }

    public void refreshShowView() {
        // This check runs on every call, independent of isLoginChanged, so a logged-out state
        // always hides start-live and shows the visitor avatar.
        if (GlobalCurrentData.getLogin() == null) {
            rl_iv_start_live.setVisibility(View.GONE);
            mUserHeadView.setImageResource(R.drawable.sidebar_avatar_visitor);
        }
        // Everything below runs only when mUserCommon reports a login change since its last check.
        // Repeat calls with the same login leave the views as they are.
        if (mUserCommon.isLoginChanged()) {// 登录改变，
            mUserItem = GlobalCurrentData.getLogin();
            // Start-live shows only when the stored "canlive" value is exactly 1. A missing key
            // reads as 0 and hides it.
            if (GlobalApplication.getCanLiveSp().getInt("canlive", 0) == 1) {
                rl_iv_start_live.setVisibility(View.VISIBLE);
            } else {
                rl_iv_start_live.setVisibility(View.GONE);
            }
            mNaviBarAdapter.showCurrentUserNaviBar(); // 刷新 NaviListview

            // - 初始化 个人信息
            if (UserCommon.isLogged()) {
                mUserNameView.setText(mUserItem.nick);
                rl_level.setVisibility(View.VISIBLE);
                // With an empty head image, the head view keeps whatever visibility it already
                // had.
                if (!mUserItem.headImageEmpty()) {
                    mUserHeadView.setVisibility(View.VISIBLE);
                    mUserHeadView.loadUrl(mUserItem.getHead040dp(),
                            ImageLoaderOptionsHelper.getOptionsHead024dp(mUserItem.isMale()));
                }
                rl_set.setVisibility(View.VISIBLE);
            } else {
                // - 初始化 个人信息
                mUserHeadView.setBackgroundResource(R.drawable.sidebar_avatar_visitor);
                mUserHeadView.setImageResource(R.drawable.sidebar_avatar_visitor);
                mUserNameView.setText("登录/注册");
                rl_set.setVisibility(View.GONE);
                rl_level.setVisibility(View.GONE);

                // - 初始化 消息列表
                mNaviMsgAdapter.getItemList().clear();
                mNaviMsgAdapter.notifyDataSetChanged();
            }

        }
        // - 登录时重新读出未读消息
        if (UserCommon.isLogged()) {
            mNaviMsgHelper.load(onRefresh());
        }
    }

    /**
     * Tapping a message marks it read, stores it by id and userId, and drops it from the list. The
     * inner try lets navigation continue even if that update fails.
     */
    private AdapterView.OnItemClickListener mNaviMsgOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logggz.e(NaviFragment.class.getName(), "mNaviMsgOnItemClickListener" + position);
            try {
                MessageItem item = mNaviMsgAdapter.getItemX(position);
                try {
                    item.isRead(true);
                    Where where = new Where();
                    where.addParam(new Param("id", Long.valueOf(item.getId())));
                    where.addParam(new Param("userId", Long.valueOf(mUserItem.id)));
                    mMessageDBAdapter.update(item, where);
                    mNaviMsgItemList.remove(item);
                    mNaviMsgAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logggz.printStackTrace(e);
                }
                // Type 1 opens the star page, 2 opens goods, and 3 to 8 open the order. Type 9
                // uses whichever payload is present, checking goods, then order, then ustar. Any
                // other type does nothing.
                switch (item.getTypeId()) {
                case MessageItem.MSG_TYPE_STAR_NEW:
                    GlobalCurrentData.setUstar(item.getUstar());
                    IntentCommon.startReOrderToFront(mContext, UstarDetailsActivity.class);
                    break;
                case MessageItem.MSG_TYPE_GOODS_ADDED:// 下单
                    GlobalCurrentData.setGoods(item.getGoods());
                    IntentCommon.startReOrderToFront(mContext, GoodsDetailsActivity.class);
                    break;
                case MessageItem.MSG_TYPE_ORDER_NOPAY:
                case MessageItem.MSG_TYPE_ORDER_SHIPPED:
                case MessageItem.MSG_TYPE_ORDER_NEW:
                case MessageItem.MSG_TYPE_ORDER_REJECT:
                case MessageItem.MSG_TYPE_ORDER_REFUND:
                case MessageItem.MSG_TYPE_ORDER_OVERDUE:
                    GlobalCurrentData.setOrder(item.getOrder());
                    IntentCommon.startReOrderToFront(mContext, OrderDetailsActivity.class);
                    break;
                case MessageItem.MSG_TYPE_CUSTOM_MESSAGE:
                    if (item.getGoods() != null) {
                        GlobalCurrentData.setGoods(item.getGoods());
                        IntentCommon.startReOrderToFront(mContext, GoodsDetailsActivity.class);
                    } else if (item.getOrder() != null) {
                        GlobalCurrentData.setOrder(item.getOrder());
                        IntentCommon.startReOrderToFront(mContext, OrderDetailsActivity.class);
                    } else if (item.getUstar() != null) {
                        GlobalCurrentData.setUstar(item.getUstar());
                        IntentCommon.startReOrderToFront(mContext, UstarDetailsActivity.class);
                    } else {
                        ToastShow.showAlertEnText(mContext, item.toString());
                    }
                    break;
                default:
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
            }
        }
    };

    private AdapterView.OnItemClickListener mNaviBarOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NaviBarItem item = (NaviBarItem) mNaviBarAdapter.getItem(position);
            for (int i = 0; i < mNaviBarListView.getChildCount(); i++) {
                if (i + mNaviBarListView.getFirstVisiblePosition() == position) {
                    mNaviBarListView.getChildAt(i).findViewById(R.id.tv_select).setVisibility(View.VISIBLE);
                } else {
                    mNaviBarListView.getChildAt(i).findViewById(R.id.tv_select).setVisibility(View.GONE);
                }
            }
            // These three sections open without any login check.
            if (item.actionCls.equals(HomeFragment.class) || item.actionCls.equals(StardFragment.class) || item.actionCls.equals(WishUstarFragment.class)) {
                MobclickAgent.onEvent(mContext, item.actionCls.getName(), NaviFragment.class.getName());
                ((AppsHomeActivity) getActivity()).showContent(item.actionCls);
            } else if (item.actionCls.equals(StarPageActivity.class)) {
                // Request code 0 has no case in onActivityResult, so this item is not reopened
                // after a login.
                if (UserCommon.isLoggedForword(getActivity(), 0)) {
                    Intent intent = new Intent(getActivity(), StarPageActivity.class);
                    intent.putExtra("starid", GlobalCurrentData.getLogin().id + "");
                    intent.putExtra("starname", GlobalCurrentData.getLogin().nick);
                    getActivity().startActivity(intent);
                }

            } else if (item.actionCls.equals(MyAttentionActivity.class)) {
                AnalysisHelper.onEvent(getActivity(), NaviFragment.class, "navi_myattention");
                if (UserCommon.isLoggedForword(getActivity(), 0)) {
                    Intent intent = new Intent(getActivity(), MyAttentionActivity.class);
                    intent.putExtra("ismy", true);
                    getActivity().startActivity(intent);
                }
            } else if (item.actionCls.equals(ApplyFragment.class)) {
                // The apply page is requested without a login check here. The rl_task, rl_myIncome
                // and rl_invite rows below each pass their own negative id instead of -1.
                new ApplyStarAsyncTask(-1).execute();
            } else if (item.actionCls.equals(LiveStaminaActivity.class)) {
                AnalysisHelper.onEvent(getActivity(), NaviFragment.class, "navi_stamina");
                if (UserCommon.isLoggedForword(getActivity(), 0)) {
                    Intent intent = new Intent(getActivity(), LiveStaminaActivity.class);
                    getActivity().startActivity(intent);
                }
            } else if (item.actionCls.equals(OrderFragment.class)) {
                // The clicked class must be stored before clickOrderActivity, which reopens it
                // after login through REQUEST_CODE_CLICK_NAVI_ORDER.
                mCurrClickNaviClass = item.actionCls;
                clickOrderActivity();

            } else if (item.actionCls.equals(HomeGoodsFragment.class)) {
                mCurrClickNaviClass = item.actionCls;
                clickOrderActivity();
            } else {
                // Any other item needs a login and is reopened through
                // REQUEST_CODE_CLICK_NAVI_OTHER.
                mCurrClickNaviClass = item.actionCls;
                clickOtherActivity();
            }
        }
    };

    /**
     * Opens mCurrClickNaviClass, so that field must already hold the clicked section.
     */
    private void clickOtherActivity() {
        if (UserCommon.isLoggedForword(this, UserCommon.REQUEST_CODE_CLICK_NAVI_OTHER)) {
            MobclickAgent.onEvent(mContext, mCurrClickNaviClass.getName(), NaviFragment.class.getName());
            ((AppsHomeActivity) getActivity()).showContent(mCurrClickNaviClass);
        }
    }

    /**
     * mUserItem is reloaded from GlobalCurrentData because the cached copy may predate the login
     * that just finished. Star users are counted under one event name instead of the class name.
     */
    private void clickOrderActivity() {
        if (UserCommon.isLoggedForword(this, UserCommon.REQUEST_CODE_CLICK_NAVI_ORDER)) {
            mUserItem = GlobalCurrentData.getLogin();
            if (mUserItem.isStar()) {
                MobclickAgent.onEvent(mContext, "NaviStarOrder", NaviFragment.class.getName());
            } else {
                MobclickAgent.onEvent(mContext, mCurrClickNaviClass.getName(), NaviFragment.class.getName());
            }
            ((AppsHomeActivity) getActivity()).showContent(mCurrClickNaviClass);
        }
    }

    /**
     * Both branches use REQUEST_CODE_USER_LOGGED, so returning from settings or login refreshes the
     * header.
     */
    private void showSets() {
        if (UserCommon.isLogged()) {
            IntentCommon.startForResult(this, AppsSetsActivity.class, UserCommon.REQUEST_CODE_USER_LOGGED);
        } else {
            IntentCommon.startForResult(this, UserLoginNewActivity.class, UserCommon.REQUEST_CODE_USER_LOGGED);
        }
    }

    /*
     * 点击事件
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_level:
            // Builds the level page from the logged-in user's id and session, so a login must
            // exist when this row is tapped.
            BaseWebPageActivity.startWebPageActivity(getActivity(), RequestHelper.getServer() + "/user/level?userid=" + GlobalCurrentData.getLogin().id + "&logintoken=" + GlobalCurrentData.getLogin().session, "我的等级", "0");
            break;
        case R.id.navi_userhead:
            AnalysisHelper.onEvent(getActivity(), NaviFragment.class, "navi_userhead");
            showSets();
            break;
        case R.id.navi_username:
            AnalysisHelper.onEvent(getActivity(), NaviFragment.class, "navi_usernick");
            showSets();
            break;
        case R.id.rl_set:
            AnalysisHelper.onEvent(getActivity(), NaviFragment.class, "navi_sets");
            showSets();
            break;
        case R.id.rl_iv_start_live:
            new findLiveTask().execute();
            break;
        case R.id.rl_task:
            // isFastClick drops rapid repeat taps. Taps while logged out do nothing.
            if (!Utils.isFastClick()) {
                if (UserCommon.isLogged()) {
                    new ApplyStarAsyncTask(-4).execute();
                }
            }
            break;
        case R.id.rl_myIncome:
            if (!Utils.isFastClick()) {
                if (UserCommon.isLogged()) {
                    new ApplyStarAsyncTask(-2).execute();
                }
            }
            break;
        case R.id.rl_invite:
            if (!Utils.isFastClick()) {
                if (UserCommon.isLogged()) {
                    new ApplyStarAsyncTask(-3).execute();
                }

            }
            break;
        default:
            break;
        }

    }

    /** - 获取需要显示的消息 **/
    public String onRefresh() {
        // Returns no request parameters. onRequest does not use its params argument.
        return null;
    }

    /** - 获取最新消息 **/
    @Override
    public List<MessageItem> onRequest(String params, int page, int limit) {
        // page is 1-based while setPager takes a zero-based page index. With limit 20 and page 3,
        // setPager gets (20, 2). Only unread rows (readFlag "0") are returned, highest id first.
        List<MessageItem> list;
        try {
            Where where = new Where();
            where.setPager(limit, page - 1);
            where.setParam(new Param("readFlag", "0"));
            where.setOrder(new Order("id", false));
            list = mMessageDBAdapter.select(where);
        } catch (Exception e) {
            // On a database error an empty list is returned, so callers never receive null.
            Logggz.printStackTrace(e);
            list = new ArrayList<MessageItem>();
        }
        return list;
    }

    @Override
    public void onFinish() {
    }

    private int stamina;

    /**
     * 更新体力和等级
     */
    private class UpdateStaminaAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return RequestHelper.getDynamicInfo(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logggz.e("dev_a", "navi" + result);
            try {
                // Runs on the UI thread. "power" becomes the logged-in user's stamina, "level"
                // drives tv_level and iv_level, and the navi list redraws. Errors are shown
                // through ToastShow rather than thrown.
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(getActivity())) {
                    stamina = jsonResult.getIntListJson("power");
                    int level = jsonResult.getIntListJson("level");
                    GlobalCurrentData.getLogin().setStamina(stamina);
                    Utils.setLevel(tv_level, iv_level, level);
                    mNaviBarAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                ToastShow.printStackTrace(getActivity(), e);
            }

        }
    }

    /*
     * 申请主播信息异步处理
     */
    class ApplyStarAsyncTask extends AsyncTask<String, Integer, String> {
        private int banner_id;

        public ApplyStarAsyncTask(int banner_id) {
            this.banner_id = banner_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // banner_id is passed to the request unchanged.
            return RequestHelper.applyStar(getActivity(), banner_id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Logggz.e("dev_a", "apply" + result);
            try {
                JsonResult jsonResult = new JsonResult(result);
                // Only a successful result opens the web page. Parse errors go to
                // ToastShow.printStackTrace.
                if (jsonResult.isSuccess(getActivity())) {
                    String share = jsonResult.getListJson("share");
                    String backImage = jsonResult.getListJson("backImage");
                    String url = jsonResult.getListJson("url");
                    String title = jsonResult.getListJson("title");
                    String desc = jsonResult.getListJson("desc");
                    BaseWebPageActivity.startWebPageActivity(getActivity(), url, title, desc, backImage, url, share);
                }
            } catch (Exception e) {
                ToastShow.printStackTrace(getActivity(), e);
            }
        }
    }

    private RelativeLayout rl_iv_start_live;

    private TextView tv_myIncome;

    private TextView tv_invite;

    private RelativeLayout rl_task;

    private TextView tv_task;

    private RelativeLayout rl_invite;

    private RelativeLayout rl_myIncome;

    @Override
    public void onResume() {
        super.onResume();
        refreshShowView();
        if (UserCommon.isLogged()) {
            new UpdateStaminaAsyncTask().execute();
        }

    }

    // 根据不同的包跳转不同的界面
    public void checkChannelAndJump() {
        try {
            // The "test" channel goes to StartLiveFirstActivity, and every other channel to
            // LiveNetActiviy. Called for status 0 and after an expired preview.
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.getString("UMENG_CHANNEL").equals("test")) {
                Intent intent = new Intent(getActivity(), StartLiveFirstActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LiveNetActiviy.class);
                startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void startPlayerActivity(int programmeid, int liveid, String liveurl) {
        // ispublish is always true from this fragment. Used for status 2 directly and for status 1
        // when the preview start is chosen.
        Intent intent = new Intent(getActivity(), MainPlayerActivity.class);
        intent.putExtra("programmeid", programmeid);
        intent.putExtra("liveid", liveid);
        intent.putExtra("livestream", liveurl);
        intent.putExtra("ispublish", true);
        startActivity(intent);
    }

    // 开播功能
    // 先去查询直播间
    private class findLiveTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(getActivity(), "创建直播间");
        }

        /**
         * Returns null when nobody is logged in. Any exception from parsing that null in
         * onPostExecute is caught and only logged.
         */
        @Override
        protected String doInBackground(Integer... params) {
            // 查询直播间
            return GlobalCurrentData.getLogin() != null ? RequestHelper.findLive(getActivity(), GlobalCurrentData.getLogin().id + "") : null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Logggz.d("dev_b", result);
            // The dialog is dismissed before parsing, so it also goes away when parsing throws or
            // the request returned null.
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(getActivity())) {
                    // - 0: 直接去开播页面，1: 有预告，2：直接开播，9：必须升级
                    if (jsonResult.getDataJson() != null) {
                        // A null data object ends here silently, with no toast. Only a non-success
                        // result shows the error toast.
                        final int status = jsonResult.getIntListJson("status");
                        Logggz.e("dev_a", "status" + status);
                        if (status == 9) {
                            String msg = jsonResult.getListJson("msg");
                            HintDialog hintDialog = new HintDialog(mContext, R.style.hint_dialog_style, R.layout.hintdialog, msg);
                            hintDialog.show();
                            hintDialog.setTitle("该升级了");
                        } else if (status == 0) {
                            checkChannelAndJump();
                        } else {
                            // Negative statuses do nothing. Positive ones read the live fields,
                            // but only 1 and 2 act on them.
                            if (status > 0) {
                                final int liveid = jsonResult.getIntListJson("liveid");
                                jsonResult.getIntListJson("play_id");
                                final int programmeid = jsonResult.getIntListJson("program_id");
                                final int time = jsonResult.getIntListJson("time");
                                final String liveurl = jsonResult.getListJson("live_url");
                                if (status == 1) {
                                    // The preview time is compared in whole seconds, so the
                                    // current millis are divided by 1000 first. For example, 90500
                                    // ms becomes 90 s, which is still before a preview time of 91.
                                    Logggz.e("dev_a", "");
                                    // 现在时间小于预告时间
                                    if (System.currentTimeMillis() / 1000 < time) {
                                        new AlertDialog(getActivity()).builder().setTitle("请选择直播的方式").setMsg(String.format(getActivity().getString(R.string.hint_dialog_prelive), Utils.getStrTime(time + "").trim())).setNegativeButton("按预告开播", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The tips are closed before the player opens.
                                                TaskUtils.closeTips();
                                                startPlayerActivity(programmeid, liveid, liveurl);
                                                TaskUtils.starLive(getActivity());
                                            }
                                        }).setPositive2Button("发起新直播", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // The preview is closed first, then LiveNetActiviy
                                                // opens directly, without the channel check used for
                                                // status 0.
                                                TaskUtils.closeTips();
                                                // 关闭预告
                                                TaskUtils.closeLive(getActivity(), programmeid);
                                                // 跳到开播
                                                Intent intent = new Intent(getActivity(), LiveNetActiviy.class);
                                                startActivity(intent);
                                            }
                                        }).setPositiveButton("取消", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                    } else if (System.currentTimeMillis() / 1000 > time && TaskUtils.getTimeAfter15() > Utils.getMinute(Utils.getTime3(System.currentTimeMillis() / 1000 + ""))) {
                                        // Reached only while the current second is past the
                                        // preview time and TaskUtils.getTimeAfter15() is still
                                        // greater than the current minute value. When the current
                                        // second equals time exactly, neither this condition nor
                                        // the one above holds, and the else branch closes the
                                        // preview.
                                        new AlertDialog(getActivity()).builder().setTitle("请立刻开播").setMsg(String.format(getActivity().getString(R.string.hint_dialog_after), Utils.getStrTime(time + "").trim())).setNegativeButton("立刻按预告开播", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startPlayerActivity(programmeid, liveid, liveurl);
                                                TaskUtils.starLive(getActivity());
                                            }
                                        }).setPositiveButton("取消", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                                    } else {
                                        // 15分钟后预告失效
                                        // 关闭预告
                                        TaskUtils.closeLive(getActivity(), programmeid);
                                        // closeLive has already run before this dialog is built,
                                        // so the preview is closed whether or not the button is
                                        // tapped. The button only continues to the
                                        // channel-dependent start-live screen.
                                        new AlertDialog(getActivity()).builder().setTitle("您的预告已失效").setMsg(String.format(getActivity().getString(R.string.hint_dialog_preview_failure), TaskUtils.getTime())).setNegativeButton("我知道了", new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                checkChannelAndJump();
                                            }
                                        }).show();
                                    }
                                } else if (status == 2) {
                                    startPlayerActivity(programmeid, liveid, liveurl);
                                }
                            }
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), "查询直播间出错", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Logggz.printStackTrace(e);
            }
        }
    }
}
