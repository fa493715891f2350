/*
 * Wraps a server reply shaped as errcode, errmsg and data. A constructor records the code and
 * message and keeps the parsed object so later getters can pull parts of data. isSuccess turns any
 * non-zero code into a logout, a login screen or a dialog. Any getter that fails overwrites
 * errcode and errmsg, so calling a getter before isSuccess changes what isSuccess does.
 */
package com.obsazo.net;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.widget.DialogHelper;

import java.util.Hashtable;

import mobi.melviria.common.util.Logggz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JsonResult
 * 
 */
public class JsonResult {

	/**
	 * Negative codes are assigned here when parsing fails; the others are matched against the
	 * server's errcode value.
	 */
	public static final int ERRCODE_SUCCESS = 0;
	public static final int ERRCODE_INVALID_JSON_FORMAT = -10000;
	public static final int ERRCODE_INVALID_JSON_FORMAT_DATA = -9999;
	public final static int ERRCODE_SESSION_EXPIRED = 509;//session失效
	public final static int ERRCODE_NOT_LOGGED_IN = 516;//未登录
	public static final int ERRCODE_COUSE_EEEOR = 999999999;//服务器错误
	public static final int ERRCODE_GOODS_NO_ENOUGH = 514;//"库存不足"
	
	
	/**
	 * Static fields initialize in textual order, so this field and the table must stay above the
	 * static block that fills it. The application instance must also exist when the class first
	 * loads.
	 */
	private static GlobalApplication mGlobalApplication = GlobalApplication
			.getInstance();
	private int errcode;
	private String errmsg;
	/**
	 * Stays null when the string constructor receives empty or unparsable text; only
	 * hasDataContent tests for that case.
	 */
	private JSONObject mJSONObject;
	public static final String ERRMSG_INVALID_JSON_FORMAT = "Invalid json format!";
	private static final Hashtable<Integer, String> sErrorHashtable = new Hashtable<Integer, String>();

	static {
		putToHashtable(500, R.string.errcode_500);
		putToHashtable(501, R.string.errcode_501);
		putToHashtable(502, R.string.errcode_502);
		putToHashtable(503, R.string.errcode_503);
		putToHashtable(504, R.string.errcode_504);
		putToHashtable(505, R.string.errcode_505);
		putToHashtable(506, R.string.errcode_506);
		putToHashtable(508, R.string.errcode_508);

		putToHashtable(100, R.string.errcode_100);
		putToHashtable(101, R.string.errcode_101);

		putToHashtable(300, R.string.errcode_300);
		putToHashtable(301, R.string.errcode_301);
		putToHashtable(302, R.string.errcode_302);
		putToHashtable(303, R.string.errcode_303);

		putToHashtable(400, R.string.errcode_400);
		putToHashtable(401, R.string.errcode_401);

		putToHashtable(509, R.string.errcode_509);
		putToHashtable(510, R.string.errcode_510);
		putToHashtable(511, R.string.errcode_511);
		putToHashtable(512, R.string.errcode_512);
		putToHashtable(513, R.string.errcode_513);
		putToHashtable(514, R.string.errcode_514);
		putToHashtable(515, R.string.errcode_515);
		putToHashtable(516, R.string.errcode_516);
		putToHashtable(517, R.string.errcode_517);

		putToHashtable(530, R.string.errcode_530);
		putToHashtable(531, R.string.errcode_531);

		putToHashtable(576, R.string.errcode_576);
	}

	/**
	 * 构造函数
	 * 
	 * @param jsonString
	 */
	public JsonResult(String jsonString) {
		// Null or empty input shows a dialog on the application context. errcode becomes -10000,
		// and mJSONObject stays null.
		if(jsonString == null || jsonString.equals("")){
			DialogHelper.showDialog(GlobalApplication.getInstance(), GlobalApplication.getInstance().getString(R.string.socket_erro));
			errcode = ERRCODE_INVALID_JSON_FORMAT;
			errmsg = ERRMSG_INVALID_JSON_FORMAT;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				init(jsonObject);
			} catch (JSONException e) {
				// Unparsable text gets the same -10000 code as empty input, but no dialog, and
				// mJSONObject remains null.
				errcode = ERRCODE_INVALID_JSON_FORMAT;
				errmsg = "服务器错误";
				Logggz.printStackTrace(e);
			}
		}
	}

	/**
	 * 构造函数
	 * 
	 */
	public JsonResult(JSONObject jsonObject) {
		init(jsonObject);
	}

	/**
	 * 初始化
	 */
	private void init(JSONObject jsonObject) {
		try {
			// The object is stored before the fields are read, so a reply missing errcode or
			// errmsg still keeps its data for the getters, with errcode set to -10000.
			mJSONObject = jsonObject;
			errcode = mJSONObject.getInt("errcode");
			errmsg = mJSONObject.getString("errmsg");
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
	}

	/**
	 * 服务器上是否有数据
	 * 
	 * @return
	 */
	public boolean hasDataContent() {
		// A missing data field or a literal empty array counts as no data. An empty object or any
		// other text counts as content.
		String itemJson = (mJSONObject == null) ? null : getItemJson();
		return (itemJson != null && !itemJson.equals("[]"));
	}

	/**
	 * 是否成功
	 * 
	 * @return
	 */
	public boolean isOnlySuccess(){
		return errcode == ERRCODE_SUCCESS;
	}
	
	/***
	 * 请求成功与否的标示
	 * @param activity
	 * @param fragment
	 * @return
	 */
	public boolean isSuccess(Activity activity,Fragment fragment) {
		// The activity wins when both are given; with neither, the result is false and nothing is
		// shown.
		if (null != activity) {
			return isSuccess(activity);
		}else if (null != fragment) {
			return isSuccess(fragment);
		}
		return false;
	}

	public boolean isSuccess(Activity activity) {
		try {
			// Code 509 has no break, so it logs out and then runs the 516 branch that opens login;
			// 516 alone only opens login.
			switch (errcode) {
			case JsonResult.ERRCODE_SUCCESS:
				return true;
			case ERRCODE_SESSION_EXPIRED:// 509 session过期
				GlobalCurrentData.logout();
			case ERRCODE_NOT_LOGGED_IN:// 516 未登录
				Logggz.d("devuser", "弹登录框" + activity.getClass().getSimpleName());
				UserCommon.loginForword(activity, 0);
				break;
			case JsonResult.ERRCODE_COUSE_EEEOR:// 服务器错误
				DialogHelper.showDialog(activity,
						activity.getString(R.string.socket_erro));
				break;
			default:
				DialogHelper.showDialog(activity, errmsg);
				break;
			}
		} catch (Exception e) {
		}
		// Every non-zero code ends here, including when showing a dialog or starting login threw,
		// since those exceptions are swallowed.
		return false;
	}

	public boolean isSuccess(Fragment fragment) {
		try {
			// Same cases as the Activity version; dialogs use the fragment's host activity, and
			// the login call receives the fragment itself.
			switch (errcode) {
			case JsonResult.ERRCODE_SUCCESS:
				return true;
			case JsonResult.ERRCODE_SESSION_EXPIRED:// 509 session过期
				GlobalCurrentData.logout();
			case JsonResult.ERRCODE_NOT_LOGGED_IN:// 516 未登录
				UserCommon.loginForword(fragment, 0);
				break;
			case JsonResult.ERRCODE_COUSE_EEEOR:// 服务器错误
				DialogHelper.showDialog(fragment.getActivity(),
						fragment.getActivity().getString(R.string.socket_erro));
				break;
			default:
				DialogHelper.showDialog(fragment.getActivity(), errmsg);
				break;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 错误代码
	 * 
	 * @return
	 */
	public int getErrcode() {
		return errcode;
	}

	/**
	 * data转json对象
	 * 
	 * @return
	 */
	public JSONObject getDataJson() {
		JSONObject dataJson = null;
		try {
			// A missing or non-object data field sets errcode to -9999, so a later isSuccess shows
			// errmsg in a dialog.
			dataJson = mJSONObject.getJSONObject("data");
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT_DATA;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
		return dataJson;
	}

	/**
	 * 获取data
	 * 
	 * @return
	 */
	public String getItemJson() {
		String dataJson = null;
		try {
			// Android's getString coerces an object or array value to its JSON text, which is how
			// callers get a string Gson can parse; data [] comes back as "[]".
			dataJson = mJSONObject.getString("data");
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT_DATA;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
		return dataJson;
	}

	public String getListJson(String type) {
		String listJson = null;
		try {
			// Reads one key inside the data object; failures here set -10000 rather than the -9999
			// used by getDataJson and getItemJson.
			listJson = mJSONObject.getJSONObject("data").getString(type);
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
		return listJson;
	}
	
	public int getIntListJson(String type) {
		// Returns -1 when data or the key is missing or not a number.
		int listJson = -1;
		try {
			listJson = mJSONObject.getJSONObject("data").getInt(type);
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
		return listJson;
	}
	
	public JSONArray getArrayJson(String type) {
		JSONArray listJson = null;
		try {
			listJson = mJSONObject.getJSONObject("data").getJSONArray(type);
		} catch (JSONException e) {
			errcode = ERRCODE_INVALID_JSON_FORMAT;
			errmsg = e.getMessage();
			Logggz.printStackTrace(e);
		}
		return listJson;
	}

	/**
	 * 获取itemlist
	 * 
	 * @return
	 */
	public String getListJson() {
		return getListJson("itemlist");
	}

	/**
	 * 获取列表分页信息
	 * 
	 * @return
	 */
	public PageInfo getListPageInfo() {
		PageInfo pi = null;
		try {
			Gson gson = GlobalApplication.getGson();
			// Parses the whole data object into PageInfo; Gson fills the fields whose names match
			// data keys and ignores the rest. Parse errors are only logged, returning null without
			// touching errcode.
			pi = gson.fromJson(mJSONObject.getString("data"), PageInfo.class);
		} catch (JsonSyntaxException e) {
			Logggz.printStackTrace(e);
		} catch (JSONException e) {
			Logggz.printStackTrace(e);
		}
		return pi;
	}

	/**
	 * 获取根据错误码获取相应的中文信息
	 * 
	 * @return
	 */
	public String getMessage() {
		// Prefers the table text and falls back to the server message: 509 yields the errcode_509
		// string, while 0 or an unmapped code yields errmsg.
		String message = sErrorHashtable.get(errcode);
		if (message == null) {
			message = errmsg;
		}
		return message;
	}

	/**
	 * Paging fields filled by Gson from the data object in getListPageInfo; oldTotalnum is the
	 * only field with a setter.
	 */
	public class PageInfo {

		private int totalnum;
		private int curpage;
		private int totalpage;
		private String details;
		private String name;
		private long timestamp;
		private int bannerchanged;
		private long svrtimestamp;
		private int oldTotalnum;

		public String getName() {
			return name;
		}

		public String getDetails() {
			return details;
		}

		/**
		 * 获取时间戳
		 * @return
		 */
		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * 获取banner是否有变化
		 * @return
		 */
		public int getBannerchanged() {
			return bannerchanged;
		}
		
		/**
		 * 获取服务器时间戳
		 * @return
		 */
		public long getServerTimestamp() {
			return svrtimestamp;
		}
		
		/**
		 * 获取当前列表旧的数量
		 * 
		 * @return
		 */
		public int getOldTotalnum() {
			return oldTotalnum;
		}

		/**
		 * 设置当前列表旧的数量
		 * 
		 * @param oldTotalnum
		 */
		public void setOldTotalnum(int oldTotalnum) {
			this.oldTotalnum = oldTotalnum;
		}

		/**
		 * 获取页编号
		 * 
		 * @return
		 */
		public int pageNumber() {
			return curpage;
		}

		/**
		 * 获取页数量
		 * 
		 * @return
		 */
		public int pageCount() {
			return totalpage;
		}

		/**
		 * 获得总记录数
		 * 
		 * @return
		 */
		public int itemCount() {
			return totalnum;
		}

		public boolean hasNext() {
			// True while the current page is below the page count: curpage 2 of totalpage 5 gives
			// true, and 5 of 5 gives false.
			return (pageCount() > pageNumber());
		}
	}

	/**
	 * Returns null for codes not in the table, unlike the instance getMessage, which falls back to
	 * errmsg.
	 */
	public static String getMessage(int errcode) {
		return sErrorHashtable.get(errcode);
	}

	/**
	 * Resolves each string resource once at class load, so the table keeps the text of the locale
	 * active at that moment.
	 */
	private static String putToHashtable(int messageCode, int resourceId) {
		return sErrorHashtable.put(messageCode,
				mGlobalApplication.getString(resourceId));
	}
}
