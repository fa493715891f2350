/*
 * Drives a StreamingPlayer against a local ServerSocket and checks the order of its listener
 * callbacks, which a blocking queue gathers from whatever thread raises them. The first test plays
 * an RTMP stream to its end and then fails to reach the closed server. The second answers an HTTP
 * request only after 1.5 seconds.
 */
package com.ixsatro.streamingplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingPlayerTest {

	@Test
	public void playsAStreamToItsEndAndReportsARefusedConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamingPlayer player = new StreamingPlayer(app, new FrameLayout(app));
		Events events = new Events();
		player.setStreamingPlayerListener(events);

		// Port 0 picks a free port on the loopback address, and the URL below is built from
		// whatever port was given.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String url = "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/101";
		player.play(url, true, "");
		// accept() blocks until the player connects, so the asserts after it run only once a
		// connection exists.
		Socket stream = server.accept();
		assertEquals("connecting", events.next());
		assertEquals("connected", events.next());
		assertEquals("playing", events.next());
		assertTrue(player.isPlaying());

		stream.getOutputStream().write(new byte[1024]);
		// Closing the socket after 1024 zero bytes ends the stream, which the player must report
		// as an end of file rather than an error.
		stream.close();
		assertEquals("eof", events.next());
		assertTrue(player.isFinished());

		server.close();
		// With the server closed, nothing listens on the port, so this play is expected to report
		// connecting and then failed.
		player.play(url, true, "");
		assertEquals("connecting", events.next());
		assertEquals("failed", events.next());
		player.onDestroy();
	}

	@Test
	public void anHttpStreamWhoseServerAnswersAfterASecondPlays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StreamingPlayer player = new StreamingPlayer(app, new FrameLayout(app));
		Events events = new Events();
		player.setStreamingPlayerListener(events);

		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		player.play("http://127.0.0.1:" + server.getLocalPort() + "/live/101.flv", true, "");
		Socket stream = server.accept();
		assertEquals("connecting", events.next());
		// The 1.5 second pause before the status line checks that the player still connects when
		// the HTTP answer is slow.
		Thread.sleep(1500);
		stream.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes("UTF-8"));
		assertEquals("connected", events.next());
		assertEquals("playing", events.next());
		stream.close();
		server.close();
		player.onDestroy();
	}

	private static class Events implements StreamingPlayerListener {
		private final LinkedBlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			// Waits up to ten seconds per event and returns null on timeout, so a missing callback
			// fails the assertEquals instead of hanging the test.
			return mQueue.poll(10, TimeUnit.SECONDS);
		}

		public void onConnecting() { mQueue.add("connecting"); }
		public void onConnected() { mQueue.add("connected"); }
		public void onBuffering(int percent) { mQueue.add("buffering"); }
		public void onPlaying() { mQueue.add("playing"); }
		public void onSeekFinished() { mQueue.add("seeked"); }
		public void onSeekFailed() { mQueue.add("seekfailed"); }
		public void onTimeout() { mQueue.add("timeout"); }
		public void onReconnecting() { mQueue.add("reconnecting"); }
		public void onConnectionFailed() { mQueue.add("failed"); }
		public void onStoppedByEOF() { mQueue.add("eof"); }
		public void onStoppedByError() { mQueue.add("error"); }
		public void onPlayTimeChanged(float second) { }
	}
}
