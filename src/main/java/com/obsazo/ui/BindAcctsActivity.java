/*
 * Shows the signed-in user's id, mail, phone and three social-account rows, and lets the user bind
 * a phone number or link a QQ, Sina or WeChat account. A tap on an unbound social row starts OAuth
 * through the Umeng service. mUMAuthListener then asks for the platform profile, a per-platform
 * data listener copies it into the shared mSocialItem, and SocialRegOrBindAsyncTask sends that
 * item through RequestHelper.getCreateBinded. On success the returned user becomes the current
 * login. If that user's head image is empty but the platform gave an image url,
 * XYUploadUserHeadAsyncTask downloads and uploads it before opening AppsHomeActivity. initShow
 * redraws the rows from the current login at creation, after each activity result and at the end
 * of a successful bind.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.UMSocialHelper;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import java.io.File;
import java.util.Map;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.io.FileHelper;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class BindAcctsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status the platform-info listeners treat as success; any other status shows the load-failure
     * dialog.
     */
    public static final int STATUS_OK = 200;
    
    /**
     * Current login, refreshed by each initShow call; when it is null, initShow leaves every row
     * untouched and a tap on the phone row does nothing.
     */
    private UserItem mUserItem;
    
    /**
     * Social service from UMSocialHelper, set in initShow; onClick and onActivityResult use it, so
     * both rely on initShow having run during onCreate.
     */
    private UMSocialService mUMSocialService;

    public TextView activity_myaccount_xyhid;
    /**
     * 维护邮箱
     */
    public TextView activity_myaccount_mail;
    /**
     * 绑定手机
     */
    public TextView activity_myaccount_pnum;
    /**
     * 绑定QQ
     */
    public TextView activity_myaccount_tenqq;
    /**
     * 绑定新浪微博
     */
    public TextView activity_myaccount_weibo;
    /**
     * 绑定腾讯微信
     */
    public TextView activity_myaccount_tenwb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initShow because initShow writes into the TextViews that
        // initView looks up; the WeChat handlers are registered before any click can ask for
        // WEIXIN auth.
        setContentView(R.layout.activity_bindaccts);
        initView();
        initShow();
        addWXPlatform();
    }

    private void initView() {
        activity_myaccount_xyhid = (TextView) findViewById(R.id.activity_myaccount_xyhid);
        activity_myaccount_mail = (TextView) findViewById(R.id.activity_myaccount_mail);
        activity_myaccount_pnum = (TextView) findViewById(R.id.activity_myaccount_pnum);
        activity_myaccount_tenqq = (TextView) findViewById(R.id.activity_myaccount_tenqq);
        activity_myaccount_weibo = (TextView) findViewById(R.id.activity_myaccount_weibo);
        activity_myaccount_tenwb = (TextView) findViewById(R.id.activity_myaccount_tenwb);

        activity_myaccount_xyhid.setOnClickListener(this);
        activity_myaccount_mail.setOnClickListener(this);

        // The phone and social rows listen on their containers rather than on the TextViews, so
        // onClick switches on these container ids.
        findViewById(R.id.ll_activity_myaccount_pnum).setOnClickListener(this);
        findViewById(R.id.rl_activity_myaccount_tenqq).setOnClickListener(this);
        findViewById(R.id.rl_activity_myaccount_weibo).setOnClickListener(this);
        findViewById(R.id.rl_activity_myaccount_tenwb).setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * 添加微信平台分享
     */
    private void addWXPlatform() {

        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void initShow() {
        
        // The service is fetched again on every call, including each refresh after an activity
        // result.
        mUMSocialService = UMSocialHelper.getInitedUMSocialService(this);
        
        mUserItem = GlobalCurrentData.getLogin();
        if (mUserItem != null) {
            // Concatenation turns the id into a string; the unbound labels below are passed as
            // string resource ids instead.
            TextViewUtil.setText(activity_myaccount_xyhid, "" + mUserItem.id);
            TextViewUtil.setText(activity_myaccount_mail, mUserItem.mail);
            if (mUserItem.hasPhoneNumber()) {
                TextViewUtil.setText(activity_myaccount_pnum, mUserItem.phoneNumber());
            } else {
                TextViewUtil.setText(activity_myaccount_pnum, R.string.label_bindaccounts_unbind);
            }
            // QQ and Sina rows count as bound only when the user record holds the item and the SDK
            // still reports an OAuth session for that platform. For example, a stored QQ item with
            // no session shows the unbound label, and a tap re-runs auth. Each bound item is also
            // handed to GlobalCurrentData.
            mTenqqSocialItem = mUserItem.getTenqqSocialItem();
            if (mTenqqSocialItem != null && OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)) {
                GlobalCurrentData.setSocialItem(mTenqqSocialItem);
                TextViewUtil.setText(activity_myaccount_tenqq, mTenqqSocialItem.getScreen_name());
            } else {
                TextViewUtil.setText(activity_myaccount_tenqq, R.string.label_bindaccounts_unbind);
            }
            mWeiboSocialItem = mUserItem.getWeiboSocialItem();
            if (mWeiboSocialItem != null && OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
                GlobalCurrentData.setSocialItem(mWeiboSocialItem);
                TextViewUtil.setText(activity_myaccount_weibo, mWeiboSocialItem.getScreen_name());
            } else {
                TextViewUtil.setText(activity_myaccount_weibo, R.string.label_bindaccounts_unbind);
            }
            
            // The tenwb row checks only the stored item, with no OAuth session test.
            mTenwbSocialItem=mUserItem.getTenwbSocialItem();
            if (mTenwbSocialItem != null) {
                GlobalCurrentData.setSocialItem(mTenwbSocialItem);
                TextViewUtil.setText(activity_myaccount_tenwb, mTenwbSocialItem.getScreen_name());
            } else {
                TextViewUtil.setText(activity_myaccount_tenwb, R.string.label_bindaccounts_unbind);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                return;
            case R.id.ll_activity_myaccount_pnum:
                // Phone binding opens only when no number is stored; its result returns through
                // onActivityResult, which refreshes the rows.
                if (mUserItem != null && !mUserItem.hasPhoneNumber()) {
                    IntentCommon.startForResult(this, BindPhoneNumActivity.class, UserCommon.REQUEST_CODE_CLICK_BIND_PHONENUMBER);
                }
                break;
            case R.id.activity_myaccount_mail:
                ToastShow.showAlert(this, R.string.label_bindaccounts_staytuned);
                break;
            case R.id.rl_activity_myaccount_tenqq:
                // Auth starts only when the row would be shown unbound, matching the test in
                // initShow; a bound row ignores the tap.
                if (mTenqqSocialItem == null || !OauthHelper.isAuthenticated(this, SHARE_MEDIA.QQ)) {
                    mUMSocialService.doOauthVerify(BindAcctsActivity.this, SHARE_MEDIA.QQ, mUMAuthListener);
                }
                break;
            case R.id.rl_activity_myaccount_weibo:
                if (mWeiboSocialItem == null || !OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
                    mUMSocialService.doOauthVerify(BindAcctsActivity.this, SHARE_MEDIA.SINA, mUMAuthListener);
                }
                break;
            case R.id.rl_activity_myaccount_tenwb:
                // The tenwb row asks for WEIXIN auth on every tap, bound or not.
                mUMSocialService.doOauthVerify(BindAcctsActivity.this, SHARE_MEDIA.WEIXIN, mUMAuthListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
 
        // The SSO handler is looked up by resultCode and, when one exists, is given the whole
        // result so the SDK can finish an authorization that returned to this activity.
        UMSsoHandler ssoHandler = mUMSocialService.getConfig().getSsoHandler(resultCode);
        Logggz.d("umeng", "onActivityResult");
 
        if (ssoHandler != null) {
            Logggz.d("umeng", "onActivityResult-authorizeCallBack");
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // This runs after every activity result, including the phone binding
        // (REQUEST_CODE_CLICK_BIND_PHONENUMBER) and AppsHomeActivity (request 0), so the rows show
        // the current login.
        initShow();
    }

    /**
     * Item built by the latest platform-info callback; both async tasks below read it on their
     * worker threads, so they use whatever the latest callback stored.
     */
    protected SocialItem mSocialItem;

    /**
     * Per-platform items from the current login, set in initShow and read by onClick to decide
     * whether a tap starts auth.
     */
    private SocialItem mTenqqSocialItem;
    private SocialItem mWeiboSocialItem;
    private SocialItem mTenwbSocialItem;

    private SocializeListeners.UMDataListener mUMDataListenerTenqq = new SocializeListeners.UMDataListener() {

        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            // The dialog shown here is dismissed in onComplete.
            mProgressDialog = DialogHelper.showProgress(BindAcctsActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                if (STATUS_OK == status) {
                    // Each value is turned into text with an empty-string concatenation, so a
                    // missing key becomes the text null. verified must parse as an int: "1" gives
                    // 1, while a missing key makes parseInt throw, and the catch shows the
                    // exception message in a dialog.
                    mSocialItem = new SocialItem(2);
                    mSocialItem.setUid("" + info.get("uid"));
                    mSocialItem.setAccess_token("" + info.get("access_token"));
                    mSocialItem.setScreen_name("" + info.get("screen_name"));
                    mSocialItem.setProfile_image_url("" + info.get("profile_image_url"));
                    mSocialItem.setVerified(Integer.parseInt("" + info.get("verified")));
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(BindAcctsActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception e) {
                DialogHelper.showDialog(BindAcctsActivity.this, e.getMessage());
            }
        }
    };
    
    private SocializeListeners.UMDataListener mUMDataListenerWeibo = new SocializeListeners.UMDataListener() {

        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = DialogHelper.showProgress(BindAcctsActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                if (STATUS_OK == status) {
                    mSocialItem = new SocialItem(1);
                    mSocialItem.setUid("" + info.get("uid"));
                    mSocialItem.setAccess_token("" + info.get("access_token"));
                    mSocialItem.setScreen_name("" + info.get("screen_name"));
                    // gender must parse as an int, as QQ's verified does; verified goes through
                    // parseBoolean, so "true" gives 1 and anything else, including a missing key,
                    // gives 0.
                    mSocialItem.setGender(Integer.parseInt("" + info.get("gender")));
                    mSocialItem.setProfile_image_url("" + info.get("profile_image_url"));
                    mSocialItem.setVerified(Boolean.parseBoolean("" + info.get("verified"))?1:0);
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(BindAcctsActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception e) {
                DialogHelper.showDialog(BindAcctsActivity.this, e.getMessage());
            }
        }
    };
    
    
    private SocializeListeners.UMDataListener mUMDataListenerTenwb = new SocializeListeners.UMDataListener() {

        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = DialogHelper.showProgress(BindAcctsActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            // This listener checks the dialog for null before dismissing, so it tolerates
            // onComplete arriving without onStart.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            try {
                if (STATUS_OK == status) {
                    mSocialItem = new SocialItem(3);
                    // WeChat profile keys differ: openid becomes the uid, nickname and headimgurl
                    // fill the name and image, and unionid is kept. The access token and verified
                    // get fixed values instead of being read from the map.
                    mSocialItem.setUid("" + info.get("openid"));
                    mSocialItem.setAccess_token("noaccesstoken");
                    mSocialItem.setUnionid("" + info.get("unionid"));
                    mSocialItem.setScreen_name("" + info.get("nickname"));
                    mSocialItem.setProfile_image_url("" + info.get("headimgurl"));
                    mSocialItem.setVerified(-1);
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(BindAcctsActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception e) {
                DialogHelper.showDialog(BindAcctsActivity.this, e.getMessage());
            }
        }
    };

    /**
     * One auth listener serves all three rows. Only onComplete acts, and only when the SDK reports
     * the platform authenticated; it then routes to the matching data listener. Start, error and
     * cancel are only logged, so a failed or cancelled auth leaves the screen unchanged.
     */
    private SocializeListeners.UMAuthListener mUMAuthListener = new SocializeListeners.UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logggz.e(BindAcctsActivity.class.getName(), "UMAuthListener.onStart");

        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            Logggz.e(BindAcctsActivity.class.getName(), "UMAuthListener.onError");

        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            Logggz.e(BindAcctsActivity.class.getName(), "UMAuthListener.onComplete");

            if (OauthHelper.isAuthenticated(BindAcctsActivity.this, platform)) {

                if (SHARE_MEDIA.QQ == platform) {
                    mUMSocialService.getPlatformInfo(BindAcctsActivity.this, platform, mUMDataListenerTenqq);

                } else if (SHARE_MEDIA.SINA == platform) {
                    mUMSocialService.getPlatformInfo(BindAcctsActivity.this, platform, mUMDataListenerWeibo);

                } else if (SHARE_MEDIA.WEIXIN == platform) {
                    mUMSocialService.getPlatformInfo(BindAcctsActivity.this, platform, mUMDataListenerTenwb);

                }

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logggz.e(BindAcctsActivity.class.getName(), "UMAuthListener.onCancel");

        }
    };

    /**
     * Sends mSocialItem through RequestHelper.getCreateBinded off the main thread and, on a
     * success result, makes the returned user the current login.
     */
    private class SocialRegOrBindAsyncTask extends AsyncTask<Integer, Integer, String> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(BindAcctsActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.getCreateBinded(BindAcctsActivity.this, mSocialItem, null, null);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                JsonResult jr = new JsonResult(result);
                if (jr.isSuccess(BindAcctsActivity.this)) {
                    UserItem user = JsonToItemHelper.toUserItem(jr);
                    GlobalCurrentData.login(BindAcctsActivity.this, user);
                    // The head upload runs only when the new login has no head image and the
                    // item's image url is not blank. For example, a url that became the text null
                    // is not blank and still starts the download.
                    if (user.headImageEmpty() && !StringUtil.isNullOrWhiteSpace(mSocialItem.getProfile_image_url())) {
                        new XYUploadUserHeadAsyncTask().execute();
                    } else {
                        // Without an upload, the keyboard is hidden and the rows are redrawn at
                        // once; the upload task does the same after it succeeds.
                        AppCommon.hideSoftInput(activity_myaccount_pnum);
                        initShow();
                    }
                }
            } catch (Exception ex) {
                // Parse or login failures are only logged; no dialog is shown.
                Logggz.printStackTrace(ex);
            }
        }
    }

    private class XYUploadUserHeadAsyncTask extends AsyncTask<Integer, Integer, String> {

        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(BindAcctsActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The cache file is named from the image url through FileHelper.getUrl2MD5FileName
            // with a jpg extension, inside the app's cache directory.
            File headFile = new File(
                GlobalApplication.getInstance().getAppCfg().getCacheDirectory() + 
                FileHelper.getUrl2MD5FileName(mSocialItem.getProfile_image_url(), "jpg")); 
            try {
                if (HttpHelper.downloadFileSafe(mSocialItem.getProfile_image_url(), headFile)) {
                    return RequestHelper.getSetUserHead(BindAcctsActivity.this, headFile);
                }
            } catch (Exception e) {
                Logggz.printStackTrace(e);
            }
            // Reached when the download reports failure or anything throws; onPostExecute then
            // hands this null to JsonResult inside its try.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                JsonResult jr = new JsonResult(result);
                if (jr.isSuccess(BindAcctsActivity.this)) {
                    // On success AppsHomeActivity opens with request code 0; its return lands in
                    // onActivityResult, which redraws the rows again.
                    IntentCommon.startForResult(BindAcctsActivity.this, AppsHomeActivity.class, 0);
                    AppCommon.hideSoftInput(activity_myaccount_pnum);
                    initShow();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }
}
