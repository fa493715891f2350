package mobi.melviria.common.net.socket;

import com.obsazo.UserCommon;
import com.obsazo.MelviriaSocketService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import mobi.melviria.common.net.Host;
import mobi.melviria.common.util.Logggz;

import cylalin.protobuf.PacketItem;

/**
 * socket封装处理
 */
public class MelviRiaSocket {

	private static String tag = MelviRiaSocket.class.getSimpleName();

	public static final int CLOSE_CODE_CLIENTOFF = 0;

	public static final int CLOSE_CODE_CREATE_EXCEPTION = -1;

	public static final int CLOSE_CODE_READ_EXCEPTION = -2;

	public static final int CLOSE_CODE_READ_REMOTEOFF = -3;

	public static final int CLOSE_CODE_SEND_EXCEPTION = -4;

	/**
	 * These flags are static, so every MelviRiaSocket instance shares them. A destroy() on one
	 * instance stops automatic reconnects for all of them, until start() runs on one.
	 */
	private static class SocketState {
		private static Boolean mIsStopped = false;
		private static Boolean mIsConnected = false;
		private static Boolean mIsConnecting = false;
	}

	private Host mHost;

	private OutputStream mSocketOS;
	private InputStream mSocketIS;
	private Socket mSocket;
	private InetSocketAddress mInetSocketAddress = null;
	private SocketAddress mSocketAddress;
	private OnSocketListener mOnSocketListener;

	private long mLastTimeMillis;
	private long mLastReceveTime;


	/**
	 * Protobuf socket communication interface
	 */
	public interface OnSocketListener {
		void onAccept(PacketItem item);

		void onCreate();

		void onOpened();

		void onClosed(int code, String message);
	}

	/**
	 * Constructor function
	 */
	public MelviRiaSocket(Host host) {
		this.mHost = host;
	}

	public void setOnSocketListener(OnSocketListener value) {
		mOnSocketListener = value;
	}

	public Socket testGetSocket() {
		return mSocket;
	}

	public Host getHost() {
		return mHost;
	}

	public void setHost(Host host) {
		this.mHost = host;
	}

	/*
	 * 创建SOCKET
	 */
	private synchronized boolean createSocket() {
		try {
			if (UserCommon.isLogged()) {// 连接正式服务器
				Logggz.d("MelviRiaSocket", "连正式服务器");
				mSocketAddress = new InetSocketAddress(
						mHost.getName(),
						mHost.getPort());

			} else {// 连接游客服务器
				Logggz.d("MelviRiaSocket", "连游客服务器");
				mSocketAddress = new InetSocketAddress(
						MelviRiaSocketConfig.SOCKET_GUEST.getName(),
						MelviRiaSocketConfig.SOCKET_GUEST.getPort());
			}

			Logggz.d("MelviRiaSocket", "createSocket111111");
			mSocket = new Socket();
			Logggz.d("MelviRiaSocket", "createSocket222222222");
			// 设置连接超时(单位:毫秒)
			// 默认不限制
			// 连不上就close()并且socket变为null
			mSocket.connect(mSocketAddress, 1000 * 10);
			Logggz.d("MelviRiaSocket",
					"createsocket--->" + mSocket.getInetAddress() + "---"
							+ mSocket.getLocalSocketAddress());
			mSocketOS = mSocket.getOutputStream();
			mSocketIS = mSocket.getInputStream();

			SocketState.mIsConnected = true;

			if (mOnSocketListener != null) {
				mOnSocketListener.onOpened();
			}
			return true;
		} catch (UnknownHostException e) {
			Logggz.printStackTrace(e);
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
		return false;
	}

	/**
	 * read packets from the stream until it ends
	 * 
	 * @return true：远端关闭，false：读取异常
	 */
	private boolean readData() {
		try {
			while (true) {
				PacketItem packet = PacketItem.read(mSocketIS);
				if (packet == null) {
					break;
				}
				if (mOnSocketListener != null) {
					mOnSocketListener.onAccept(packet);
				}
			}
			return true;
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Has a side effect: a missing or unconnected socket also clears the shared mIsConnected flag.
	 */
	public boolean isConnected() {
		boolean state = false;
		if (SocketState.mIsConnected && mSocket != null
				&& mSocket.isConnected()) {
			state = true;
		} else {
			SocketState.mIsConnected = false;
		}
		return state;
	}

	public boolean isStoppeding() {
		return SocketState.mIsStopped;
	}
	
	public boolean isConnecting() {
		return SocketState.mIsConnecting;
	}

	/**
	 * mIsConnecting keeps overlapping connect attempts out while one is in progress. connect()
	 * reads until the socket closes, so it runs after the flag's lock is let go: the lock is the
	 * shared Boolean.FALSE, and holding it that long blocks every other lock on that value.
	 */
	public synchronized void reConnect() {
		Logggz.d("sockettest", "重连socket");
		if (!isConnected()) {
			boolean start = false;
			synchronized (SocketState.mIsConnecting) {
				if (!SocketState.mIsConnecting) {
					SocketState.mIsConnecting = true;
					start = true;
				}
			}
			if (start) {
				connect();
			}
		}
	}

	/**
	 * 概述：Starts the socket again: the manual stop that destroy() set is cleared, so automatic
	 * reconnects run again, and it connects
	 */
	public void start() {
		SocketState.mIsStopped = false;
		reConnect();
	}

	/**
	 * 概述：Start to connect socket and create socket input and output stream,
	 * then read data until the socket is closed
	 */
	public synchronized void connect() {
		try {
			Logggz.w(tag, "connect()");
			// 手动停止（可能还没连接时，手动起了一个socket）
			if (SocketState.mIsStopped) {
				SocketState.mIsStopped = true;
			}

			if (isConnected()) {
				Logggz.d("MelviRiaSocket", "isConnected：" + isConnected()
						+ "connect终止");
			}

			else if (createSocket()) {
				if (readData()) {
					close(CLOSE_CODE_READ_REMOTEOFF, "connect()远端socket关闭");// 正常，远端socket关闭
				} else {
					// 异常，socket读取数据出现异常，关闭socket
					Logggz.d("MelviRiaSocket", "connect()socket读取数据异常关闭");
					close(CLOSE_CODE_READ_EXCEPTION, "connect()socket读取数据异常关闭");
				}
			} else {
				close(CLOSE_CODE_CREATE_EXCEPTION, "connect()createsocket异常关闭");
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
			StringWriter sw=new StringWriter();
			e.printStackTrace(new PrintWriter(sw, true));
			sw.toString();
			close(CLOSE_CODE_CREATE_EXCEPTION, "connect()connect方法异常关闭");
		}
	}

	/**
	 * send data
	 * 
	 * @param item 将要发送的Protobuf数据包
	 * @return boolean 发送结果（true：成功 ，false：失败）
	 */
	public boolean sendData(PacketItem item) {
		if (item.getMessage() != null) {
			Logggz.d("MelviRiaSocket", "sendData:"
					+ item.getCmdType().toString() + "----"
					+ item.getMessage().toString());
		}
		return send(item.toBuffer());
	}
	
	/**
	 * 返回socket最后一次发送数据的时间戳
	 */
	public long getLastTimeMillis(){
		return this.mLastTimeMillis;
	}

	public long getmLastReceveTime() {
		return mLastReceveTime;
	}

	public void setmLastReceveTime(long lastReceveTime) {
		this.mLastReceveTime = lastReceveTime;
	}

	/*
	 * 发送数据 参数：buffer 将要发送的Protobuf数据流
	 */
	private boolean send(byte[] buffer) {
		// When disconnected, the packet is dropped, the service is asked to reconnect and false is
		// returned.
		if (this.isConnected()) {
			try {
				OutputStream os = mSocketOS;
				if (os == null) {
					return false;
				}
				os.write(buffer);
				os.flush();
				// Updated only after a successful write and flush.
				mLastTimeMillis = System.currentTimeMillis();
				return true;
			} catch (IOException e) {
				Logggz.printStackTrace(e);
				Logggz.d("MelviRiaSocket", "send error,close socket");
				close(CLOSE_CODE_SEND_EXCEPTION, "send error,close socket");
			}
		} else {
			// 发送时socket已经断开，这里需要主动调用服务重连
			MelviriaSocketService.reconnect();
		}
		return false;
	}

	/**
	 * 概述：停止socket，标记为手动停止并关闭连接，之后不再自动重连
	 */
	public void destroy(String code) {
		Logggz.w(tag, "destroy()");
		SocketState.mIsStopped = true;
		close(CLOSE_CODE_CLIENTOFF, "xingyuansocket.destroy" + code);
	}

	/**
	 * 关闭socket，未手动停止时会自动重连
	 */
	public void destroyReConnect(String code) {
		Logggz.w(tag, "destroyReConnect()" + code);
		close(CLOSE_CODE_CLIENTOFF, "xingyuansocket.destroyReConnect" + code);
	}

	/**
	 * 关闭Socket，把各种变量地址全部设置为Null，并通知监听器；未手动停止且连接已打开过时重连
	 * 参数：code 关闭代码 message 关闭原因
	 */
	private void close(int code, String message) {
		Logggz.d("MelviRiaSocket", "关闭socket--->" + message);
		boolean opened = SocketState.mIsConnected;
		// Both flags are cleared first so that the guards in reConnect let a new attempt through.
		SocketState.mIsConnected = false;
		SocketState.mIsConnecting = false;
		try {
			if (mSocket != null) {
				mSocket.shutdownOutput();
				mSocketOS = null;
				mSocket.shutdownInput();
				mSocketIS = null;
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			Logggz.printStackTrace(e);
		} finally {
			if (mSocket != null) {
				mSocketOS = null;
				mSocketIS = null;
				try {
					mSocket.close();
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
				mSocket = null;
			}
		}

		if (mOnSocketListener != null) {
			// 客户端主动关闭
			if (SocketState.mIsStopped) {
				mOnSocketListener.onClosed(CLOSE_CODE_CLIENTOFF, message);
			} else {
				mOnSocketListener.onClosed(code, message);
			}
		}

		// 远端关闭、send方面异常关闭、读取数据异常关闭都会走这里进行重连
		// A connect attempt whose socket never opened is retried by the client's heartbeat thread 5
		// seconds on: retrying it here would recurse with no pause while the server cannot be reached.
		if (!isStoppeding() && opened) {
			reConnect();
		}
	}
}
