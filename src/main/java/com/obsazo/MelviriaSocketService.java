/*
 * Keeps one long-lived socket connection to a live-streaming server inside an Android Service, and
 * carries protobuf packets between that connection and the live-room screens. A static client is
 * created on the service's first start and shared by static request methods; each method builds
 * one protobuf request and passes it to sendData, which returns false until the client exists.
 * Incoming packets reach the listener's onAccept, which first posts the raw body to every
 * registered Handler, then decodes known command types and forwards the parsed reply to whichever
 * of the two screen references is set. On every socket open, the listener re-sends the enter-live
 * request for a stored LiveActivity.
 */
package com.obsazo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentHelper;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.ui.model.CommentItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.net.socket.MelviRiaSocket;
import mobi.melviria.common.net.socket.MelviRiaSocketClient;
import mobi.melviria.common.net.socket.MelviRiaSocketConfig;
import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.PacketItem;

public class MelviriaSocketService extends Service {

    /**
     * Callback fired from the socket listener's onOpened each time the connection opens, before
     * the automatic re-entry request for a stored LiveActivity.
     */
    public interface onMelviRiaSocketServiceLisner {
        public void onOpened();
    }

    private static String tag = MelviriaSocketService.class.getSimpleName();
    /**
     * Static, so the connection outlives any one service instance; created lazily in startSocket
     * and never replaced, and stopService only destroys it without clearing the reference.
     */
    private static MelviRiaSocketClient mMelviRiaSocketClient;// socket
    /**
     * Set in onCreate; stopService checks it to decide whether there is a running service to stop.
     */
    private static MelviriaSocketService mMelviriaSocketService;
    /**
     * Set by reqEnterLive(LiveActivity) and cleared by reqLeaveLive; while non-null, every reopen
     * re-sends enter-live and many decoded replies are forwarded to it.
     */
    private static LiveActivity mLiveActivity;
    /**
     * Receives decoded replies through its mSocketHandler, using MainPlayerActivity message codes;
     * it is only cleared when a caller passes null to setNewLiveActivity.
     */
    private static MainPlayerActivity mNewLiveActivity = null;


    /**
     * Single listener slot; setting a new listener replaces the previous one.
     */
    private static onMelviRiaSocketServiceLisner mOnYuanSocketServiceLisner = null;
    /**
     * Created on the first addHandler call; each entry gets every incoming packet, with what set
     * to the command number and obj set to the raw body bytes.
     */
    private static ArrayList<Handler> mHandlers = null;
    public static int x = 0;




    public static onMelviRiaSocketServiceLisner getOnYuanSocketServiceLisner() {
        return mOnYuanSocketServiceLisner;
    }

    public static void setOnYuanSocketServiceLisner(onMelviRiaSocketServiceLisner melviRiaSocketServiceLisner) {
        mOnYuanSocketServiceLisner = melviRiaSocketServiceLisner;
    }

    public static void setNewLiveActivity(MainPlayerActivity mainPlayerActivity){
        mNewLiveActivity = mainPlayerActivity;
    }

    /**
     * Adding the same handler twice makes it receive every packet twice.
     */
    public static void addHandler(Handler handler) {
        if (mHandlers == null)
            mHandlers = new ArrayList<>();
        mHandlers.add(handler);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a handler added twice keeps
     * getting one copy of each packet after one removal.
     */
    public static void removeHandler(Handler handler) {
        if (mHandlers != null && handler != null) {
            mHandlers.remove(handler);
        }
    }

    /**
     开始service
     @param context
     */
    public static void startService(Context context) {
        Logggz.d("xingyuansocketService", "startService");
        // An explicit intent aimed at this class; Android runs onCreate only on the first start
        // but onStart on every start, so each call leads to another connect attempt.
        Intent service = new Intent();
        service.setClass(context, MelviriaSocketService.class);
        context.startService(service);
    }

    /**
     停止service
     */
    public static void stopService() {
        try {
            // Acts only after onCreate has run; the client is destroyed before stopSelf, and any
            // exception is logged and swallowed.
            if (mMelviriaSocketService != null) {
                mMelviRiaSocketClient.destroy("停止socketservice");
                mMelviriaSocketService.stopSelf();
            }
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        Logggz.i(tag, "onCreate");
        // Stored so the static stopService can reach this instance.
        mMelviriaSocketService = this;
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Runs on every startService call, so repeated starts call connect again on the existing
        // client.
        startSocket();
    }

    private void startSocket() {
        Logggz.d("xingyuansocket", "startSocket");
        try {
            // The client is built once with the application context; the listener from the first
            // service instance stays attached because this branch is skipped afterward.
            if (mMelviRiaSocketClient == null) {
                mMelviRiaSocketClient = new MelviRiaSocketClient(GlobalApplication.getInstance().getApplicationContext(), MelviRiaSocketConfig.SOCKET_HOST);
                mMelviRiaSocketClient.setOnSocketListener(mOnSocketListener);
            }
            // connect is called for both new and existing clients; failures are logged and leave
            // the client in place for reconnect.
            mMelviRiaSocketClient.connect();
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
    }

    /**
     重新连接
     */
    public static void reconnect() {
        Logggz.d("socket", "");
        // Does nothing until startSocket has created the client.
        if (mMelviRiaSocketClient != null) {
            mMelviRiaSocketClient.connect();
        }
    }

    /**
     socket连接后，需要进入直播间，需要调用这个方法
     @param liveActivity
     */
    public static boolean reqEnterLive(LiveActivity liveActivity) {
        // Stored before sending, even when sendData returns false, so that onOpened can send the
        // entry request again once the socket opens.
        mLiveActivity = liveActivity;
        XyhPbCs.ReqEnterLive.Builder reqEnterLiveBuilder = XyhPbCs.ReqEnterLive.newBuilder();
        // The live id comes from LiveCurrentHelper, not from the activity passed in.
        reqEnterLiveBuilder.setLiveId(LiveCurrentHelper.getCurrentLiveId());
        return sendData(XyhPbCs.CmdType._ReqEnterLive, reqEnterLiveBuilder.build());
    }


    public static boolean ReqAddSupport(int liveid,int support_count) {
        // Sends the two values unchanged and returns sendData's result; the reply has no case of
        // its own in onAccept, so only registered Handlers see it.
        XyhPbCs.ReqAddSupport.Builder reqAddSupport = XyhPbCs.ReqAddSupport.newBuilder();
        reqAddSupport.setLiveId(liveid);
        reqAddSupport.setSupportCount(support_count);
        return sendData(XyhPbCs.CmdType._ReqAddSupport, reqAddSupport.build());
    }

    public static boolean reqEnterLive(int liveid,int livetype) {
        // Unlike the overload above, this one also sets the live type and stores no activity, so
        // it is not re-sent automatically when the socket reopens.
        XyhPbCs.ReqEnterLive.Builder reqEnterLiveBuilder = XyhPbCs.ReqEnterLive.newBuilder();
        reqEnterLiveBuilder.setLiveId(liveid);
        reqEnterLiveBuilder.setLiveType(livetype);
        return sendData(XyhPbCs.CmdType._ReqEnterLive, reqEnterLiveBuilder.build());
    }

    public static boolean reqBlockedUserFromClient(int userid,boolean block,int blocked_time,int liveid,int feedid){
        // The reply arrives as _RspBlockedUserFromClient and is forwarded only to
        // mNewLiveActivity.
        XyhPbCs.ReqBlockedUserFromClient.Builder reqBlockedUserBuilder = XyhPbCs.ReqBlockedUserFromClient.newBuilder();
        reqBlockedUserBuilder.setUserId(userid);
        reqBlockedUserBuilder.setBeBlock(block);
        reqBlockedUserBuilder.setBlockedTimeDt(blocked_time);
        reqBlockedUserBuilder.setLiveId(liveid);
        reqBlockedUserBuilder.setFeedId(feedid);
        return sendData(XyhPbCs.CmdType._ReqBlockedUserFromClient, reqBlockedUserBuilder.build());
    }
    //管理用户
    public static boolean reqGetLiveUserList(int id){
        // The reply, _RspGetLiveUserList, is forwarded only to mNewLiveActivity.
        XyhPbCs.ReqGetLiveUserList.Builder reqGetLiveUserList = XyhPbCs.ReqGetLiveUserList.newBuilder();
        reqGetLiveUserList.setLiveId(id);
        return sendData(XyhPbCs.CmdType._ReqGetLiveUserList, reqGetLiveUserList.build());
    }

    /**
     * 拉去历史消息
     *
     * @param programme_id
     * @return
     */
    public static boolean reqPullHistoryMessage(int programme_id) {
        // The same request is also built inline by the delayed thread that runs after a successful
        // enter-live reply.
        XyhPbCs.ReqPullHistoryMessage.Builder reqPullHistoryMessage = XyhPbCs.ReqPullHistoryMessage.newBuilder();
        reqPullHistoryMessage.setProgrammeId(programme_id);

        return sendData(XyhPbCs.CmdType._ReqPullHistoryMessage, reqPullHistoryMessage.build());
    }

    /**
     * 离开直播间
     *
     * @param liveId
     * @throws Exception
     */
    public static boolean reqLeaveLive(int liveId) throws Exception {
        // Cleared before sending, so later reopens no longer re-enter the room and replies stop
        // reaching the old screen, even if the send fails.
        mLiveActivity = null;
        XyhPbCs.ReqLeaveLive.Builder reqLeaveLiveBuilder = XyhPbCs.ReqLeaveLive.newBuilder();
        reqLeaveLiveBuilder.setLiveId(liveId);

        return sendData(XyhPbCs.CmdType._ReqLeaveLive, reqLeaveLiveBuilder.build());
    }
    /**
     * 关注或取消关注主播
     * @param liveId
     * @throws Exception
     */
    public static boolean reqFocus(int liveId,int userid,int starid,boolean isFocus) throws Exception{
        // All four values are sent as given; the focus reply is not decoded in onAccept, so only
        // registered Handlers receive it.
        XyhPbCs.ReqFocusUser.Builder reqFocusUserBuilder = XyhPbCs.ReqFocusUser.newBuilder();
        reqFocusUserBuilder.setLiveId(liveId);
        reqFocusUserBuilder.setStarId(starid);
        reqFocusUserBuilder.setUserId(userid);
        reqFocusUserBuilder.setBeFocus(isFocus);
        return sendData(XyhPbCs.CmdType._ReqFocusUser, reqFocusUserBuilder.build());
    }

    /**
     * 发送评论
     *
     * @param programId
     *            点播直播间id
     * @param content
     *            欲发送的文字内容
     * @throws Exception
     */
    public static boolean reqSendComment(int programId, String content) throws Exception {
        XyhPbCs.ReqChatMessage.Builder reqChatMessageBuilder = XyhPbCs.ReqChatMessage.newBuilder();
        reqChatMessageBuilder.setProgrammeId(programId);
        // Concatenating with an empty string turns a null content into the text "null" instead of
        // passing null to the protobuf setter.
        reqChatMessageBuilder.setContent("" + content);
        return sendData(XyhPbCs.CmdType._ReqChatMessage, reqChatMessageBuilder.build());
    }

    /**
     * 赠送礼物
     * @param programId	点播直播间id
     * @param flower_num	总数
     * @param propsId 道具ID
     * @param propsType 道具类型
     * @throws Exception		异常
     */
    public static boolean reqFlower(int programId, int liveId, String who, int flower_num, int propsId, int propsType) throws Exception {
        // The _RspFlower reply is forwarded whole to mNewLiveActivity only, without a success
        // check.
        XyhPbCs.ReqFlower.Builder reqFlower_Builder = XyhPbCs.ReqFlower.newBuilder();
        reqFlower_Builder.setProgrammeId(programId);//int
        reqFlower_Builder.setLiveId(liveId);//int
        reqFlower_Builder.setWho(who);//	string
        reqFlower_Builder.setFlowerNum(flower_num);//int
        reqFlower_Builder.setPropsId(propsId);//int
        reqFlower_Builder.setPropsType(propsType);
        return sendData(XyhPbCs.CmdType._ReqFlower, reqFlower_Builder.build());
    }
    /**
     * 请求鲜花排行榜
     *
     * @param programId
     *            点播直播间id
     * @throws Exception
     */
    public static boolean reqFlowerRank(int programId, int liveId) throws Exception {
        // The _RspFlowerRank reply is forwarded only to mLiveActivity.
        XyhPbCs.ReqFlowerRank.Builder reqFlowerRank_Builder = XyhPbCs.ReqFlowerRank.newBuilder();
        reqFlowerRank_Builder.setProgrammeId(programId);
        reqFlowerRank_Builder.setLiveId(liveId);
        return sendData(XyhPbCs.CmdType._ReqFlowerRank, reqFlowerRank_Builder.build());
    }

    /**
     * 统一判断服务器返回对象是否执行成功
     *
     * @param replyComm
     * @return true代表成功
     */
    private boolean isReplayCommonSuccess(XyhPbComm.ReplyComm replyComm) {
        // Returns true only for ERR_OK; server, busy, parameter, right and blocked codes are
        // logged by name, session-invalid and login-elsewhere codes log the user out, and any
        // exception is logged with false returned.
        try {
            Logggz.i(tag, "isReplayCommonSuccess(ReplyComm replyComm),errcode:" + replyComm.getErrcode() + ",errmsg:" + replyComm.getErrmsg());
            if (replyComm.getErrcode() == XyhPbComm.ErrorType.ERR_OK_VALUE) {
                return true;
            }
            switch (replyComm.getErrcode()) {
                case XyhPbComm.ErrorType.ERR_SERVER_VALUE:
                case XyhPbComm.ErrorType.ERR_SERVER_BUSY_VALUE:
                    Logggz.e(tag, "errcode.name():" + XyhPbComm.ErrorType.valueOf(replyComm.getErrcode()).name());
                    break;
                case XyhPbComm.ErrorType.ERR_PARAM_VALUE:
                case XyhPbComm.ErrorType.ERR_NO_RIGHT_VALUE:
                case XyhPbComm.ErrorType.ERR_USER_BLOCKED_VALUE:
                case XyhPbComm.ErrorType.ERR_CHAT_BLOCKED_VALUE:
                    Logggz.e(tag, "errcode.name():" + XyhPbComm.ErrorType.valueOf(replyComm.getErrcode()).name());
                    break;
                case XyhPbComm.ErrorType.ERR_SESSION_INVALID_VALUE:
                case XyhPbComm.ErrorType.ERR_LOGIN_ELSEWHERE_VALUE:
                    GlobalCurrentData.logout();
                    break;
                default:
                    break;
            }
            // Reached for every non-OK code, including the two that trigger logout, so the old
            // screen is told of each failure.
            if (mLiveActivity != null)
                mLiveActivity.postError(replyComm.getErrcode(), replyComm.getErrmsg());
        } catch (Exception ex) {
            Logggz.printStackTrace(ex);
        }
        return false;
    }

    /**
     * An instance field whose callbacks stay registered on the static client from the first
     * startSocket call.
     */
    private MelviRiaSocket.OnSocketListener mOnSocketListener = new MelviRiaSocket.OnSocketListener() {
        @Override
        public void onCreate() {
            Logggz.i(tag, "");
        }

        @Override
        public void onOpened() {
            Logggz.i(tag, "");
            // The external listener is told first, then the automatic re-entry request follows.
            if (mOnYuanSocketServiceLisner != null) {
                mOnYuanSocketServiceLisner.onOpened();
            }
            // Re-entry runs on every open, so after a reconnect the stored screen is back in its
            // room without calling reqEnterLive again.
            if (mLiveActivity != null) {
                MelviriaSocketService.reqEnterLive(mLiveActivity);
            }
        }

        @Override
        public void onClosed(int code, String text) {
            Logggz.i(tag, "" + code + ",text:" + text);
        }

        @Override
        public void onAccept(PacketItem item) {
            try {
                Logggz.i(tag, "mOnSocketListener.onAccept(PacketItem item):" + XyhPbCs.CmdType.valueOf(item.getCmd()));
                // The raw fan-out runs before decoding, so handlers get every command, including
                // unknown ones and bodies that fail to parse; a fresh Message is obtained for each
                // handler because one Message can be queued only once.
                if (mHandlers!=null){
                    for (int x = 0;x<mHandlers.size();x++){
                        Message msg = Message.obtain(mHandlers.get(x),item.getCmd(),item.getBody());
                        mHandlers.get(x).sendMessage(msg);
                    }
                }

                // Each case parses the body with its own protobuf type; a parse failure jumps to
                // the catch below, and by then the Handlers have already received the packet.
                switch (item.getCmd()) {
                    case 8: {
                        Logggz.i(tag, "");
                        break;
                    }
                    case XyhPbCs.CmdType._RspLeaveLive_VALUE: {
                        XyhPbCs.RspLeaveLive rspLeaveLive = XyhPbCs.RspLeaveLive.parseFrom(item.getBody());
                        if (isReplayCommonSuccess(rspLeaveLive.getRc())) {
                            Logggz.i(tag, "");
                        }
                        break;
                    }
                    case XyhPbCs.CmdType._RspEnterLive_VALUE: {// 回复进入直播间
                        XyhPbCs.RspEnterLive rspEnterLive = XyhPbCs.RspEnterLive.parseFrom(item.getBody());

                        // The new screen gets the reply before the success check, so it also sees
                        // failed entries.
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_RSP_ENTER_LIVE, rspEnterLive));
                        }
                        if (isReplayCommonSuccess(rspEnterLive.getRc())) {
                            Logggz.i(tag, "");
                            int programmeId = rspEnterLive.getProgrammeId();
                            // The stored programme id is overwritten only by a positive value; a
                            // reply with 0 keeps the previous id.
                            if (programmeId > 0)
                                GlobalCurrentData.setProgrammeId(rspEnterLive.getProgrammeId());
                            Logggz.i(tag, "" +GlobalCurrentData.getProgrammeId());
                            // 评论为空时，延时3秒拉取历史消息
                            if(mLiveActivity!=null  &&  mLiveActivity.socketCommentIsEmpty()) {
                                // The 3-second wait runs on its own thread so the socket callback
                                // is not held up; the programme id is read after the wait, and an
                                // interrupted sleep still sends the request.
                                new Thread() {
                                    public void run() {
                                        try {
                                            sleep(3000);
                                        } catch (InterruptedException e) {
                                            Logggz.printStackTrace(e);
                                        }
                                        XyhPbCs.ReqPullHistoryMessage.Builder reqPullHistoryMessage_Builder = XyhPbCs.ReqPullHistoryMessage.newBuilder();
                                        reqPullHistoryMessage_Builder.setProgrammeId(GlobalCurrentData.getProgrammeId());
                                        sendData(XyhPbCs.CmdType._ReqPullHistoryMessage, reqPullHistoryMessage_Builder.build());
                                    }
                                }.start();
                            }
                        }
                        break;
                    }

                    case XyhPbCs.CmdType._RspChatMessage_VALUE: {// 聊天回复
                        XyhPbCs.RspChatMessage rspChatMessage = XyhPbCs.RspChatMessage.parseFrom(item.getBody());
                        XyhPbComm.ReplyComm rc = rspChatMessage.getRc();
                        // A chat-blocked reply with the old screen present becomes a single admin
                        // comment with role 1, and the break skips isReplayCommonSuccess, so no
                        // error is posted; without the old screen the code falls through to
                        // isReplayCommonSuccess.
                        if (XyhPbComm.ErrorType.ERR_CHAT_BLOCKED_VALUE == rc.getErrcode() && mLiveActivity != null) {
                            CommentItem adminComment = new CommentItem(getResources().getString(R.string.live_activity_comment_admin), rc.getErrmsg());
                            adminComment.setRole(1);
                            List<CommentItem> lstTemp = new ArrayList<>();
                            lstTemp.add(adminComment);
                            mLiveActivity.sendHandlerMessage(LiveActivity.WHAT_COMMENT_LIST, lstTemp);
                            break;
                        }
                        if (isReplayCommonSuccess(rspChatMessage.getRc())) {
                            Logggz.i(tag, "");
                        }
                        break;
                    }

                    case XyhPbCs.CmdType._SvrReqNotify_VALUE: {
                        // Forwarded whole to the new screen only.
                        XyhPbCs.SvrReqNotify svrReqNotify = XyhPbCs.SvrReqNotify.parseFrom(item.getBody());
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_SVRREQUESTNOTIFY, svrReqNotify));
                        }
                        break;
                    }
                    case XyhPbCs.CmdType._SvrReqSysNotify_VALUE: { //系统消息监听，如走马灯等
                        // The system notice is parsed with the same SvrReqNotify type, logged in
                        // full, and passed to isReplayCommonSuccess, which may log the user out or
                        // post an error.
                        XyhPbCs.SvrReqNotify message = XyhPbCs.SvrReqNotify.parseFrom(item.getBody());
                        XyhPbComm.MsgType   msgType= message.getMsgtype();
                        String subject=message.getSubject();
                        String   content= message.getContent();
                        int  need_reply= message.getNeedReply();
                        XyhPbComm.ReplyComm rc =message.getRc();
                        Logggz.e(tag,"cmdType:"+XyhPbCs.CmdType.valueOf(item.getCmd()).name()+",rc.getErrcode():"+rc.getErrcode()+",rc.getErrmsg():"+rc.getErrmsg()+",msgType:"+msgType+",subject:"+subject+",content:"+content+",need_reply:"+need_reply);
                        isReplayCommonSuccess(rc);

                        break;
                    }

                    case XyhPbCs.CmdType._SvrGoodsPublish_VALUE: {
                        Logggz.i(tag, "");
                        XyhPbCs.SvrGoodsPublish svrGoodsPublish = XyhPbCs.SvrGoodsPublish.parseFrom(item.getBody());
                        // showViewGoods is called directly on the listener's thread rather than
                        // through a Handler message as most other cases do.
                        if (mLiveActivity != null) {
                            mLiveActivity.showViewGoods(svrGoodsPublish);
                        }
                        break;
                    }

                    case XyhPbCs.CmdType._RspFlower_VALUE: {// 赠送礼物回复
                        XyhPbCs.RspFlower rspFlower = XyhPbCs.RspFlower.parseFrom(item.getBody());
                        XyhPbComm.ReplyComm replyComm = rspFlower.getRc();
                        String errMsg = replyComm.getErrmsg();
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_REQUEST_FLOWER_RESPONSE, rspFlower));
                        }
                        break;
                    }


                    case XyhPbCs.CmdType._SvrFlowerNotify_VALUE: {//鲜花通知回复
                        XyhPbCs.SvrFlowerNotify svrFlowerNotify = XyhPbCs.SvrFlowerNotify.parseFrom(item.getBody());
                        // The old screen gets only the list of flower notices, while the new
                        // screen gets the whole message.
                        if (mLiveActivity != null)
                            mLiveActivity.sendHandlerMessage(LiveActivity.WHAT_SHOW_FLOWER_ANIM_LIST, svrFlowerNotify.getFlowerNotifyListList());
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_SHOW_FLOWER, svrFlowerNotify));
                        }
                        break;
                    }
                    case XyhPbCs.CmdType._RspFlowerRank_VALUE: {//鲜花排行榜
                        XyhPbCs.RspFlowerRank rspFlowerRank = XyhPbCs.RspFlowerRank.parseFrom(item.getBody());
                        if (mLiveActivity != null)
                            mLiveActivity.sendHandlerMessage(LiveActivity.WHAT_SHOW_FLOWERRANKING, rspFlowerRank);
                        break;
                    }
                    case XyhPbCs.CmdType._SvrNotifyChatMessage_VALUE: {// 聊天通知
                        XyhPbCs.SvrNotifyChatMessage svrNotifyChatMessage = XyhPbCs.SvrNotifyChatMessage.parseFrom(item.getBody());
                        Logggz.i(tag, "" );
                        List<XyhPbComm.ChatMessage> lstChatMessages = svrNotifyChatMessage.getChatmessageList();
                        // An empty list skips the old screen; otherwise only ALL or COMMNET show
                        // types become comments, so with 3 messages where one has another type, 2
                        // comments are sent while socketCommentShowPlay still gets all 3.
                        if (lstChatMessages.size() > 0 && mLiveActivity != null) {
                            List<CommentItem> lstComment = new ArrayList<>(lstChatMessages.size());
                            for (int i = 0; i < lstChatMessages.size(); i++) {
                                XyhPbComm.ChatMessage chatMessage = lstChatMessages.get(i);
                                if (chatMessage.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_ALL || chatMessage.getShowType() == XyhPbComm.pb_chat_messge_show_type.PB_CHAT_SHOW_TYPE_COMMNET) {
                                    lstComment.add(new CommentItem(chatMessage.getNick(), chatMessage.getContent()));
                                }
                            }
                            // Sent even when filtering leaves the comment list empty.
                            mLiveActivity.sendHandlerMessage(LiveActivity.WHAT_COMMENT_LIST, lstComment);
                            mLiveActivity.socketCommentShowPlay(lstChatMessages);
                        }
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_SVRNOTIFYCHAT, svrNotifyChatMessage));
                        }
                        break;
                    }


                    case XyhPbCs.CmdType._SvrLiveNotice_VALUE:
                        // Forwarded whole to the new screen only.
                        XyhPbCs.SvrLiveNotice svrLiveNotice=XyhPbCs.SvrLiveNotice.parseFrom(item.getBody());
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_SVRLIVENOTICE, svrLiveNotice));
                        }
                        break;
                    case XyhPbCs.CmdType._SvrPropsNotify_VALUE:
                        // Here, and in the blocked-user, user-list and broadcast cases, the
                        // command number itself is used as the Handler message code.
                        XyhPbCs.SvrPropsNotify svrPropsNotify=XyhPbCs.SvrPropsNotify.parseFrom(item.getBody());
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(XyhPbCs.CmdType._SvrPropsNotify_VALUE, svrPropsNotify));
                        }

                        break;
                    case XyhPbCs.CmdType._SvrReqPushMessage_VALUE://用户推送信息回复
                        XyhPbCs.SvrReqPushMessage svrReqPush=XyhPbCs.SvrReqPushMessage.parseFrom(item.getBody());
                        // The pushed content is only logged.
                        String msg =svrReqPush.getContent();
                        Logggz.d("dev_beta",""+msg);

                        break;
                    case XyhPbCs.CmdType._SvrLiveInfo_VALUE:
                        // Both screens receive the same parsed object.
                        XyhPbCs.SvrLiveInfo svrLiveInfo = XyhPbCs.SvrLiveInfo.parseFrom(item.getBody());
                        //发送给老页面
                        if (mLiveActivity != null)
                            mLiveActivity.sendHandlerMessage(LiveActivity.WHAT_SHOW_UPDATE_LIVEINFO, svrLiveInfo);
                        //发送给新页面
                        if (mNewLiveActivity != null) {
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(MainPlayerActivity.MESSAGE_LIVEINFO, svrLiveInfo));
                        }
                        break;
                    case XyhPbCs.CmdType._RspBlockedUserFromClient_VALUE:
                        XyhPbCs.RspBlockedUserFromClient rspBlockedUser =XyhPbCs.RspBlockedUserFromClient.parseFrom(item.getBody());
                        if (mNewLiveActivity!=null)
                        {
                            //禁言用户通知回复
                            Logggz.e("dev_alpha","_RspBlockedUserFromClient_VALUE1");
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(XyhPbCs.CmdType._RspBlockedUserFromClient_VALUE, rspBlockedUser));
                        }
                        break;
                    case XyhPbCs.CmdType._RspGetLiveUserList_VALUE:
                        XyhPbCs.RspGetLiveUserList rspGetLiveUserList = XyhPbCs.RspGetLiveUserList.parseFrom(item.getBody());
                        if(mNewLiveActivity!=null)
                        {
                            //禁言用户列表回复
                            Logggz.e("dev_alpha","_RspGetLiveUserList_VALUE");
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(XyhPbCs.CmdType._RspGetLiveUserList_VALUE, rspGetLiveUserList));
                        }
                        break;
                    case XyhPbCs.CmdType._SvrLiveBroadcastMsg_VALUE:
                        XyhPbCs.SvrLiveBroadcastMsg svrLiveBroadcastMsg=XyhPbCs.SvrLiveBroadcastMsg.parseFrom(item.getBody());
                        if(mNewLiveActivity!=null)
                            mNewLiveActivity.mSocketHandler.sendMessage(mNewLiveActivity.mSocketHandler.obtainMessage(XyhPbCs.CmdType._SvrLiveBroadcastMsg_VALUE,svrLiveBroadcastMsg));
                        break;

                    case XyhPbCs.CmdType._SvrRspPersonMessage_VALUE://回复私信
                        // The numeric message codes here and below are passed to the old screen as
                        // given.
                        XyhPbCs.SvrRspPersonMessage svrRspPersonMessage=XyhPbCs.SvrRspPersonMessage.parseFrom(item.getBody());
                        if (mLiveActivity!=null)
                        {
                            mLiveActivity.sendHandlerMessage(1118755,svrRspPersonMessage);
                        }
                        break;
                    case XyhPbCs.CmdType._RspPullPersonMessage_VALUE:
                        //自己的私信
                        XyhPbCs.RspPullPersonMessage rspPullPersonMessage=XyhPbCs.RspPullPersonMessage.parseFrom(item.getBody());
                        if (mLiveActivity!=null)
                        {
                            mLiveActivity.sendHandlerMessage(1118756,rspPullPersonMessage);
                        }
                        break;
                    // Any other command reaches only the registered Handlers.
                    default: {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                Logggz.printStackTrace(e);
            }
        }
    };

    /**
     发送数据
     @param cmdType
     @param message
     @return
     */
    public static boolean sendData(XyhPbCs.CmdType cmdType, GeneratedMessage message) {
        // Returns false when the client has not been created or the message is null; otherwise it
        // returns the result of sendItem for a packet that wraps the command type and the message.
        if (mMelviRiaSocketClient != null && message != null) {
            return mMelviRiaSocketClient.sendItem(new PacketItem(cmdType, message));
        } else {
            return false;
        }
    }

}
