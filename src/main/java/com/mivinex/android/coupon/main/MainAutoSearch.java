/*
 * Waits for a location fix, draws nearby clubs as labeled marks on range rings around the current
 * position, and loads the first club that SearchCC matches. onCreate registers a satellite
 * callback and starts GCoreMain listening with this view. Each onDraw checks gpsGetStatus, and
 * when a fix is flagged it refreshes the club list and searches it. A match sets nowLoading, shows
 * a progress dialog keyed by the club index and runs InitCourse on a worker thread. On success the
 * handler sets up hole 0 and starts PlayPlayMode, and the screen finishes. Static fields hold the
 * zoom grade and pan offsets shared by the buttons, the touch handler and the re-centering
 * runnable.
 */
package com.mivinex.android.coupon.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreCompress;
import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.play.PlayPlayMode;

public class MainAutoSearch extends Activity {

	/**
	 * Static so moveRunnable can invalidate the current view; onCreate replaces it each time.
	 */
	public static ViewAutoSearch viewAutoSearch;

	private static Button waitGPS;
	private TextView textLongitude;
	private TextView textLatitude;

	/**
	 * currGrade indexes gradeTable, the kilometres per ring. The zoom buttons keep it in 1..6, so
	 * the 0 entry is never used as a divisor in onDraw. Example: grade 3 gives 5, so the rings
	 * read 5km, 10km and 15km.
	 */
	private static int currGrade = 3;
	private static double[] gradeTable = new double[] { 0, 1, 2, 5, 10, 20, 50 };
	/**
	 * offsetValue is the drawn pan of the cross from its centre, backupValue the pan kept between
	 * touch events, and beganOffset the last touch point.
	 */
	private static Point offsetValue = new Point();
	private static Point backupValue = new Point();
	private static Point beganOffset = new Point();

	private static boolean actCanceled;
	private static boolean nowLoading;
	private boolean needUpdates;

	private static Handler autoHandler = new Handler();
	private static Runnable moveRunnable;

	private int noGpsCount;
	private GnssStatus.Callback statusListener = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			// onCreate sets the count to 10, so the first callback already passes 10 and shows the
			// wait button. After onDraw resets it to 0 on a fix, eleven more callbacks show the
			// button again.
			if (++noGpsCount > 10) {
				waitGPS.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the satellite callback and stops listening before the default back handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GCoreMain.locatManager.unregisterGnssStatusCallback(statusListener);
			GCoreMain.stopListening();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A course that loads finishes this screen without the back key; the satellite callback goes
	 * with the screen in every case.
	 */
	@Override
	protected void onDestroy() {
		GCoreMain.locatManager.unregisterGnssStatusCallback(statusListener);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.auto_search);

		viewAutoSearch = new ViewAutoSearch(this);
		// Created once and stored in GCoreMain, where later visits reuse it.
		if (GCoreMain.locatManager == null)
			GCoreMain.locatManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		GCoreMain.locatManager.registerGnssStatusCallback(statusListener);
		GCoreMain.startListening(viewAutoSearch);

		setContentView(R.layout.gcore_autosearch);

		FrameLayout layout = (FrameLayout) findViewById(R.id.view_autosearch);
		// Index 0 puts the drawing view first in the FrameLayout, so it is drawn beneath the
		// buttons and text.
		layout.addView(viewAutoSearch, 0);

		Button button_in = (Button) findViewById(R.id.bt_zoom_in);
		button_in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zooming in stops at grade 1 and re-centres the cross by clearing both offsets.
				if (currGrade > 1) {
					currGrade--;
					offsetValue.x = backupValue.x = 0;
					offsetValue.y = backupValue.y = 0;
					viewAutoSearch.invalidate();
				}
			}
		});

		Button button_out = (Button) findViewById(R.id.bt_zoom_out);
		button_out.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zooming out stops at grade 6, the last gradeTable entry.
				if (currGrade < 6) {
					currGrade++;
					offsetValue.x = backupValue.x = 0;
					offsetValue.y = backupValue.y = 0;
					viewAutoSearch.invalidate();
				}
			}
		});

		waitGPS = (Button) findViewById(R.id.bt_waitgps1);
		textLongitude = (TextView) findViewById(R.id.tv_longitude);
		textLatitude = (TextView) findViewById(R.id.tv_latitude);

		// The static fields outlive an earlier visit, so the pan and loading flags are reset here.
		noGpsCount = 10;
		offsetValue.x = offsetValue.y = 0;
		actCanceled = nowLoading = false;
		needUpdates = true;

		// Re-centres the cross; SetMoveTimer posts it so the view snaps back 10 seconds after the
		// last drag.
		moveRunnable = new Runnable() {
			public void run() {
				offsetValue.x = backupValue.x = 0;
				offsetValue.y = backupValue.y = 0;
				viewAutoSearch.invalidate();
			}
		};

	}

	public static void SetMoveTimer() {
		// Removing first leaves only the newest drag's timer pending.
		autoHandler.removeCallbacks(moveRunnable);
		autoHandler.postDelayed(moveRunnable, 10000);
	}

	private class ViewAutoSearch extends View {
		public ViewAutoSearch(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int i;
			int x, y;
			int width, height;

			// While a course loads the view draws nothing, and no second search can start.
			if (nowLoading)
				return;

			double cur_lx = GCoreMain.getLongitude();
			double cur_ly = GCoreMain.getLatitude();
			// The bearing in degrees becomes radians for rotating the club positions below.
			float cur_rotate = (float) (GCoreMain.locBearing * Math.PI / 180);

			if (GCoreMain.gpsGetStatus()) {
				nowLoading = true;
				needUpdates = true;
				noGpsCount = 0;
				waitGPS.setVisibility(View.INVISIBLE);
				GCoreParsing.CheckClubListData(cur_lx, cur_ly, false);
				// A non-negative index with bit 0x8000 set means pubList at the low 15 bits, and
				// without it memList. Example: 0x8003 selects pubList[3]. The same value is the
				// dialog id, and onCreateDialog decodes it the same way.
				final int index = GCoreParsing.SearchCC(cur_lx, cur_ly, GCoreMain.CourseData.clubname_en);
				if (index >= 0) {
					GCoreMain._clublist_ club;
					if ((index & 0x8000) != 0)
						club = GCoreParsing.ClubListData.pubList[index & 0x7FFF];
					else
						club = GCoreParsing.ClubListData.memList[index];
					showDialog(index);
					final GCoreMain._clublist_ selectedClub = club;
					new Thread(new Runnable() {
						public void run() {
							// showDialog above has already built autoProgressDialog on the UI
							// thread, so the unzipper gets the live dialog.
							GCoreCompress.InitUnZipper(autoProgressDialog);
							
							GCoreMain.CourseData.map_ver = selectedClub.ver;
							GCoreMain.CourseData.index = index;
							if (GCoreParsing.InitCourse(selectedClub.area, selectedClub.nameEng, GCoreMain.CourseData, false)) {
								// A cancel during loading marks the course invalid and keeps this
								// screen open.
								if (actCanceled) {
									GCoreMain.CourseData.valid = false;
								}
								else {
									GCoreMain.CourseData.load_type = GCoreParsing.LOAD_AUTO;
									GCoreMain.CourseData.east = selectedClub.center.x;
									GCoreMain.CourseData.north = selectedClub.center.y;
									// The message runs InitHole and startActivity on the main
									// thread; finish then closes this screen, and onDestroy
									// removes the callback.
									autoProgressHandler.sendEmptyMessage(0);
									finish();
								}
							}
							// dismissDialog throws IllegalArgumentException when no dialog with
							// this id is managed; the exception is ignored.
							try {
								dismissDialog(index);
							} catch (IllegalArgumentException e) {
							}
							// Clearing both flags lets the next fix start a new search.
							actCanceled = false;
							nowLoading = false;
						}
					}).start();
					// The early return skips the clear below, so the fix flag is cleared here too.
					GCoreMain.gpsClearStatus();
					return;
				}
				else
					nowLoading = false;
			}

			GCoreMain.gpsClearStatus();
			width = GCoreMain.displayWidth;
			height = GCoreMain.displayHeight;
			// The three rings are 60, 120 and 180 dp around a centre 24 px above the screen
			// middle, and each ring step stands for gradeTable[currGrade] km.
			float radius = 60 * GCoreMain.dispDensity;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setARGB(100, 32, 32, 32);
			canvas.drawCircle(width / 2, height / 2 - 24, radius, paint);
			canvas.drawCircle(width / 2, height / 2 - 24, 2 * radius, paint);
			canvas.drawCircle(width / 2, height / 2 - 24, 3 * radius, paint);
			x = width / 2 + offsetValue.x;
			y = height / 2 - 24 + offsetValue.y;
			paint.setColor(Color.RED);
			canvas.drawLine(x - 10, y, x + 12, y, paint);
			canvas.drawLine(x + 1, y - 10, x + 1, y + 11, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(16 * GCoreMain.dispDensity);
			paint.setColor(0xFF0099FF);
			String number = String.format("%dkm", (int) (gradeTable[currGrade]));
			canvas.drawText(number, width / 2 - 16 * GCoreMain.dispDensity, height / 2 + radius - 20, paint);
			number = String.format("%dkm", (int) (2 * gradeTable[currGrade]));
			canvas.drawText(number, width / 2 - 16 * GCoreMain.dispDensity, height / 2 + 2 * radius - 20, paint);
			// The third label is drawn only when the display density is not 1.
			if (GCoreMain.dispDensity != 1) {
				number = String.format("%dkm", (int) (3 * gradeTable[currGrade]));
				canvas.drawText(number, width / 2 - 16 * GCoreMain.dispDensity, height / 2 + 3 * radius - 20, paint);
			}
			paint.setTextSize(18 * GCoreMain.dispDensity);
			String target = new String("*");
			Rect bounds = new Rect();
			for (i = 0; i < GCoreParsing.ClubListData.pubCnt; i++) {
				double east = GCoreParsing.ClubListData.pubList[i].center.x;
				double north = GCoreParsing.ClubListData.pubList[i].center.y;
				// The east-west difference shrinks by the cosine of north/100 taken as degrees.
				// Multiplying by 6800 and dividing by the ring distance gives dp, so grade 3 uses
				// a factor of 1360.
				double scale = Math.cos(north / 100 * Math.PI / 180);
				double dx = (GCoreUtils.Reverse(east) - GCoreUtils.Reverse(cur_lx)) * scale
						* 6800.0 / gradeTable[currGrade];
				double dy = (GCoreUtils.Reverse(north) - GCoreUtils.Reverse(cur_ly)) * 6800.0
						/ gradeTable[currGrade];
				// This rotates the offset by the bearing; py subtracts because screen y grows
				// downward.
				int px = x + (int) ((Math.cos(cur_rotate) * dx - Math.sin(cur_rotate) * dy) * GCoreMain.dispDensity);
				int py = y - (int) ((Math.sin(cur_rotate) * dx + Math.cos(cur_rotate) * dy) * GCoreMain.dispDensity);
				// Only marks inside the view are drawn, with the bottom 68 px left clear.
				if (-8 < px && px < width && 4 < py && py < height - 68) {
					String club = new String(GCoreParsing.ClubListData.pubList[i].nameKor);
					Point point = new Point(px, py);
					paint.getTextBounds(club, 0, club.length(), bounds);
					// This shifts the text bounds to the label position, with a few pixels of
					// padding, to form its green background.
					bounds.left += point.x + 3;
					bounds.right += point.x + 5;
					bounds.top += point.y + 5;
					bounds.bottom += point.y + 7;
					paint.setColor(0xFF00FF00);
					canvas.drawRect(bounds, paint);
					paint.setColor(0xFF000000);
					canvas.drawText(target, point.x - 4, point.y + 10, paint);
					canvas.drawText(club, point.x + 4, point.y + 6, paint);
				}
			}
			// Member clubs use the same projection and drawing as the public list above.
			for (i = 0; i < GCoreParsing.ClubListData.memCnt; i++) {
				double east = GCoreParsing.ClubListData.memList[i].center.x;
				double north = GCoreParsing.ClubListData.memList[i].center.y;
				double scale = Math.cos(north / 100 * Math.PI / 180);
				double dx = (GCoreUtils.Reverse(east) - GCoreUtils.Reverse(cur_lx)) * scale
						* 6800.0 / gradeTable[currGrade];
				double dy = (GCoreUtils.Reverse(north) - GCoreUtils.Reverse(cur_ly)) * 6800.0
						/ gradeTable[currGrade];
				int px = x + (int) ((Math.cos(cur_rotate) * dx - Math.sin(cur_rotate) * dy) * GCoreMain.dispDensity);
				int py = y - (int) ((Math.sin(cur_rotate) * dx + Math.cos(cur_rotate) * dy) * GCoreMain.dispDensity);
				if (-8 < px && px < width && 4 < py && py < height - 68) {
					String club = new String(GCoreParsing.ClubListData.memList[i].nameKor);
					Point point = new Point(px, py);
					paint.getTextBounds(club, 0, club.length(), bounds);
					bounds.left += point.x + 3;
					bounds.right += point.x + 5;
					bounds.top += point.y + 5;
					bounds.bottom += point.y + 7;
					paint.setColor(0xFF00FF00);
					canvas.drawRect(bounds, paint);
					paint.setColor(0xFF000000);
					canvas.drawText(target, point.x - 4, point.y + 10, paint);
					canvas.drawText(club, point.x + 4, point.y + 6, paint);
				}
			}

			paint.setTextSize(16 * GCoreMain.dispDensity);
			// The top-left corner shows the list's zone and its member count.
			canvas.drawText(String.format("(%d, %d)", GCoreParsing.ClubListData.zone, GCoreParsing.ClubListData.memCnt),
					4 * GCoreMain.dispDensity, 20 * GCoreMain.dispDensity, paint);

			x = GCoreMain.displayWidth - (int) (26 * GCoreMain.dispDensity);
			y = (int) (28 * GCoreMain.dispDensity);
			Bitmap bitmap = GCoreMain.GetClubBitmap(R.drawable.icon_compass);
			// The compass is drawn last, so the canvas rotation about its centre leaves the
			// earlier drawing unturned.
			canvas.rotate(-GCoreMain.locBearing, x, y);
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);

			// The text fields update once per fix rather than every frame; the next fix sets
			// needUpdates again.
			if (needUpdates) {
				textLongitude.setText(String.format("Longitude: %+.4f", cur_lx));
				textLatitude.setText(String.format("Latitude: %+.4f", cur_ly));
				needUpdates = false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beganOffset.x = x;
				beganOffset.y = y;
				break;
			case MotionEvent.ACTION_UP:
				// On release the pan stays in backupValue for the next drag.
				beganOffset.x = beganOffset.y = 0;
				backupValue.x = offsetValue.x;
				backupValue.y = offsetValue.y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Each move adds the step since the last event to the pan and makes this point the
				// new start. Example: down at x=100, move to 130 with a stored pan of 0 gives an
				// offset of 30.
				offsetValue.x = x - beganOffset.x + backupValue.x;
				offsetValue.y = y - beganOffset.y + backupValue.y;
				backupValue.x = offsetValue.x;
				backupValue.y = offsetValue.y;
				beganOffset.x = x;
				beganOffset.y = y;
				SetMoveTimer();
				invalidate();
				break;
			}
			// Returning true keeps the move and up events coming to this view.
			return true;
		}
	}

	/**
	 * A NullPointerException from InitHole or startActivity is swallowed, and then no play screen
	 * starts.
	 */
	private Handler autoProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				GCoreMapDisplay.InitHole(GCoreMain.CourseData, 0, 0);
				startActivity(new Intent(getBaseContext(), PlayPlayMode.class));
				GCoreMain.stopListening();
			} catch (NullPointerException e) {
			}
		}
	};

	private ProgressDialog autoProgressDialog;
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds a dialog once per id, so each club index gets its own titled dialog.
		autoProgressDialog = new ProgressDialog(this);
		autoProgressDialog.setIcon(R.drawable.alert_dialog_icon);
		// The id is decoded with the same 0x8000 rule as the search index.
		if ((id & 0x8000) != 0)
			autoProgressDialog.setTitle(GCoreParsing.ClubListData.pubList[id & 0x7FFF].nameKor);
		else
			autoProgressDialog.setTitle(GCoreParsing.ClubListData.memList[id].nameKor);
		autoProgressDialog.setMessage(getString(R.string.main_loading));
		autoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		autoProgressDialog.setMax(100);
		autoProgressDialog.setButton2(getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The cancel button and a back-key cancel both stop the unzipper and set
				// actCanceled, which the worker checks after InitCourse.
				GCoreCompress.UnZipperCancel();
				actCanceled = true;
			}
		});
		autoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				GCoreCompress.UnZipperCancel();
				actCanceled = true;
			}
		});
		return autoProgressDialog;
	}

}
