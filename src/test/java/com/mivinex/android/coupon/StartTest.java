/*
 * Drives the app's launcher activity through its first start under Robolectric, using TestApp's
 * helpers to start it, press dialog buttons and wait on the main looper. Each test sets
 * preferences or the GPS provider before start(). It then checks the dialogs shown, the values
 * saved under GCore_Pref and the next activity started. One test points downloads at a local
 * socket that holds each request, to show the screen keeps running while the start's download
 * waits.
 */
package com.mivinex.android.coupon;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.mivinex.android.coupon.main.MainAutoSearch;
import com.mivinex.android.coupon.main.MainMenuHelp;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2: the first start from the launcher and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Expects the latest dialog to be the registration prompt, types the number into its first
	 * text field and presses the positive button, which also runs the main looper. It returns the
	 * prompt so a test can check that the prompt is shown again.
	 */
	private static AlertDialog register(String number) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.demo_register), shadowOf(dialog).getTitle().toString());
		find(shadowOf(dialog).getView(), EditText.class).get(0).setText(number);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void firstStartRegistersTypedNumberThenSearches() throws Exception {
		// Nothing is saved yet in this test, so the registration prompt is the latest dialog once
		// start() returns.
		GCoreMain main = (GCoreMain) start().get();
		register("01098765432");

		SharedPreferences prefs = main.getSharedPreferences("GCore_Pref", 0);
		assertTrue(prefs.getBoolean("demo_registered", false));
		assertEquals("01098765432", prefs.getString("phone_number", null));
		// After a valid number, the waiting ProgressDialog is up. next() then waits up to 20 s for
		// the auto search screen to be started.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		next(main, MainAutoSearch.class);
	}

	@Test
	public void theStartDownloadsWhileTheScreenRuns() throws Exception {
		// A server that takes each request and holds it unanswered until released (at most 10 s).
		CountDownLatch release = new CountDownLatch(1);
		// Turns true only if a held request waited the full 10 s without release. A false value
		// therefore shows the request was still held when the checks ran.
		AtomicBoolean heldOut = new AtomicBoolean();
		AtomicInteger requests = new AtomicInteger();
		// Port 0 picks a free port. The thread ends when held.close() makes accept throw, and the
		// empty catch swallows that.
		ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true)
					try (Socket s = held.accept()) {
						requests.incrementAndGet();
						heldOut.compareAndSet(false, !release.await(10, TimeUnit.SECONDS));
					}
			} catch (Exception e) {
			}
		}).start();
		// Saving the registration first skips the prompt, so the start goes straight to its
		// download.
		prefs().edit().putBoolean("demo_registered", true).putString("phone_number", "01012345678").commit();
		GCoreMain main = (GCoreMain) start().get();
		// The base is replaced after start(), yet the test expects the start's download to reach
		// this socket. So that download reads the base only after setup returns.
		GCoreUtils.serverBase = "http://127.0.0.1:" + held.getLocalPort() + "/Download/";

		// The start's first download is held, and the screen goes on meanwhile, its waiting dialog up.
		assertTrue(idleUntil(() -> requests.get() > 0));
		assertFalse(heldOut.get());
		assertTrue(shadowOf(main).getDialogById(8).isShowing());
		release.countDown();
		// Points the app back at the course server before the held request is answered, so further
		// downloads go there and the waiting dialog can close.
		server();
		assertTrue(idleUntil(() -> !shadowOf(main).getDialogById(8).isShowing()));
		next(main, MainAutoSearch.class);
		held.close();
	}

	@Test
	public void tooShortNumberIsRefusedAndAskedAgain() throws Exception {
		GCoreMain main = (GCoreMain) start().get();
		// Seven digits are refused: a second alert replaces the prompt as the latest, and nothing
		// is saved.
		AlertDialog first = register("1234567");

		AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, wrong);
		assertFalse(main.getSharedPreferences("GCore_Pref", 0).getBoolean("demo_registered", false));
		assertEquals(str(R.string.coupon_wrong_p4), shadowOf(wrong).getMessage().toString());
		// The negative button closes the error and leaves the original prompt showing for another
		// try.
		click(wrong, AlertDialog.BUTTON_NEGATIVE);
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(first.isShowing());
	}

	@Test
	public void gpsOffBringsTheGpsAlert() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the settled start shows the gps_on_q alert, and no activity is queued.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GCoreMain main = startRegistered();

		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& str(R.string.gps_on_q).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void mainMenuLabelsHelpAndQuit() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS stays off, as in the previous test, so no auto search screen is queued and the
		// menu's own starts are the next ones read.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GCoreMain main = startRegistered();

		int[] labels = { R.id.main_autosearch, R.id.main_course, R.id.main_preview, R.id.main_download, R.id.main_advance, R.id.main_play };
		main.findViewById(R.id.MainMenu).performClick();
		for (int id : labels)
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

		// A long click on the menu and a click on the Play button both open MainMenuHelp.
		main.findViewById(R.id.MainMenu).performLongClick();
		assertEquals(MainMenuHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.MainMenu_Play).performClick();
		assertEquals(MainMenuHelp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back asks before quitting, and OK finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.main_quitq), shadowOf(quit).getTitle().toString());
		click(quit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
