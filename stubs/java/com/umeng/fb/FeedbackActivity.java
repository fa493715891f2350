// Stand-in for the Umeng feedback SDK's feedback screen (not served anywhere): a text box and a
// send button. The text goes as a form post to /umeng/feedback on the back-end stand-in, found
// through the app's server setting (SharedPreferences "settings", key "server"); once it is taken
// the screen closes.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Unlike the Umeng SDK's feedback screen, which sends to Umeng's own service, this one posts to
 * the app's configured server and closes only on a 200 reply whose body holds "errcode":0; any
 * other outcome, including a server setting that forms no valid URL, leaves the screen open with a
 * failure toast.
 */
public class FeedbackActivity extends Activity {

    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mText = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        layout.addView(mText);
        layout.addView(send);
        setContentView(layout);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(mText.getText().toString());
            }
        });
    }

    private void send(final String content) {
        final String server = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("server", "");
        new Thread() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(server + "/umeng/feedback").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(("content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    sent = c.getResponseCode() == 200 && new String(readAll(c), "UTF-8").contains("\"errcode\":0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    private static byte[] readAll(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
