/*
 * Loads the app's fixed view animations from anim resources; each call returns a fresh Animation
 * instance, so callers can start or change them on their own.
 */
package com.obsazo;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obsazo.android.R;

public class AnimationFactory {


	// 首页Logo缩放动画
	public static Animation getScaleLogo(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.scale_logo);
	}

	// 拉条刷新旋转动画
	public static Animation getRotateRefresh(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.rotate_refresh);
	}
	// 确认动画
	public static Animation getConfirm(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.translate_confirm);
	}

	// 标题栏导航按钮动画
	public static Animation getRotateTitlebarNavibutton(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.rotate_titlebar_navibutton);
	}
}
