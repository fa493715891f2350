/*
 * Frames protobuf messages for a stream connection as a 16-byte header of four ints (body length,
 * version, command, user id) followed by the body. Outgoing packets take the uid and key from
 * login state in init(), serialize the message, and TEA-encrypt it through JNI when a user is
 * logged in; toBuffer() then lays out the header and body. Incoming packets go through read(),
 * which reads the header and then exactly the body length, and decrypts with the same static key.
 */
package cylalin.protobuf;

import com.google.protobuf.GeneratedMessage;
import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.ui.model.UserItem;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import mobi.melviria.common.util.JniXyhUtils;
import mobi.melviria.common.util.Logggz;

import cylalin.XyhPbCs;

public class PacketItem {

	/**
	 * Shared by all instances and replaced with the logged-in user's session each time init()
	 * runs. Both encryption and decryption use whatever value it holds at that moment.
	 */
	private static String TEA_KEY = "YOUR_TEA_KEY";
	public static final int PACKED_HEAD_LENGHT = 16;
	
	private int len; //包体长度
	private GeneratedMessage message = null;
	private XyhPbCs.CmdType cmdType;
	private int ver = 4;
	private int cmd = 1;
	/**
	 * These defaults stay in the header when init() finds neither a logged-in user nor a guest id.
	 */
	private int uid = 11243;
	private byte[] body;

	private void init() {
		UserItem userItem = GlobalCurrentData.getLogin();
		// A logged-in user supplies both the uid and the key. A guest supplies only the uid, so
		// the key keeps its last value. Integer.parseInt throws NumberFormatException on a
		// non-numeric guest id.
		if (UserCommon.isLogged()) {
			uid = (int) userItem.id;
			TEA_KEY = userItem.session;
		} else if (GlobalCurrentData.GUEST_ID != null) {
			Logggz.d("packetItem", "uid:" + GlobalCurrentData.GUEST_ID);
			uid = Integer.parseInt(GlobalCurrentData.GUEST_ID);
		}
	}

	public PacketItem() {
		init();
	}
	
	public PacketItem(XyhPbCs.CmdType cmdType, GeneratedMessage message) {
		this.cmdType = cmdType;
		this.message = message;
		// setCmd and init must both run before setBody: the command decides whether the body is
		// encrypted, and init loads the key.
		setCmd(cmdType.getNumber());
		init();
		if (message != null) {
			setBody(message.toByteArray());
		}
	}
	
	public int getLen() {
		return len;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
			// Every command except the login request is encrypted once a user is logged in. len
			// then holds the encrypted length, not the plain length.
			if (cmd != XyhPbCs.CmdType._ReqLogin_VALUE && UserCommon.isLogged()) {
				this.body = JniXyhUtils.teaenc(body, body.length, TEA_KEY);
			} else {
				this.body = body;
			}
		if (body == null) {
			len = 0;
		} else {
			len = this.body.length;
		}
	}
	
	public byte[] toBuffer() {
		byte[] buffer = null;
		
		// A heartbeat may have no body and goes out as a bare 16-byte header with len 0. Any other
		// command without a body yields null.
		if (cmd != XyhPbCs.CmdType._ReqHeartBeat_VALUE) {
			if (body == null) {
				return null;
			}
		}
		
		// Example: a 100-byte body gives a 116-byte buffer, with len at offset 0, ver at 4, cmd at
		// 8, uid at 12 and the body from 16.
		buffer = new byte[len + PACKED_HEAD_LENGHT];
		System.arraycopy(BaseTypeConvert.intToByteArray(len), 0, buffer, 0, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(ver), 0, buffer, 4, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(cmd), 0, buffer, 8, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(uid), 0, buffer, 12, 4);
		if (cmd != XyhPbCs.CmdType._ReqHeartBeat_VALUE) {
			System.arraycopy(body, 0, buffer, PACKED_HEAD_LENGHT, len);
		}
		return buffer;
	}

	/**
	 * Parses only the four header ints and leaves the body unset. head must hold at least 16
	 * bytes.
	 */
	public static PacketItem fromByteArray(byte[] head) {
		PacketItem result = new PacketItem();
		result.len = BaseTypeConvert.toInt(head, 0);
		result.ver = BaseTypeConvert.toInt(head, 4);
		result.cmd = BaseTypeConvert.toInt(head, 8);
		result.uid = BaseTypeConvert.toInt(head, 12);
		return result;
	}
	
	/**
	 * Progress of the latest readFully call. These are statics shared by all callers, and each
	 * call resets them.
	 */
	public static int readCount;
	public static int msgLength;
	public static final void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		if (len < 0)
		    throw new IndexOutOfBoundsException();
		int n = 0; 
        readCount = 0;
        msgLength = len;
		while (n < len) {
			int relay = len - n; //中继长度
			int i = off + n; 
			// Asks for at most 5120 bytes per read. A 12,000-byte body therefore needs at least
			// three reads: 5120, 5120 and 1760.
			if (relay > 5*1024) { //中继过长
				relay = 5*1024;
			}
		    int count = in.read(b, i, relay);
		    // If the stream ends before len bytes arrive, this throws EOFException instead of
		    // returning a short result.
		    if (count < 0)
			throw new EOFException();
		    n += count;
            readCount = n;
		}
	}
	
	public static PacketItem read(InputStream is) throws IOException {
		PacketItem result = null;
		
		byte[] bufferHead = new byte[PACKED_HEAD_LENGHT];
		readFully(is, bufferHead, 0, PACKED_HEAD_LENGHT);
		
		int bodylen = BaseTypeConvert.toInt(bufferHead, 0);
		byte[] bufferBody = null;
		// A negative length is rejected. An allocation failure from a huge length is reported as
		// IOException rather than an Error.
		if (bodylen < 0) {
			throw new IOException("invalid body length: " + bodylen);
		}
		if (bodylen != 0) {
			try {
				bufferBody = new byte[bodylen];
			} catch (OutOfMemoryError e) {
				throw new IOException("body length too large: " + bodylen);
			}
			readFully(is, bufferBody, 0, bodylen);
		}
		
		result = new PacketItem();
		result.len = bodylen;
		result.ver = BaseTypeConvert.toInt(bufferHead, 4);
		result.cmd = BaseTypeConvert.toInt(bufferHead, 8);
		result.uid = BaseTypeConvert.toInt(bufferHead, 12);
		if (!validPacketHead(result)) {
			result = null;
		} else if (bodylen != 0){
			// Login responses and system notifications arrive in plain form, and everything else
			// is decrypted when a user is logged in. A decryption failure drops the packet by
			// returning null, after its bytes are already consumed from the stream.
			if (result.cmd != XyhPbCs.CmdType._RspLogin_VALUE && result.cmd != XyhPbCs.CmdType._SvrReqSysNotify_VALUE && UserCommon.isLogged()) {
				try {
					result.body = JniXyhUtils.teadec(bufferBody, bufferBody.length, TEA_KEY);
				} catch (Exception e) {
					Logggz.d("packetItem", "teadec failed for cmd " + result.cmd + ": " + e);
					return null; 
				}
			} else {
				result.body = bufferBody;
			}
			System.gc();
		}
		
		return result;
	}
	
	private static boolean validPacketHead(PacketItem packet) {
		return true;
	}
	
	public XyhPbCs.CmdType getCmdType() {
		return cmdType;
	}
	
	public GeneratedMessage getMessage() {
		return message;
	}

}
