/*
 * Checks an ended programme's tidbits: pictures and videos put into the stub server's file map are
 * loaded by the app. The gallery test generates three PNGs of known sizes, taps the second in the
 * details strip, and identifies each gallery page by the width-to-height ratio of its loaded
 * picture. The video tests seed random bytes, open the player from the started intent and compare
 * the cached file with them.
 */
package com.obsazo.ui.activity;

import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.findText;
import static com.obsazo.ui.activity.ProgrammeDetailsActivityTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;
import com.obsazo.ui.VideoPlayProActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import mobi.melviria.common.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ended programme's tidbits: its pictures in the gallery, its video in the player. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTidbitsTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		ProgrammeDetailsActivityTest.online();
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image is enough, since only its size matters: pages are told apart by aspect
		// ratio.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The gallery page whose label reads so. */
	private static View page(View pager, String label) {
		View page = findText(pager, label);
		// Climbs from the label to the page view that is a direct child of the pager.
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		return page;
	}

	/** The page's picture, once loaded: width / height. */
	private static float shownRatio(View page) {
		ImageView icon = (ImageView) page.findViewById(R.id.xyh_listitem_gallery_icon);
		// Returns 0 until a bitmap is set, which no seeded ratio equals, so polling keeps waiting.
		// For example, the 60 by 20 picture gives 3.
		if (!(icon.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		return (float) icon.getDrawable().getIntrinsicWidth() / icon.getDrawable().getIntrinsicHeight();
	}

	@Test
	public void galleryPagesThroughTheTappedPictures() throws Exception {
		// Puts pictures with 1:1, 3:1 and 1:2 ratios into the server's files, so each page can be
		// told by its ratio.
		Map<String, byte[]> files = server.server.store().files();
		files.put("tidbit3-1.png", png(40, 40));
		files.put("tidbit3-2.png", png(60, 20));
		files.put("tidbit3-3.png", png(20, 40));
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, null);
		HorizontalListView strip = (HorizontalListView) details
				.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_imagehorizontalListview);
		assertTrue(StubServerRule.idleUntil(() -> strip.getChildCount() == 3));

		strip.getChildAt(1).findViewById(R.id.display_image).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
		GalleryActivity gallery = open(GalleryActivity.class, next);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.xyh_activity_gallery_pager);
		// opens on the tapped picture, with its caption, loaded from the stand-in
		assertEquals(1, pager.getCurrentItem());
		assertTrue(StubServerRule.idleUntil(() -> shownRatio(page(pager, "2/3")) == 3f));
		assertEquals("开场", ((TextView) page(pager, "2/3").findViewById(R.id.xyh_listitem_gallery_text)).getText()
				.toString());

		pager.setCurrentItem(2);
		// Index 2 holds the 20 by 40 picture, ratio 0.5.
		assertTrue(StubServerRule.idleUntil(() -> shownRatio(page(pager, "3/3")) == 0.5f));
		// a tap on the picture closes the gallery
		page(pager, "3/3").findViewById(R.id.xyh_listitem_gallery_icon).performClick();
		assertTrue(gallery.isFinishing());
	}

	private byte[] video(String name, int size) {
		byte[] video = new byte[size];
		// Seeding Random with the size makes the bytes the same on each run. The returned array is
		// compared with the cached file.
		new Random(size).nextBytes(video);
		server.server.store().files().put(name, video);
		return video;
	}

	/** Opens the player the screen started, and the file it caches the video in. */
	private static VideoPlayProActivity player(Intent next, File[] cached) {
		assertEquals(VideoPlayProActivity.class.getName(), next.getComponent().getClassName());
		VideoPlayProActivity play = open(VideoPlayProActivity.class, next);
		// The cache file is derived from the video URL extra. The one-element array hands it back
		// to the caller, whose lambdas need an effectively final reference.
		cached[0] = play.getFileForMd5ExtUrl(next.getStringExtra(VideoPlayProActivity.ARGS_VIDEO_WEBSVR_URL));
		return play;
	}

	private static String playing(VideoPlayProActivity play) {
		// Null until the player sets a path on its VideoView.
		return shadowOf((VideoView) play.findViewById(R.id.videoplaypro_videoview)).getVideoPath();
	}

	@Test
	public void endedProgrammesVideoPlaysWhileItDownloads() throws Exception {
		// over the megabyte the player waits for before it starts
		byte[] video = video("tidbit3.mp4", 1536 * 1024);
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeEndedActivity ended = open(ProgrammeEndedActivity.class, null);
		View root = ended.getWindow().getDecorView();
		assertTrue(StubServerRule.idleUntil(() -> findText(root, "新歌首唱") != null));

		ended.findViewById(R.id.xyh_activity_programmeended_tidbitplay).performClick();
		Intent next = shadowOf(ended).getNextStartedActivity();
		File[] cached = new File[1];
		VideoPlayProActivity play = player(next, cached);
		// Playback starts first, then the download completes and the cached file must hold every
		// byte.
		assertTrue(StubServerRule.idleUntil(() -> playing(play) != null));
		assertTrue(StubServerRule.idleUntil(cached[0]::exists));
		assertArrayEquals(video, Files.readAllBytes(cached[0].toPath()));

		// opened again, the finished download plays at once
		VideoPlayProActivity again = open(VideoPlayProActivity.class, next);
		assertTrue(StubServerRule.idleUntil(() -> cached[0].getAbsolutePath().equals(playing(again))));
	}

	@Test
	public void shortTidbitVideoPlaysOnceDownloaded() throws Exception {
		// 200 KiB is under that threshold, so the player plays the cached file's path only once
		// the download is complete.
		byte[] video = video("tidbit3-short.mp4", 200 * 1024);
		GlobalCurrentData.setProgrammeId(3);
		ProgrammeDetailsActivity details = open(ProgrammeDetailsActivity.class, null);
		View button = details.findViewById(R.id.xyh_fragment_programmedetails_main_tidbit_videoplay);
		// The play button is shown only after the details load.
		assertTrue(StubServerRule.idleUntil(button::isShown));

		button.performClick();
		File[] cached = new File[1];
		VideoPlayProActivity play = player(shadowOf(details).getNextStartedActivity(), cached);
		assertTrue(StubServerRule.idleUntil(() -> cached[0].getAbsolutePath().equals(playing(play))));
		assertArrayEquals(video, Files.readAllBytes(cached[0].toPath()));
	}
}
