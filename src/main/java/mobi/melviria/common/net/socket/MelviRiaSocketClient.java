/*
 * Keeps one long-lived socket connection logged in and alive by wrapping a MelviRiaSocket.
 * connect() starts a two-thread pool. One thread runs the socket's start(), and the other is a
 * watchdog that reconnects and sends heartbeats. The inner listener sees every socket event first.
 * On open it sends a login request. A logged-in user's successful login is followed by a sign
 * request. A guest's login id is stored instead. A redirect or a failure leads to a reconnect.
 * Only a successful sign reaches the outer listener's onOpened. Call setOnSocketListener before
 * connect so no event is missed.
 */
package mobi.melviria.common.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.image.ImageConstant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.melviria.common.net.Host;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbComm;
import cylalin.XyhPbCs;
import cylalin.protobuf.AppVerHelper;
import cylalin.protobuf.PacketItem;

public class MelviRiaSocketClient {

	static String tag = MelviRiaSocketClient.class.getSimpleName(); 
	/**
	 * Created only in the constructor, so every send, reconnect and state check goes through this
	 * one instance.
	 */
	private MelviRiaSocket mMelviriaSocket;	
	
	private Context mContext;
	private ExecutorService mExecutorService;
	/**
	 * Read once at construction and sent with every login request.
	 */
	private String mAppVer;
	
	public MelviRiaSocketClient(final Context context, Host host) {
		mContext = context;
		mAppVer = AppVerHelper.getAppVer(context);

		mMelviriaSocket = new MelviRiaSocket(host);
		// Socket events reach the inner listener, which forwards selected ones to the outer
		// listener set later.
		mMelviriaSocket.setOnSocketListener(mInnerOnSocketListener);

	}

	/**
	 * Synchronized so that two callers cannot both replace the executor and start duplicate thread
	 * pairs.
	 */
	public synchronized void connect() {

		Logggz.d(tag , "connect()");
		if (isConnected()) {
			Logggz.i(tag, "isConnected() true");
			return ;
		}
		else {
			Logggz.i(tag, "isConnected() false");
		}

		// With no network it returns before any thread starts, so nothing retries until connect()
		// is called again.
		if (!isInternetConn()) {
			Logggz.i(tag, "isInternetConn() false");
			return ;	
		}
		else {
			Logggz.i(tag, "isInternetConn() true");
		}

		Logggz.i(tag, "UserCommon.isLogged() true");
		
		// shutdownNow interrupts the old heartbeat thread, which returns on InterruptedException,
		// before the new pair starts.
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}

		// Two threads let the blocking start() and the heartbeat loop run at the same time.
		mExecutorService = Executors.newFixedThreadPool(2);
		mExecutorService.submit(mRunnableReceive); 					//开启连接线程
		mExecutorService.submit(mRunnableTimmmer); 					//开启心跳线程

	}

	/**
	 * Closes the socket first, then interrupts both workers; the executor is nulled so a later
	 * connect() builds a fresh one.
	 */
	public void destroy(String text){

		Logggz.d("MelviRiaSocketClient", "recycle MelviRiaSocketClient\u951b\u5bbbhut down");
		mMelviriaSocket.destroy(text);
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}

	}

	public boolean isConnected() {
		return mMelviriaSocket != null && mMelviriaSocket.isConnected();
	}

	public boolean sendItem(PacketItem pi) {
		return mMelviriaSocket.sendData(pi);
	}

	
	/**
	 * Wakes every 5 s. It reconnects if the socket is down, then sends a heartbeat once more than
	 * INTERVAL_HEART_BEAT has passed since the socket's last time.
	 */
	private Runnable mRunnableTimmmer = new Runnable() {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(5 * 1000);
					Logggz.d("sendheart", "");
					
					Logggz.i("sendheart", DateTime.now().toString("") + "Thread.sleep(10 * 1000);"
							+ ",isStoppeding:" + mMelviriaSocket.isStoppeding() + ",isConnected:"
							+ mMelviriaSocket.isConnected() + ",isConnecting:" + mMelviriaSocket.isConnecting());

					
					if (!mMelviriaSocket.isConnected()) {
						mMelviriaSocket.reConnect();
					}
					
					// send heart pkt
					if (!mMelviriaSocket.isStoppeding() && System.currentTimeMillis() - mMelviriaSocket.getLastTimeMillis() > MelviRiaSocketConfig.INTERVAL_HEART_BEAT) {
						
						Logggz.d("sendheart", DateTime.from(mMelviriaSocket.getLastTimeMillis()).toString("") + ",curr:" + DateTime.now().toString("") + ",isStoppeding:" + mMelviriaSocket.isStoppeding() + ",isConnected:"
								+ mMelviriaSocket.isConnected() + ",isConnecting:" + mMelviriaSocket.isConnecting());
						
						// Example: last time 0 and now 31000 gives 31000 > 30000, so a heartbeat
						// is sent; with 5 s polling it goes out 30–35 s after the last time.
						sendItem(new PacketItem(XyhPbCs.CmdType._ReqHeartBeat, null));
					}
					

				}
				catch (Exception ex) {
					// Any other exception is only logged and the loop continues; only an interrupt
					// ends the thread.
					Logggz.printStackTrace(ex);
					// destroy() stops the heartbeat by interrupting it.
					if (ex instanceof InterruptedException) {
						return;
					}
				}
			}
		}
	};
	private Runnable mRunnableReceive = new Runnable() {
		@Override
		public void run() {
			
			Logggz.i(tag, "xingyuansocketclient\u95b2\u5c7d\u60ce\u9354\u256focketconnect");
			// Runs on a pool thread so connecting and reading never block the caller of connect().
			mMelviriaSocket.start();
		}
		
	};

	/**
	 * Returns true if either Wi-Fi or mobile is connected or connecting; each type's info is
	 * null-checked because a device may lack that network type.
	 */
	public boolean isInternetConn() {

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifi = false;
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
		}
		boolean isMobile = false;
		if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			isMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		}

		return isWifi | isMobile;
	}

	/**
	 * May be null; every forward below checks before calling it.
	 */
	private MelviRiaSocket.OnSocketListener mOutterOnSocketListener;

	public void setOnSocketListener(MelviRiaSocket.OnSocketListener l) {
		mOutterOnSocketListener = l;
	}

	private MelviRiaSocket.OnSocketListener mInnerOnSocketListener = new MelviRiaSocket.OnSocketListener() {

		@Override
		public void onCreate() {
			Logggz.d(tag, "onCreate()");

			if (mOutterOnSocketListener != null)
				mOutterOnSocketListener.onCreate();
		}
		
		@Override
		public void onOpened() {
			Logggz.d(tag, "onOpened()");
			Log.d("sockettest", "onOpened");
			// Identifies the client by type, device model, OS release and app version; the outer
			// onOpened is not called here but only after the sign step succeeds.
			XyhPbCs.ReqLogin.Builder builder = XyhPbCs.ReqLogin.newBuilder();
			builder.setClienttype(XyhPbComm.ClientType.ANDROID);
			builder.setDevname(Build.MODEL);
			builder.setSysver(Build.VERSION.RELEASE);
			builder.setAppver(mAppVer);

			mMelviriaSocket.sendData(new PacketItem(XyhPbCs.CmdType._ReqLogin, builder.build()));

		}

		@Override
		public void onAccept(PacketItem packetItem) {
			Logggz.d(tag, "onAccept(PacketItem item):" + XyhPbCs.CmdType.valueOf(packetItem.getCmd()));

			// Stamps the receive time for every packet, heartbeat replies included, before
			// dispatching on the command.
			if(mMelviriaSocket != null){//心跳
				mMelviriaSocket.setmLastReceveTime(System.currentTimeMillis());
			}

			try {
				switch (packetItem.getCmd()) {
				case XyhPbCs.CmdType._RspLogin_VALUE: {

					// A body that fails to parse is caught at the end of this method, logged, and
					// the packet is dropped.
					XyhPbCs.RspLogin rspLogin = XyhPbCs.RspLogin.parseFrom(packetItem.getBody());
					if(rspLogin.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_OK_VALUE){
						//登录成功 
						if(UserCommon.isLogged()){
							// Logged-in users echo the login parameter back in a sign request to
							// finish the handshake.
							XyhPbCs.ReqSign.Builder reqSign = XyhPbCs.ReqSign.newBuilder();
							reqSign.setLogingparam(rspLogin.getLogingparam());
							mMelviriaSocket.sendData(new PacketItem(XyhPbCs.CmdType._ReqSign, reqSign.build()));
						}else{
							//游客登录
							Logggz.d("MelviRiaSocketClient", rspLogin.getLogingparam() + "  errcode:" + rspLogin.getRc().getErrcode() + "---nick:");
							// Guests stop here with the parameter kept as their id, so the outer
							// onOpened is never called for them.
							GlobalCurrentData.GUEST_ID = rspLogin.getLogingparam();
						}
					}else if(rspLogin.getRc().getErrcode() == XyhPbComm.ErrorType.ERR_LOGIN_REDIRECT_VALUE){
						// 602 = 重定位登录，地址在errmsg字段填充

						//errmsg中第一项为后续登录的服务器地址 host:port
						String[] msgList = rspLogin.getRc().getErrmsg().split(";");
						if(msgList.length>0){
							// Example: errmsg "h:9000;x" takes "h:9000" as the first item and
							// splits it into host "h" and port 9000.
							String[] hostAndPort = msgList[0].split(":");
							Logggz.d("MelviRiaSocketClient", msgList[0]);
							// The host is replaced before destroyReConnect so that the reconnect
							// goes to the redirected server.
							mMelviriaSocket.setHost(new Host(hostAndPort[0] ,Integer.parseInt(hostAndPort[1])));
							mMelviriaSocket.destroyReConnect("");		//主动重新连接
						}
					}else{
						
						// Any other login error drops the connection and reconnects.
						Logggz.e(tag, "onAccept(),rspLogin:" + rspLogin.getRc().getErrmsg());

						//登录失败直接断开
						mMelviriaSocket.destroyReConnect("");			

						
					}
				}
					break;
				case XyhPbCs.CmdType._RspSign_VALUE:{

					XyhPbCs.RspSign resSign = XyhPbCs.RspSign.parseFrom(packetItem.getBody());
					XyhPbComm.ReplyComm rc = resSign.getRc();
					if(rc.getErrcode() == XyhPbComm.ErrorType.ERR_OK_VALUE){
							//sucess
						ImageConstant.PB_IAMGE_URL = resSign.getPrefixPictureUrl();
						if (mOutterOnSocketListener != null){
							mOutterOnSocketListener.onOpened();
						}
					}else{
						Logggz.e(tag, "onAccept(),_RspSign:" + rc.getErrmsg());
						Log.d("sockettest", "");
						//断开链接，重新登录
						mMelviriaSocket.destroyReConnect("");
					}
				}break;
				// Nothing more to do here, because the receive time was already updated above.
				case XyhPbCs.CmdType._RspHeartBeat_VALUE:
					Logggz.d("MelviRiaSocketClient", "");
					break;
				default:
				{
					// Every command not handled above goes to the outer listener unchanged.
					if (mOutterOnSocketListener != null) {
						mOutterOnSocketListener.onAccept(packetItem);
					}
				}
			}
			} catch (InvalidProtocolBufferException ex) {
				Logggz.printStackTrace(ex);
			}
		}

		@Override
		public void onClosed(int code, String reason) {
			// Close events are only logged and forwarded; reconnecting is left to the heartbeat
			// thread.
			Logggz.d(tag, "onClosed(),code:" + code + ",text:" + reason);

			if (mOutterOnSocketListener != null)
				mOutterOnSocketListener.onClosed(code, reason);
		}
	};

}
