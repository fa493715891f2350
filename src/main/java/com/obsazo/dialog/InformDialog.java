/*
 * Wraps a centered Dialog that shows a notice with a background image, colored detail text and one
 * button that opens a web page. The constructor inflates and fills the view and starts the Glide
 * load. The dialog shows itself once the image is ready, so callers need not call showDialog;
 * showDialog shows it at once, whether or not the image has loaded.
 */
package com.obsazo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obsazo.android.R;
import com.obsazo.ui.BaseWebPageActivity;

/**
 * 通知弹窗，背景图加载完成后显示，点击按钮打开网页
 */
public class InformDialog implements  View.OnClickListener {
    private Dialog dialog = null;

    private Activity mContext;

    private View view;

    private RequestManager glideRequest;
    private ImageView iv_bg;
    private TextView tv_hint3;
    private Button btn_confirm;


    private String mUrl;
    private String mText;

    /**
     * color must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise the
     * constructor throws.
     */
    public InformDialog(Activity context, String backImage, String details, final String color, final String btnLabel, final String url, final String text) {
        mContext = context;
        mUrl = url;
        mText = text;

        this.dialog = new Dialog(context, R.style.intro_dialog);
        view = View.inflate(context, R.layout.inform_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.CENTER);

        glideRequest = Glide.with(context);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        // The load goes to a SimpleTarget rather than straight into the ImageView, so the callback
        // can show the dialog right after setting the drawable.
        glideRequest.load(backImage).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if(resource != null){
                    iv_bg.setImageDrawable(resource);
                }
                if (dialog != null)
                    dialog.show();
            }
        });

        tv_hint3 = (TextView) view.findViewById(R.id.tv_hint3);
        tv_hint3.setText(details);
        tv_hint3.setTextColor(Color.parseColor(color));
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setText(btnLabel);
        btn_confirm.setOnClickListener(this);
    }


    public void showDialog() {
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        // Opens the web page activity with the stored url, the stored text and a fixed "0" as the
        // last argument, then closes the notice.
        BaseWebPageActivity.startWebPageActivity(mContext, mUrl, mText, "0");
        dialog.dismiss();
    }


}
