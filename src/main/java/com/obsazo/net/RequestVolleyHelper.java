/*
 * Builds GET URLs from a request path plus the base query arguments, and sends them through one
 * shared Volley queue that parses each reply as JSON. Each reply is wrapped in a JsonResult and
 * handed to a MelviRiaVolleyListener. The listener is reset with startRequest before anything is
 * sent. A successful reply ends in onSuccessPre; a Volley error, a throwing handler or a URL that
 * could not be built ends in onFailurePre, and either one marks the listener complete.
 */
package com.obsazo.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obsazo.GlobalApplication;

import java.util.List;

import mobi.melviria.common.model.KeyVal;
import mobi.melviria.common.util.ListUtil;
import mobi.melviria.common.util.Logggz;

import org.json.JSONObject;

public class RequestVolleyHelper {

	private static Logggz sLogggz = new Logggz(RequestVolleyHelper.class);

	/**
	 * Created once when the class loads, from the application context, so every request shares
	 * this queue.
	 */
	private static RequestQueue sRequestQueue = Volley.newRequestQueue(GlobalApplication.getInstance()
			.getApplicationContext());

	protected static void reqQueueaddStart(String requrl, final MelviRiaVolleyListener volleyListener) {
		sLogggz.v("req:" + requrl);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jo) {
				sLogggz.e("rsp:" + jo);
				if (volleyListener != null) {
					try {
						// If building the JsonResult or the subclass's onSuccess throws, the same
						// listener is reported as failed instead, so it still ends up marked
						// complete.
						volleyListener.onSuccessPre(new JsonResult(jo));
					} catch (Exception ex) {
						volleyListener.onFailurePre(ex);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError vex) {
				try {
					Logggz.printStackTrace(vex);
					sLogggz.e(vex.getMessage());
					if (volleyListener != null) {
						volleyListener.onFailurePre(vex);
					}
				} catch (Exception ex) {

				}
			}
		};

		// The flag is cleared before the null-URL check, so an immediate failure below still sets
		// it back to complete.
		volleyListener.startRequest();
		if (requrl == null) {
			volleyListener.onFailurePre(new VolleyError("request url could not be built"));
			return;
		}
		sRequestQueue.add(new JsonObjectRequest(requrl, null, listener, errorListener));
		sRequestQueue.start();
	}

	/**
	 * Returns null when building the URL throws, and reqQueueaddStart turns that into a failure
	 * callback instead of queueing a request.
	 */
	static String $getReqUrlByKeyVal(Context ctx, String reqpath, List<KeyVal> lstKeyVal) {
		String requrl = null;
		try {
			requrl = RequestHelper.$getFullUrl(reqpath, false) + "?" + ListUtil.listToString(lstKeyVal);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
			try {
				requrl = null;
			} catch (Exception eex) {

			}
		}
		return requrl;
	}

	public static void reqHomeItemList(Context ctx, final MelviRiaVolleyListener volleyListener, int iPage) {
		List<KeyVal> lstKeyVal = RequestHelper.$getBaseArgs(ctx);
		lstKeyVal.add(new KeyVal("page", "" + iPage));
		String requrl = $getReqUrlByKeyVal(ctx, "/melviria/getprogrammeinfo.php", lstKeyVal);
		reqQueueaddStart(requrl, volleyListener);
	}

	public static void reqTimestamps(Context ctx, final MelviRiaVolleyListener volleyListener) {
		List<KeyVal> lstKeyVal = RequestHelper.$getBaseArgs(ctx);
		String requrl = $getReqUrlByKeyVal(ctx, "/melviria/getalltimestamp.php", lstKeyVal);
		reqQueueaddStart(requrl, volleyListener);
	}
}
