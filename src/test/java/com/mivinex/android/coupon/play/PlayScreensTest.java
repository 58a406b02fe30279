/*
 * Robolectric tests that drive the screens opened from play mode: green map, club selection, set
 * score, score card and the play menu's entries. Each test taps views, opens the started activity
 * through the statically imported helpers, then asserts on the static state the screens share
 * (GCoreMain.CourseData, GCoreUserData, GCoreMapDisplay, PlayScoreCard), on files in the app's
 * Course and UserData directories, and on shared preferences. Where a screen returns a result, the
 * test builds the child activity from the started intent and hands its result code back to the
 * caller itself. Several tests call play() or startRegistered() a second time to check what a new
 * start reads back from disk.
 */
package com.mivinex.android.coupon.play;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.advance.AdvanceAverageDistance;
import com.mivinex.android.coupon.main.MainAdvanceFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 10 to 14: the screens play mode opens (green map, club, score card, set score, play menu). */
@RunWith(RobolectricTestRunner.class)
public class PlayScreensTest {

	/**
	 * The play-mode frame holds the map view at child 0; draws and touches on the map go to this
	 * view.
	 */
	static View mapView(Activity play) {
		return ((ViewGroup) play.findViewById(R.id.view_playmode)).getChildAt(0);
	}

	/**
	 * Sends one MotionEvent per action at the same point, with zero down and event times, so DOWN
	 * alone presses and DOWN, UP taps.
	 */
	static void touch(View view, float x, float y, int... actions) {
		for (int action : actions)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		// Runs the main looper so work posted by the touch handlers has run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void greenMapFromGreenButtonAndGreenTap() throws Exception {
		// play() is used here instead of playMode(), so the course files are installed first.
		installCourses();
		PlayPlayMode play = play();
		GCoreMain._course_ cp = GCoreMain.CourseData;
		// Precondition: hole 1 has a single green, so the pin set below belongs to that green.
		assertEquals(1, cp.hole[0].gs1_cnt);

		// A long press on the green select button opens the green map.
		play.findViewById(R.id.bt_selectgreen).performLongClick();
		PlayGreenMap map = open(play, PlayGreenMap.class);
		View green = ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		// The view is drawn before it is touched, as it would be on screen.
		draw(green);
		// The press is 6 px right of the screen's centre and 4 px below GREEN_BASE_Y; after Set
		// the current green's pin offsets read 6 and 4, so the pin is stored as its pixel offset
		// from that point.
		touch(green, GCoreMain.displayWidth / 2 + 6, GCoreMapDisplay.GREEN_BASE_Y + 4, MotionEvent.ACTION_DOWN);
		button(map, R.string.system_set).performClick();
		assertTrue(map.isFinishing());
		// The current green's index selects the entry in the hole's per-green pin arrays.
		int g = GCoreMapDisplay.GetCurrentGreen();
		assertEquals(6, cp.hole[0].pin_x[g]);
		assertEquals(4, cp.hole[0].pin_y[g]);
		// After Set, the display centre follows the green's pin centre.
		assertEquals(cp.hole[0].pin_center[g].x, GCoreMapDisplay.currCenter.x, 0);

		draw(mapView(play));
		// The green centre's screen point is computed with the same offset and scale the last draw
		// used, so pressing there hits the drawn green.
		android.graphics.Point p = GCoreMapDisplay.GetGreenCenterPoint(GCoreMapDisplay.offsetValue, GCoreMapDisplay.scaleValue);
		touch(mapView(play), p.x, p.y, MotionEvent.ACTION_DOWN);
		// Pressing the green in play mode opens the green map again.
		open(play, PlayGreenMap.class);
	}

	@Test
	public void selectClubForNextShotAndForARecordedShot() throws Exception {
		PlayPlayMode play = playMode();
		play.findViewById(R.id.bt_selectclub).performClick();
		PlaySelectClub select = open(play, PlaySelectClub.class);
		// Choosing the 7 iron and OK sets both the current club number and the club length that
		// goes with it, and the play screen's club icon follows.
		select.findViewById(R.id.bt_club_i7).performClick();
		select.findViewById(R.id.bt_selectok).performClick();
		assertTrue(select.isFinishing());
		assertEquals(GCoreUserData.CLUB_IRON7, GCoreUserData.club_number);
		assertEquals(130, GCoreUserData.clubLength);
		assertEquals(R.drawable.icon_i7, shadowOf(play.findViewById(R.id.bt_selectedclub).getBackground()).getCreatedFromResId());

		// a mark at the tee takes the chosen club; the club dialog changes it to the 3 wood
		play.findViewById(R.id.bt_greencenter).performClick();
		// mark_idx counts marks per hole and marker[hole].club[mark] keeps the club each mark was
		// made with; the tee mark took the club chosen above.
		assertEquals(1, GCoreUserData.mark_idx[0]);
		assertEquals(GCoreUserData.CLUB_IRON7, GCoreUserData.marker[0].club[0]);
		// A long press on the club button opens a dialog for the recorded shots; its Modify button
		// starts PlaySelectClub, built here from the started intent.
		play.findViewById(R.id.bt_selectclub).performLongClick();
		AlertDialog clubs = ShadowAlertDialog.getLatestAlertDialog();
		button(shadowOf(clubs).getView(), str(R.string.system_modify)).performClick();
		Intent intent = next(play);
		PlaySelectClub shot = Robolectric.buildActivity(PlaySelectClub.class, intent).setup().get();
		shot.findViewById(R.id.bt_club_w3).performClick();
		shot.findViewById(R.id.bt_selectok).performClick();
		// The picker's result is handed back to play mode by hand, as the framework would on
		// finish.
		shadowOf(play).receiveResult(intent, shadowOf(shot).getResultCode(), null);
		// Confirming the dialog rewrites the recorded shot's club to the 3 wood while the club for
		// the next shot stays the 7 iron.
		click(clubs, AlertDialog.BUTTON_POSITIVE);
		assertEquals(GCoreUserData.CLUB_WOOD3, GCoreUserData.marker[0].club[0]);
		assertEquals(GCoreUserData.CLUB_IRON7, GCoreUserData.club_number);
	}

	/** The score view PlaySetScore adds over its card layout. */
	static View scoreView(Activity set) {
		// PlaySetScore adds its score view as the last child of the scroll frame, above the card
		// layout.
		ViewGroup frame = (ViewGroup) set.findViewById(R.id.scrollview_setscore);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Taps score row (0 = par) and putts on hole 1 (par 4: rows start at -3), then OB and hazards. */
	static void enter(Activity set, int score, int putts, int ob, int hazards) {
		// Positions are in dp scaled by the display density: rows are 40 dp tall from 120 dp, and
		// +20 aims at a row's middle. Score row index is score + 3, so score 1 taps row 4 at (120
		// + 160 + 20) d = 300 d; the putts column at x 180 dp uses putts as the row, so 2 putts
		// lands at 220 d.
		float d = GCoreMain.dispDensity;
		touch(scoreView(set), 60 * d, (120 + 40 * (score + 3) + 20) * d, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		touch(scoreView(set), 180 * d, (120 + 40 * putts + 20) * d, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		((Spinner) set.findViewById(R.id.spin_ob)).setSelection(ob);
		((Spinner) set.findViewById(R.id.spin_hazard)).setSelection(hazards);
		// Runs the looper so the spinner selections and taps are handled before the caller saves.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the driver with the club button, then marks the ball's position. */
	static void markWithDriver(PlayPlayMode play) throws InterruptedException {
		play.findViewById(R.id.bt_selectclub).performClick();
		PlaySelectClub select = open(play, PlaySelectClub.class);
		select.findViewById(R.id.bt_club_d1).performClick();
		select.findViewById(R.id.bt_selectok).performClick();
		// The mark takes the club chosen just before it.
		play.findViewById(R.id.bt_greencenter).performClick();
	}

	@Test
	public void setScoreSavesTheRoundAndTheAverages() throws Exception {
		PlayPlayMode play = playMode();
		markWithDriver(play);
		// a second mark, deleted from the play menu, leaves the first as the hole's last shot
		idle(2100);
		play.findViewById(R.id.bt_greencenter).performClick();
		// Deleting removes the latest mark only, so the driver mark stays as hole 1's last shot.
		clickRow(menu(play), PlayPlayMenu.PLAY_DELETEMARK);
		assertEquals(1, GCoreUserData.mark_idx[0]);
		// A long press on the score card button goes straight to set score, skipping the card.
		play.findViewById(R.id.bt_scorecard).performLongClick();
		PlaySetScore set = open(play, PlaySetScore.class);
		// Score 1, one putt, two OB and one hazard on hole 1.
		enter(set, 1, 1, 2, 1);
		set.findViewById(R.id.bt_savescore).performClick();
		assertTrue(set.isFinishing());

		// result[0] is player 0's result on hole 1.
		GCoreMain._result_ r = GCoreMain.CourseData.hole[0].result[0];
		assertEquals(1, r.score);
		assertEquals(1, r.putting);
		assertEquals(2, r.out_bound);
		assertEquals(1, r.hazard);
		File dir = RuntimeEnvironment.getApplication().getDir("UserData", 0);
		// DataList.dat names the saved round file, which ends with the club's name.
		String name = new String(java.nio.file.Files.readAllBytes(new File(dir, "DataList.dat").toPath())).trim();
		assertTrue(name, name.endsWith("_StubHills.dat"));
		String round = new String(java.nio.file.Files.readAllBytes(new File(dir, name).toPath()));
		// The round file must hold hole 1's line and a result line starting with the entered
		// score, putts, OB and hazard counts; the rest of that line is matched as written.
		assertTrue(round, round.contains("\r\n1 4\r\n1 1 2 1 2 12704.3900 3714.4300 1 "));
		SharedPreferences prefs = prefs();
		// The driver mark, being hole 1's last shot, is measured to the green centre, 323 m, and
		// becomes the driver average over one shot.
		assertEquals(323, prefs.getInt("avg_length_d1", 0));
		assertEquals(1, prefs.getInt("avg_count_d1", 0));

		// the next start reads the averages back, and the course the round with its mark
		play();
		assertEquals(323, GCoreUserData.userAverageLength[GCoreUserData.CLUB_DRIVER]);
		assertEquals(1, GCoreUserData.userAverageCount[GCoreUserData.CLUB_DRIVER]);
		assertEquals(1, GCoreMain.CourseData.hole[0].result[0].score);
		assertEquals(1, GCoreUserData.mark_idx[0]);
		assertEquals(GCoreUserData.CLUB_DRIVER, GCoreUserData.marker[0].club[0]);
	}

	/** Enters a par with two putts on hole 1 from the score card's long press, and saves. */
	static void saveRound(PlayPlayMode play) throws InterruptedException {
		play.findViewById(R.id.bt_scorecard).performLongClick();
		PlaySetScore set = open(play, PlaySetScore.class);
		// Par with two putts: score row 3 at (120 + 120 + 20) d and putts row 2.
		enter(set, 0, 2, 0, 0);
		set.findViewById(R.id.bt_savescore).performClick();
	}

	@Test
	public void twoRoundsInOneSessionAverageOverBothOnTheAverageScreen() throws Exception {
		PlayPlayMode play = playMode();
		markWithDriver(play);	// 323 m from the tee to the green centre
		saveRound(play);

		// Stub Valley: a drive of 224 m up hole 1; the shot from there to the green is no drive.
		GCoreMain main = (GCoreMain) GCoreMain.appContext;
		// Loads the other club in the same session; the earlier round's averages stay in
		// preferences.
		play = load(main, "Stub Valley");
		// Stub Valley's first tee; the first fix is drawn so the mark is placed at it.
		fix(127.1675, 37.245278);
		draw(mapView(play));
		markWithDriver(play);
		idle(2100);
		fix(127.1675, 37.2473);
		draw(mapView(play));
		play.findViewById(R.id.bt_greencenter).performClick();
		saveRound(play);

		main.findViewById(R.id.MainMenu_Advance).performClick();
		MainAdvanceFunctions advance = open(main, MainAdvanceFunctions.class);
		clickRow(advance, MainAdvanceFunctions.A_AVERAGE_DISTANCE);
		AdvanceAverageDistance screen = open(advance, AdvanceAverageDistance.class);
		assertEquals("273", text(screen, R.id.et_aclub_d1));	// (323 + 224) / 2
		// The count covers both rounds: one driver shot from each.
		assertEquals(2, prefs().getInt("avg_count_d1", 0));
	}

	@Test
	public void scoreCardPlayersSavedScoresAndDelete() throws Exception {
		PlayPlayMode play = playMode();
		play.findViewById(R.id.bt_scorecard).performClick();
		PlayScoreCard card = open(play, PlayScoreCard.class);
		card.findViewById(R.id.bt_player1).performClick();
		EditText name = (EditText) card.findViewById(R.id.et_playername);
		assertEquals(View.VISIBLE, name.getVisibility());
		// The Enter key commits the name, which adds a second player.
		name.setText("Kim");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(2, PlayScoreCard.maxPlayers);
		assertEquals("Kim", ((Button) card.findViewById(R.id.bt_player1)).getText().toString());

		card.findViewById(R.id.bt_setscore).performClick();
		PlaySetScore set = open(card, PlaySetScore.class);
		// Score -1 for the named player, tapped in score row 2.
		enter(set, -1, 1, 0, 0);
		set.findViewById(R.id.bt_savescore).performClick();
		assertTrue(set.isFinishing());
		// result[1] is the second player's slot.
		assertEquals(-1, GCoreMain.CourseData.hole[0].result[1].score);

		// Save all on the next hole, with My Score shown: Kim keeps her (empty) result there
		card.findViewById(R.id.bt_setscore).performClick();
		set = open(card, PlaySetScore.class);
		// Switches set score back to player 0 and steps to hole 2 before Save all.
		set.findViewById(R.id.bt_setplayer0).performClick();
		set.findViewById(R.id.bt_scorenexthole).performClick();
		set.findViewById(R.id.bt_saveall).performClick();
		assertEquals(0, GCoreMain.CourseData.hole[1].result[0].score);
		assertEquals(PlayScoreCard.SCORE_NONE, GCoreMain.CourseData.hole[1].result[1].score);

		// the app starts again: the round is read back with the course
		play = play();
		assertEquals(2, PlayScoreCard.maxPlayers);
		assertEquals(-1, GCoreMain.CourseData.hole[0].result[1].score);
		play.findViewById(R.id.bt_scorecard).performClick();
		card = open(play, PlayScoreCard.class);
		assertEquals("Kim", ((Button) card.findViewById(R.id.bt_player1)).getText().toString());
		card.findViewById(R.id.bt_player1).performClick();
		// The first text drawn on the card is the named player's hole 1 score; the one before last
		// is the total line.
		Canvas canvas = draw(PlayScoreCard.viewScoreCard);
		assertEquals("-1", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals("Total: 35 + 36 = 71", shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 2).text);

		button(card, R.string.system_delete).performClick();
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of the delete dialog clears the named player's hole 1 score.
		click(delete, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PlayScoreCard.SCORE_NONE, GCoreMain.CourseData.hole[0].result[1].score);
		assertEquals(0xffff, PlayScoreCard.playedCourse[0]);
	}

	@Test
	public void deletingOneHalfOfTheCardRedrawsItWhileTheOtherHalfKeepsScores() throws Exception {
		PlayPlayMode play = playMode();
		saveRound(play);	// hole 1
		play.findViewById(R.id.bt_scorecard).performClick();
		PlayScoreCard card = open(play, PlayScoreCard.class);
		card.findViewById(R.id.bt_setscore).performClick();
		PlaySetScore set = open(card, PlaySetScore.class);
		// Nine steps forward from hole 1 reach hole 10.
		for (int i = 0; i < 9; i++)
			set.findViewById(R.id.bt_scorenexthole).performClick();
		set.findViewById(R.id.bt_savescore).performClick();	// hole 10, at par
		assertEquals(0, GCoreMain.CourseData.hole[9].result[0].score);

		// The flag is cleared first so the check below proves the delete itself redrew the card.
		shadowOf(PlayScoreCard.viewScoreCard).clearWasInvalidated();
		button(card, R.string.system_delete).performClick();	// holes 1 to 9
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PlayScoreCard.SCORE_NONE, GCoreMain.CourseData.hole[0].result[0].score);
		assertTrue(shadowOf(PlayScoreCard.viewScoreCard).wasInvalidated());
	}

	@Test
	public void playMenuDeleteMarkSetPinResetPin() throws Exception {
		PlayPlayMode play = playMode();
		GCoreMain._course_ cp = GCoreMain.CourseData;
		// A press on the green-centre button marks a shot on hole 1.
		play.findViewById(R.id.bt_greencenter).performClick();
		assertEquals(1, GCoreUserData.mark_idx[0]);
		PlayPlayMenu menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_DELETEMARK);
		assertEquals(0, GCoreUserData.mark_idx[0]);
		assertTrue(menu.isFinishing());

		menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_SETPIN);
		// Set pin starts PlaySetPin from the menu; the test builds it from the started intent.
		Intent intent = next(menu);
		PlaySetPin pin = Robolectric.buildActivity(PlaySetPin.class, intent).setup().get();
		View green = ((ViewGroup) pin.findViewById(android.R.id.content)).getChildAt(0);
		draw(green);
		// 5 px left of the centre and 3 px below GREEN_BASE_Y gives offsets -5 and 3.
		touch(green, GCoreMain.displayWidth / 2 - 5, GCoreMapDisplay.GREEN_BASE_Y + 3, MotionEvent.ACTION_DOWN);
		button(pin, R.string.system_set).performClick();
		int g = GCoreMapDisplay.GetCurrentGreen();
		assertEquals(-5, cp.hole[0].pin_x[g]);
		assertEquals(3, cp.hole[0].pin_y[g]);
		// Handing the pin screen's result back to the menu closes the menu.
		shadowOf(menu).receiveResult(intent, shadowOf(pin).getResultCode(), null);
		assertTrue(menu.isFinishing());

		menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_RESETPIN);
		// Reset pin zeroes the offsets and recentres the display on the green's own centre.
		assertEquals(0, cp.hole[0].pin_x[g]);
		assertEquals(0, cp.hole[0].pin_y[g]);
		assertEquals(cp.hole[0].center[g].y, GCoreMapDisplay.currCenter.y, 0);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void playMenuCourseInformationAndScreenHelp() throws Exception {
		PlayPlayMode play = playMode();
		PlayPlayMenu menu = menu(play);
		// Course information opens without finishing the menu, so the same menu is clicked again
		// further down.
		clickRow(menu, PlayPlayMenu.PLAY_COURSEINFO);
		PlayCourseInformation info = open(menu, PlayCourseInformation.class);
		// Each field shows its label followed by the value read from the course's CC.dat.
		String[] expected = { "CC: Stub Hills", "Total: 18", str(R.string.main_address) + " 1 Stub-ro, Yongin-si",
				str(R.string.main_phone) + " 031-000-0001", str(R.string.main_opened) + " 2001.05.01", "http://www.stubhills.example" };
		int[] ids = { R.id.et_ccname, R.id.et_cctotal, R.id.et_ccaddress, R.id.et_ccphone, R.id.et_ccopened, R.id.et_cchome };
		for (int i = 0; i < ids.length; i++)
			assertEquals(expected[i], ((android.widget.TextView) info.findViewById(ids[i])).getText().toString());
		info.findViewById(R.id.bt_ccgophone).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Confirming the phone dialog starts an intent with a tel: URI of the listed number.
		assertEquals("tel:031-000-0001", next(info).getData().toString());
		info.findViewById(R.id.bt_ccgoloc).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The location button builds a geo: URI from the club centre with zoom 16.
		assertEquals("geo:37.255000,127.101000?z=16", next(info).getData().toString());

		clickRow(menu, PlayPlayMenu.PLAY_SCREENHELP);
		PlayScreenHelp help = open(menu, PlayScreenHelp.class);
		assertFalse(find(help.getWindow().getDecorView(), android.widget.TextView.class).isEmpty());

		// A homepage line with only its label, then no course file: the screen opens, and OK in
		// the homepage or phone dialog opens nothing.
		Path cc = hills("CC.dat").toPath();
		// The homepage line keeps only its label, leaving no address to open.
		Files.write(cc, new String(Files.readAllBytes(cc)).replace("Url www.stubhills.example", "Url").getBytes());
		clickRow(menu, PlayPlayMenu.PLAY_COURSEINFO);
		info = open(menu, PlayCourseInformation.class);
		assertEquals(expected[3], text(info, R.id.et_ccphone));
		info.findViewById(R.id.bt_ccgohome).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(info).getNextStartedActivity());
		// With CC.dat gone the screen still opens, and the phone button starts nothing.
		assertTrue(cc.toFile().delete());
		clickRow(menu, PlayPlayMenu.PLAY_COURSEINFO);
		info = open(menu, PlayCourseInformation.class);
		info.findViewById(R.id.bt_ccgophone).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void playMenuGreenSlope() throws Exception {
		PlayPlayMode play = playMode();
		SensorManager sm = (SensorManager) play.getSystemService(android.content.Context.SENSOR_SERVICE);
		// The accelerometer is added before the slope screen opens so the screen can register for
		// it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		PlayPlayMenu menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_GREENSLOPE);
		PlayGreenSlope slope = open(menu, PlayGreenSlope.class);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, -0.25f, 9.8f }).build());
		draw(((ViewGroup) slope.findViewById(android.R.id.content)).getChildAt(0));
		find(slope.getWindow().getDecorView(), Button.class).get(0).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		SharedPreferences prefs = prefs();
		// One reading stores only part of the offset: 3.5 and -3.5 here against 5 and -5 once the
		// reading has settled.
		assertEquals(3.5f, prefs.getFloat("key_acceleration_x", 0), 1e-4);
		assertEquals(-3.5f, prefs.getFloat("key_acceleration_y", 0), 1e-4);

		// Held still until the reading settles, OK again: the offset now zeroes the whole tilt.
		for (int i = 0; i < 40; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, -0.25f, 9.8f }).build());
		find(slope.getWindow().getDecorView(), Button.class).get(0).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(5f, prefs.getFloat("key_acceleration_x", 0), 1e-4);
		assertEquals(-5f, prefs.getFloat("key_acceleration_y", 0), 1e-4);
		// Back unregisters the sensor listener.
		slope.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		// Turned while open, the screen listens once; closed by the system, not at all.
		clickRow(menu, PlayPlayMenu.PLAY_GREENSLOPE);
		ActivityController<PlayGreenSlope> turned =
				Robolectric.buildActivity(PlayGreenSlope.class, next(menu, PlayGreenSlope.class)).setup().recreate();
		assertEquals(1, shadowOf(sm).getListeners().size());
		turned.pause().stop().destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	/** Hole n's back tee: hole 1's, 7" further east per hole. */
	static void fixOnTee(Activity play, int hole) {
		// 7 arc seconds is 7 / 3600 degree; hole 2's tee is at 127.0775 + 0.001944 = 127.079444.
		fix(127.0775 + (hole - 1) * 7 / 3600.0, 37.245278);
		draw(mapView(play));
	}

	@Test
	public void resultModeAutoAsksTheScoreOnTheNextHoleManualDoesNot() throws Exception {
		PlayPlayMode play = playMode();
		GCoreMain._course_ cp = GCoreMain.CourseData;
		// Reaching hole 2's tee in the default automatic mode opens set score for hole 1, still
		// the current hole.
		fixOnTee(play, 2);
		PlaySetScore set = open(play, PlaySetScore.class);
		assertEquals(0, cp.curr_hole);
		enter(set, 0, 2, 0, 0);
		set.findViewById(R.id.bt_savescore).performClick();
		assertEquals(0, cp.hole[0].result[0].score);
		// Saving moves the current hole to the one the golfer stands on.
		assertEquals(1, cp.curr_hole);

		PlayPlayMenu menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_RESULTMODE);
		// The negative button selects manual mode, stored under key_resultmode, and a dialog
		// titled with the chosen mode follows.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(PlayPlayMode.resultManual);
		assertTrue(prefs().getBoolean("key_resultmode", false));
		assertEquals(str(R.string.selected_manual), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// In manual mode the hole still advances, but no set score screen starts.
		fixOnTee(play, 3);
		assertEquals(2, cp.curr_hole);
		assertNull(shadowOf(play).getNextStartedActivity());

		PlayPlayMode.resultManual = false; // as in a new process
		startRegistered();
		// The start reads the mode back from preferences.
		assertTrue(PlayPlayMode.resultManual);
	}

	@Test
	public void playMenuDeleteAdjustUndoesTheHoleOffset() throws Exception {
		installCourses();
		try (FileOutputStream f = new FileOutputStream(hills("CC.ini"))) {
			// Hole 1's entry ends with 0.0100 and 0.0200, which show up as the shift of its
			// centre: 12704.39 becomes 12704.40 and 3714.535 becomes 3714.555.
			f.write("0\r\n1 0 1 0.0100 0.0200\n0\r\n1.00\r\n".getBytes());
		}
		PlayPlayMode play = play();
		GCoreMain._course_ cp = GCoreMain.CourseData;
		assertEquals(1, cp.adjust.one_f);
		assertEquals(12704.40, cp.hole[0].center[0].x, 1e-6);
		assertEquals(3714.555, cp.hole[0].center[0].y, 1e-6);
		// The asterisk marks an adjusted hole.
		assertEquals("H1* P4 H1", PlayPlayMode.holeNumber.getText().toString());
		PlayPlayMenu menu = menu(play);
		clickRow(menu, PlayPlayMenu.PLAY_DELADJUST);
		assertTrue(menu.isFinishing());
		assertEquals(0, cp.adjust.one_f);
		assertEquals(12704.39, cp.hole[0].center[0].x, 1e-6);
		assertEquals(3714.535, cp.hole[0].center[0].y, 1e-6);
		assertEquals("H1 P4 H1", PlayPlayMode.holeNumber.getText().toString());
		// Deleting the adjustment also removes CC.ini, so a new load is not shifted again.
		assertFalse(hills("CC.ini").exists());
	}

	/** Two shots marked and both deleted: the saved score adds nothing to the averages. */
	@Test
	public void deletedMarksDoNotCountInTheAverages() throws Exception {
		PlayPlayMode play = playMode();
		markWithDriver(play);
		idle(2100);
		fix(127.0775, 37.2473); // 225 m up hole 1
		draw(mapView(play));
		play.findViewById(R.id.bt_greencenter).performClick();
		// Two marks on hole 1: the driver at the tee and a second 225 m up.
		assertEquals(2, GCoreUserData.mark_idx[0]);
		for (int i = 0; i < 2; i++)
			clickRow(menu(play), PlayPlayMenu.PLAY_DELETEMARK);
		assertEquals(0, GCoreUserData.mark_idx[0]);

		saveRound(play);
		// With both marks gone no driver shot is left, so the saved round adds no count.
		assertEquals(0, prefs().getInt("avg_count_d1", 0));
	}
}
