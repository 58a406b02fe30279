/*
 * Opens each screen of the advance list from the main menu and checks what it shows. It also
 * checks what the screen saves to GCore_Pref and leaves in the GCoreUserData and GCoreUtils
 * statics. The open helper starts the app once per test, clicks Advance, picks a list row and
 * builds the activity that row starts, so a test can open a screen again after finishing it.
 * Several tests reset statics or preferences first, so the checked values can only come from the
 * screen or from storage. Location tests deliver fixes through the LocationManager shadow and draw
 * the view once, as a frame would.
 */
package com.mivinex.android.coupon.advance;

import static com.mivinex.android.coupon.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.TestApp;
import com.mivinex.android.coupon.main.MainAdvanceFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 20, 21, 24 to 28: the advance menu's screens, opened from the main menu's Advance button. */
@RunWith(RobolectricTestRunner.class)
public class AdvanceFunctionsTest {

	/**
	 * Set on the first open of each test. JUnit makes a new instance per test, so every test
	 * begins with its own start.
	 */
	private GCoreMain main;

	/** Advance button, then the advance list's item at position; builds the screen the app starts. */
	private <T extends Activity> ActivityController<T> open(Class<T> cls, int position) throws Exception {
		if (main == null)
			main = startRegistered();
		// Drains every start already queued so that next() below sees only the one caused by this
		// row.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		main.findViewById(R.id.MainMenu_Advance).performClick();
		MainAdvanceFunctions menu = TestApp.open(main, MainAdvanceFunctions.class);
		// performItemClick returns true only when an item click listener handled the row.
		assertTrue(shadowOf(menu.getListView()).performItemClick(position));
		return Robolectric.buildActivity(cls, next(menu, cls)).setup();
	}

	@Test
	public void clubDistancesAndUnitSavedAndReadAtNextStart() throws Exception {
		AdvanceClubDistance screen = open(AdvanceClubDistance.class, MainAdvanceFunctions.A_CLUB_DISTANCE).get();
		// The defaults show 230 for the driver and an empty field for the 7 wood, and the unit
		// starts in metres.
		assertEquals("230", text(screen, R.id.et_club_d1));
		assertEquals("", text(screen, R.id.et_club_w7));
		assertEquals(str(R.string.system_meter), text(screen, R.id.tv_meteryard));

		((EditText) screen.findViewById(R.id.et_club_d1)).setText("245");
		((EditText) screen.findViewById(R.id.et_club_w7)).setText("175");
		((EditText) screen.findViewById(R.id.et_club_i3)).setText("");
		screen.findViewById(R.id.bt_unityard).performClick();
		assertEquals(str(R.string.system_yard), text(screen, R.id.tv_meteryard));
		screen.findViewById(R.id.bt_savedistance).performClick();
		assertTrue(screen.isFinishing());

		// A new process starts with empty statics; the next start reads the saved values back.
		Arrays.fill(GCoreUserData.userClubLength, -1);
		GCoreUtils.meterYard = GCoreUtils.unitYard = 0;
		startRegistered();
		assertEquals(245, GCoreUserData.userClubLength[GCoreUserData.CLUB_DRIVER]);
		assertEquals(175, GCoreUserData.userClubLength[GCoreUserData.CLUB_WOOD7]);
		// The 3 iron field was emptied before saving, and it comes back as 0, both in the static
		// and under key_c_i3.
		assertEquals(0, GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON3]);
		assertEquals(0, prefs().getInt("key_c_i3", -1));
		// The 6 iron, left untouched, keeps its default of 140 through the save.
		assertEquals(140, GCoreUserData.userClubLength[GCoreUserData.CLUB_IRON6]);
		assertEquals(1, GCoreUtils.meterYard);
		assertEquals(1, GCoreUtils.unitYard);
	}

	@Test
	public void averagesOfPlayedRoundsShownAndDeletedOnlyOnOk() throws Exception {
		// As PlaySetScore.SaveUserAverage leaves them after a round: driver 215 m over 3 shots, 7 iron 128 m over 2.
		String[] length = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.str_average_length);
		String[] count = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.str_average_count);
		// The keys come from the str_average_length and str_average_count arrays, indexed by club
		// constant, so the test writes under the names the screen reads.
		prefs().edit().putInt(length[GCoreUserData.CLUB_DRIVER], 215).putInt(count[GCoreUserData.CLUB_DRIVER], 3)
				.putInt(length[GCoreUserData.CLUB_IRON7], 128).putInt(count[GCoreUserData.CLUB_IRON7], 2).commit();

		AdvanceAverageDistance screen = open(AdvanceAverageDistance.class, MainAdvanceFunctions.A_AVERAGE_DISTANCE).get();
		assertEquals("215", text(screen, R.id.et_aclub_d1));
		assertEquals("128", text(screen, R.id.et_aclub_i7));
		// A club with no saved average shows an empty field.
		assertEquals("", text(screen, R.id.et_aclub_w3));

		screen.findViewById(R.id.bt_deletedistance).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.delete_averageq), shadowOf(ask).getTitle().toString());
		// Cancel leaves both the field and the stored count.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("215", text(screen, R.id.et_aclub_d1));
		assertEquals(3, prefs().getInt(count[GCoreUserData.CLUB_DRIVER], 0));

		screen.findViewById(R.id.bt_deletedistance).performClick();
		// OK empties the fields, removes the keys from preferences and zeroes the matching
		// GCoreUserData entries.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(screen, R.id.et_aclub_d1));
		assertEquals("", text(screen, R.id.et_aclub_i7));
		assertFalse(prefs().contains(length[GCoreUserData.CLUB_DRIVER]));
		assertFalse(prefs().contains(count[GCoreUserData.CLUB_IRON7]));
		assertEquals(0, GCoreUserData.userAverageLength[GCoreUserData.CLUB_DRIVER]);
		assertEquals(0, GCoreUserData.userAverageCount[GCoreUserData.CLUB_IRON7]);
	}

	@Test
	public void gpsInformationShowsEachFixUntilBack() throws Exception {
		ActivityController<AdvanceGPSInformation> c = open(AdvanceGPSInformation.class, MainAdvanceFunctions.A_GPS_INFORMATION);
		AdvanceGPSInformation screen = c.get();
		// Drawn once before any fix, so the fields show the waiting text.
		draw(AdvanceGPSInformation.viewGPSInformation);
		assertEquals(str(R.string.gps_wating), text(screen, R.id.tv_gpslong_v));
		assertEquals(str(R.string.gps_wating), text(screen, R.id.tv_gpsdate_v));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(127.0775);
		fix.setLatitude(37.245278);
		fix.setSpeed(2.5f);
		fix.setAltitude(84.5);
		// GregorianCalendar months count from zero, so the month argument 4 is shown as 05.
		fix.setTime(new java.util.GregorianCalendar(2024, 4, 17, 9, 8, 7).getTimeInMillis());
		deliver(fix);
		draw(AdvanceGPSInformation.viewGPSInformation);
		assertEquals("2024-05-17", text(screen, R.id.tv_gpsdate_v));
		assertEquals("09:08:07", text(screen, R.id.tv_gpstime_v));
		// Coordinates show six decimals: 127.0775 becomes 127.077500.
		assertEquals("127.077500", text(screen, R.id.tv_gpslong_v));
		assertEquals("37.245278", text(screen, R.id.tv_gpslati_v));
		// Speed is given in metres per second and shown in km/h: 2.5 × 3.6 = 9.0.
		assertEquals("9.0 km/h", text(screen, R.id.tv_gpsspeed_v));
		assertEquals("84.5 m", text(screen, R.id.tv_gpsalti_v));

		// After back, the screen no longer takes fixes, so the longitude keeps its previous value.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fix(127.1, 37.25);
		draw(AdvanceGPSInformation.viewGPSInformation);
		assertEquals("127.077500", text(screen, R.id.tv_gpslong_v));
	}

	@Test
	public void measureDistanceMovingAndDrivingInMetresThenYards() throws Exception {
		// Both unit statics are reset to metres, since an earlier test may leave them at yards.
		GCoreUtils.meterYard = GCoreUtils.unitYard = 0;
		ActivityController<AdvanceMeasureDistance> c = open(AdvanceMeasureDistance.class, MainAdvanceFunctions.A_MEASURE_DISTANCE);
		AdvanceMeasureDistance screen = c.get();
		fix(127.0775, 37.2450);
		// The first mark starts the moving distance at 0 from this fix.
		screen.findViewById(R.id.bt_mdmark).performClick();
		assertEquals("0", text(screen, R.id.tv_mdmoving));

		fix(127.0775, 37.2460);
		// metres takes latitude first. Here 0.001° of latitude northward is about 111 m, checked
		// within 1 m.
		int moved = metres(37.2450, 127.0775, 37.2460, 127.0775);
		assertEquals(moved, Integer.parseInt(text(screen, R.id.tv_mdmoving)), 1);

		// A second mark copies the moving distance into driving1 and restarts moving from the
		// current position, so the next fix east is measured from here.
		screen.findViewById(R.id.bt_mdmark).performClick();
		fix(127.0790, 37.2460);
		assertEquals(moved, Integer.parseInt(text(screen, R.id.tv_mddriving1)), 1);
		int walked = metres(37.2460, 127.0775, 37.2460, 127.0790);
		assertEquals(walked, Integer.parseInt(text(screen, R.id.tv_mdmoving)), 1);

		// The unit button switches to yards, and both shown values are rescaled by METER_TO_YARD,
		// within 1.
		screen.findViewById(R.id.bt_mdunit).performClick();
		assertEquals(1, GCoreUtils.GetUnit());
		assertEquals(moved * GCoreUtils.METER_TO_YARD, Integer.parseInt(text(screen, R.id.tv_mddriving1)), 1);
		assertEquals(walked * GCoreUtils.METER_TO_YARD, Integer.parseInt(text(screen, R.id.tv_mdmoving)), 1);

		// Turned, the screen listens again; closed without the quit dialog's OK, it stops listening.
		c.recreate();
		screen = c.get();
		screen.findViewById(R.id.bt_mdmark).performClick();
		fix(127.0775, 37.2460);
		assertEquals(walked * GCoreUtils.METER_TO_YARD, Integer.parseInt(text(screen, R.id.tv_mdmoving)), 1);
		// Closed through the lifecycle without the quit dialog, the screen must leave no location
		// listener registered.
		c.pause().stop().destroy();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	private static List<CheckBox> checks(ListView list) {
		// Measuring and laying out the list makes it create its row views. A height of 4000 px
		// leaves room for all 11 rows at once.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return find(list, CheckBox.class);
	}

	@Test
	public void preferredAreasSavedAndShownCheckedAgain() throws Exception {
		AdvancePreferredArea screen = open(AdvancePreferredArea.class, MainAdvanceFunctions.A_PREFERRED_AREA).get();
		List<CheckBox> rows = checks(screen.getListView());
		assertEquals(11, rows.size());
		rows.get(0).performClick();
		rows.get(2).performClick();
		// The expected values fit one bit per row: rows 0 and 2 give 1 + 4 = 5.
		assertEquals(5, prefs().getInt("preferred_area", -1));
		// Tapping a row's name toggles it too.
		find(screen.getListView().getChildAt(3), TextView.class).get(0).performClick();
		// Row 3 adds 8, giving 13, and a second tap clears it back to 5.
		assertEquals(13, prefs().getInt("preferred_area", -1));
		find(screen.getListView().getChildAt(3), TextView.class).get(0).performClick();
		assertEquals(5, prefs().getInt("preferred_area", -1));

		screen.finish();
		screen = open(AdvancePreferredArea.class, MainAdvanceFunctions.A_PREFERRED_AREA).get();
		List<Boolean> checked = new ArrayList<Boolean>();
		for (CheckBox box : checks(screen.getListView()))
			checked.add(box.isChecked());
		// Reopened, the rows are checked from the saved value, so only rows 0 and 2 are checked.
		assertEquals(Arrays.asList(true, false, true, false, false, false, false, false, false, false, false), checked);
		assertEquals(5, prefs().getInt("preferred_area", -1));
	}

	@Test
	public void programInformationFieldsFilled() throws Exception {
		prefs().edit().putString("key_coupon", "1234-5678-9012-3456").commit();
		// The device's id, which Robolectric leaves unset.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		AdvanceProgramInformation screen = open(AdvanceProgramInformation.class, MainAdvanceFunctions.A_PROGRAM_INFORMATION).get();
		// Only the prefix of the release line is checked, not its value.
		assertEquals(str(R.string.sw_version) + ": V1.0", text(screen, R.id.et_swversion));
		assertTrue(text(screen, R.id.et_released).startsWith(str(R.string.sw_updated) + ": "));
		assertEquals("Coupon:\n1234-5678-9012-3456", text(screen, R.id.et_coupon));
		// The id set above is expected on the field's second line, followed by zeros.
		assertEquals("deviceID:\n9774d56d682e549c000000000000000", text(screen, R.id.et_deviceid));
	}

	@Test
	public void menuHelpRowPerAdvanceEntryAndKoreanImage() throws Exception {
		AdvanceMenuHelp screen = open(AdvanceMenuHelp.class, MainAdvanceFunctions.A_MENU_HELP).get();
		View content = screen.findViewById(android.R.id.content);
		List<String> titles = new ArrayList<String>();
		for (EditText title : find(content, EditText.class))
			titles.add(title.getText().toString());
		List<String> entries = Arrays.asList(screen.getResources().getStringArray(R.array.str_advance_menu));
		// The titles hold one row per advance entry except the entry at index 5: entries 0 to 4,
		// then 6 and 7, seven in all.
		assertEquals(entries.subList(0, 5), titles.subList(0, 5));
		assertEquals(entries.subList(6, 8), titles.subList(5, 7));
		assertEquals(7, titles.size());

		Locale locale = Locale.getDefault();
		// Under the Korean locale, the screen shows an image instead of title rows. The default
		// locale is restored in finally so later tests keep theirs.
		Locale.setDefault(Locale.KOREA);
		try {
			ActivityController<AdvanceMenuHelp> ko = open(AdvanceMenuHelp.class, MainAdvanceFunctions.A_MENU_HELP);
			assertTrue(find(ko.get().findViewById(android.R.id.content), EditText.class).isEmpty());
			assertNotNull(ko.get().help.getBackground());
			ko.pause().stop().destroy();
			// Destroying the screen clears its help view reference.
			assertNull(ko.get().help);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
