/*
 * Frames protobuf messages for datagrams with a 20-byte header of five ints: body length, version,
 * command, user id and sequence number. The public constructor stamps the logged-in user's id and
 * the next value of a static sequence counter, then stores the serialized message unchanged.
 * toBuffer() lays out a datagram, and fromByteArray() parses a received one, checking its stated
 * length against the data's actual size.
 */
package cylalin.protobuf;

import com.google.protobuf.GeneratedMessage;
import com.obsazo.GlobalCurrentData;

import cylalin.XyhPbCs;

public class PacketItemUdp {
	
	public static String TEA_KEY = "YOUR_TEA_KEY";
	public static final int PACKED_data_LENGHT = 20;
	
	private int len; //包体长度
	private int cmd;
	private int ver = 3;
	private int uid;
	private int seq;
	private byte[] body;

	private static int mCurSeq;
	
	private void init() {
		// Requires a logged-in user and also copies that user's session into the static TEA_KEY.
		uid = (int) GlobalCurrentData.getLogin().id;
		TEA_KEY = GlobalCurrentData.getLogin().session;
	}

	private PacketItemUdp() {
		
	}
	
	public PacketItemUdp(XyhPbCs.CmdType cmdType, GeneratedMessage message) {
		init();
		// Post-increment of a static counter shared by all packets: the first packet gets 0 and
		// the next gets 1. After Integer.MAX_VALUE the counter wraps to negative values.
		this.seq = PacketItemUdp.mCurSeq ++; 

		setCmd(cmdType.getNumber());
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
		this.body = body;
		if (body == null) {
			len = 0;
		} else {
			len = this.body.length;
		}
	}
	
	public byte[] toBuffer() {
		byte[] buffer = null;
		
		// A heartbeat may have no body and goes out as a bare 20-byte header. Other commands
		// without a body yield null.
		if (cmd != XyhPbCs.CmdType._ReqHeartBeat_VALUE) {
			if (body == null) {
				return null;
			}
		}
		
		buffer = new byte[len + PACKED_data_LENGHT];
		System.arraycopy(BaseTypeConvert.intToByteArray(len), 0, buffer, 0, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(ver), 0, buffer, 4, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(cmd), 0, buffer, 8, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(uid), 0, buffer, 12, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(seq), 0, buffer, 16, 4);
		if (cmd != XyhPbCs.CmdType._ReqHeartBeat_VALUE) {
			System.arraycopy(body, 0, buffer, PACKED_data_LENGHT, len);
		}
		return buffer;
	}
	
	public static PacketItemUdp fromByteArray(byte[] data) {
		PacketItemUdp result = new PacketItemUdp();
		result.len = BaseTypeConvert.toInt(data, 0);
		byte[] bufferBody = null;
		int bodylen = BaseTypeConvert.toInt(data, 0);
		// Rejects a negative length or one longer than the bytes after the header. For example,
		// with 50 bytes of data, bodylen may be 0 to 30.
		if (bodylen < 0 || bodylen > data.length - PACKED_data_LENGHT) {
			return null;
		}
		if (bodylen != 0) {
			bufferBody = new byte[bodylen];
			System.arraycopy(data, PACKED_data_LENGHT, bufferBody, 0, bodylen);
		}
		
		result.len = bodylen;
		result.ver = BaseTypeConvert.toInt(data, 4);
		result.cmd = BaseTypeConvert.toInt(data, 8);
		result.uid = BaseTypeConvert.toInt(data, 12);
		result.seq = BaseTypeConvert.toInt(data, 16);
		result.body = bufferBody;
		return result;
	}
	
}
