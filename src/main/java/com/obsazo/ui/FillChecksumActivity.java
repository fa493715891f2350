/*
 * Collects the verification code sent to a phone number, checks it with the server, and moves on
 * to registration or password reset depending on the sign extra. A Timer runs CountDownTimerTask
 * once; the task loops on the timer thread for 120 seconds, updates the label through
 * runOnUiThread and shows the resend control at zero. RequestCodeTask asks for a new code and
 * schedules a fresh countdown. XYAsyncTask checks the code, stores the returned user as the
 * temporary user and starts the next screen, finishing this one. onDestroy cancels the timer and
 * zeroes countDown so that a running loop ends.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.RegisterFillInfoActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.util.Logggz;

/**
 * 输入验证码
 */
public class FillChecksumActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, DialogInterface.OnClickListener {

    private EditText fillchecksum_checksum, et_invite;
    private Button fillchecksum_submit;
    private LinearLayout ll_resum;
    private TextView tv_count_down;
    private UserItem mUserItem;
    private String checksum;
    /**
     * Flow mode taken from the intent extra and compared with SIGN_REGIST and SIGN_FIND_PASSWORD;
     * it defaults to 0 when the extra is absent.
     */
    private int sign = 0;
    private String mPhoneNumber = null;
    Timer mTimer;
    /**
     * Volatile because the timer thread writes it, while the UI-thread runnables and onDestroy
     * read or reset it.
     */
    private volatile int countDown = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. Its phoneNumber is what the code check sends, while
        // mPhoneNumber from the intent is used for resending and is passed on.
        mUserItem = GlobalCurrentData.getTmpUser();
        mPhoneNumber = getIntent().getStringExtra("phone");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fillchecksum);
        sign = getIntent().getIntExtra(FillPhoneNumActivity.SIGN, 0);
        initView();
    }

    /**
     * The hardware back key is ignored, so leaving goes through the back icon handled in onClick.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 初始化视图
     */
    private void initView() {
        fillchecksum_checksum = (EditText) findViewById(R.id.fillchecksum_checksum);
        fillchecksum_checksum.addTextChangedListener(this);
        fillchecksum_submit = (Button) findViewById(R.id.fillchecksum_submit);
        fillchecksum_submit.setOnClickListener(this);
        ll_resum = (LinearLayout) findViewById(R.id.ll_resum);
        ll_resum.setOnClickListener(this);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        findViewById(R.id.iv_back).setOnClickListener(this);
        et_invite = (EditText) findViewById(R.id.et_invite);

        mTimer = new Timer();
        // A zero delay runs the task once at once on the timer's thread; the task loops by itself
        // instead of the Timer repeating it.
        mTimer.schedule(new CountDownTimerTask(), 0);
    }

    /**
     * 验证
     */
    private boolean validVercode(String Vercode) {
        boolean result = true;
        // Only null or empty input is rejected; the code's format is not checked here.
        if (Vercode == null || Vercode.equals("")) {
            result = false;
            DialogHelper.showDialog(this, R.string.dialog_message_valid_checksum_empty);
            fillchecksum_checksum.requestFocus();
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                // In the password flow, the phone-number screen reopens with the same sign. In the
                // register flow, a confirmation dialog appears whose positive button reaches
                // onClick(DialogInterface). Other signs do nothing.
                if (sign == FillPhoneNumActivity.SIGN_FIND_PASSWORD) {
                    intent = new Intent(this, FillPhoneNumActivity.class);
                    intent.putExtra(FillPhoneNumActivity.SIGN, sign);
                    this.startActivityForResult(intent, 0);
                } else if (sign == FillPhoneNumActivity.SIGN_REGIST) {
                    DialogHelper.showDialogCancel(this, R.string.dialog_message_confirm_fillchecksum_exit, this, null);
                }
                break;
            case R.id.ll_resum:
                new RequestCodeTask().execute();
                break;
            case R.id.fillchecksum_submit:
                checksum = fillchecksum_checksum.getText().toString();
                if (validVercode(checksum)) {
                    new XYAsyncTask().execute();
                }
                break;
            default:
                break;
        }
    }

    class CountDownTimerTask extends TimerTask {
        /**
         * Both callers create this task on the UI thread, so the constructor can touch views
         * directly while resetting the count to 120.
         */
        public CountDownTimerTask() {
            countDown = 120;
            tv_count_down.setVisibility(View.VISIBLE);
            ll_resum.setVisibility(View.GONE);
        }

        @Override
        public void run() {
            while (countDown > 0) {
                countDown--;
                // Each runnable reads countDown when it runs, which can be later than the moment
                // it was posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_count_down.setText(countDown + "");
                        // At zero the label is hidden and the resend control takes its place.
                        if (countDown == 0) {
                            tv_count_down.setVisibility(View.GONE);
                            ll_resum.setVisibility(View.VISIBLE);
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class XYAsyncTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;
        private String inviteCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(FillChecksumActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Sends the temporary user's phone number, not mPhoneNumber, along with the entered
            // code.
            return RequestHelper.checkCode(FillChecksumActivity.this, mUserItem.phoneNumber(), checksum);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            Intent intent;
            Log.d("dev_user", "验证验证码--->");
            try {
                JsonResult jsonResult = new JsonResult(result);
                if (jsonResult.isSuccess(FillChecksumActivity.this)) {
                    UserItem user = JsonToItemHelper.toUserItem(jsonResult);
                    GlobalCurrentData.setTmpUser(user);
                    if (sign == FillPhoneNumActivity.SIGN_REGIST) {
                        // 注册
                        if (et_invite.getText().toString().trim() == null || et_invite.getText().toString().trim().equals("")) {
                            inviteCode = "";
                        } else {
                            inviteCode = et_invite.getText().toString().trim();
                        }

                        intent = new Intent(FillChecksumActivity.this, RegisterFillInfoActivity.class);
                        // Both branches forward the server's "string" value and the phone number
                        // to the next screen.
                        intent.putExtra("string", jsonResult.getListJson("string"));
                        intent.putExtra("phone", mPhoneNumber);
                        intent.putExtra("invitecode", inviteCode);
                        FillChecksumActivity.this.startActivityForResult(intent, 0);
                        // Finishing right after starting the next screen removes this one from the
                        // back stack.
                        FillChecksumActivity.this.finish();
                    } else if (sign == FillPhoneNumActivity.SIGN_FIND_PASSWORD) {
                        // 找回密码
                        intent = new Intent(FillChecksumActivity.this, UserMdfPwdActivity.class);
                        intent.putExtra("string", jsonResult.getListJson("string"));
                        intent.putExtra("ispwd", true);
                        intent.putExtra("phone", mPhoneNumber);
                        FillChecksumActivity.this.startActivityForResult(intent, 0);
                        FillChecksumActivity.this.finish();
                    }
                }
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    private class RequestCodeTask extends AsyncTask<Integer, Integer, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = DialogHelper.showProgress(FillChecksumActivity.this);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return RequestHelper.requestCode(FillChecksumActivity.this, mPhoneNumber);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // mTimer is null after onDestroy. The Timer runs its tasks on one thread, so the new
            // countdown loop starts once any earlier loop has ended.
            if (mTimer != null) {
                mTimer.schedule(new CountDownTimerTask(), 0);
            }
            try {
                Log.d("dev_user", "请求验证码" + result);
            } catch (Exception ex) {
                Logggz.printStackTrace(ex);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Zeroing the count makes a running countdown loop exit at its next check, since
        // cancelling the Timer does not stop a task that is already running.
        countDown = 0;
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming the exit in the register flow clears the login state, then performs the
        // default back action.
        GlobalCurrentData.logout();
        super.onBackPressed();
    }
}
