package com.obsazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.view.XingyuanViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsazo.StubServerRule;
import com.obsazo.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Programmes;

/**
 * Starts the app from its launcher on a first run against the back-end stand-in (seeded from
 * -Dseed=FILE, by default stubs/server/seed.json), swipes through the intro to the home screen,
 * opens the menu, and writes what each screen shows to target/screen/: start.txt (the visible
 * views and their text) and intro.png, home.png, menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {

	static final File OUT = new File("target/screen");

	@Rule
	public StubServerRule server = new StubServerRule(new File(System.getProperty("seed", "stubs/server/seed.json")));

	private final StringBuilder mText = new StringBuilder();

	@Test
	public void firstRunShowsTheIntroAndItsLastSwipeOpensHomeWithTheSeededProgrammes() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		shot("intro", splash);
		for (int page = 0; page < 3; page++) {
			swipe(pager);
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
		swipe(pager);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppsHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		AppsHomeActivity home = Robolectric.buildActivity(AppsHomeActivity.class, next).setup().get();
		View list = home.findViewById(R.id.listview);
		assertTrue(StubServerRule.idleUntil(() -> ((ViewGroup) list).getChildCount() > 2));
		settle();
		String shown = shot("home", home);
		for (JsonObject p : Programmes.shown(server.server.store(), Programmes.Phase.LIVING,
				Programmes.Phase.PREVIEW, Programmes.Phase.ENDED)) {
			assertTrue(p.get("title").getAsString(), shown.contains("'" + p.get("title").getAsString() + "'"));
		}
		// The banner pager holds every banner and shows the first.
		List<JsonObject> banners = server.server.store().list("banners");
		assertEquals(banners.size(), ((XingyuanViewPager) home.findViewById(R.id.goods_binner_pager)).getAdapter().getCount());
		assertTrue(shown.contains("'" + banners.get(0).get("text").getAsString() + "'"));

		home.showMenu();
		settle();
		shot("menu", home);
		Files.write(new File(OUT, "start.txt").toPath(), mText.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Drags the pager from its page to the next one, as a finger does. */
	static void swipe(ViewPager pager) {
		int w = pager.getWidth();
		pager.beginFakeDrag();
		pager.fakeDragBy(-w / 2f);
		pager.fakeDragBy(-w / 2f);
		pager.endFakeDrag();
	}

	/** Runs the main looper for a second of its time, drawing as a screen does. */
	private static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Adds the screen's visible text to start.txt and writes its picture to NAME.png; returns the text. */
	private String shot(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		describe(root, "", text);
		mText.append("== ").append(name).append(" (").append(activity.getClass().getSimpleName()).append(")\n").append(text);
		OUT.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return text.toString();
	}

	private static void describe(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		out.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" '").append(((TextView) v).getText()).append("'");
		}
		out.append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
