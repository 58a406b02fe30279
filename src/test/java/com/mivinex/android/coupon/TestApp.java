package com.mivinex.android.coupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainSelectCourse;
import com.mivinex.android.coupon.play.PlayPlayMenu;
import com.mivinex.android.coupon.play.PlayPlayMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the course-server stand-in, the app's start from its manifest, the main looper. */
public final class TestApp {

	private static String serverBase;

	/** The launcher activity that start() built last. */
	private static ActivityController<? extends Activity> launcher;

	/** Starts stubs/CourseServer.java once on a free loopback port and points the app at it. */
	public static synchronized String server() throws Exception {
		if (serverBase == null) {
			File out = File.createTempFile("courseserver", ".log");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/CourseServer.java", "0", "stubs/data")
					.redirectErrorStream(true).redirectOutput(out).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 30000;
			while (serverBase == null && System.currentTimeMillis() < end) {
				for (String line : Files.readAllLines(out.toPath()))
					if (line.startsWith("CourseServer "))
						serverBase = line.substring(13).trim();
				Thread.sleep(50);
			}
			if (serverBase == null)
				throw new IllegalStateException("course server did not start");
		}
		GCoreUtils.serverBase = serverBase;
		return serverBase;
	}

	/** Starts the launcher activity that the manifest names, as the launcher does. */
	public static ActivityController<? extends Activity> start() throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		launcher = Robolectric.buildActivity(cls, launch).setup();
		return launcher;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GCore_Pref", 0);
	}

	/** Starts the app with the phone already registered and runs its start until it settles. */
	public static GCoreMain startRegistered() throws Exception {
		prefs().edit()
				.putBoolean("demo_registered", true).putString("phone_number", "01012345678").commit();
		GCoreMain main = (GCoreMain) start().get();
		// The start runnable ends by dismissing the waiting dialog (MDIALOG_WATING, 8).
		assertTrue(idleUntil(() -> !shadowOf(main).getDialogById(8).isShowing()));
		return main;
	}

	/**
	 * Puts the stand-in's club list and both clubs' course files where a download leaves them:
	 * app_Course/ClubListKorea.dat and app_Course\\000000\\01\\<name>CC (area 1).
	 */
	public static void installCourses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File data = new File("stubs/data/Download/Course_V30");
		Files.copy(new File(data, "ClubListKorea.dat").toPath(),
				new File(app.getDir("Course", 0), "ClubListKorea.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String club : new String[] { "StubHills", "StubValley" })
			for (String part : new String[] { "CC.dat", "DD.dat" })
				Files.copy(new File(data, "501000/01/" + club + "CC/" + club + part).toPath(),
						new File(app.getDir("Course\\000000\\01\\" + club + "CC", 0), club + part).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
	}

	/** A file of the installed StubHills course: StubHills + part. */
	public static File hills(String part) {
		return new File(RuntimeEnvironment.getApplication().getDir("Course\\000000\\01\\StubHillsCC", 0), "StubHills" + part);
	}

	/** Delivers a GPS fix at the given degrees, as the device would, and runs the main looper. */
	public static Location fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		return deliver(location);
	}

	/** Delivers the location through the LocationManager, as the device would, and runs the main looper. */
	public static Location deliver(Location location) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	/** Runs the main looper, and waits for background threads, until the condition holds (at most 20 s). */
	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	/** Presses a dialog button and lets the dialog's handler run. */
	public static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The next activity a started, for a result or not, waiting for its worker threads. Robolectric
	 * lists every start twice (started, then started for a result; a worker thread's start may be on
	 * the first list only for a moment); it waits until both hold it, and takes it off both.
	 */
	public static Intent next(Activity a) throws InterruptedException {
		assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null
				&& shadowOf(a).peekNextStartedActivityForResult() != null
				&& shadowOf(a).peekNextStartedActivityForResult().intent == shadowOf(a).peekNextStartedActivity()));
		shadowOf(a).getNextStartedActivityForResult();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The next activity a started, after checking that it is cls. */
	public static Intent next(Activity a, Class<? extends Activity> cls) throws InterruptedException {
		Intent intent = next(a);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds the screen that a started, after checking that it is cls, as Android would build it;
	 * the launcher leaves the foreground (onPause) when a screen opens over it.
	 */
	public static <T extends Activity> T open(Activity a, Class<T> cls) throws InterruptedException {
		Intent intent = next(a, cls);
		if (a == launcher.get() && a.isResumed())
			launcher.pause();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a list row; no looper run after it, which would let a play mode still open start auto search first. */
	public static void clickRow(ListActivity a, int position) {
		ListView list = a.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	/** Taps the list row whose title starts with the given text. */
	public static void clickRow(ListActivity a, String title) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(((Map<?, ?>) list.getItemAtPosition(i)).get("title")).startsWith(title)) {
				clickRow(a, i);
				return;
			}
		fail("no row " + title);
	}

	/** Draws a view once, as a frame does. */
	public static Canvas draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(GCoreMain.displayWidth, GCoreMain.displayHeight + 100, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	/** Main menu Select course → Korea → its first area → StubHills: play mode. */
	public static PlayPlayMode load(GCoreMain main) throws Exception {
		return load(main, "Stub Hills");
	}

	/** The same with the club whose title starts with clubTitle ("Stub Hills" or "Stub Valley"). */
	public static PlayPlayMode load(GCoreMain main, String clubTitle) throws Exception {
		main.findViewById(R.id.MainMenu_Select).performClick();
		MainSelectCourse areas = open(main, MainSelectCourse.class);
		clickRow(areas, 0);
		MainSelectCourse korea = open(areas, MainSelectCourse.class);
		clickRow(korea, 0);
		MainCourseSelect clubs = open(korea, MainCourseSelect.class);
		clickRow(clubs, clubTitle);
		return open(clubs, PlayPlayMode.class);
	}

	/** Starts the app and opens play mode on the installed StubHills (load); then a fix on hole 1's back tee and one frame drawn. */
	public static PlayPlayMode play() throws Exception {
		GCoreMain main = startRegistered();
		shadowOf(main).getNextStartedActivity();
		PlayPlayMode play = load(main);
		fix(127.0775, 37.245278);
		draw(PlayPlayMode.viewPlayMode);
		return play;
	}

	/** Installs the courses, then play(). */
	public static PlayPlayMode playMode() throws Exception {
		installCourses();
		return play();
	}

	/** Opens play mode's menu. */
	public static PlayPlayMenu menu(PlayPlayMode play) throws InterruptedException {
		play.findViewById(R.id.bt_playmenu).performClick();
		return open(play, PlayPlayMenu.class);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The button under root with the given label. */
	public static Button button(View root, String label) {
		for (Button b : find(root, Button.class))
			if (b.getText().toString().equals(label))
				return b;
		throw new AssertionError("no button " + label);
	}

	public static Button button(Activity a, int label) {
		return button(a.getWindow().getDecorView(), str(label));
	}

	/** Whole metres between two points given in degrees. */
	public static int metres(double n1, double e1, double n2, double e2) {
		float[] d = new float[1];
		Location.distanceBetween(n1, e1, n2, e2, d);
		return Math.round(d[0]);
	}

	/** Every view of the given class under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(root))
			found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}

	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
