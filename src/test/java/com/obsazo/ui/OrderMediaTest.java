package com.obsazo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.net.UploadHelper;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import mobi.melviria.common.encrypt.MD5;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A star makes the video and the voice of paid orders on the order screens; the recordings are
 * uploaded in parts to the stand-in, and the players open what it then serves. Robolectric stands
 * in for the camera and the microphone, so the test puts its own file where the recorder writes.
 * The streams' natives (cn.sytavia) load nothing here and do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.sytavia")
public class OrderMediaTest {

	@Rule
	public StubServerRule mServer = new StubServerRule();

	/** The camera preview's holder has a surface, as a device's has once it is created. */
	@Implements(SurfaceView.class)
	public static class ShadowPreviewSurfaceView extends ShadowSurfaceView {
		private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
			private final Surface mSurface = new Surface(new SurfaceTexture(0));

			@Override
			public Surface getSurface() {
				return mSurface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return mHolder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return mHolder;
		}
	}

	@Before
	public void setUp() {
		// The seeded star who owns the voice and video goods.
		GlobalCurrentData.updateCurrentLocalInfo(GlobalApplication.getGson().fromJson(
				"{\"id\":11,\"nick\":\"林夏\",\"session\":\"s11\",\"verified\":1}", UserItem.class));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	private static byte[] randomBytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the order's details screen as the order list does. */
	private OrderDetailsActivity openOrder(long id) throws Exception {
		GlobalCurrentData.setOrder(new OrderItem(id));
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class).setup().get();
		assertTrue(StubServerRule.idleUntil(() -> GlobalCurrentData.getOrder().goods != null));
		return details;
	}

	private byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Lets the given time pass (timers and background tasks run meanwhile), then runs the main looper. */
	private static void idle(long millis) throws Exception {
		Thread.sleep(millis);
		StubServerRule.idleUntil(() -> true);
	}

	/** Tells the camera preview's callbacks that its surface was created or destroyed, as a device does. */
	private static void surface(VideoMakeActivity make, boolean created) {
		SurfaceView camera = (SurfaceView) make.findViewById(R.id.videorecord_camera);
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(camera)).getFakeSurfaceHolder()
				.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(camera.getHolder());
			} else {
				callback.surfaceDestroyed(camera.getHolder());
			}
		}
	}

	private static boolean previewing(VideoMakeActivity make) {
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(make, "mp4Stream"), "mCamera");
		return camera != null && shadowOf(camera).isPreviewing();
	}

	@Test
	@Config(shadows = ShadowPreviewSurfaceView.class)
	public void previewStartsWhenTheSurfaceIsCreated() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		ActivityController<VideoMakeActivity> controller = Robolectric.buildActivity(VideoMakeActivity.class).setup();
		VideoMakeActivity make = controller.get();
		// The front camera is switched back to the back one before the surface comes, and the
		// surface comes late.
		make.findViewById(R.id.videorecord_switch).performClick();
		idle(400);
		surface(make, true);
		assertTrue(previewing(make));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// Back from the background the surface is made again, and the preview starts again with it.
		controller.pause().stop();
		surface(make, false);
		controller.restart().resume();
		surface(make, true);
		assertTrue(previewing(make));
	}

	@Test
	@Config(shadows = ShadowPreviewSurfaceView.class)
	public void videoIsMadeAndUploadedInParts() throws Exception {
		OrderDetailsActivity details = openOrder(502);
		details.findViewById(R.id.orderdetails_actmake).performClick();
		VideoMakeActivity make = next(details, VideoMakeActivity.class);
		surface(make, true);
		idle(400);

		make.findViewById(R.id.videorecord_make).performClick();
		File[] made = GlobalApplication.getInstance().getAppCfg().getVideoDirectory()
				.listFiles((dir, name) -> name.endsWith(".mp4"));
		assertEquals(1, made.length);
		byte[] video = randomBytes(150 * 1024);
		Files.write(made[0].toPath(), video);
		idle(1000);
		make.findViewById(R.id.videorecord_make).performClick();
		assertTrue(StubServerRule.idleUntil(() -> make.findViewById(R.id.videorecord_done).getVisibility() == View.VISIBLE));

		make.findViewById(R.id.videorecord_done).performClick();
		OrderFinishActivity finish = next(make, OrderFinishActivity.class);
		finish.findViewById(R.id.orderfinish_submit).performClick();
		assertTrue(StubServerRule.idleUntil(() -> GlobalCurrentData.getOrder().status() == 3));
		// The stand-in joined the three parts into the same bytes and serves them.
		assertArrayEquals(video, served(GlobalCurrentData.getOrder().getMediaDisplay()));

		// The success dialog's button closes the screens with RESULT_OK, down to the order details.
		ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_button0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
	}

	@Test
	public void voiceIsMadeAndUploadedInParts() throws Exception {
		OrderDetailsActivity details = openOrder(501);
		details.findViewById(R.id.orderdetails_actmake).performClick();
		VoiceMakeActivity make = next(details, VoiceMakeActivity.class);
		assertEquals(View.GONE, make.findViewById(R.id.voicemake_submit).getVisibility()); // nothing recorded yet

		make.findViewById(R.id.voicemake_make).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(make, "mMediaRecorder");
		byte[] voice = randomBytes(100 * 1024);
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), voice);
		idle(1200);
		make.findViewById(R.id.voicemake_make).performClick();
		assertEquals(View.VISIBLE, make.findViewById(R.id.voicemake_submit).getVisibility());

		make.findViewById(R.id.voicemake_submit).performClick();
		OrderFinishActivity finish = next(make, OrderFinishActivity.class);
		finish.findViewById(R.id.orderfinish_submit).performClick();
		assertTrue(StubServerRule.idleUntil(() -> GlobalCurrentData.getOrder().status() == 3));
		assertArrayEquals(voice, served(GlobalCurrentData.getOrder().getMediaDisplay()));
	}

	@Test
	public void ownRecordingPlaysBack() throws Exception {
		// As VideoMakeActivity's play button leaves it: the order being made and the recording.
		openOrder(502);
		// Before a recording there is nothing to play, so no loading is shown that nothing would end.
		GlobalCurrentData.setVideoFile(null);
		VideoPlayActivity empty = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		assertNull(ReflectionHelpers.getField(empty, "mProgressDialog"));

		File recording = new File(GlobalApplication.getInstance().getAppCfg().getVideoDirectory(), "r.mp4");
		Files.write(recording.toPath(), randomBytes(1024));
		GlobalCurrentData.setVideoFile(recording);
		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
		assertEquals(recording.getAbsolutePath(),
				shadowOf((VideoView) play.findViewById(R.id.videoplay_videoview)).getVideoPath());
	}

	/** Hands a file in for the order as OrderFinishActivity does: uploaded in parts, then orderfinish. */
	private void handIn(long orderid, File file) throws Exception {
		assertTrue(new UploadHelper().upload(RuntimeEnvironment.getApplication(), file));
		String name = file.getName();
		assertTrue(new JsonResult(RequestHelper.getOrderFinish(RuntimeEnvironment.getApplication(), orderid,
				MD5.get(file), name.substring(name.lastIndexOf('.')), null, null, 3000)).isOnlySuccess());
	}

	@Test
	public void playersOpenTheUploadedFiles() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File voice = new File(dir, "v.aac");
		File video = new File(dir, "v.mp4");
		Files.write(voice.toPath(), randomBytes(30 * 1024));
		Files.write(video.toPath(), randomBytes(90 * 1024));
		handIn(501, voice);
		handIn(502, video);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

		// The fan who bought them opens each shown order and plays it.
		GlobalCurrentData.updateCurrentLocalInfo(GlobalApplication.getGson().fromJson(
				"{\"id\":1001,\"nick\":\"小鱼\",\"session\":\"s1001\"}", UserItem.class));
		OrderDetailsActivity voiceOrder = openOrder(501);
		voiceOrder.findViewById(R.id.orderdetails_actplay).performClick();
		VoicePlayActivity voicePlay = next(voiceOrder, VoicePlayActivity.class);
		SeekBar seekBar = (SeekBar) voicePlay.findViewById(R.id.voiceplay_seekbar);
		// Downloaded, then prepared: the bar spans the voice's length.
		assertTrue(StubServerRule.idleUntil(() -> seekBar.getMax() == 2000));
		File voiceCache = new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory(),
				MD5.get(voice) + ".aac");
		assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(voiceCache.toPath()));

		OrderDetailsActivity videoOrder = openOrder(502);
		videoOrder.findViewById(R.id.orderdetails_actplay).performClick();
		VideoPlayActivity videoPlay = next(videoOrder, VideoPlayActivity.class);
		VideoView view = (VideoView) videoPlay.findViewById(R.id.videoplay_videoview);
		assertTrue(StubServerRule.idleUntil(() -> shadowOf(view).getVideoPath() != null));
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(shadowOf(view).getVideoPath()).toPath()));
	}
}
