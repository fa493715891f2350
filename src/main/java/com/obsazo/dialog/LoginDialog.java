/*
 * A full-width bottom dialog that starts a login by Sina Weibo, QQ or WeChat through the Umeng
 * social SDK, or opens the app's own login and registration screens. A social icon tap calls
 * doOauthVerify; the auth listener then asks for that platform's profile, and the matching data
 * listener turns it into a SocialItem that is stored globally. IfBindAsyncTask asks the server
 * whether that social account is already bound. If it is, the user is logged in and the home
 * screen is brought to the front. Otherwise SocialRegOrBindAsyncTask creates the binding, and
 * XYUploadUserHeadAsyncTask may then upload the social avatar; these tasks share mSocialItem.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.UMSocialHelper;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.FillPhoneNumActivity;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.activity.LoginActivity;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.util.Map;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.io.FileHelper;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;

/**
 * One onClick handles every button in the layout, which is why the class implements the click
 * listener itself.
 */
public class LoginDialog implements View.OnClickListener{

  /**
   * Host activity; it shows progress dialogs, runs UI updates and receives the results of the
   * activities started here with request code 0.
   */
  private Activity mContext;
  private Dialog mDialog;
  private TextView tv_tips;
  
  // dialog_login
  public LoginDialog(Activity context){
    
    mContext = context;
    // The custom style and bottom gravity make the dialog slide up from the bottom with the
    // dialogAnim window animation.
    mDialog = new Dialog(context, R.style.intro_dialog);
    mDialog.setContentView(View.inflate(context, R.layout.dialog_login, null));
    Window dialogWindow = mDialog.getWindow();
    dialogWindow.setWindowAnimations(R.style.dialogAnim);
    dialogWindow.setGravity(Gravity.BOTTOM);
    WindowManager wm = mContext.getWindowManager();
    Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
    android.view.WindowManager.LayoutParams lp = mDialog.getWindow()
        .getAttributes(); // 获取对话框当前的参数值
    // Forces the dialog to the full display width, e.g. 1080 pixels on a 1080-pixel-wide screen,
    // instead of the style's default width.
    lp.width = d.getWidth(); // 宽度设置为屏幕宽度
    mDialog.getWindow().setAttributes(lp);
    // Touching outside the sheet dismisses it.
    mDialog.setCanceledOnTouchOutside(true);

    // All four login icons and the register button route back to onClick below.
    mDialog.findViewById(R.id.icon_weibo).setOnClickListener(this);
    mDialog.findViewById(R.id.icon_qq).setOnClickListener(this);
    mDialog.findViewById(R.id.icon_starwill).setOnClickListener(this);
    mDialog.findViewById(R.id.icon_weixin).setOnClickListener(this);
    
    mDialog.findViewById(R.id.btn_register).setOnClickListener(this);
    
    // Kept so setTips can change the hint text later.
    tv_tips = (TextView) mDialog.findViewById(R.id.tv_tips);
  }

  @Override
  public void onClick(View v) {
    // The three social icons start an OAuth flow; the other two buttons only launch activities,
    // whose results arrive in mContext's onActivityResult rather than here.
    switch (v.getId()) {
    case R.id.icon_weibo:
      doOauthVerify(SHARE_MEDIA.SINA);
      break;

    case R.id.icon_qq:
      doOauthVerify(SHARE_MEDIA.QQ);
      break;

    case R.id.icon_starwill:
      mContext.startActivityForResult(new Intent(mContext, LoginActivity.class) , 0);
      break;

    case R.id.icon_weixin:
      doOauthVerify(SHARE_MEDIA.WEIXIN);
      break;
    case R.id.btn_register:
      Intent intent = new Intent(mContext, FillPhoneNumActivity.class);
      // The SIGN extra tells FillPhoneNumActivity to run in registration mode.
      intent.putExtra(FillPhoneNumActivity.SIGN ,
          FillPhoneNumActivity.SIGN_REGIST);
      mContext.startActivityForResult(intent , 0);
      break;
    default:
      break;
    }
  }

  /**
   * Posts the update to the UI thread, so it may be called from background threads or SDK
   * callbacks.
   */
  public void setTips(final String tips)
  {
    mContext.runOnUiThread(
      new Runnable() {
        
        @Override
        public void run() {
          tv_tips.setText(tips);
        }
      }
    );
  }
  
  public void show() {
    // mDialog is set in the constructor, so this check only guards against later reassignment.
    if (mDialog != null) {
      mDialog.show();
    }
  }
  
  public void dismiss() {
    if (mDialog != null) {
      mDialog.dismiss();
    }
  }
  
  // *******************************************************
  //友盟
  
  private UMSocialService mUMSocialService;
  /**
   * Compared with the status code passed to the data listeners' onComplete.
   */
  public static final int     STATUS_OK       = 200;
  /**
   * Written by each data listener and read later by SocialRegOrBindAsyncTask and
   * XYUploadUserHeadAsyncTask, so a newer login attempt replaces the item those later tasks see.
   */
  protected SocialItem mSocialItem;
  
  /**
   * 授权的监听器
   */
  private SocializeListeners.UMAuthListener mUMAuthListener = new SocializeListeners.UMAuthListener() {

      @Override
      public void onStart(SHARE_MEDIA platform) {
          Logggz.e(UserLoginNewActivity.class.getName(), "UMAuthListener.onStart");
      }

      @Override
      public void onError(SocializeException e, SHARE_MEDIA platform) {
          Logggz.e(UserLoginNewActivity.class.getName(), "UMAuthListener.onError");
      }

      @Override
      public void onComplete(Bundle value, SHARE_MEDIA platform) {
          Logggz.e(UserLoginNewActivity.class.getName(), "UMAuthListener.onComplete" + value);
          Logggz.d("umeng", "onComplete");
          // Profile data is fetched only for an authenticated platform; errors and cancels above
          // only log, so the user just stays on the dialog.
          if (OauthHelper.isAuthenticated(mContext, platform)) {
              if (SHARE_MEDIA.QQ == platform) {
                  Logggz.d("umeng", "getPlatformInfo qq");
                  // Each platform gets its own data listener because the profile maps use
                  // different keys.
                  mUMSocialService.getPlatformInfo(mContext, platform, mUMDataListenerTenqq);
              }
              else if(SHARE_MEDIA.SINA == platform)
              {
                mUMSocialService.getPlatformInfo(mContext, platform, mUMDataListenerWeibo);
              }
              else if(SHARE_MEDIA.WEIXIN == platform)
              {
                Logggz.d("umeng", "getPlatformInfo weixin");
                mUMSocialService.getPlatformInfo(mContext, platform, mUMDataListenerWeixin);
              }
          }
      }

      @Override
      public void onCancel(SHARE_MEDIA platform) {
          Logggz.e(UserLoginNewActivity.class.getName(), "UMAuthListener.onCancel");
      }
  };
  /**
   * umeng share login with weibo callback
   */
  private SocializeListeners.UMDataListener        mUMDataListenerWeibo   = new SocializeListeners.UMDataListener() {
    // Shown in onStart without a cancel option and dismissed in onComplete, so onStart must run
    // first.
    private ProgressDialog mProgressDialog;

    @Override
    public void onStart() {
      mProgressDialog = DialogHelper.showProgressNoCancel(mContext ,
          R.string.dialog_message_progress_loaddetails);
    }

    @Override
    public void onComplete(int status , Map<String , Object> info) {
      mProgressDialog.dismiss();
      mProgressDialog = null;

      if (STATUS_OK == status) {
        // Weibo uses type 1 in SocialItem, while QQ and WeChat below both use 2.
        mSocialItem = new SocialItem(1);
        // Concatenating with "" turns a missing key into the text "null" instead of a null
        // reference.
        mSocialItem.setUid("" + info.get("uid"));
        mSocialItem.setScreen_name("" + info.get("screen_name"));
        mSocialItem.setAccess_token("" + info.get("access_token"));
        mSocialItem.setProfile_image_url("" + info.get("profile_image_url"));
        // Weibo reports verified as a boolean, so "true" becomes 1 and anything else, including
        // "null", becomes 0.
        mSocialItem.setVerified(Boolean.parseBoolean("" + info.get("verified")) ? 1 : 0);
        GlobalCurrentData.setSocialItem(mSocialItem);
        // Binding check runs off the UI thread; this listener ends here.
        new IfBindAsyncTask(mSocialItem).execute();
      }
      else {
        DialogHelper.showDialog(mContext ,
            R.string.dialog_message_progress_loadfailure);
      }
    }
  };

  /**
   * umeng share login with qq callback
   */
  private SocializeListeners.UMDataListener        mUMDataListenerTenqq   = new SocializeListeners.UMDataListener() {
    private ProgressDialog mProgressDialog;

    @Override
    public void onStart() {
      mProgressDialog = DialogHelper.showProgress(mContext ,
          R.string.dialog_message_progress_loaddetails);
      Logggz.d("umeng", "");
    }

    @Override
    public void onComplete(int status , Map<String , Object> info) {
      // The progress dialog is cleared only if onStart created it.
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
      Logggz.d("umeng", "getinfo--onComplete");
      
      if (STATUS_OK == status) {
        Logggz.d("umeng", "getinfo--onComplete:" + info.toString());
        mSocialItem = new SocialItem(2);
        mSocialItem.setUid("" + info.get("uid"));
        mSocialItem.setAccess_token("" + info.get("access_token"));
        mSocialItem.setScreen_name("" + info.get("screen_name"));
        mSocialItem.setProfile_image_url("" + info.get("profile_image_url"));
        // QQ reports verified as a number, so "1" becomes 1 while a missing value ("null") throws
        // NumberFormatException.
        mSocialItem.setVerified(Integer.parseInt("" + info.get("verified")));
        GlobalCurrentData.setSocialItem(mSocialItem);
        new IfBindAsyncTask(mSocialItem).execute();
      }
      else {
        DialogHelper.showDialog(mContext ,
            R.string.dialog_message_progress_loadfailure);
      }
    }
  };
  
  /**
   * umeng share login with weixin callback
   */
  private SocializeListeners.UMDataListener        mUMDataListenerWeixin   = new SocializeListeners.UMDataListener() {
    private ProgressDialog mProgressDialog;

    @Override
    public void onStart() {
      mProgressDialog = DialogHelper.showProgress(mContext ,
          R.string.dialog_message_progress_loaddetails);
      Logggz.d("umeng", "");
    }

    @Override
    public void onComplete(int status , Map<String , Object> info) {
      if (mProgressDialog != null) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
      Logggz.d("umeng", "getinfo--onComplete");
      
      if (STATUS_OK == status) {
        Logggz.d("umeng", "getinfo--onComplete:" + info.toString());
        mSocialItem = new SocialItem(2);
        // WeChat profiles carry no uid or token here, so unionid serves as the uid and a fixed
        // placeholder string fills the token.
        mSocialItem.setUid("" + info.get("unionid"));
        mSocialItem.setAccess_token("noaccesstoken");
        mSocialItem.setScreen_name("" + info.get("nickname"));
        mSocialItem.setProfile_image_url("" + info.get("headimgurl"));
        // -1 marks verification as unknown for WeChat, unlike the 0/1 values above.
        mSocialItem.setVerified(-1);
        GlobalCurrentData.setSocialItem(mSocialItem);
        new IfBindAsyncTask(mSocialItem).execute();
      }
      else {
        DialogHelper.showDialog(mContext ,
            R.string.dialog_message_progress_loadfailure);
      }
      
      
    }
  };
  
  private void doOauthVerify(SHARE_MEDIA platform) {
    // The service is fetched again on every tap so mUMSocialService is set before the auth
    // listener needs it.
    mUMSocialService = UMSocialHelper.getInitedUMSocialService(mContext);
    mUMSocialService.doOauthVerify(mContext , platform , mUMAuthListener);
  }

  private class IfBindAsyncTask extends AsyncTask<Integer , Integer , String> {

    private ProgressDialog mProgressDialog;
    /**
     * Holds the item passed in, so this task checks the account it was started for even if
     * mSocialItem changes.
     */
    private SocialItem      mmSocialItem;
    
    public IfBindAsyncTask(SocialItem socialItem) {
      super();
      mmSocialItem = socialItem;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mProgressDialog = DialogHelper.showProgress(mContext);
    }

    @Override
    protected String doInBackground(Integer... params) {
      // Network request on the background thread; the raw response text goes to onPostExecute.
      return RequestHelper.getIfSocialBinded(mContext , mmSocialItem);
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      mProgressDialog.dismiss();
      mProgressDialog = null;
      try {
        Logggz.d("devlog", "" + result);
        JsonResult jsonResult = new JsonResult(result);
        // A failed result ends the flow here, and any parsing exception is only logged.
        if (jsonResult.isSuccess(mContext)) {
          // Data in the response means the account is already bound: log in, save the canLive list
          // and return to the home screen; no data means a new binding must be created.
          if (jsonResult.hasDataContent()) {
            UserItem user = JsonToItemHelper.toUserItem(jsonResult);
            GlobalCurrentData.login(mContext, user);
            GlobalApplication.putToCanSp(jsonResult.getIntListJson("canLive"));
            IntentCommon.startReOrderToFront(mContext, AppsHomeActivity.class);
          } else {
            new SocialRegOrBindAsyncTask().execute();
          }
        }
      } catch (Exception ex) {
        Logggz.printStackTrace(ex);
      }
    }
  }

  private class SocialRegOrBindAsyncTask extends
      AsyncTask<Integer , Integer , String> {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mProgressDialog = DialogHelper.showProgressNoCancel(mContext);
    }

    @Override
    protected String doInBackground(Integer... params) {
      // Uses the shared mSocialItem and passes null for both remaining arguments.
      return RequestHelper.getCreateBinded(mContext ,
          mSocialItem , null , null);
    }

    @Override
    protected void onPostExecute(String result) {
      Logggz.d("devlog", "" + result);
      super.onPostExecute(result);
      mProgressDialog.dismiss();
      mProgressDialog = null;
      try {
        JsonResult jsonResult = new JsonResult(result);
        if (jsonResult.isSuccess(mContext)) {
          UserItem user = JsonToItemHelper.toUserItem(jsonResult);
          GlobalCurrentData.login(mContext, user);
          // When the new account has no head image, the social avatar is uploaded; otherwise the
          // host activity's result is set to OK.
          if (user.headImageEmpty()) {
            new XYUploadUserHeadAsyncTask().execute();
          }
          else {
            mContext.setResult(Activity.RESULT_OK);
          }
        }
      } catch (Exception ex) {
        Logggz.printStackTrace(ex);
      }
    }
  }
  
  private class XYUploadUserHeadAsyncTask extends
    AsyncTask<Integer , Integer , String> {

  private ProgressDialog mProgressDialog;

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    mProgressDialog = DialogHelper.showProgress(mContext);
  }

  @Override
  protected String doInBackground(Integer... params) {
    // The cache file name is an MD5-based name of the avatar URL with a jpg extension, so the same
    // URL always maps to the same file.
    File file = new File(GlobalApplication.getInstance()
            .getAppCfg().getCacheDirectory()
        + FileHelper.getUrl2MD5FileName(
            mSocialItem.getProfile_image_url() ,
            "jpg"));
    try {
      // Uploads only after the download succeeds; a failed or throwing download leaves the result
      // null.
      if (HttpHelper.downloadFileSafe(
          mSocialItem.getProfile_image_url() , file)) {
        return RequestHelper.getSetUserHead(mContext , file);
      }
    } catch (Exception e) {
      Logggz.printStackTrace(e);
    }
    return null;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    mProgressDialog.dismiss();
    mProgressDialog = null;
    try {
      // A null result from a failed download reaches here, and any exception that follows is
      // caught and logged.
      JsonResult jsonResult = new JsonResult(result);
      // Logs in again with the returned user so the stored user gets the new head image.
      if (jsonResult.isSuccess(mContext)) {
        UserItem user = JsonToItemHelper.toUserItem(jsonResult);
        GlobalCurrentData.login(mContext, user);
      }
    } catch (Exception ex) {
      Logggz.printStackTrace(ex);
    }
  }
  }
}
