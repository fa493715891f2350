/*
 * Centralizes login checks and login prompts for activities and fragments, and tracks login
 * changes for registered objects. The static checks treat a user as logged in when a last-login
 * user exists and has a non-empty session. When that fails, the forwarding variants show a
 * confirmation dialog whose button opens the login screen for a result carrying the caller's
 * request code. Each instance adds itself to a static list on construction and leaves it only
 * through release. setLoginChanged marks every listed instance, and isLoginChanged reports each
 * login change once per instance.
 */
package com.obsazo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obsazo.android.R;
import com.obsazo.dialog.LoginDialog;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class UserCommon {
	/***请向服务器正常登录 */
	public static final int REQUEST_CODE_USER_LOGGED = 0x1100;
	/***注销用户 */
	public static final int REQUEST_CODE_USER_LOGOUT = 0x1101;
	/***修改用户 */
	public static final int REQUEST_CODE_USER_MODIFY = 0x1102;
	/***体力值 */
	public static final int REQUEST_CODE_USER_STAMINA = 0x1103;
	
	
	
	/***点击绑定手机 */
	public static final int REQUEST_CODE_CLICK_BIND_PHONENUMBER = 0x0081;
	
	/***点击购物，看象次数 */
	public static final int REQUEST_CODE_CLICK_BUY_GOODS = 0x0101;
	/***点击想要，添加想要次数 */
	public static final int REQUEST_CODE_CLICK_PUBLISH_WILL = 0x0102;
	/***点击关注，象迷数量加1 */
	public static final int REQUEST_CODE_CLICK_FOLLOW_STAR = 0x0103;
	/***点击发表评论，象言评论、象吧评论 */
	public static final int REQUEST_CODE_CLICK_PUBLISH_COMMENT = 0x0104;
	/***点击明星头像，看象次数加1 */
	public static final int REQUEST_CODE_CLICK_STAR_HEAD = 0x0106;
	
	/***点击提交订单 */
	public static final int REQUEST_CODE_CLICK_SUBMIT_GOODS = 0x0301;
	/***点击支付订单 */
	public static final int REQUEST_CODE_CLICK_EXECUTE_ORDER = 0x0402;
	/***点击订单详情 */
	public static final int REQUEST_CODE_CLICK_ORDER_DETAILS = 0x0401;
	/***点击完成录制 */
	public static final int REQUEST_CODE_CLICK_FINISH_RECORD = 0x0403;
	
	/***点击下面导航，星苑 */
	public static final int REQUEST_CODE_CLICK_NAVI_STAR_HOME = 0x0201;
	/***点击下面导航，订单 */
	public static final int REQUEST_CODE_CLICK_NAVI_ORDER = 0x0202;
	/***点击下面导航，其他 */
	public static final int REQUEST_CODE_CLICK_NAVI_OTHER = 0x0203;
	
	/***点击评论 */
	public static final int REQUEST_CODE_PUBLISH_COMMENT = 0x0105;//发表评论 后的刷新
	
	

	public static final int REQUEST_CODE_EXIT_HASNT_PASSWORD = 0x0501;
	
	
	/***点击，用户晒单、象迷圈分享次数加1 */
	public static final int REQUEST_CODE_CLICK_GOODSDETAILS_SHARE = 0x0701;
	
	/***点击，象他分享次数加1 */
	public static final int REQUEST_CODE_CLICK_USTARDETAILS_SHARE = 0x0702;
	
	/***点击，微信支付，支付成功 */
	public static final int REQUEST_CODE_CLICK_PAY_WAP_OK = 0x0901;
	
	/***点击，微信支付，支付取消 */
	public static final int RESULT_CODE_CLICK_PAY_WAP_CANCEL = 0x0902;
	
	
	
	
	
	
	
	/**
	 * Holds every constructed instance until its release is called; setLoginChanged walks this
	 * list.
	 */
	private static List<UserCommon> mUserCommonList = new ArrayList<UserCommon>();
	
	/**
	 * 弹出登陆框
	 */
	public static boolean isLoggedForword(Activity activity, Fragment fragment) {
		return isLoggedForword(activity, fragment, REQUEST_CODE_USER_LOGGED);
	}

	/**
	 * Checks the activity first and returns true as soon as either path finds a login. When the
	 * user is not logged in and both arguments are non-null, each path shows its own login prompt
	 * before false is returned.
	 */
	public static boolean isLoggedForword(Activity activity,
			Fragment fragment, int requestCode) {
		if (activity != null && isLoggedForword(activity, requestCode))
			return true;
		if (fragment != null && isLoggedForword(fragment, requestCode))
			return true;
		return false;
	}

	/**
	 * 仅用于询问是否已登录，不弹出登陆框
	 */
	public static boolean isLogged(Context context) {
		UserItem userItem = GlobalApplication.getInstance().getLastLoginUser(
				context);
		// Applies the same test as isLogged(), but looks up the last login user with the given
		// context.
		if (userItem != null && !StringUtil.isNullOrEmpty(userItem.session)) {
			return true;
		}
		return false;
	}

	/**
	 * 仅用于询问是否已登录，不弹出登陆框
	 */
	public static boolean isLogged() {
		UserItem userItem = GlobalApplication.getInstance().getLastLoginUser();
		if (userItem != null && !StringUtil.isNullOrEmpty(userItem.session)) {
			return true;
		}
		return false;
	}

	/**
	 * 仅用于询问是否已登录，弹出窗口提示会有弹出框确认界面，阻断操作
	 */
	public static boolean isLoggedWithDialog(android.app.Activity activity) {
		UserItem userItem = GlobalApplication.getInstance().getLastLoginUser();
		if (userItem != null && !StringUtil.isNullOrEmpty(userItem.session)) {
			return true;
		}
		
		// The dialog is shown without waiting, so the caller gets false at once and must stop the
		// action itself.
		new LoginDialog(activity).show();

		return false;
	}

	/**
	 * Unlike the other checks, reads the current login from GlobalCurrentData and also requires
	 * the user to be a star account.
	 */
	public static boolean isStarLogged() {
		UserItem userItem = GlobalCurrentData.getLogin();
		if (userItem != null && !StringUtil.isNullOrEmpty(userItem.session)
				&& userItem.isStar()) {
			return true;
		}
		return false;
	}

	/**
	 * 询问是否已登录，未登录时弹出登录提示
	 */
	public static boolean isLoggedForword(Activity activity, int requestCode) {
		// Returns the login state at the moment of the call; a login made through the prompt
		// arrives later as an activity result with requestCode.
		boolean flag = isLogged();
		if (!flag) {
			loginForword(activity, requestCode);
		}
		return flag;
	}

	/**
	 * 询问是否已登录，未登录时弹出登录提示
	 */
	public static boolean isLoggedForword(final Fragment fragment,
			final int requestCode) {
		Logggz.d("devuser",
				"弹出登录框所在的类:" + fragment.getClass().getSimpleName());
		boolean flag = isLogged();
		if (!flag) {
			loginForword(fragment, requestCode);
		}
		return flag;
	}

	public static void loginForword(final Activity activity,
			final int requestCode) {
		Logggz.d("devuser",
				"弹出登录框所在的类:" + activity.getClass().getSimpleName());
		DialogHelper.showDialog(activity,
				R.string.dialog_message_valid_login_invalid,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(activity, UserLoginNewActivity.class);
						// REORDER_TO_FRONT brings an existing login activity in the task to the
						// front instead of stacking another one.
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivityForResult(intent, requestCode);
					}
				});
	}

	public static void loginForword(final Fragment fragment, final int requestCode) {
		DialogHelper.showDialog(fragment.getActivity(),
				R.string.dialog_message_valid_login_invalid,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(fragment.getActivity(),
								UserLoginNewActivity.class);
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// Started from the fragment, so the result is delivered to the fragment's
						// onActivityResult.
						fragment.startActivityForResult(intent, requestCode);
					}
				});
	}

	private boolean mIsUserChanged;
	private UserItem mUserItem;

	public UserCommon() {
		try {
			// Any exception from the add is swallowed, which leaves this instance unregistered.
			mUserCommonList.add(this);
		} catch (Exception ex) {
		}
	}

	public void release() {
		try {
			mUserCommonList.remove(this);
		} catch (Exception ex) {
		}
	}

	public static void setLoginChanged() {
		try {
			for (UserCommon u : mUserCommonList) {
				u.mIsUserChanged = true;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reports whether the login differs from the one this instance last recorded, updating the
	 * record so a change is reported only once. The checks run in this order: the forced flag from
	 * setLoginChanged, a change between no user and a user, a different id, then a different
	 * session, including null versus non-null. Example: recorded id 5 with session a and current
	 * id 5 with session b gives true and records a clone; the next call gives false. Exceptions
	 * are logged and give false.
	 */
	public boolean isLoginChanged() {
		try {
			UserItem user = GlobalCurrentData.getLogin();
			if (mIsUserChanged) {
				// The forced path keeps the current object itself, while every other path records
				// a clone().
				mUserItem = user;
				mIsUserChanged = false;
				return true;
			}
			if (mUserItem == null) {
				if (user != null) {
					mUserItem = user.clone();
					return true;
				}
				return false;
			}
			if (user == null) {
				mUserItem = null;
				return true;
			}

			if (mUserItem.id != user.id) {
				mUserItem = user.clone();
				return true;
			}
			if (mUserItem.session != null) {
				if (!mUserItem.session.equals(user.session)) {
					mUserItem = user.clone();
					return true;
				}
			} else {
				if (user.session != null) {
					mUserItem = user.clone();
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
		return false;
	}
}
