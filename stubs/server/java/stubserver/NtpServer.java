package stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * The time server of com.obsazo.net.time.UdpNdpHelper: a 4-byte request (version, serial) is
 * answered with 20 bytes: the version, the same serial, and when the request came and when the
 * answer left, in microseconds (big-endian).
 */
public class NtpServer {

	/** UdpNdpHelper's SERVER_PORT. */
	public static final int PORT = 8123;

	private DatagramSocket socket;

	public void start(String host) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), PORT));
		Thread t = new Thread(this::serve, "ntp");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		socket.close();
	}

	private void serve() {
		byte[] req = new byte[4];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(req, req.length);
				socket.receive(in);
				long received = System.currentTimeMillis() * 1000;
				if (in.getLength() != req.length) {
					continue;
				}
				ByteBuffer rsp = ByteBuffer.allocate(20);
				rsp.put(req, 0, 4).putLong(received).putLong(System.currentTimeMillis() * 1000);
				socket.send(new DatagramPacket(rsp.array(), 20, in.getSocketAddress()));
			} catch (IOException e) {
				// closed
			}
		}
	}
}
