/*
 * Lets the user submit a new account name for the user id passed in the intent. A save click with
 * non-empty text starts SetAccountTask, which sends the text through RequestHelper.setAccount off
 * the UI thread. On a successful JSON result the cached login user gets the new account, the
 * result is set to RESULT_OK and the screen closes.
 */
package com.obsazo.live.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.UserMdfInfActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account;

    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_account);
        et_account = (EditText) findViewById(R.id.et_account);
        // If the "userid" extra is absent this is null, and it is passed to the request unchanged.
        userid = getIntent().getStringExtra("userid");
        // Only the save button is wired to this listener here.
        findViewById(R.id.bt_save).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The back branch finishes this screen and then opens UserMdfInfActivity.
                startActivity(new Intent(
                        ChangeAccountActivity.this,
                        UserMdfInfActivity.class));
                break;

            case R.id.bt_save:
                // Only an exactly empty string is rejected, so text made only of spaces is still
                // sent.
                if(!et_account.getText().toString().equals("")){
                    new SetAccountTask().execute();
                }else{
                    Toast.makeText(this, "帐号不能为空",  Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Flow is onPreExecute on the UI thread, then the network call in the background, then result
     * handling back on the UI thread.
     */
    private class SetAccountTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog mProgress;
        private String mAccount;

        @Override
        protected void onPreExecute() {
            mAccount = et_account.getText().toString();
            mProgress = DialogHelper.showProgress(ChangeAccountActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the text as it was when the task was started on the UI thread.
            return RequestHelper.setAccount(ChangeAccountActivity.this, mAccount, userid, "");
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before parsing, so it closes even when the response cannot
            // be parsed.
            mProgress.dismiss();
            mProgress = null;
            Logggz.d("dev_one",result);
            try {
                JsonResult res = new JsonResult(result);
                // When the result is not a success, nothing here changes and the screen stays
                // open.
                if (res.isSuccess(ChangeAccountActivity.this)) {
                    UserItem loginUser = GlobalCurrentData.getLogin();
                    /* 更新数据 begin */
                    loginUser.setAccount(mAccount);
                    // The updated user is stored again so other screens see the new account. The
                    // caller receives RESULT_OK before the screen finishes.
                    GlobalCurrentData.updateCurrentLocalInfo(loginUser);

                    setResult(RESULT_OK);

                    /* 更新数据 end */
                    finish();
                }
            } catch (Exception ex) {
                // Any exception from parsing or the update is reported through ToastShow instead
                // of crashing the task.
                ToastShow.printStackTrace(ChangeAccountActivity.this, ex);
            }
        }
    }

}
