/*
 * Lets a logged-in user write a comment on the current goods item and post it, showing how many
 * characters remain as they type. onCreate reads the goods item from GlobalCurrentData before
 * building the views. onTextChanged keeps mLastWords up to date, and publish() checks the text and
 * that count before starting PublishCommentAsyncTask, which adds the new comment to the shared
 * list and finishes with RESULT_OK. A second chain handles social accounts: a data listener builds
 * mSocialItem from the returned map, SocialRegOrBindAsyncTask registers or binds it and logs the
 * user in, XYUploadUserHeadAsyncTask may upload the profile image, and bindSuccess lights the
 * matching platform indicator.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.SF;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.util.Map;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.io.FileHelper;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

/**
 * 评价
 */
public class CommentPublishActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Status value the social data listeners compare against before they read the returned user
     * info map.
     */
    public static final int STATUS_OK = 200;
    private EditText mContent;
    private TextView mWordsHint;
    private Button mPublish;
    private GoodsItem mGoodsItem;
    private UserItem mUserItem;
    /**
     * Characters still allowed, the word limit minus the current text length; it goes negative
     * once the text is too long. It stays 0 until the first edit.
     */
    private int mLastWords;
    private Resources mRes;
    ImageView commentpublish_social_weibo_selected,commentpublish_social_qq_selected;
    ImageButton commentpublish_social_weibo_status,commentpublish_social_qq_status;
    /**
     * Social account built by the most recent successful data listener. The bind task, the upload
     * task and bindSuccess all read it, so they only work after a listener has set it.
     */
    protected SocialItem mSocialItem;
    private SocialItem mTenqqSocialItem;
    private SocialItem mWeiboSocialItem;
    private UMSocialService mUMSocialService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate; the publish task later sends mGoodsItem.id as the item
        // being commented on.
        mGoodsItem = GlobalCurrentData.getGoods();
        mRes = this.getResources();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commentpublish);
        setTitleBar(R.id.goodscomment_titlebar);
        initView();
        
        initShow();
    }
    
    private void initView() {
        mContent = (EditText) findViewById(R.id.goodscomment_content);
        mWordsHint = (TextView) findViewById(R.id.goodscomment_wordshint);
        mPublish = (Button) findViewById(R.id.goodscomment_publish);
        mContent.addTextChangedListener(this);
        mPublish.setOnClickListener(this);
        commentpublish_social_weibo_status = (ImageButton) findViewById(R.id.commentpublish_social_weibo_status);
        commentpublish_social_qq_status = (ImageButton) findViewById(R.id.commentpublish_social_qq_status);
        commentpublish_social_weibo_status.setOnClickListener(this);
        commentpublish_social_qq_status.setOnClickListener(this);
        // The layout must declare these views as RecyclingImageView, or these casts throw
        // ClassCastException.
        commentpublish_social_weibo_selected = (RecyclingImageView) findViewById(R.id.commentpublish_social_weibo_selected);
        commentpublish_social_qq_selected = (RecyclingImageView) findViewById(R.id.commentpublish_social_qq_selected);
    }
    
    private void initShow() {
    }

    @Override
    public void onClick(View view) {
        // Only the publish button's id triggers an action here.
        switch (view.getId()) {
        case R.id.goodscomment_publish:
            publish();
            break;
        }
    }
    
    private void publish() {
        // The login is read again on each tap and kept in mUserItem so the task can attach it to
        // the local comment; with no login the tap does nothing.
        mUserItem = GlobalCurrentData.getLogin();
        if (mUserItem != null) {
            String content = mContent.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input counts as empty.
            if (content.equals("")) {
                DialogHelper.showDialog(this, R.string.dialog_message_valid_comment_empty);
            } else if (mLastWords >= 0) {
                new PublishCommentAsyncTask(content).execute();
            } else {
                DialogHelper.showDialog(this, R.string.dialog_message_valid_comment_invalid);
            }
        }
    }

    private void publishSuccess() {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the length from the field itself rather than from s. The result is shared with
        // publish() through mLastWords.
        mLastWords = SF.Count.MAX_LIMITWORDS - mContent.getText().toString().length();
        mWordsHint.setText(mLastWords + "");
        // Gray while the count is zero or more, red once it is negative.
        mWordsHint.setTextColor(mRes.getColor(mLastWords >= 0 ? R.color.tc_txt_gray56 : R.color.tc_txt_red0));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    
    /**
     * Posts one comment off the UI thread, then records it locally and closes the screen on
     * success.
     */
    private class PublishCommentAsyncTask extends AsyncTask<String, Integer, String> {
        
        private ProgressDialog mProgress;

        private String mCommentContent;
        
        private PublishCommentAsyncTask(String content) {
            mCommentContent = content;
            // The dialog is created when the task is constructed on the UI thread; onPreExecute
            // then calls show on it.
            mProgress = DialogHelper.showProgress(CommentPublishActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw response text, which onPostExecute parses.
            return RequestHelper.getPublishGoodsComment(CommentPublishActivity.this, mGoodsItem.id, mCommentContent);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the dialog closes even if parsing throws.
            mProgress.dismiss();
            mProgress = null;
            
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(CommentPublishActivity.this)) {
                    // The local copy uses the text as sent, the device's current time and the
                    // logged-in user. Only the id is taken from the server's reply.
                    CommentItem newComment = new CommentItem(mCommentContent, System.currentTimeMillis(), mUserItem);
                    CommentItem serverComment = JsonToItemHelper.toCommentItem(jsonResult);
                    newComment.id = serverComment.id;
                    // Appended to the comment list held in GlobalCurrentData, then RESULT_OK is
                    // set before the activity finishes.
                    GlobalCurrentData.getCommentList().add(newComment);
                    
                    publishSuccess();
                    setResult(RESULT_OK);
                    CommentPublishActivity.this.finish();
                }
            } catch (Exception e) {
                // Any parse or conversion failure is reported through ToastShow, and the activity
                // stays open with the text kept.
                ToastShow.printStackTrace(CommentPublishActivity.this, e);
            }
        }
    }

    /**
     * Downloads the social profile image into the cache directory and uploads it as the user's
     * head image.
     */
    private class XYUploadUserHeadAsyncTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(CommentPublishActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The cache file name is computed from the image URL with a jpg extension, so the same
            // URL always maps to the same file.
            File file = new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory() + FileHelper.getUrl2MD5FileName(mSocialItem.getProfile_image_url(), "jpg"));
            try {
                // The upload is sent only when the download reports success. Otherwise, or on an
                // exception, the task returns null.
                if (HttpHelper.downloadFileSafe(mSocialItem.getProfile_image_url(), file)) {
                    return RequestHelper.getSetUserHead(CommentPublishActivity.this, file);
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(CommentPublishActivity.this)) {
                    // On a successful upload, opens AppsHomeActivity for a result and then updates
                    // the bind indicator.
                    IntentCommon.startForResult(CommentPublishActivity.this, AppsHomeActivity.class, 0);
                    bindSuccess();
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    /**
     * Sends mSocialItem to the server to register or bind it, then logs in the returned user.
     */
    private class SocialRegOrBindAsyncTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(CommentPublishActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Passes the social item together with two null arguments.
            return RequestHelper.getCreateBinded(CommentPublishActivity.this, mSocialItem, null, null);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(CommentPublishActivity.this)) {
                    UserItem user = JsonToItemHelper.toUserItem(jsonResult);
                    GlobalCurrentData.login(CommentPublishActivity.this, user);
                    // The profile image is uploaded only when the account has no head image and
                    // the social URL is not blank. Otherwise the indicator is updated straight
                    // away.
                    if (user.headImageEmpty() && !StringUtil.isNullOrWhiteSpace(mSocialItem.getProfile_image_url())) {
                        new XYUploadUserHeadAsyncTask().execute();
                    } else {
                        bindSuccess();
                    }
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }
    
    /**
     * 授权监听
     */
    private SocializeListeners.UMAuthListener mUMAuthListener = new SocializeListeners.UMAuthListener() {
        // Each authorization stage is only logged.
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logggz.e(CommentPublishActivity.class.getName(), "UMAuthListener.onStart");
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            Logggz.e(CommentPublishActivity.class.getName(), "UMAuthListener.onError");
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            Logggz.e(CommentPublishActivity.class.getName(), "UMAuthListener.onComplete");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logggz.e(CommentPublishActivity.class.getName(), "UMAuthListener.onCancel");
        }
    };
    /**友盟登录腾讯监听回调*/
    private SocializeListeners.UMDataListener mUMDataListenerTenqq = new SocializeListeners.UMDataListener() {
        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            // The dialog is created here and dismissed in onComplete, so onComplete depends on
            // onStart having run first.
            mProgressDialog = DialogHelper.showProgress(CommentPublishActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                if (STATUS_OK == status) {
                    // Type 2 matches the QQ case in bindSuccess.
                    mSocialItem = new SocialItem(2);
                    // Each value is concatenated with "", so a missing key becomes the text "null"
                    // rather than null.
                    mSocialItem.setUid(info.get("uid") + "");
                    mSocialItem.setAccess_token(info.get("access_token") + "");
                    mSocialItem.setScreen_name(info.get("screen_name") + "");
                    mSocialItem.setProfile_image_url(info.get("profile_image_url") + "");
                    // Here verified is parsed as an integer. Non-numeric text throws
                    // NumberFormatException, which the catch below shows in a dialog.
                    mSocialItem.setVerified(Integer.parseInt(info.get("verified")+""));
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(CommentPublishActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception ex) {
                DialogHelper.showDialog(CommentPublishActivity.this, ex.getMessage());
            }
        }
    };
    /**友盟登录微博监听回调*/
    private SocializeListeners.UMDataListener mUMDataListenerWeibo = new SocializeListeners.UMDataListener() {
        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = DialogHelper.showProgress(CommentPublishActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                if (STATUS_OK == status) {
                    // Type 1 matches the Weibo case in bindSuccess. Gender must be integer text.
                    mSocialItem = new SocialItem(1);
                    mSocialItem.setUid(info.get("uid") + "");
                    mSocialItem.setAccess_token(info.get("access_token") + "");
                    mSocialItem.setScreen_name(info.get("screen_name") + "");
                    mSocialItem.setGender(Integer.parseInt(info.get("gender") + ""));
                    mSocialItem.setProfile_image_url(info.get("profile_image_url") + "");
                    // verified is read as boolean text and mapped to 1 or 0; any text other than
                    // "true", in any case, gives 0.
                    mSocialItem.setVerified(Boolean.parseBoolean(info.get("verified")+"")?1:0);
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(CommentPublishActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception ex) {
                DialogHelper.showDialog(CommentPublishActivity.this, ex.getMessage());
            }
        }
    };
    /**友盟登录腾讯微博监听回调*/
    @SuppressWarnings("unused")
    private SocializeListeners.UMDataListener mUMDataListenerTenwb = new SocializeListeners.UMDataListener() {
        private ProgressDialog mProgressDialog;

        @Override
        public void onStart() {
            mProgressDialog = DialogHelper.showProgress(CommentPublishActivity.this, R.string.dialog_message_progress_loaddetails);
        }

        @Override
        public void onComplete(int status, Map<String, Object> info) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            try {
                if (STATUS_OK == status) {
                    // Type 3 has no case in bindSuccess, so binding this account changes no
                    // indicator.
                    mSocialItem = new SocialItem(3);
                    mSocialItem.setUid(info.get("uid") + "");
                    mSocialItem.setAccess_token(info.get("access_token") + "");
                    mSocialItem.setScreen_name(info.get("screen_name") + "");
                    mSocialItem.setGender(Integer.parseInt(info.get("gender") + ""));
                    mSocialItem.setProfile_image_url(info.get("profile_image_url") + "");
                    mSocialItem.setVerified(Boolean.parseBoolean(info.get("verified")+"")?1:0);
                    GlobalCurrentData.setSocialItem(mSocialItem);
                    
                    new SocialRegOrBindAsyncTask().execute();
                } else {
                    DialogHelper.showDialog(CommentPublishActivity.this, R.string.dialog_message_progress_loadfailure);
                }
            } catch (Exception ex) {
                DialogHelper.showDialog(CommentPublishActivity.this, ex.getMessage());
            }
        }
    };
        

    private void bindSuccess() {
        // Dispatches on the social type id: 1 switches on the Weibo icon and marker, 2 the QQ
        // ones, and any other id changes nothing.
        switch (mSocialItem.getSocialTypeId()) {
        case 1:/**微博 */
            commentpublish_social_weibo_status.setImageResource(R.drawable.social_weibo_on);
            commentpublish_social_weibo_selected.setVisibility(View.VISIBLE);
            break;
        case 2:/**QQ */
            commentpublish_social_qq_status.setImageResource(R.drawable.social_qq_on);
            commentpublish_social_qq_selected.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
}
