/*
 * Shows the advanced-functions menu as an icon list and opens the screen for the tapped row.
 * onCreate fills the static icon table, and getData then pairs each title in the str_advance_menu
 * string array with the icon at the same index. That way a row's position equals one of the A_
 * constants that onListItemClick switches on. The record and course rows first show a progress
 * dialog and load their list on a worker thread, then start their screen and close the dialog.
 */
package com.mivinex.android.coupon.main;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.advance.AdvanceAverageDistance;
import com.mivinex.android.coupon.advance.AdvanceClubDistance;
import com.mivinex.android.coupon.advance.AdvanceCourseRecording;
import com.mivinex.android.coupon.advance.AdvanceGPSInformation;
import com.mivinex.android.coupon.advance.AdvanceMeasureDistance;
import com.mivinex.android.coupon.advance.AdvanceMenuHelp;
import com.mivinex.android.coupon.advance.AdvancePreferredArea;
import com.mivinex.android.coupon.advance.AdvanceProgramInformation;
import com.mivinex.android.coupon.advance.AdvanceViewRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAdvanceFunctions extends ListActivity {

	/**
	 * Each constant is both an index into imageNumber and a case in onListItemClick, so its order
	 * must match the entries of str_advance_menu.
	 */
	public static final int A_CLUB_DISTANCE = 0;
	public static final int A_AVERAGE_DISTANCE = 1;
	public static final int A_VIEW_RECORD = 2;
	public static final int A_COURSE_RECORDING = 3;
	public static final int A_MEASURE_DISTANCE = 4;
	public static final int A_PREFERRED_AREA = 5;
	public static final int A_GPS_INFORMATION = 6;
	public static final int A_PROGRAM_INFORMATION = 7;
	public static final int A_MENU_HELP = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.advance_functions);

		// The table must be filled before setListAdapter below, because getData reads it by row
		// position.
		imageNumber[A_CLUB_DISTANCE] = R.drawable.icon_myclub;
		imageNumber[A_AVERAGE_DISTANCE] = R.drawable.icon_average;
		imageNumber[A_VIEW_RECORD] = R.drawable.icon_viewrecord;
		imageNumber[A_COURSE_RECORDING] = R.drawable.icon_mycourse;
		imageNumber[A_MEASURE_DISTANCE] = R.drawable.icon_measure;
		imageNumber[A_PREFERRED_AREA] = R.drawable.icon_measure;
		imageNumber[A_GPS_INFORMATION] = R.drawable.icon_gpsinfo;
		imageNumber[A_PROGRAM_INFORMATION] = R.drawable.icon_sysinfo;
		imageNumber[A_MENU_HELP] = R.drawable.icon_help;

		// The two key names map by position onto the two view ids, so "icon" goes to menu_icon and
		// "title" to menu_text.
		setListAdapter(new SimpleAdapter(this, getData(), R.layout.gcore_iconmenu_list, new String[] {
				"icon", "title" }, new int[] { R.id.menu_icon, R.id.menu_text }));

		getListView().setTextFilterEnabled(true);
	}

	/**
	 * Static and sized for the nine A_ rows; getData indexes it by menu position, so the string
	 * array may hold at most nine entries.
	 */
	private static int[] imageNumber = new int[9];

	protected List getData() {
		List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		CharSequence[] list = getResources().getTextArray(R.array.str_advance_menu);
		// A null array yields an empty list and so an empty menu.
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				Map<String, Object> temp = new HashMap<String, Object>();
				temp.put("icon", imageNumber[i]);
				temp.put("title", list[i].toString());
				myData.add(temp);
			}
		}
		return myData;
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// Any position outside 0..8 matches no case and does nothing.
		switch (position) {
		case A_CLUB_DISTANCE:
			startActivity(new Intent(getBaseContext(), AdvanceClubDistance.class));
			break;
		case A_AVERAGE_DISTANCE:
			startActivity(new Intent(getBaseContext(), AdvanceAverageDistance.class));
			break;
		case A_VIEW_RECORD:
		case A_COURSE_RECORDING:
			// The position doubles as the dialog id; onCreateDialog ignores the id and builds the
			// same loading dialog for both rows.
			showDialog(position);
			new Thread(new Runnable() {
				public void run() {
					// An IOException from loading is only printed, and the screen below is still
					// started.
					try {
						if (position == A_VIEW_RECORD) {
							AdvanceViewRecord.LoadRecordList();
						}
						else {
							AdvanceCourseRecording.LoadMyCourseList();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (position == A_VIEW_RECORD) {
						startActivity(new Intent(getBaseContext(), AdvanceViewRecord.class));
					}
					else {
						startActivity(new Intent(getBaseContext(), AdvanceCourseRecording.class));
					}
					// Uses the same position id given to showDialog, so the dialog that was shown
					// is the one closed.
					dismissDialog(position);
				}
			}).start();
			break;
		case A_MEASURE_DISTANCE:
			startActivity(new Intent(getBaseContext(), AdvanceMeasureDistance.class));
			break;
		case A_PREFERRED_AREA:
			startActivity(new Intent(getBaseContext(), AdvancePreferredArea.class));
			break;
		case A_GPS_INFORMATION:
			startActivity(new Intent(getBaseContext(), AdvanceGPSInformation.class));
			break;
		case A_PROGRAM_INFORMATION:
			startActivity(new Intent(getBaseContext(), AdvanceProgramInformation.class));
			break;
		case A_MENU_HELP:
			startActivity(new Intent(getBaseContext(), AdvanceMenuHelp.class));
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is indeterminate and not cancelable, so it stays up until the worker thread
		// calls dismissDialog.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.main_wait);
		dialog.setMessage(getString(R.string.main_list_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		return dialog;
	}
}
