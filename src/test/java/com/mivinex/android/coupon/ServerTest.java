package com.mivinex.android.coupon;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.android.coupon.main.MainAdvanceFunctions;
import com.mivinex.android.coupon.main.MainAutoSearch;
import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainSelectCourse;
import com.mivinex.android.coupon.play.PlayPlayMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 4 and 5: notices, the licence gate and the download menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	/**
	 * A device has an ANDROID_ID; Robolectric's has none, and the licence check needs a device id.
	 * The licence counts start as in a fresh process.
	 */
	@Before
	public void device() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
		GCoreMain.downTotal = GCoreMain.downDowned = 0;
	}

	/** Starts the app, lets the notice banner run out and comes back from auto search to the main menu. */
	private static GCoreMain mainMenu() throws Exception {
		GCoreMain main = startRegistered();
		next(main, MainAutoSearch.class);
		return main;
	}

	private static AlertDialog dialogTitled(int title) throws Exception {
		return dialogTitled(title, "");
	}

	private static AlertDialog dialogTitled(int title, String more) throws Exception {
		boolean shown = idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& (str(title) + more).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null ? "no dialog"
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage(), shown);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int row(ListView list, String prefix) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).startsWith(prefix))
				return i;
		}
		fail("no row " + prefix);
		return -1;
	}

	private static String rowText(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		TextView text = v.findViewById(R.id.list_text);
		if (text == null)
			text = v.findViewById(R.id.menu_text);
		return text.getText().toString();
	}

	private static <T extends Activity> T clickRow(android.app.ListActivity list, String prefix, Class<T> cls) throws Exception {
		ListView lv = list.getListView();
		int i = row(lv, prefix);
		lv.performItemClick(null, i, i);
		return open(list, cls);
	}

	/**
	 * Main menu Download: the gate asks the licence server, which refuses. Then the test sets what a
	 * passed check would have set and, as the check does, lets the download menu open.
	 */
	private static AlertDialog downloadMenu(GCoreMain main, int downTotal) throws Exception {
		main.findViewById(R.id.MainMenu_Download).performClick();
		dialogTitled(R.string.coupon_input).cancel();
		GCoreMain.downTotal = downTotal;
		GCoreMain.downDowned = 0;
		Field f = GCoreMain.class.getDeclaredField("mSelectHandler");
		f.setAccessible(true);
		((Handler) f.get(main)).sendEmptyMessage(0);
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Download menu, by area list, Korea: the level that lists Korea's areas. */
	private static MainSelectCourse koreaAreas(GCoreMain main, int downTotal) throws Exception {
		shadowOf(downloadMenu(main, downTotal)).clickOnItem(0);
		MainSelectCourse root = open(main, MainSelectCourse.class);
		return clickRow(root, str(R.string.area_korea), MainSelectCourse.class);
	}

	@Test
	public void noticeBannerAndSponsorsComeFromTheServer() throws Exception {
		GCoreMain main = startRegistered();

		View banner = main.findViewById(R.id.Main_Notice);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getBackground() instanceof BitmapDrawable);
		assertEquals(1, GCoreMain.clubNotice);
		assertEquals("StubHills", GCoreMain.clubString[0]);
		assertEquals("S001", GCoreMain.clubImage[0]);
		assertTrue(new File(main.getDir("Notice", 0), "S001_Small.png").exists());

		// The banner holds auto search back for 3 s, then shrinks to the small notice.
		assertNull(shadowOf(main).peekNextStartedActivity());
		idle(3200);
		assertEquals(MainAutoSearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Small_Notice).getVisibility());
	}

	@Test
	public void aScreenOpenedWhileTheBannerShowsIsNotCoveredByAutoSearch() throws Exception {
		GCoreMain main = startRegistered();
		main.findViewById(R.id.MainMenu_Advance).performClick();
		open(main, MainAdvanceFunctions.class);
		idle(3200);
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void downloadAsksForACouponAndTheLicenceServerRefusesIt() throws Exception {
		GCoreMain main = mainMenu();
		String server = GCoreUtils.serverBase;
		GCoreUtils.serverBase = "http://127.0.0.1:9/Download/";
		main.findViewById(R.id.MainMenu_Download).performClick();
		click(dialogTitled(R.string.main_network_fail), AlertDialog.BUTTON_POSITIVE);

		GCoreUtils.serverBase = server;
		main.findViewById(R.id.MainMenu_Download).performClick();

		// Written by hand, each failing the local check in its own way: a part of the wrong length,
		// a letter where digits are needed, and key parts that can't match (G, L, O, U are no hex digits).
		String[][] tries = {
				{ "GOLF", "12345", "CLUB", "678901", "5678" },
				{ "GOLF", "12345X", "CLUB", "678901", "5678" },
				{ "GOLF", "123456", "CLUB", "678901", "5678" } };
		for (String[] t : tries) {
			AlertDialog coupon = dialogTitled(R.string.coupon_input);
			List<EditText> keys = find(shadowOf(coupon).getView(), EditText.class);
			for (int i = 0; i < 5; i++)
				keys.get(i).setText(t[i]);
			click(coupon, AlertDialog.BUTTON_NEGATIVE);	// the dialog's OK
			AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.coupon_invalid), String.valueOf(shadowOf(refused).getMessage()));
			click(refused, AlertDialog.BUTTON_NEGATIVE);
		}
		assertEquals(0, GCoreMain.downTotal);
		assertNull(main.getSharedPreferences("GCore_Pref", 0).getString("key_coupon", null));
	}

	@Test
	public void savedCouponBoundToAnotherDeviceClosesTheAppAtStart() throws Exception {
		prefs().edit().putString("key_coupon", "GOLF-000000-CLUB-000000").commit();
		GCoreMain main = startRegistered();
		click(dialogTitled(R.string.coupon_mismatch), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void behindTheGateOneCourseDownloadsFromTheAreaList() throws Exception {
		GCoreMain main = mainMenu();
		// Country 0 with one licensed download: every new course spends one.
		MainSelectCourse areas = koreaAreas(main, 1);
		assertEquals("Seoul, Gyeonggi (2/2)", rowText(areas.getListView(), 0));

		MainCourseSelect courses = clickRow(areas, "Seoul, Gyeonggi", MainCourseSelect.class);
		ListView list = courses.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("(N) Stub Hills (v1.00)", rowText(list, 0));
		assertEquals("(N) Stub Valley (v1.00)", rowText(list, 1));
		// The sponsor's logo shows on its club's row only.
		assertEquals(255, ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_image)).getImageAlpha());
		assertEquals(0, ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_image)).getImageAlpha());

		list.performItemClick(null, 0, 0);
		click(dialogTitled(R.string.download_course, " ?"), AlertDialog.BUTTON_POSITIVE);
		dialogTitled(R.string.download_success);

		File dir = main.getDir("Course\\000000\\01\\StubHillsCC", 0);
		assertTrue(new File(dir, "StubHillsCC.dat").length() > 0);
		assertTrue(new File(dir, "StubHillsDD.dat").length() > 0);
		String local = new String(Files.readAllBytes(new File(main.getDir("Course", 0), "ClubListKorea.dat").toPath()));
		assertTrue(local, local.startsWith("StubHills \"Stub Hills\" 00000001 "));
		assertFalse(local.contains("StubValley"));
		assertEquals(1, GCoreMain.downDowned);
		assertEquals("(D) Stub Hills (v1.00)", rowText(list, 0));

		// The licence is spent: the next new course is refused.
		list.performItemClick(null, 1, 1);
		click(dialogTitled(R.string.license_expired), AlertDialog.BUTTON_POSITIVE);
		assertFalse(main.getDir("Course\\000000\\01\\StubValleyCC", 0).list().length > 0);
	}

	/** On a device whose language writes a decimal comma. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void behindTheGateAWholeAreaDownloadsAndThenPlaysOffline() throws Exception {
		GCoreMain main = mainMenu();
		// Country 11: Korea is the licensed map area, so its areas download whole.
		MainSelectCourse areas = koreaAreas(main, 1100005);
		ListView lv = areas.getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		click(dialogTitled(R.string.download_allq), AlertDialog.BUTTON_POSITIVE);
		dialogTitled(R.string.download_success);
		assertEquals("Seoul, Gyeonggi (0/2)", rowText(lv, 0));
		for (String club : new String[] { "StubHills", "StubValley" })
			assertTrue(new File(main.getDir("Course\\000000\\01\\" + club + "CC", 0), club + "DD.dat").length() > 0);
		assertEquals(0, GCoreMain.downDowned);

		// Select course needs no server any more.
		GCoreUtils.serverBase = "http://127.0.0.1:9/Download/";
		main.findViewById(R.id.MainMenu_Select).performClick();
		MainSelectCourse root = open(main, MainSelectCourse.class);
		MainSelectCourse korea = clickRow(root, str(R.string.area_korea), MainSelectCourse.class);
		assertEquals("Seoul, Gyeonggi (2)", rowText(korea.getListView(), 0));
		MainCourseSelect courses = clickRow(korea, "Seoul, Gyeonggi", MainCourseSelect.class);
		courses.getListView().performItemClick(null, row(courses.getListView(), "Stub Valley"), 0);
		open(courses, PlayPlayMode.class);
		assertEquals("StubValley", GCoreMain.CourseData.clubname_en);
	}

	@Test
	public void aCancelledAreaLoadOpensNoCourseList() throws Exception {
		GCoreMain main = mainMenu();
		shadowOf(downloadMenu(main, 5)).clickOnItem(0);
		MainSelectCourse root = open(main, MainSelectCourse.class);
		// China's list loads when its row is tapped; the server holds its answer until the user
		// has cancelled the loading dialog.
		Thread load;
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			held.setSoTimeout(20000);
			GCoreUtils.serverBase = "http://127.0.0.1:" + held.getLocalPort() + "/Download/";
			TestApp.clickRow(root, "China");
			Socket request = held.accept();
			load = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getClass().getEnclosingClass() == MainSelectCourse.class).findFirst().get();
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
			request.close();
		}
		assertTrue(idleUntil(() -> !load.isAlive()));
		assertNull(shadowOf(root).peekNextStartedActivity());
	}

	@Test
	public void byDistanceAfterMyCourseDownloadsTheTappedCourse() throws Exception {
		GCoreMain main = mainMenu();
		Files.write(new File(main.getDir("Course", 0), "ClubListKorea.dat").toPath(),
				"StubHills \"Stub Hills\" 00000001 127.076000 37.240000 50000 0 50000 30000 0 30000 0.90\r\n".getBytes());
		// A look at My Course in Select course, then the download list by distance.
		main.findViewById(R.id.MainMenu_Select).performClick();
		MainSelectCourse root = open(main, MainSelectCourse.class);
		clickRow(root, "My Course", MainCourseSelect.class);
		shadowOf(downloadMenu(main, 5)).clickOnItem(1);
		MainCourseSelect near = open(main, MainCourseSelect.class);
		fix(127.19, 37.25);
		ListView list = near.getListView();
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		assertTrue(rowText(list, 0).endsWith(": (N) Stub Valley (v1.00)"));
		assertTrue(rowText(list, 1).endsWith(": (U) Stub Hills (v1.00)"));

		// The nearest row downloads Stub Valley, and its row keeps its own distance.
		list.performItemClick(null, 0, 0);
		click(dialogTitled(R.string.download_course, " ?"), AlertDialog.BUTTON_POSITIVE);
		dialogTitled(R.string.download_success);
		assertTrue(new File(main.getDir("Course\\000000\\01\\StubValleyCC", 0), "StubValleyDD.dat").length() > 0);
		String distance = rowText(list, 0).substring(0, rowText(list, 0).indexOf(" : ") + 3);
		assertEquals(distance + "(D) Stub Valley (v1.00)", rowText(list, 0));
		assertEquals(distance + "Stub Valley", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
		near.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void behindTheGateMailDistanceAndUpdateCheck() throws Exception {
		GCoreMain main = mainMenu();
		// StubHills is here in an older version (0.90); StubValley is not here.
		Files.write(new File(main.getDir("Course", 0), "ClubListKorea.dat").toPath(),
				"StubHills \"Stub Hills\" 00000001 127.076000 37.240000 50000 0 50000 30000 0 30000 0.90\r\n".getBytes());
		main.getSharedPreferences("GCore_Pref", 0).edit().putInt("preferred_area", 1).commit();

		shadowOf(downloadMenu(main, 5)).clickOnItem(2);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("courses@fairway.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// By distance: the list waits for a fix, then lists the server's clubs nearest first.
		shadowOf(downloadMenu(main, 5)).clickOnItem(1);
		MainCourseSelect near = open(main, MainCourseSelect.class);
		assertEquals("<Empty List>", rowText(near.getListView(), 0));
		fix(127.08, 37.25);
		assertTrue(idleUntil(() -> near.getListView().getAdapter().getCount() == 2));
		assertTrue(rowText(near.getListView(), 0).endsWith(": (U) Stub Hills (v1.00)"));
		assertTrue(rowText(near.getListView(), 1).endsWith(": (N) Stub Valley (v1.00)"));
		near.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Check updates of the preferred areas (Korea): one new course, one update.
		shadowOf(downloadMenu(main, 5)).clickOnItem(3);
		AlertDialog counts = dialogTitled(R.string.preferred_area);
		assertEquals(String.format("%s: 1\n%s: 1\n", str(R.string.preferred_added), str(R.string.preferred_updated)),
				String.valueOf(shadowOf(counts).getMessage()));
	}
}
