package com.mivinex.android.coupon.play;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.main.MainAutoSearch;
import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainSelectCourse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

/** Jobs 6 to 9: auto search, select course, preview course and play mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayModeTest {

	// StubHills hole 1: back tee, front tee and green centre (degrees); the hole runs north.
	static final double TEE_E = 127.0775, TEE_N = 37.245278, FRONT_TEE_N = 37.245694, GREEN_N = 37.248194;

	/**
	 * Opens play mode the way a user does: installs the stand-in's courses, starts GCoreMain
	 * registered, presses menuButton (R.id.MainMenu_Select or R.id.MainMenu_Preview), then Korea,
	 * "Seoul, Gyeonggi" and the club whose title starts with clubTitle ("Stub Hills" or "Stub
	 * Valley"), and builds the PlayPlayMode the course list starts.
	 */
	public static PlayPlayMode openPlayMode(int menuButton, String clubTitle) throws Exception {
		installCourses();
		GCoreMain main = startRegistered();
		next(main); // auto search, opened by the start with GPS on
		main.findViewById(menuButton).performClick();
		MainSelectCourse areas = open(main, MainSelectCourse.class);
		clickRow(areas, "Korea");
		MainSelectCourse korea = open(areas, MainSelectCourse.class);
		clickRow(korea, "Seoul, Gyeonggi (2)");
		MainCourseSelect clubs = open(korea, MainCourseSelect.class);
		TextView first = (TextView) clubs.getListView().getAdapter().getView(0, null, clubs.getListView()).findViewById(R.id.list_text);
		assertEquals("Stub Hills (v1.00)", first.getText().toString());
		clickRow(clubs, clubTitle);
		return open(clubs, PlayPlayMode.class);
	}

	/** Draws the map view that the activity put at index 0 of frame, as the screen would. */
	public static ShadowCanvas draw(Activity activity, int frame) {
		Canvas canvas = new Canvas();
		((FrameLayout) activity.findViewById(frame)).getChildAt(0).draw(canvas);
		return shadowOf(canvas);
	}

	/** Sends n satellite status reports, as the device would, and runs the main looper. */
	static void satellites(int n) throws InterruptedException {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < n; i++)
			shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().build());
		idle(100);
	}

	/** Texts drawn on the canvas, each with its x. */
	static List<String> texts(ShadowCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text + "@" + (int) canvas.getDrawnTextEvent(i).x);
		return texts;
	}

	/** The x at which the given text was drawn. */
	static int at(List<String> texts, String text) {
		for (String t : texts)
			if (t.startsWith(text + "@"))
				return Integer.parseInt(t.substring(text.length() + 1));
		throw new AssertionError(text + " not drawn in " + texts);
	}

	@Test
	public void autoSearchDrawsNearbyClubsAndOpensPlayModeInsideOne() throws Exception {
		installCourses();
		GCoreMain main = startRegistered();
		next(main, MainAutoSearch.class);
		main.findViewById(R.id.MainMenu_Auto).performClick();
		ActivityController<MainAutoSearch> searching = Robolectric.buildActivity(MainAutoSearch.class, next(main)).setup();
		MainAutoSearch search = searching.get();

		// Between the clubs: each name is drawn 4 px right of its marker, which sits at the club
		// centre's true distance from the crosshair at 60 dp for 5 km.
		fix(127.14, 37.255);
		List<String> drawn = texts(draw(search, R.id.view_autosearch));
		int x = GCoreMain.displayWidth / 2;
		double px = 60 * GCoreMain.dispDensity / 5000;
		assertTrue(drawn.toString(), drawn.contains("5km@" + (x - 16)));
		assertEquals(-metres(37.255, 127.14, 37.255, 127.101) * px, at(drawn, "Stub Hills") - 4 - x, 2);
		assertEquals(metres(37.255, 127.14, 37.255, 127.185) * px, at(drawn, "Stub Valley") - 4 - x, 2);
		assertEquals("Longitude: +12708.2400", text(search, R.id.tv_longitude));
		assertNull(shadowOf(search).peekNextStartedActivity());

		// Zoomed in to 1 km a ring, Stub Hills (3 km west) falls off the screen; zoom back.
		search.findViewById(R.id.bt_zoom_in).performClick();
		search.findViewById(R.id.bt_zoom_in).performClick();
		drawn = texts(draw(search, R.id.view_autosearch));
		assertTrue(drawn.toString(), drawn.contains("1km@" + (x - 16)) && !drawn.toString().contains("Stub Hills"));
		search.findViewById(R.id.bt_zoom_out).performClick();
		search.findViewById(R.id.bt_zoom_out).performClick();

		// On the first tee of Stub Hills the course loads and play mode opens on hole 1.
		fix(TEE_E, TEE_N);
		draw(search, R.id.view_autosearch);
		Intent intent = next(search);
		assertEquals(PlayPlayMode.class.getName(), intent.getComponent().getClassName());
		assertTrue(search.isFinishing());
		// Once the finished screen is gone, satellite reports no longer reach its wait sign.
		searching.pause().stop().destroy();
		satellites(11);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.bt_waitgps1).getVisibility());
		assertEquals("StubHills", GCoreMain.CourseData.clubname_en);
		assertEquals(1, GCoreMain.CourseData.load_type);
		PlayPlayMode play = Robolectric.buildActivity(PlayPlayMode.class, intent).setup().get();
		fix(TEE_E, TEE_N);
		draw(play, R.id.view_playmode);
		assertEquals("H1 P4 H1", text(play, R.id.tv_holenumber));
		assertEquals(String.valueOf(metres(TEE_N, TEE_E, GREEN_N, TEE_E)), text(play, R.id.bt_greencenter));
	}

	@Test
	public void autoSearchFindsAClubOfAListConvertedAtTheFirstStart() throws Exception {
		installCourses();
		// The Korea list as the old version wrote it: corners in packed degrees and minutes
		Files.write(new File(RuntimeEnvironment.getApplication().getDir("Course", 0), "ClubListKorea.dat").toPath(),
				"StubHills \"Stub Hills\" 1 12704.3360 3716.1200 12707.3360 3714.2400 1.00\r\n".getBytes());
		GCoreMain main = startRegistered();
		MainAutoSearch search = Robolectric.buildActivity(MainAutoSearch.class, next(main, MainAutoSearch.class)).setup().get();
		fix(TEE_E, TEE_N);
		draw(search, R.id.view_autosearch);
		next(search, PlayPlayMode.class);
		assertEquals("StubHills", GCoreMain.CourseData.clubname_en);
	}

	@Test
	public void autoLoadedPlayFollowsTheGolferToAnotherClubThenBackToSearch() throws Exception {
		installCourses();
		GCoreMain main = startRegistered();
		MainAutoSearch search = Robolectric.buildActivity(MainAutoSearch.class, next(main)).setup().get();
		fix(TEE_E, TEE_N);
		draw(search, R.id.view_autosearch);
		ActivityController<PlayPlayMode> playing = Robolectric.buildActivity(PlayPlayMode.class, next(search)).setup();
		PlayPlayMode play = playing.get();

		// Standing on Stub Valley's first tee, outside every Stub Hills hole, loads Stub Valley.
		fix(127.1675, TEE_N);
		draw(play, R.id.view_playmode);
		assertTrue(idleUntil(() -> "StubValley".equals(GCoreMain.CourseData.clubname_en)
				&& text(play, R.id.tv_holenumber).startsWith("E1 ")));
		fix(127.1675, TEE_N);
		draw(play, R.id.view_playmode);
		// Its hole 1 green is listed clockwise; the centre is measured all the same.
		assertEquals(String.valueOf(metres(TEE_N, 127.1675, GREEN_N, 127.1675)), text(play, R.id.bt_greencenter));

		// Far from any club, play mode gives way to auto search; closed, it hears no satellites.
		fix(127.4, 37.4);
		draw(play, R.id.view_playmode);
		next(play, MainAutoSearch.class);
		assertTrue(play.isFinishing());
		playing.pause().stop().destroy();
		satellites(11);
		assertEquals(View.INVISIBLE, play.findViewById(R.id.bt_waitgps).getVisibility());
	}

	@Test
	public void selectCourseOpensPlayModeOnHoleOneWithGreenDistances() throws Exception {
		PlayPlayMode play = openPlayMode(R.id.MainMenu_Select, "Stub Hills");
		assertEquals(2, GCoreMain.CourseData.load_type);
		assertEquals(str(R.string.select_course), GCoreMain.menuTitle);

		// Before a fix, a satellite report shows the wait-GPS sign; the fix hides it.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		satellites(1);
		assertEquals(View.VISIBLE, play.findViewById(R.id.bt_waitgps).getVisibility());
		fix(TEE_E, TEE_N);
		draw(play, R.id.view_playmode);
		assertEquals(View.INVISIBLE, play.findViewById(R.id.bt_waitgps).getVisibility());

		assertEquals("H1 P4 H1", text(play, R.id.tv_holenumber));
		int centre = Integer.parseInt(text(play, R.id.bt_greencenter));
		int front = Integer.parseInt(text(play, R.id.tv_greenfront));
		int back = Integer.parseInt(text(play, R.id.tv_greenback));
		assertEquals(metres(TEE_N, TEE_E, GREEN_N, TEE_E), centre);
		assertTrue(front + " " + centre + " " + back, front < centre && centre < back && back - front < 60);

		// Back leaves play mode with GPS off; the main menu's Play button returns to the course.
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		GCoreMain main = (GCoreMain) GCoreMain.appContext;
		main.findViewById(R.id.MainMenu_Play).performClick();
		next(main, PlayPlayMode.class);
	}

	@Test
	public void withoutCoursesTheSearchAndSelectMenusOfferTheDownload() throws Exception {
		GCoreMain main = startRegistered();
		next(main);
		for (int id : new int[] { R.id.MainMenu_Auto, R.id.MainMenu_Select, R.id.MainMenu_Preview }) {
			main.findViewById(id).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(str(R.string.main_no_map), shadowOf(dialog).getMessage().toString());
			click(dialog, AlertDialog.BUTTON_NEGATIVE);
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void selectCourseOpensJapanOverManyOldJapaneseClubs() throws Exception {
		// 129 Japanese clubs under the old area code 120001, kept in the Asia list
		StringBuilder asia = new StringBuilder();
		for (int i = 0; i < 129; i++)
			asia.append(String.format("Old%03d \"Old %03d\" 00120001 139.000000 35.000000 50000 0 50000 30000 0 30000 1.00\r\n", i, i));
		Files.write(new File(RuntimeEnvironment.getApplication().getDir("Course", 0), "ClubListAsia.dat").toPath(), asia.toString().getBytes());
		GCoreMain main = startRegistered();
		next(main);
		main.findViewById(R.id.MainMenu_Select).performClick();
		MainSelectCourse areas = open(main, MainSelectCourse.class);
		clickRow(areas, str(R.string.area_japan));
		open(areas, MainSelectCourse.class);
	}

	@Test
	public void previewPlaysWithoutGpsAndGreenCentreSwitchesTees() throws Exception {
		PlayPlayMode play = openPlayMode(R.id.MainMenu_Preview, "Stub Hills");
		assertEquals(View.INVISIBLE, play.findViewById(R.id.bt_waitgps).getVisibility());
		draw(play, R.id.view_playmode);
		String back = String.valueOf(metres(TEE_N, TEE_E, GREEN_N, TEE_E));
		assertEquals(back, text(play, R.id.bt_greencenter));

		// A fix is not followed in preview: the distance stays measured from the tee.
		fix(TEE_E, 37.2467);
		draw(play, R.id.view_playmode);
		assertEquals(back, text(play, R.id.bt_greencenter));

		// The green-centre button steps to the front tee, and round to the back tee again.
		play.findViewById(R.id.bt_greencenter).performClick();
		draw(play, R.id.view_playmode);
		assertEquals(String.valueOf(metres(FRONT_TEE_N, TEE_E, GREEN_N, TEE_E)), text(play, R.id.bt_greencenter));
		play.findViewById(R.id.bt_greencenter).performClick();
		draw(play, R.id.view_playmode);
		assertEquals(back, text(play, R.id.bt_greencenter));
	}

	@Test
	public void playModeHolesHoleDialogAndGreenSelect() throws Exception {
		PlayPlayMode play = openPlayMode(R.id.MainMenu_Select, "Stub Hills");
		View prev = play.findViewById(R.id.bt_prevhole), next = play.findViewById(R.id.bt_nexthole);
		View selectHole = play.findViewById(R.id.bt_selecthole);

		// A long press on the hole button previews holes; back returns to the hole played.
		selectHole.performLongClick();
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertTrue(text(play, R.id.tv_holenumber).startsWith("H2 "));
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(text(play, R.id.tv_holenumber).startsWith("H1 "));
		assertEquals(View.INVISIBLE, next.getVisibility());

		// Previous from hole 1 wraps to 18 and next wraps back; a tap keeps the previewed hole.
		selectHole.performLongClick();
		prev.performClick();
		assertTrue(text(play, R.id.tv_holenumber).startsWith("H18 "));
		next.performClick();
		next.performClick();
		selectHole.performClick();
		assertTrue(text(play, R.id.tv_holenumber).startsWith("H2 "));
		assertEquals(View.INVISIBLE, prev.getVisibility());

		// The hole dialog: Next shows holes 10 to 18; 14 is picked.
		selectHole.performClick();
		View holes = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		button(holes, str(R.string.system_next)).performClick();
		button(holes, "14").performClick();
		assertTrue(text(play, R.id.tv_holenumber).startsWith("H14 "));

		// Hole 14 has two greens: green select measures to the right one, then back to the left.
		draw(play, R.id.view_playmode);
		String left = text(play, R.id.bt_greencenter);
		Button green = (Button) play.findViewById(R.id.bt_selectgreen);
		green.performClick();
		draw(play, R.id.view_playmode);
		assertEquals(R.drawable.and_rgreen, shadowOf(green.getBackground()).getCreatedFromResId());
		assertNotEquals(left, text(play, R.id.bt_greencenter));
		green.performClick();
		draw(play, R.id.view_playmode);
		assertEquals(R.drawable.and_lgreen, shadowOf(green.getBackground()).getCreatedFromResId());
		assertEquals(left, text(play, R.id.bt_greencenter));
	}

	@Test
	public void playModeMarksUnitsAimAndCamera() throws Exception {
		PlayPlayMode play = openPlayMode(R.id.MainMenu_Select, "Stub Hills");
		fix(TEE_E, TEE_N);
		draw(play, R.id.view_playmode);
		int centre = metres(TEE_N, TEE_E, GREEN_N, TEE_E);
		assertEquals(String.valueOf(centre), text(play, R.id.bt_greencenter));

		// Unit toggle: the distances change to yards, and back to metres.
		play.findViewById(R.id.bt_selectunit).performClick();
		draw(play, R.id.view_playmode);
		assertEquals(String.valueOf(Math.round(centre * 1.0936)), text(play, R.id.bt_greencenter));
		play.findViewById(R.id.bt_selectunit).performClick();
		draw(play, R.id.view_playmode);
		assertEquals(String.valueOf(centre), text(play, R.id.bt_greencenter));

		// Aim mode: the aim point splits the way to the green into two measured legs.
		play.findViewById(R.id.bt_target).performClick();
		assertTrue(PlayPlayMode.ipMode);
		List<String> drawn = texts(draw(play, R.id.view_playmode));
		int leg1 = Integer.parseInt(drawn.get(drawn.size() - 2).split("@")[0]);
		int leg2 = Integer.parseInt(drawn.get(drawn.size() - 1).split("@")[0]);
		assertTrue(leg1 + "+" + leg2, leg1 > 0 && leg2 > 0 && Math.abs(leg1 + leg2 - centre) <= 2);
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(PlayPlayMode.ipMode);

		// A shot mark on the tee: "Mark 1" for two seconds, then the counter shows 1.
		play.findViewById(R.id.bt_greencenter).performClick();
		assertEquals(str(R.string.system_mark1) + " 1", text(play, R.id.bt_greencenter));
		draw(play, R.id.view_playmode);
		assertEquals("1", text(play, R.id.tv_markcounter));
		assertEquals(View.VISIBLE, play.findViewById(R.id.tv_markcounter).getVisibility());
		idle(2100);
		assertEquals(String.valueOf(centre), text(play, R.id.bt_greencenter));

		// Second fix 122 m on: moving distance (whole metres) from the mark; a second mark gives
		// the drive.
		double n2 = TEE_N + 0.0011;
		float[] d = new float[1];
		Location.distanceBetween(TEE_N, TEE_E, n2, TEE_E, d);
		int walked = (int) d[0];
		fix(TEE_E, n2);
		draw(play, R.id.view_playmode);
		assertEquals(String.valueOf(walked), text(play, R.id.tv_moving));
		assertEquals("0", text(play, R.id.tv_driving));
		play.findViewById(R.id.bt_greencenter).performClick();
		draw(play, R.id.view_playmode);
		assertEquals("2", text(play, R.id.tv_markcounter));
		assertEquals("0", text(play, R.id.tv_moving));
		assertEquals(String.valueOf(walked), text(play, R.id.tv_driving));
		int plain = draw(play, R.id.view_playmode).getTextHistoryCount();
		play.findViewById(R.id.bt_markcounter).performClick();
		assertTrue(draw(play, R.id.view_playmode).getTextHistoryCount() > plain);

		// 89 m up from the back tee, 235 m short of the green: the driver fits that distance
		// best, but with shots marked and no tee within 30 m the club shown is the 3 wood.
		fix(TEE_E, TEE_N + 0.0008);
		draw(play, R.id.view_playmode);
		assertEquals(R.drawable.icon_w3, shadowOf(play.findViewById(R.id.bt_selectedclub).getBackground()).getCreatedFromResId());

		// The camera dialog starts the photo or the video capture.
		play.findViewById(R.id.bt_camera).performClick();
		AlertDialog camera = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.camera_camera), shadowOf(camera).getTitle().toString());
		shadowOf(camera).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(play).getNextStartedActivity().getAction());
		play.findViewById(R.id.bt_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(play).getNextStartedActivity().getAction());
	}
}
