package com.mivinex.android.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the course-server stand-in, the app's start from its manifest, the main looper. */
public final class TestApp {

	private static String serverBase;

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
		return Robolectric.buildActivity(cls, launch).setup();
	}

	/** Starts the app with the phone already registered and runs its start until it settles. */
	public static GCoreMain startRegistered() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("GCore_Pref", 0).edit()
				.putBoolean("demo_registered", true).putString("phone_number", "01012345678").commit();
		GCoreMain main = (GCoreMain) start().get();
		idle(300);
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

	/** Delivers a GPS fix through the LocationManager, as the device would, and runs the main looper. */
	public static Location fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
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
