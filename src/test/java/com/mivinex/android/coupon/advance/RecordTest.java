/*
 * Robolectric tests that drive the advance menu's view-record and course-recording screens with
 * clicks, synthetic touches and Back presses. They check both the widgets and the files written
 * under the app's UserData and MyCourse directories. The helpers open a screen from the main menu,
 * lay out list rows so their text can be read, and write a one- or two-player round that
 * DataList.dat names as its only entry. Each test starts from startRegistered and drops the
 * activity main started on launch. Scores in the written round sit relative to par 4, so list
 * totals can be worked out from the file by hand.
 */
package com.mivinex.android.coupon.advance;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.main.MainAdvanceFunctions;
import com.mivinex.android.coupon.main.MainCourseSelect;
import com.mivinex.android.coupon.main.MainSelectCourse;
import com.mivinex.android.coupon.play.PlayPlayMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 22 and 23: view record and course recording, from the advance menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	/** Main menu Advance, then the advance list row; returns the screen the row's worker started. */
	private static <T extends Activity> T openAdvance(GCoreMain main, int row, Class<T> cls) throws Exception {
		main.findViewById(R.id.MainMenu_Advance).performClick();
		MainAdvanceFunctions menu = open(main, MainAdvanceFunctions.class);
		clickRow(menu, row);
		return open(menu, cls);
	}

	/**
	 * Reads one text field of a list row after forcing a layout pass.
	 */
	private static String rowText(ListView list, int row, int id) {
		// A ListView only creates its child views during layout, so without measure and layout
		// getChildAt would return null; the 480 by 800 bounds must be tall enough to hold the
		// requested row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down and, 50 ms later, an up at the same point in the view's pixel coordinates, so
	 * the view's touch handling sees one short tap there.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Only a key-down is delivered, straight to onKeyDown, so this Back reaches the screen's own
	 * key handler rather than the activity's default dispatch.
	 */
	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Chooses a category row, delivers a fix and presses its mark button. */
	private static void mark(AdvanceCourseRecording cr, int row, int button, double lon, double lat) {
		cr.findViewById(row).performClick();
		// The fix arrives after the category is chosen and before the mark button, so the mark
		// takes this position.
		fix(lon, lat);
		cr.findViewById(button).performClick();
		draw(AdvanceCourseRecording.viewCourseRecording);
	}

	/**
	 * A round as the set-score screen writes it (players "Me" and, for two, "You", each with the
	 * same scores; one 18-hole block of course 0: hole 1 bogey, hole 18 unplayed), listed in
	 * DataList.dat.
	 */
	private static File writeRound(String area, String club, String name, int players) throws Exception {
		// Header lines, then the player count and one name per player, then two time lines, a line
		// of 21 zeros, the hole count 18 and a 0 line; each hole follows as "hole 4" and one score
		// line per player.
		StringBuilder s = new StringBuilder("1.11\r\n1 " + area + "\r\n" + club + "\r\n" + name + "\r\n1.00\r\n" + players
				+ (players == 2 ? "\r\nMe\r\nYou\r\n" : "\r\nMe\r\n")
				+ "2024 3 6 15 9 5 0\r\n2024 3 6 15 13 40 12\r\n0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\r\n18\r\n0\r\n");
		// Per player, hole 1 stores 1, hole 18 stores 20560 and every other hole 0, which the list
		// shows as 17 played holes at par 4 (68) plus 1, or 69.
		for (int h = 1; h <= 18; h++) {
			s.append(h).append(" 4\r\n");
			for (int p = 0; p < players; p++)
				s.append(h == 1 ? 1 : h == 18 ? 20560 : 0).append(" 2 0 0 0\r\n");
		}
		File dir = RuntimeEnvironment.getApplication().getDir("UserData", 0);
		// The file name depends only on the club, so a round for another club gets its own file.
		String fname = "20240315_09_" + club + ".dat";
		// DataList.dat is overwritten, not appended, so after each call it lists only this round;
		// a file written by an earlier call stays on disk but unlisted.
		Files.write(new File(dir, "DataList.dat").toPath(), (fname + "\r\n").getBytes(StandardCharsets.US_ASCII));
		File file = new File(dir, fname);
		Files.write(file.toPath(), s.toString().getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	/**
	 * Returns the nth match (counted from zero) among buttons carrying the text, in the order find
	 * yields them, or null if there are fewer; nth is only decremented on a match.
	 */
	private static Button button(View root, String text, int nth) {
		for (Button b : find(root, Button.class))
			if (b.getText().toString().equals(text) && nth-- == 0)
				return b;
		return null;
	}

	@Test
	public void viewRecordListsOpensModifiesAndDeletes() throws Exception {
		installCourses();
		File round = writeRound("1", "StubHills", "Stub Hills", 2);
		GCoreMain main = startRegistered();
		// Takes the intent main started on launch off the shadow queue, so later opens see only
		// what the clicks start.
		shadowOf(main).getNextStartedActivity();
		AdvanceViewRecord vr = openAdvance(main, MainAdvanceFunctions.A_VIEW_RECORD, AdvanceViewRecord.class);

		ListView list = vr.findViewById(R.id.lv_recordlist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("20240315", rowText(list, 0, R.id.tv_recorddate));
		assertEquals("Stub Hills CC", rowText(list, 0, R.id.tv_recordclub));
		// 68 for holes 1 to 17 at par plus the bogey on hole 1 gives 69.
		assertEquals("69*", rowText(list, 0, R.id.tv_recordscore));

		// Opens with its card: the course row, its par line and the player.
		shadowOf(list).performItemClick(0);
		View detail = vr.findViewById(R.id.viewrecord_detail);
		// The card is loaded off the click, so the test waits for the detail view instead of
		// checking it at once.
		assertTrue(idleUntil(() -> detail.getVisibility() == View.VISIBLE));
		draw(AdvanceViewRecord.viewRecordScore);
		View base = vr.findViewById(R.id.record_scorecardbase);
		boolean courseShown = false;
		for (TextView t : find(base, TextView.class))
			courseShown |= t.getText().toString().equals(str(R.string.system_course) + " Hills");
		assertTrue(courseShown);
		assertEquals("Me", find(vr.findViewById(R.id.record_playernames), Button.class).get(0).getText().toString());

		// Hole 1 of the card, modify, tap the "par + 2" row of the selector and save.
		button(base, "Score", 0).performClick();
		draw(AdvanceViewRecord.viewRecordScore);
		assertEquals("Hole: 1", ((Button) vr.findViewById(R.id.bt_recordhole)).getText().toString());
		vr.findViewById(R.id.record_modifyscore).performClick();
		draw(AdvanceViewRecord.viewRecordScore);
		int par = vr.recordCourseData.hole[0].advice.par_cnt;
		// The selector's first row holds the relative score max(1 - par, -3), so par + 2 lies 2
		// minus that many rows down; for par 4, 1 - 4 is -3 and the row is 5.
		int row = 2 - Math.max(1 - par, -3);
		float d = GCoreMain.dispDensity;
		// Rows are 40 dp tall starting 120 dp down, and the extra 20 dp aims at the row's middle;
		// for row 5 the tap lands at 340 dp, scaled to pixels by the display density.
		tap(AdvanceViewRecord.viewRecordScore, 50 * d, (120 + 40 * row + 20) * d);
		vr.findViewById(R.id.record_savescore).performClick();
		String saved = new String(Files.readAllBytes(round.toPath()), StandardCharsets.US_ASCII);
		// Only Me's hole 1 line changes to 2, the relative score just chosen, and it is written
		// straight to the round file.
		assertTrue(saved, saved.contains("1 4\r\n2 2 0 0 0\r\n"));

		// Save all after editing only "Me" leaves "You" as the round holds it.
		vr.findViewById(R.id.record_modifyscore).performClick();
		draw(AdvanceViewRecord.viewRecordScore);
		tap(AdvanceViewRecord.viewRecordScore, 50 * d, (120 + 40 * row + 20) * d);
		vr.findViewById(R.id.record_saveall).performClick();
		saved = new String(Files.readAllBytes(round.toPath()), StandardCharsets.US_ASCII);
		// After Save all, Me's line reads 2 while You's line still holds its original 1.
		assertTrue(saved, saved.contains("1 4\r\n2 2 0 0 0\r\n1 2 0 0 0\r\n"));

		// Back to the list: the total reads back from the file.
		back(vr);
		back(vr);
		assertEquals(View.VISIBLE, vr.findViewById(R.id.viewrecord_list).getVisibility());
		// 68 plus the +2 now stored for hole 1 gives 70.
		assertEquals("70*", rowText(list, 0, R.id.tv_recordscore));

		// Delete from the card.
		shadowOf(list).performItemClick(0);
		assertTrue(idleUntil(() -> detail.getVisibility() == View.VISIBLE));
		button(base, str(R.string.delete_record), 0).performClick();
		// Deletion waits for the positive button of the confirmation dialog; the list and the file
		// both go only after it.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(round.exists());
	}

	@Test
	public void clearingHalfACourseKeepsOneCardAndAMissingCourseDoesNotOpen() throws Exception {
		installCourses();
		// A single player, so the card has one name button to count after clearing.
		File round = writeRound("1", "StubHills", "Stub Hills", 1);
		GCoreMain main = startRegistered();
		shadowOf(main).getNextStartedActivity();
		AdvanceViewRecord vr = openAdvance(main, MainAdvanceFunctions.A_VIEW_RECORD, AdvanceViewRecord.class);
		ListView list = vr.findViewById(R.id.lv_recordlist);
		View detail = vr.findViewById(R.id.viewrecord_detail);
		shadowOf(list).performItemClick(0);
		assertTrue(idleUntil(() -> detail.getVisibility() == View.VISIBLE));

		// Clearing holes 10-18 keeps the 18-hole slot; the card is rebuilt once, not added twice.
		View base = vr.findViewById(R.id.record_scorecardbase);
		// The second delete button on the card clears holes 10 to 18.
		button(base, str(R.string.system_delete), 1).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, ((android.view.ViewGroup) vr.findViewById(R.id.record_playernames)).getChildCount());
		// A third "Score" button would mean the 18-hole card was added again rather than rebuilt.
		assertNull(button(base, "Score", 2));
		String saved = new String(Files.readAllBytes(round.toPath()), StandardCharsets.US_ASCII);
		// Cleared hole 10 now stores the same value hole 18 started with, while hole 9 keeps its
		// 0.
		assertTrue(saved, saved.contains("10 4\r\n20560 2 0 0 0\r\n") && saved.contains("9 4\r\n0 2 0 0 0\r\n"));
		back(vr);
		// Nine holes at par 4 (36) plus the hole 1 bogey gives 37.
		assertEquals("37*", rowText(list, 0, R.id.tv_recordscore));

		// A round on a recorded course that has since been deleted stays in the list, unopened.
		writeRound("99999999", "20240101120000", "Test Course", 1);
		// Back leaves the screen, and reopening it rereads DataList.dat.
		back(vr);
		vr = openAdvance(main, MainAdvanceFunctions.A_VIEW_RECORD, AdvanceViewRecord.class);
		list = vr.findViewById(R.id.lv_recordlist);
		assertEquals("Test Course", rowText(list, 0, R.id.tv_recordclub));
		shadowOf(list).performItemClick(0);
		// The load worker removes its dialog (DIALOG_LOADRECORD | row) when it ends.
		AdvanceViewRecord screen = vr;
		// Row 0 leaves the dialog id equal to the load flag alone.
		assertEquals(0x10000, (int) shadowOf(screen).getLastShownDialogId());
		assertTrue(idleUntil(() -> shadowOf(screen).getDialogById(0x10000) == null));
		// The load fails, so the list stays shown and the detail view never opens.
		assertEquals(View.VISIBLE, vr.findViewById(R.id.viewrecord_list).getVisibility());
	}

	@Test
	public void courseRecordingSavesPreviewsPlaysAndDeletes() throws Exception {
		// No courses are installed here, so the recording list starts empty.
		GCoreMain main = startRegistered();
		shadowOf(main).getNextStartedActivity();
		AdvanceCourseRecording cr = openAdvance(main, MainAdvanceFunctions.A_COURSE_RECORDING, AdvanceCourseRecording.class);
		ListView list = cr.findViewById(R.id.lv_recordinglist);
		assertEquals(0, list.getAdapter().getCount());

		// New course: name, hole 1 par 5 handicap 2.
		cr.findViewById(R.id.recording_newcourse).performClick();
		EditText name = cr.findViewById(R.id.et_recordingname);
		name.setText("Test Course");
		// Enter commits the typed name to the course.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		cr.findViewById(R.id.recording_parup).performClick();
		cr.findViewById(R.id.recording_handicapup).performClick();
		draw(AdvanceCourseRecording.viewCourseRecording);

		// Mark tee, IP, a bunker, a water pair and the green front and centre at delivered fixes.
		cr.findViewById(R.id.recording_recording).performClick();
		draw(AdvanceCourseRecording.viewCourseRecording);
		mark(cr, R.id.recording_teebox, R.id.recording_teeboxmark, 127.0775, 37.245278);
		mark(cr, R.id.recording_ip, R.id.recording_ipmark, 127.0775, 37.2468);
		mark(cr, R.id.recording_bunker, R.id.recording_bunkermark, 127.0778, 37.2470);
		mark(cr, R.id.recording_bunker, R.id.recording_bunkermark, 127.0779, 37.2471);
		mark(cr, R.id.recording_water, R.id.recording_watermark, 127.0772, 37.2465);
		mark(cr, R.id.recording_water, R.id.recording_watermark, 127.0771, 37.2467);
		mark(cr, R.id.recording_green, R.id.recording_greenmark, 127.0775, 37.2481);
		mark(cr, R.id.recording_green, R.id.recording_greenmark, 127.0775, 37.248194);
		// After the single tee mark the tee index reads 2.
		assertEquals("2", ((TextView) cr.findViewById(R.id.recording_teeboxindex)).getText().toString());

		// Preview shows the green; back returns to recording.
		cr.findViewById(R.id.recording_recordingpreview).performClick();
		assertEquals(View.VISIBLE, cr.findViewById(R.id.recording_preview).getVisibility());
		assertEquals("Par: 5", ((Button) cr.findViewById(R.id.recording_previewpar)).getText().toString());
		draw(AdvanceCourseRecording.viewCourseRecording);
		back(cr);
		assertEquals(View.VISIBLE, cr.findViewById(R.id.recording_recordingview).getVisibility());

		// Save: written to app_MyCourse and listed; the scorecard moves on to hole 2.
		cr.findViewById(R.id.recording_save).performClick();
		Button hole = cr.findViewById(R.id.recording_hole);
		assertTrue(idleUntil(() -> hole.getText().toString().equals("Hole: 2")));
		File dir = RuntimeEnvironment.getApplication().getDir("MyCourse", 0);
		String listFile = new String(Files.readAllBytes(new File(dir, "MyCourseList.dat").toPath()));
		// The list file holds one line per course, with the data file name as its second
		// space-separated field and the quoted name last.
		assertTrue(listFile, listFile.endsWith(" \"Test Course\"\r\n"));
		String data = new String(Files.readAllBytes(new File(dir, listFile.split(" ")[1]).toPath()));
		// The hole line carries the par 5 and handicap 2 set above.
		assertTrue(data, data.startsWith("T 1 1 ") && data.contains("\r\nA 5 2 0\r\n"));
		back(cr);
		// Leaving the scorecard asks for confirmation before the list reappears.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Test Course", rowText(list, 0, R.id.tv_recordingclub));

		// The listed course opens again with its name and its hole 1; renamed and saved again, it
		// keeps its one list line and data file.
		shadowOf(list).performItemClick(0);
		assertTrue(idleUntil(() -> cr.findViewById(R.id.recording_scorecard).getVisibility() == View.VISIBLE));
		assertEquals("Test Course", name.getText().toString());
		assertEquals("Par: 5", ((Button) cr.findViewById(R.id.recording_par)).getText().toString());
		name.setText("Hills Copy");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		cr.findViewById(R.id.recording_recording).performClick();
		cr.findViewById(R.id.recording_recordingpreview).performClick();
		assertEquals(View.VISIBLE, cr.findViewById(R.id.recording_preview).getVisibility());
		draw(AdvanceCourseRecording.viewCourseRecording);
		back(cr);
		cr.findViewById(R.id.recording_save).performClick();
		assertTrue(idleUntil(() -> hole.getText().toString().equals("Hole: 2")));
		// A tee marked on hole 2 and left unsaved: the course still has no hole 2.
		cr.findViewById(R.id.recording_recording).performClick();
		// This tee is marked on hole 2 but never saved before the screen is left.
		mark(cr, R.id.recording_teebox, R.id.recording_teeboxmark, 127.0900, 37.2600);
		back(cr);
		back(cr);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Only the name changes in the list file, so no second line was added.
		assertEquals(listFile.replace("Test Course", "Hills Copy"), new String(Files.readAllBytes(new File(dir, "MyCourseList.dat").toPath())));
		String again = new String(Files.readAllBytes(new File(dir, listFile.split(" ")[1]).toPath()));
		// The data before the first green line is unchanged, and the unsaved hole 2 tee added
		// nothing.
		assertEquals(data.substring(0, data.indexOf("G 1 ")), again.substring(0, again.indexOf("G 1 ")));
		// The directory still holds only the list file and the one data file.
		assertEquals(2, dir.list().length);
		assertEquals("Hills Copy", rowText(list, 0, R.id.tv_recordingclub));

		// Select course, "My Course", the course: it loads and play mode opens, placed at its one tee.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.MainMenu_Select).performClick();
		MainSelectCourse areas = open(main, MainSelectCourse.class);
		clickRow(areas, str(R.string.select_mycourse));
		MainCourseSelect courses = open(areas, MainCourseSelect.class);
		assertEquals(1, courses.getListView().getCount());
		assertEquals("Hills Copy", ((java.util.Map<?, ?>) courses.getListView().getItemAtPosition(0)).get("title"));
		shadowOf(courses.getListView()).performItemClick(0);
		next(courses, PlayPlayMode.class);
		assertTrue(GCoreMain.CourseData.valid);
		assertEquals(5, GCoreMain.CourseData.hole[0].advice.par_cnt);
		assertEquals(1, GCoreMain.CourseData.hole[0].teebox.count);
		// Reverse turns the stored coordinates back into degrees; the course is placed at its only
		// tee, within 0.0005 degrees.
		assertEquals(127.0775, GCoreUtils.Reverse(GCoreMain.CourseData.east), 0.0005);
		assertEquals(37.245278, GCoreUtils.Reverse(GCoreMain.CourseData.north), 0.0005);

		// Delete mode, the row, OK: the list and the files are empty.
		cr.findViewById(R.id.recording_delete).performClick();
		shadowOf(list).performItemClick(0);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		// Only the list file remains after the delete.
		assertEquals(1, dir.list().length);
	}
}
