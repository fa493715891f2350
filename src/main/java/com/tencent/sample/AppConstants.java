/*
 * Holds string keys for WeChat and QQ sharing plus extra names for a message screen. APP_ID is not
 * final, so it can be reassigned at runtime, unlike the other constants.
 */
package com.tencent.sample;

public class AppConstants {
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
    /** QQ登录  */
    public static String APP_ID = "YOUR_QQ_APP_ID";
    

    /** 向微信发送数据  */
    public static final String WX_RESULT = "result";
    /** 向微信发送数据中的动作，目前是动作是邀请朋友  */
    public static final String WX_ACTION = "action";
    /** 向微信发送邀干朋参加活动  */
    public static final String WX_ACTION_INVITE = "invite";
    /** 微信返回码 */
	public static final String WX_RESULT_CODE = "ret";
	/** 微信返回消息 */
	public static final String WX_RESULT_MSG = "msg";
	
    /**
     * Extra names for the title, message and thumbnail data passed to the message screen.
     */
    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
}
