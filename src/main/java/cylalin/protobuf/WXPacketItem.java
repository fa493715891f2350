/*
 * Reads and writes packets with a 12-byte header: a start-marker byte, a mode byte, a two-byte
 * checksum, the body length and a reserved int, followed by the body. read() fills the header and
 * then the body, and returns null on a short stream instead of throwing. toBuffer() writes the
 * same layout back out, and the body is carried unchanged.
 */
package cylalin.protobuf;

import java.io.IOException;
import java.io.InputStream;

public class WXPacketItem {

	public static final int PACKED_HEAD_LENGHT = 12;
	private byte magic;		//消息头开始标记
	private byte mode;		//消息模式
	private short checksum; //校验码
	private int bodylen; 	//包体长度
	private int reserved; 	//保留
	private byte[] body; 	//data
	
	public byte[] getBody() {
		return body;
	}

	/**
	 * Keeps bodylen in step with the body so toBuffer() sizes the buffer correctly. A null body
	 * counts as empty.
	 */
	public void setBody(byte[] body) {
		this.body = body;
		if (body == null) {
			bodylen = 0;
		} else {
			bodylen = this.body.length;
		}
	}
	
	public byte[] toBuffer() {
		// Example: a 30-byte body yields 42 bytes, with the checksum at offset 2, the length at 4,
		// the reserved int at 8 and the body from 12.
		byte[] buffer = new byte[bodylen + PACKED_HEAD_LENGHT];
		buffer[0] = magic;
		buffer[1] = mode;
		System.arraycopy(BaseTypeConvert.shortToByteArray(checksum), 0, buffer, 2, 2);
		System.arraycopy(BaseTypeConvert.intToByteArray(bodylen), 0, buffer, 4, 4);
		System.arraycopy(BaseTypeConvert.intToByteArray(reserved), 0, buffer, 8, 4);
		if (body != null) {
			System.arraycopy(body, 0, buffer, PACKED_HEAD_LENGHT, bodylen);
		}
		return buffer;
	}
	
	public static WXPacketItem read(InputStream is) throws IOException {
		WXPacketItem result = null;
		
		byte[] bufferHead = new byte[PACKED_HEAD_LENGHT];
		int readCountHead = readFully(is, bufferHead);
		if (readCountHead != PACKED_HEAD_LENGHT) {
			return null;
		}
		
		byte[] bufferBody = null;
		int bodylen = BaseTypeConvert.toInt(bufferHead, 4);
		// A zero length leaves the body null. A negative length makes the allocation throw
		// NegativeArraySizeException.
		if (bodylen != 0) {
			bufferBody = new byte[bodylen];
			int readCountBody = readFully(is, bufferBody);
			if (readCountBody != bodylen) {
				return null;
			}
		}
		
		result = new WXPacketItem();
		result.magic = bufferHead[0];
		result.mode = bufferHead[1];
		result.checksum = BaseTypeConvert.toShort(bufferHead, 2);
		result.bodylen = bodylen;
		result.reserved = BaseTypeConvert.toInt(bufferHead, 8);
		if (!validPacketHead(result)) {
			result = null;
		} else if (bodylen != 0){
			result.body = bufferBody;
		}
		
		
		return result;
	}
	
	/**
	 * Loops because one read may return fewer bytes than asked. It returns the count reached when
	 * the stream ends, which read() compares with the expected size.
	 */
	private static int readFully(InputStream is, byte[] buf) throws IOException {
		int total = 0;
		while (total < buf.length) {
			int n = is.read(buf, total, buf.length - total);
			if (n < 0) {
				break;
			}
			total += n;
		}
		return total;
	}
	
	private static boolean validPacketHead(WXPacketItem packet) {
		return true;
	}
	
}
