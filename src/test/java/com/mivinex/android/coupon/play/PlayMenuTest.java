/*
 * Robolectric tests for the play-mode menu: adjust hole and delete adjust, hole note, menu help,
 * pin distance and hole altitude. They run on the StubHills course installed by TestApp.playMode.
 * An adjustment is checked through the distance from the hole's first green centre to the user's
 * position, and its persistence through the club's CC.ini file across reloads. Tilt readings come
 * from accelerometer events sent through the shadow SensorManager, and each result screen is built
 * from the intent the menu or play mode started, with its result handed back to the menu by hand.
 */
package com.mivinex.android.coupon.play;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.TestApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 15 to 19: adjust hole, hole note, menu help, pin distance and hole altitude from play mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuTest {

	/** StubHills hole 1: back tee and green centre. Each hole lies 7" further east. */
	static final double TEE_E = 127.0775, TEE_N = 37.245278, GREEN_N = 37.248194;

	/** Play mode on the installed StubHills, checked to be the course loaded. */
	static PlayPlayMode playMode() throws Exception {
		// Qualified because this class's own playMode hides the statically imported one.
		PlayPlayMode play = TestApp.playMode();
		assertEquals("StubHills", GCoreMain.CourseData.clubname_en);
		return play;
	}

	/** Clicks a menu entry and returns the intent it starts for a result. */
	static Intent entry(PlayPlayMenu menu, int entry, Class<? extends Activity> cls) throws InterruptedException {
		clickRow(menu, entry);
		return next(menu, cls);
	}

	/** Metres from hole 1's first green centre to a point given in degrees. */
	static double greenTo(double east, double north) {
		// Hole index 0 is hole 1.
		return greenTo(0, east, north);
	}

	static double greenTo(int hole, double east, double north) {
		// Green centres hold x as east and y as north, in the stored units that Reverse converts
		// to degrees.
		GCoreMain._data_ c = GCoreMain.CourseData.hole[hole].center[0];
		float[] d = new float[1];
		// distanceBetween takes latitude before longitude and writes metres into d[0].
		Location.distanceBetween(GCoreUtils.Reverse(c.y), GCoreUtils.Reverse(c.x), north, east, d);
		return d[0];
	}

	/** Standing on the real green centre (east, north), the user presses Adjust on the menu's adjust screen. */
	static void adjust(PlayPlayMode play, double east, double north) throws Exception {
		PlayPlayMenu menu = menu(play);
		Intent intent = entry(menu, PlayPlayMenu.PLAY_ADJUSTHOLE, PlayAdjustHole.class);
		// The screen is built from the captured intent, since the menu started it for a result
		// rather than running it.
		PlayAdjustHole adjust = Robolectric.buildActivity(PlayAdjustHole.class, intent).setup().get();
		// The fix comes after setup so the adjust screen's location listener receives it.
		fix(east, north);
		draw(PlayAdjustHole.viewPlayAdjustHole);
		for (Button b : find(adjust.getWindow().getDecorView(), Button.class))
			if (str(R.string.system_adjust).equals(b.getText().toString()))
				b.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(adjust).getResultCode());
		// Robolectric does not route the result back by itself, so it is delivered to the menu,
		// which then finishes.
		shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
	}

	/** Picks a hole of the first nine in play mode's hole dialog. */
	static void selectHole(PlayPlayMode play, int number) {
		play.findViewById(R.id.bt_selecthole).performClick();
		// The hole dialog's buttons are labelled with hole numbers, and the one matching the
		// number is clicked.
		for (Button b : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class))
			if (String.valueOf(number).equals(b.getText().toString()))
				b.performClick();
	}

	@Test
	public void adjustedHoleKeepsItsShiftAcrossLoadsUntilDeleted() throws Exception {
		PlayPlayMode play = playMode();
		GCoreMain main = (GCoreMain) GCoreMain.appContext;
		// About 17.7 m east (0.0002 degrees at latitude 37.25) and 11.1 m north (0.0001 degrees),
		// so roughly 21 m from the green centre.
		double east = TEE_E + 0.0002, north = GREEN_N + 0.0001;
		assertTrue(greenTo(east, north) > 15);

		// Left by Back, the adjust screen hands the fixes back to play mode's map.
		PlayPlayMenu menu = menu(play);
		PlayAdjustHole left = Robolectric.buildActivity(PlayAdjustHole.class, entry(menu, PlayPlayMenu.PLAY_ADJUSTHOLE, PlayAdjustHole.class)).setup().get();
		// Back finishes the adjust screen without adjusting anything.
		assertTrue(back(left));
		shadowOf(PlayPlayMode.viewPlayMode).clearWasInvalidated();
		fix(TEE_E, TEE_N);
		// A new fix invalidates the play map again, so play mode receives locations once more.
		assertTrue(shadowOf(PlayPlayMode.viewPlayMode).wasInvalidated());

		adjust(play, east, north);
		assertTrue(greenTo(east, north) < 1);
		// The adjustment is stored per club in CC.ini.
		assertTrue(hills("CC.ini").exists());

		// Loaded again: the hole keeps its shift and its label its "*".
		play = load(main);
		assertTrue(greenTo(east, north) < 1);
		assertTrue(PlayPlayMode.holeNumber.getText().toString().startsWith("H1*"));

		// Delete adjust moves it back, removes the file, and the next load has no shift.
		menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_DELADJUST);
		assertTrue(menu.isFinishing());
		assertFalse(hills("CC.ini").exists());
		assertTrue(greenTo(east, north) > 15);
		load(main);
		assertTrue(greenTo(east, north) > 15);
		// The green centre returns to within 3 m of its surveyed position.
		assertTrue(greenTo(TEE_E, GREEN_N) < 3);
	}

	@Test
	public void deleteAdjustOnAnUnadjustedHoleKeepsTheOthers() throws Exception {
		PlayPlayMode play = playMode();
		GCoreMain main = (GCoreMain) GCoreMain.appContext;
		// Hole 2 lies 7 arc-seconds, 7/3600 degrees, east of hole 1.
		double east = TEE_E + 7 / 3600.0 + 0.0002, north = GREEN_N + 0.0001;
		selectHole(play, 2);
		adjust(play, east, north);

		play = load(main);
		assertTrue(greenTo(1, east, north) < 1);
		// Hole 1 was not adjusted, so its label carries no star.
		assertFalse(PlayPlayMode.holeNumber.getText().toString().startsWith("H1*"));
		clickRow(menu(play), PlayPlayMenu.PLAY_DELADJUST);
		// Deleting the adjustment of the unadjusted hole 1 leaves the file and hole 2's shift in
		// place.
		assertTrue(hills("CC.ini").exists());
		load(main);
		assertTrue(greenTo(1, east, north) < 1);

		// Another club without adjustments carries none of these.
		play = load(main, "Stub Valley");
		assertEquals("StubValley", GCoreMain.CourseData.clubname_en);
		selectHole(play, 2);
		double valley = greenTo(1, TEE_E, GREEN_N);
		assertFalse(PlayPlayMode.holeNumber.getText().toString().contains("*"));
		clickRow(menu(play), PlayPlayMenu.PLAY_DELADJUST);
		// Delete adjust leaves Stub Valley's green where it was, to within 1 cm.
		assertEquals(valley, greenTo(1, TEE_E, GREEN_N), 0.01);
	}

	@Test
	public void holeNoteShowsTheHoleLabelAndItsNote() throws Exception {
		PlayPlayMode play = playMode();
		selectHole(play, 3);
		String label = PlayPlayMode.holeNumber.getText().toString();
		// The label starts with the selected hole number, and the note screen must show the same
		// label.
		assertTrue(label, label.startsWith("H3 "));

		PlayPlayMenu menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_HOLENOTE);
		PlayHoleNote note = open(menu, PlayHoleNote.class);
		// The note screen takes its title from the menu entry's text.
		assertEquals(menu.getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_HOLENOTE], note.getTitle().toString());
		List<TextView> texts = find(note.getWindow().getDecorView(), TextView.class);
		assertTrue(texts.stream().anyMatch(t -> label.equals(t.getText().toString())));
		assertTrue(texts.stream().anyMatch(t -> "Bunker short left of the green".equals(t.getText().toString())));
	}

	@Test
	public void menuHelpShowsARowPerEntryOrTheKoreanImage() throws Exception {
		PlayPlayMenu menu = menu(playMode());
		clickRow(menu, PlayPlayMenu.PLAY_MENUHELP);
		Intent intent = next(menu, PlayMenuHelp.class);
		PlayMenuHelp help = Robolectric.buildActivity(PlayMenuHelp.class, intent).setup().get();
		assertEquals(str(R.string.play_menu_help), help.getTitle().toString());

		// The help texts in the menu's entry order; each row pairs the entry's title with one of
		// these.
		int[] texts = { R.string.delete_mark_string, R.string.hole_note_string, R.string.course_info_string,
				R.string.green_slope_string, R.string.get_dist_string, R.string.get_altitude_string, R.string.hole_adjust_string,
				R.string.set_pin_string, R.string.delete_adjust_string, R.string.reset_pin_string, R.string.result_string };
		CharSequence[] titles = help.getResources().getTextArray(R.array.str_play_menu);
		List<EditText> rows = find(help.getWindow().getDecorView(), EditText.class);
		assertEquals(texts.length, rows.size());
		for (int i = 0; i < texts.length; i++) {
			assertEquals(titles[i].toString(), rows.get(i).getText().toString());
			// The title sits in an EditText and its help text in the second child of the same
			// parent.
			android.view.ViewGroup box = (android.view.ViewGroup) rows.get(i).getParent();
			assertEquals(str(texts[i]), ((TextView) box.getChildAt(1)).getText().toString());
		}

		java.util.Locale locale = java.util.Locale.getDefault();
		try {
			// In the Korean locale the screen shows an image instead of rows; the default locale
			// is restored in finally so later tests do not inherit it.
			java.util.Locale.setDefault(java.util.Locale.KOREA);
			help = Robolectric.buildActivity(PlayMenuHelp.class, intent).setup().get();
			assertNotNull(help.help);
			assertTrue(find(help.getWindow().getDecorView(), EditText.class).isEmpty());
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	/**
	 * Adds an accelerometer to the shadow SensorManager when it has none, so the screens can
	 * register a listener.
	 */
	private static Sensor accelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/** Gravity as an upright phone tilted tan θ above the horizon reads it. */
	private static void tilt(double tan) {
		// The angle splits gravity into y = g cos a and z = -g sin a; for tan 0.05, a is about
		// 2.86 degrees, y about 9.80 and z about -0.49.
		double a = Math.atan(tan);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer())
				.setValues(new float[] { 0f, (float) (9.81 * Math.cos(a)), (float) (-9.81 * Math.sin(a)) })
				.setTimestamp(System.nanoTime()).build());
	}

	private static String result(Activity a) {
		return text(a, R.id.textView3);
	}

	/**
	 * Sends both down and up through dispatchKeyEvent so the activity's default Back handling
	 * runs, and reports whether it finished.
	 */
	private static boolean back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	@Test
	public void pinDistanceFromFlagTopAndHoleAngles() throws Exception {
		PlayPlayMode play = playMode();
		accelerometer();
		PlayPlayMenu menu = menu(play);
		Intent intent = entry(menu, PlayPlayMenu.PLAY_PINDISTANCE, PlayPinDistance.class);
		PlayPinDistance pin = Robolectric.buildActivity(PlayPinDistance.class, intent).setup().get();
		Button hold = pin.findViewById(R.id.pin_pause);
		((Spinner) pin.findViewById(R.id.spin_height)).setSelection(1);	// 2.1 m

		// Flag top 0.5 m above the eye, hole 1.6 m below it, 30 m away.
		tilt(0.5 / 30);
		// Holding freezes the flag-top angle; the result stays "--" until a second angle arrives.
		hold.performClick();
		assertEquals(str(R.string.system_resume), hold.getText().toString());
		assertEquals("--", result(pin));
		tilt(-1.6 / 30);
		// The two angles span 0.5/30 + 1.6/30 = 2.1/30, so the 2.1 m flag lies 2.1 / (2.1/30) =
		// 30.0 m away.
		assertEquals("30.0", result(pin));
		assertTrue(back(pin));
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());

		// In yards, from the play-mode pin button near the green; released, nothing is confirmed.
		play.findViewById(R.id.bt_selectunit).performClick();
		fix(TEE_E + 0.00012, GREEN_N - 0.00016);	// a few metres short of the green's front corner
		draw(PlayPlayMode.viewPlayMode);
		// With this fix near the green the pin button opens the pin distance screen.
		play.findViewById(R.id.bt_pindist).performClick();
		pin = open(play, PlayPinDistance.class);
		hold = pin.findViewById(R.id.pin_pause);
		((Spinner) pin.findViewById(R.id.spin_height)).setSelection(1);
		tilt(0.5 / 30);
		hold.performClick();
		tilt(-1.6 / 30);
		// The same 30 m in yards: 30 / 0.9144 = 32.8.
		assertEquals("32.8", result(pin));
		// Pressing hold again releases it, so the label returns to pause and the result to "--".
		hold.performClick();
		assertEquals(str(R.string.system_pause), hold.getText().toString());
		assertEquals("--", result(pin));
		assertTrue(back(pin));
		// Released before leaving, the screen confirms nothing.
		assertNotEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
	}

	@Test
	public void holeAltitudeFromGpsDistanceAndTilt() throws Exception {
		PlayPlayMode play = playMode();
		accelerometer();
		// Without the near-green fix used in the pin test, the same button opens the hole altitude
		// screen.
		play.findViewById(R.id.bt_pindist).performClick();
		PlayHoleAltitude alt = open(play, PlayHoleAltitude.class);
		assertEquals(View.GONE, alt.findViewById(R.id.spin_height).getVisibility());

		float[] d = new float[1];
		// Tee and green share a longitude, so this is the north-south distance, about 324 m.
		Location.distanceBetween(TEE_N, TEE_E, GREEN_N, TEE_E, d);
		tilt(0.05);
		assertEquals(d[0], Double.parseDouble(((TextView) alt.findViewById(R.id.textView2)).getText().toString()), 2);
		// The altitude is the distance times the tilt's tangent, here about 324 x 0.05 = 16.2 m.
		assertEquals(d[0] * 0.05, Double.parseDouble(result(alt)), 0.2);
		tilt(-0.03);
		assertTrue(result(alt).startsWith("-"));
		// Holding keeps the shown altitude while further tilts arrive.
		alt.findViewById(R.id.pin_pause).performClick();
		String held = result(alt);
		tilt(0.08);
		assertEquals(held, result(alt));
		assertTrue(back(alt));
		assertEquals(Activity.RESULT_OK, shadowOf(alt).getResultCode());
	}
}
