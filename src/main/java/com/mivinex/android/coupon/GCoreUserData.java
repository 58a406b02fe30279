/*
 * Holds a player's per-club distances and, per hole slot, a short list of shot marks taken at the
 * current map view, and turns them into club suggestions, on-map drawings and per-club average
 * distances. Marks live in parallel x, y and club arrays with mark_idx as the count. The slot just
 * past the count carries map and green data: SetKeyMark writes it, DeleteMark shifts it down and
 * AverageDriving reads it to measure the last shot to the green. SetClubNumber matches a length
 * against userClubLength, but defers to a club picked with SetSelectedClub while the view stays
 * near where it was picked. InitUserData must run before any marker entry is used, since the array
 * starts full of nulls.
 */
package com.mivinex.android.coupon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class GCoreUserData {

	/**
	 * Club codes index every per-club array, so valid codes run from CLUB_NONE (0) to CLUB_WEDGE60
	 * (21), one below CLUB_MAX.
	 */
	public static final int CLUB_APPROACH = 18;
	public static final int CLUB_DRIVER = 1;
	public static final int CLUB_IRON2 = 9;
	public static final int CLUB_IRON3 = 10;
	public static final int CLUB_IRON4 = 11;
	public static final int CLUB_IRON5 = 12;
	public static final int CLUB_IRON6 = 13;
	public static final int CLUB_IRON7 = 14;
	public static final int CLUB_IRON8 = 15;
	public static final int CLUB_IRON9 = 16;
	public static final int CLUB_MAX = 22;
	public static final int CLUB_NONE = 0;
	public static final int CLUB_PITCHING = 17;
	public static final int CLUB_SAND = 19;
	public static final int CLUB_UTIL3 = 6;
	public static final int CLUB_UTIL4 = 7;
	public static final int CLUB_UTIL5 = 8;
	public static final int CLUB_WEDGE58 = 20;
	public static final int CLUB_WEDGE60 = 21;
	public static final int CLUB_WOOD3 = 2;
	public static final int CLUB_WOOD5 = 3;
	public static final int CLUB_WOOD7 = 4;
	public static final int CLUB_WOOD9 = 5;
	/**
	 * A hole keeps at most this many marks; the arrays have one extra slot for the trailing data.
	 */
	public static final int MAX_MARK_POINT = 9;
	
	public static int[] userClubLength = new int[CLUB_MAX];
	public static int[] userAverageLength = new int[CLUB_MAX];
	public static int[] userAverageCount = new int[CLUB_MAX];
	
	/**
	 * Filled by AverageDriving as whole-number averages; a club with no accepted shots stays 0.
	 */
	public static int[] averageDriving = new int[CLUB_MAX];
	public static int[] averageCount = new int[CLUB_MAX];

	
	public static int club_number = 1;
	public static int clubLength = 230;
	public static int club_max = 0;
	public static int club_min = 1000;
	
	/**
	 * Zero (CLUB_NONE) means no manual choice is active.
	 */
	private static int selectedClub ;
	private static GCoreMain._data_ selectedMark = new GCoreMain._data_();
	
	public final static class _marker_ {
		public double[] x = new double[MAX_MARK_POINT + 1];
		public double[] y = new double[MAX_MARK_POINT + 1];
		public int[] club = new int[MAX_MARK_POINT + 1];
	}
	
	public static _marker_[] marker = new _marker_[GCoreMain.MAX_HOLE_NUMBERS];
	public static int[] mark_idx = new int[GCoreMain.MAX_HOLE_NUMBERS];


	
	/**
	 * Replaces each hole's arrays but leaves mark_idx as it is.
	 */
	static void InitUserData()
	{
		for (int i = 0; i < GCoreMain.MAX_HOLE_NUMBERS; i++)
			marker[i] = new _marker_();
	}
	
	/**
	 * True on a slot with no marks yet. Otherwise true only within 30 units (meters or yards, per
	 * GetUnit) of one of the hole's teeboxes, so a hole without teeboxes gives false.
	 */
	static boolean CheckDrivingClub(GCoreMain._course_ course)
	{
		boolean ret = true;
		
		// Once a mark exists, the driver is only plausible near a teebox
		if (mark_idx[course.h_offset + course.f_second] != 0) 
		{
			ret = false;
			for (int teebox = 0; teebox < course.hole[course.h_offset].teebox.count; teebox++) 
			{
				if (GCoreUtils.GetLength2(GCoreMapDisplay.currView, course.hole[course.h_offset].teebox.data[teebox]) < 30) 
				{
					ret = true;
					break;
				}
			}
		}

		return ret;
	}
	
	/**
	 * The manual club lapses once the view is at least half its length from where it was picked,
	 * e.g. 100 units for a 200 club. It is then cleared, so later calls match automatically.
	 */
	static boolean CheckSelectedClub()
	{
		boolean ret = false;
		
		if (selectedClub != 0) {
			if (GCoreUtils.GetLength2(GCoreMapDisplay.currView, selectedMark) < clubLength/2)
				ret = true;
			else
				selectedClub = GCoreUserData.CLUB_NONE;
		}
		
		return ret;
	}
	
	/**
	 * club indexes userClubLength, so it must be 0 to 21; the view is stored for
	 * CheckSelectedClub's distance test.
	 */
	public static void SetSelectedClub(int club)
	{
		GCoreUserData.club_number = club;
		GCoreUserData.selectedClub = club;
		GCoreUserData.selectedMark.x = GCoreMapDisplay.currView.x;
		GCoreUserData.selectedMark.y = GCoreMapDisplay.currView.y;
		GCoreUserData.clubLength = GCoreUserData.userClubLength[club];
	}
	
	/**
	 * Nearest-length match on the length converted by ToUserUnit: with driver 230 and 3-wood 210,
	 * a 225 shot gives the driver. Zero lengths are skipped, ties keep the lower code since the
	 * test is strict, the loop stops before CLUB_WEDGE60, and with no lengths set the result stays
	 * CLUB_DRIVER.
	 */
	public static void SetClubNumber(GCoreMain._course_ course, double length)
	{
		int club_n=1;
		int n_match=10000;
		if (!CheckSelectedClub()) {
			int i;
			double clubLen;

			clubLen = GCoreUtils.ToUserUnit((int) length);

			for (i = 1; i < CLUB_MAX - 1; i++) {
				if (Math.abs(clubLen - GCoreUserData.userClubLength[i]) < n_match
						&& GCoreUserData.userClubLength[i] != 0) {

					n_match = (int) Math.abs(clubLen
							- GCoreUserData.userClubLength[i]);
					club_n = i;
				}
			}

			// A driver match away from the tee is redone from CLUB_WOOD3, turning the 225 example
			// into the 3-wood.
			if (club_n == GCoreUserData.CLUB_DRIVER && !CheckDrivingClub(course)) {
				n_match = 10000;
				for (i = GCoreUserData.CLUB_WOOD3; i < GCoreUserData.CLUB_MAX - 1; i++) 
				{
					if (Math.abs(clubLen
							- GCoreUserData.userClubLength[i]) < n_match
							&& GCoreUserData.userClubLength[i] != 0) 
					{
						n_match = (int) Math.abs(clubLen
								- GCoreUserData.userClubLength[i]);
						club_n = i;
					}
				}
			}

			club_number = club_n;
			clubLength = GCoreUserData.userClubLength[club_n];
		}
		else
			club_number = selectedClub;
	}
	
	
	/**
	 * Same search as SetClubNumber, without the manual or driver checks and without changing
	 * shared state.
	 */
	public static int GetClubNumber(double length) {
		int club_n=1;
		int n_match=10000;
		{
			int i;
			double clubLen;

			clubLen = GCoreUtils.ToUserUnit((int) length);

			for (i = 1; i < CLUB_MAX - 1; i++) {
				if (Math.abs(clubLen - GCoreUserData.userClubLength[i]) < n_match
						&& GCoreUserData.userClubLength[i] != 0) {

					n_match = (int) Math.abs(clubLen
							- GCoreUserData.userClubLength[i]);
					club_n = i;
				}
			}
		}
		
		return club_n;
	}

	/**
	 * Gives 100000 when the hole has no teeboxes.
	 */
	static double GetTeeboxLength(GCoreMain._course_ course, double x, double y)
	{
		double min_len = 100000;
		GCoreMain._data_ current = new GCoreMain._data_();
		
		current.x = x;
		current.y = y;

		for (int k = 0; k < course.hole[course.h_offset].teebox.count; k++) {
			double len = GCoreUtils.GetLength2(current,
					course.hole[course.h_offset].teebox.data[k]);
			if (len < min_len)
				min_len = len;
		}

		return min_len;

	}

	/**
	 * Returns the new mark count; at MAX_MARK_POINT marks nothing is written and the count comes
	 * back unchanged.
	 */
	public static int SetKeyMark(GCoreMain._course_ course)
	{
		int n = course.h_offset + course.f_second;
		
		if (GCoreUserData.mark_idx[n] >= MAX_MARK_POINT)
			return GCoreUserData.mark_idx[n];

		// On the first mark of a hole above par 3 taken over 50 units from every teebox, the
		// middle teebox goes in first as a driver shot, so one call can add two marks.
		if (GCoreUserData.mark_idx[n] == 0
				&& course.hole[course.h_offset].advice.par_cnt > 3
				&& GetTeeboxLength(course, GCoreMapDisplay.currView.x,
						GCoreMapDisplay.currView.y) > 50
				&& course.hole[course.h_offset].teebox.count > 0) {
			// 1 teebox gives index 0, 3 give 1, and 4 give 1.
			int nCenter = (course.hole[course.h_offset].teebox.count + 1) / 2 - 1;

			GCoreUserData.marker[n].x[GCoreUserData.mark_idx[n]] = course.hole[course.h_offset].teebox.data[nCenter].x;
			GCoreUserData.marker[n].y[GCoreUserData.mark_idx[n]] = course.hole[course.h_offset].teebox.data[nCenter].y;
			GCoreUserData.marker[n].club[GCoreUserData.mark_idx[n]] = GCoreUserData.CLUB_DRIVER;
			GCoreUserData.mark_idx[n]++;
		}

		GCoreUserData.marker[n].x[GCoreUserData.mark_idx[n]] = GCoreMapDisplay.currView.x;
		GCoreUserData.marker[n].y[GCoreUserData.mark_idx[n]] = GCoreMapDisplay.currView.y;
		GCoreUserData.marker[n].club[GCoreUserData.mark_idx[n]] = GCoreUserData.club_number;
		GCoreUserData.mark_idx[n]++;

		// Trailing slot holds the map version and the current green index
		GCoreUserData.marker[n].x[GCoreUserData.mark_idx[n]] = course.map_ver;
		GCoreUserData.marker[n].y[GCoreUserData.mark_idx[n]] = 1.11;
		GCoreUserData.marker[n].club[GCoreUserData.mark_idx[n]] = GCoreMapDisplay.GetCurrentGreen();

		return GCoreUserData.mark_idx[n];
	}

	/**
	 * Only counts are reset; old coordinates remain until overwritten.
	 */
	public static void ClearAllMarkIndex()
	{
		for (int i = 0; i < GCoreMain.MAX_HOLE_NUMBERS; i++)
			GCoreUserData.mark_idx[i] = 0;
	}
	
	public static void ClearMarkIndex(int ho_num)
	{
		GCoreUserData.mark_idx[ho_num] = 0;
	}
	
	
	public static void DeleteMark(int ho_num)
	{
		if (GCoreUserData.mark_idx[ho_num] > 0) {
			GCoreUserData.mark_idx[ho_num]--;
			// The trailing slot (map version, green index) moves down to the new count
			int n = GCoreUserData.mark_idx[ho_num];
			GCoreUserData.marker[ho_num].x[n] = GCoreUserData.marker[ho_num].x[n + 1];
			GCoreUserData.marker[ho_num].y[n] = GCoreUserData.marker[ho_num].y[n + 1];
			GCoreUserData.marker[ho_num].club[n] = GCoreUserData.marker[ho_num].club[n + 1];
		}
	}
	
	
	public static int GetMarkCount(int ho_num)
	{
		return GCoreUserData.mark_idx[ho_num];
	}
	
	
	/**
	 * Returns, capped at 999, x as the distance from the last mark to the view and y as the last
	 * segment's length. y is 0 with fewer than two marks or when the earlier mark is at (0, 0),
	 * and with no marks both are 0. It draws only when display_mark is set and f_mycc is off.
	 */
	public static Point DisplayMark(Canvas canvas, Paint paint, GCoreMain._course_ course, int ho_num, boolean display_mark)
	{
		Point segment;
		double temp;
		Point _mark;
		
		segment = new Point();

		if (GCoreUserData.mark_idx[ho_num] < 1)
			return segment;

		temp = GCoreUtils.GetLength(GCoreUserData.marker[ho_num].x[GCoreUserData.mark_idx[ho_num] - 1],
				GCoreUserData.marker[ho_num].y[GCoreUserData.mark_idx[ho_num] - 1], GCoreMapDisplay.currView.x,
				GCoreMapDisplay.currView.y);

		if (temp > 999)
			temp = 999;

		segment.x = (int) temp;

		if (GCoreUserData.mark_idx[ho_num] < 2) {
			temp = 0;
		} else if (GCoreUserData.marker[ho_num].x[GCoreUserData.mark_idx[ho_num] - 2] == 0
				&& GCoreUserData.marker[ho_num].y[GCoreUserData.mark_idx[ho_num] - 2] == 0) {
			temp = 0;
		} else {
			temp = GCoreUtils.GetLength(GCoreUserData.marker[ho_num].x[GCoreUserData.mark_idx[ho_num] - 1],
					GCoreUserData.marker[ho_num].y[GCoreUserData.mark_idx[ho_num] - 1],
					GCoreUserData.marker[ho_num].x[GCoreUserData.mark_idx[ho_num] - 2],
					GCoreUserData.marker[ho_num].y[GCoreUserData.mark_idx[ho_num] - 2]);
		}

		if (temp > 999)
			temp = 999;

		segment.y = (int) temp;

		if (display_mark == false || course.f_mycc)
			return segment;

		paint.setTextSize(16);
		paint.setStyle(Paint.Style.FILL);
		int i;

		// Each pass draws the line to the previous mark and then redraws that mark's circle and
		// 1-based number over it, so segment ends stay under the circles.
		for (i = 0; i < GCoreUserData.mark_idx[ho_num]; i++) {
			if (i >= MAX_MARK_POINT)
				break;

			_mark = GCoreMapDisplay.GetPointByOffsetFromView(GCoreUserData.marker[ho_num].x[i],
					GCoreUserData.marker[ho_num].y[i]);

			if (i > 0) {
				Point marker1;
				String label;

				marker1 = GCoreMapDisplay.GetPointByOffsetFromView(GCoreUserData.marker[ho_num].x[i - 1],
						GCoreUserData.marker[ho_num].y[i - 1]);

				paint.setColor(Color.YELLOW);
				canvas.drawLine(_mark.x, _mark.y, marker1.x, marker1.y, paint);

				paint.setColor(Color.argb(255, 127, 0, 255));
				canvas.drawCircle(marker1.x, marker1.y, 8, paint);

				paint.setColor(Color.YELLOW);
				label = String.format("%d", i);
				canvas.drawText(label, marker1.x - 4, marker1.y + 6, paint);
			}

			paint.setColor(Color.argb(255, 127, 0, 255));
			canvas.drawCircle(_mark.x, _mark.y, 8, paint);

			paint.setColor(Color.YELLOW);
			String label = String.format("%d", i + 1);
			canvas.drawText(label, _mark.x - 4, _mark.y + 6, paint);
		}

		return segment;
	}


	
	/**
	 * Slots past max_holes, reached through f_second, map back to course holes by the modulo.
	 */
	public static void AverageDriving(GCoreMain._course_ course)
	{
		double length = 0;

		for (int i = GCoreUserData.CLUB_DRIVER; i < GCoreUserData.CLUB_MAX; i++) {

			GCoreUserData.averageDriving[i] = 0;
			GCoreUserData.averageCount[i] = 0;
		}

		for (int i = 0; i < (course.max_holes + course.f_second); i++) {

			// Only the hole's current marks count: slots past mark_idx keep deleted marks and the
			// trailing version slot.
			for (int j = 0; j < GCoreUserData.mark_idx[i]; j++) {
				if (GCoreUserData.marker[i].club[j] == GCoreUserData.CLUB_NONE)
					continue;

				// The last mark is measured to the green center picked by the trailing slot's club
				// field.
				if (j + 1 == GCoreUserData.mark_idx[i]) {
					length = GCoreUtils.GetLength(
							GCoreUserData.marker[i].x[j],
							GCoreUserData.marker[i].y[j],
							course.hole[i % course.max_holes].center[GCoreUserData.marker[i].club[GCoreUserData.mark_idx[i]]].x,
							course.hole[i % course.max_holes].center[GCoreUserData.marker[i].club[GCoreUserData.mark_idx[i]]].y);
				} else {
					length = GCoreUtils.GetLength(
							GCoreUserData.marker[i].x[j],
							GCoreUserData.marker[i].y[j],
							GCoreUserData.marker[i].x[j + 1],
							GCoreUserData.marker[i].y[j + 1]);
				}

				// GetLength gives yards when the unit is 1, so the length is brought back to
				// meters.
				if (GCoreUtils.GetUnit() != 0) {
					length /= GCoreUtils.METER_TO_YARD;
				}

				// Shots outside half to one and a half times the configured length are ignored:
				// 230 gives bounds 115 and 345 with integer math, and a zero length accepts
				// nothing. The int += truncates each sum, so 220.6 then 240.2 add up to 220 then
				// 460, averaging 230.
				if (GCoreUserData.userClubLength[GCoreUserData.marker[i].club[j]] / 2 < length
						&& length < GCoreUserData.userClubLength[GCoreUserData.marker[i].club[j]] * 3 / 2) {
					GCoreUserData.averageDriving[GCoreUserData.marker[i].club[j]] += length;
					GCoreUserData.averageCount[GCoreUserData.marker[i].club[j]]++;
				}
			}
		}

		for (int i = GCoreUserData.CLUB_DRIVER; i < GCoreUserData.CLUB_MAX; i++) {
			if (GCoreUserData.averageCount[i] == 0)
				continue;

			GCoreUserData.averageDriving[i] = GCoreUserData.averageDriving[i] / GCoreUserData.averageCount[i];
		}
	}


}
