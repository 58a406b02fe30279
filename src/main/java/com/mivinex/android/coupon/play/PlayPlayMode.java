/*
 * Runs the in-round map screen: it draws the current hole, follows the GPS fix, moves to another
 * hole or loads another club when the player walks there, and hosts the hole, club-history,
 * notice, camera and loading dialogs. onCreate registers a GNSS status callback, starts location
 * listening with the map view and wires every button, and the buttons and dialogs then act on the
 * shared GCoreMain.CourseData through GCoreMapDisplay and GCoreUserData. Each fix is handled
 * inside ViewPlayMode.onDraw: update the position, decide whether the player is still on the shown
 * hole, otherwise ask GCoreParsing.SearchHole or the club outline check, then draw. Many fields
 * are static and are read or set by other screens, so their values outlast this instance. Callers
 * should set setNeedsUpdate and invalidate the view after changing map state, because drawing
 * happens only on invalidation.
 */
package com.mivinex.android.coupon.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreCompress;
import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCorePolygon;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.main.MainAutoSearch;

import java.io.File;

public class PlayPlayMode extends Activity {
	
	/**
	 * Dialog ids for showDialog. They use bits 28 to 30, while the loading dialog built in the
	 * default branch of onCreateDialog takes a club index as its id, with bit 15 choosing the
	 * public club list.
	 */
	private static final int DIALOG_HOLES	= (1 << 29);
	private static final int DIALOG_CLUBS	= (3 << 28);
	private static final int DIALOG_NOTICE	= (5 << 28);
	private static final int DIALOG_CAMERA	= (1 << 28);
	private static final int DIALOG_QUITQ	= (1 << 30);
	
	/**
	 * Loading dialog made in the default branch of onCreateDialog; the loader thread hands it to
	 * GCoreCompress.InitUnZipper.
	 */
	private ProgressDialog autoProgressDialog;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there even though the loader
	 * thread sends the message.
	 */
	private Handler autoProgressHandler;
	/**
	 * Set by the loading dialog's cancel button or by cancelling that dialog, and read on the
	 * loader thread once InitCourse returns; it is cleared on the UI thread after each load ends.
	 */
	private static volatile boolean actCanceled;
	/** Set while a club loads into CourseData on the loader thread; the map neither draws nor takes touches. */
	private boolean nowLoading;

	/**
	 * Hole number shown at the top of the club-history dialog; the prev and next buttons rewrite
	 * it.
	 */
	private EditText holeLabel;
	/**
	 * Holds one row per recorded shot of the hole shown in the club-history dialog; it is emptied
	 * and refilled whenever that hole changes.
	 */
	private LinearLayout clubLayout;

	/**
	 * Shared by two dialogs: the hole dialog fills it with its nine hole buttons, and the
	 * club-history long click refills it with nine club icon buttons. Whichever dialog was built
	 * last owns the contents.
	 */
	private static Button[] holeNumbers = new Button[9];
	/**
	 * One Modify button per shot slot, rebuilt on each long click of the club button; their click
	 * handler finds its slot by comparing the clicked view with these entries.
	 */
	private static Button[] clubModify = new Button[9];
	/**
	 * Working copy of the club used for each shot, nine slots per hole: the club of shot s on hole
	 * index h sits at h * 9 + s. Changes stay here until SetChangedClub copies them into
	 * GCoreUserData.marker.
	 */
	private int[] newClubs = new int[9 * GCoreMain.MAX_HOLE_NUMBERS];
	/**
	 * Shot slot whose club is being changed in PlaySelectClub; onActivityResult writes the choice
	 * back to this slot.
	 */
	private int modifyShot;
	/**
	 * Means different things per dialog. In the hole dialog it is course * 2 plus 0 for holes 1 to
	 * 9 or 1 for holes 10 to 18, so 3 is the back nine of course 1. In the club-history dialog it
	 * is the hole index within the current course.
	 */
	private int holeCourse;
	/**
	 * True once a shot's club was changed in the club-history dialog and not yet saved; cancelling
	 * that dialog then asks whether to save.
	 */
	private boolean clubChanged;
	/**
	 * Set when the player picks a hole by hand; while set, a GPS hole change on an unscored hole
	 * is taken only when SearchHole reports bit 15.
	 */
	private static boolean holeSelected;
	/**
	 * When true, a GPS hole change on an unscored hole moves straight to the new hole instead of
	 * opening score entry first.
	 */
	public static boolean resultManual;
	/**
	 * Hole and course in use when hole preview started, put back when Back ends the preview.
	 */
	private static int backupCourse, backupHole;

	/**
	 * Map view of the live instance; the static runnables and the loader thread reach it through
	 * this field.
	 */
	public static ViewPlayMode viewPlayMode;
	/**
	 * Resets the panned map after ten idle seconds; SetMoveTimer restarts the countdown.
	 */
	private static Runnable moveRunnable;
	/**
	 * Ends the two-second mark display on the green center button and puts the rounded distance
	 * back.
	 */
	private static Runnable markRunnable;
	private static Handler playHandler = new Handler();
	/**
	 * Shown by the GNSS callback after more than ten status updates without a fix being drawn;
	 * onDraw hides it again on each fix.
	 */
	private static Button waitGPS;
	/**
	 * Counts GNSS status updates since the last fix handled in onDraw. It starts at 10 in
	 * onCreate, so the very first update already shows the wait button.
	 */
	private int noGpsCount;
	/**
	 * Visible only while the player previews other holes.
	 */
	private static Button prevHole, nextHole;
	public static Bitmap bitmapFlag, bitmapBall;
	
	private static Button selectGreen;
	public static Button buttonMarker, buttonSelectedClub, greenCenter, pinDist;
	public static TextView holeNumber, greenFront, greenBack;
	public static TextView distMoving, distDriving, textviewMarker;
	
	/**
	 * Aiming distance in screen pixels, measured up from DISPLAY_BASE_Y, used by the target button
	 * to place ipPoint.
	 */
	public static int ipLength;
	public static Point ipPoint, secPoint;
	/**
	 * ipMode is the aiming view started by the target button. previewHole means the player is
	 * browsing holes, so fixes are left pending and the map does not follow the player.
	 */
	public static boolean ipMode, previewHole;
	/**
	 * setNeedsUpdate asks for the map to be rebuilt and onDraw clears it. markAction is true
	 * during the two seconds the green center button shows a mark count, and drawMark is toggled
	 * by the marker button.
	 */
	public static boolean setNeedsUpdate, markAction, drawMark;
	
	/**
	 * Back first leaves hole preview, restoring the saved hole, or leaves aiming; both consume the
	 * key. Otherwise it stops GNSS and location updates, resets the main screen's play button and
	 * lets the superclass close the screen. The center key records a mark like a tap on the green
	 * center button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(previewHole == true) {
				holeSelected = false;
				previewHole = false;
				// The hole is set up again only when preview left it on another hole or course.
				if(backupHole != GCoreMain.CourseData.curr_hole | backupCourse != GCoreMain.CourseData.curr_course) {
					try {
						// A NullPointerException from InitHole is dropped here and the hole label
						// is refreshed anyway.
						GCoreMapDisplay.InitHole(GCoreMain.CourseData, backupCourse, backupHole);
					} catch (NullPointerException e) {
					}
					SetHoleNumber(GCoreMain.CourseData);
					setNeedsUpdate = true;
				}
				prevHole.setVisibility(Button.INVISIBLE);
				nextHole.setVisibility(Button.INVISIBLE);
				viewPlayMode.invalidate();
				return true;
			} else if(ipMode) {
				ipMode = false;
				viewPlayMode.invalidate();
				return true;
			}
			// In preview-course mode onCreate never registered the callback.
			if (!GCoreMain.menuTitle.equals(getString(R.string.preview_course))) {
				GCoreMain.locatManager.unregisterGnssStatusCallback(statusListener);
			}

			GCoreMain.stopListening();
			GCoreMain.textPlayMode.setText(R.string.main_play_mode);
			GCoreMain.buttonPlayMode.setBackgroundResource(R.drawable.and_play);
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// SetKeyMark returns the count shown on the button; after two seconds markRunnable
			// puts the distance back.
			int count = GCoreUserData.SetKeyMark(GCoreMain.CourseData);

			markAction = true;
			playHandler.postDelayed(markRunnable, 2000);
			greenCenter.setText(String.format("%s %d", getString(R.string.system_mark1), count));
			greenCenter.setTextSize(40);
			setNeedsUpdate = true;
			if(drawMark == true) viewPlayMode.invalidate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts status updates; onDraw resets the count whenever a fix arrives, so the wait button
	 * appears only when updates keep coming without a fix.
	 */
	private GnssStatus.Callback statusListener = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			noGpsCount++;
			if(noGpsCount > 10) waitGPS.setVisibility(Button.VISIBLE);
		}
	};

	/**
	 * Back unregisters the status listener before the screen closes; any other way out, such as
	 * auto search finishing this screen or the system closing it, unregisters it here. Location
	 * listening goes on for the screen that follows, which takes it over in its onCreate.
	 */
	@Override
	protected void onDestroy() {
		// In preview-course mode onCreate does not assign locatManager, so it can still be null
		// here.
		if (GCoreMain.locatManager != null)
			GCoreMain.locatManager.unregisterGnssStatusCallback(statusListener);
		super.onDestroy();
	}

	/**
	 * Only a result with PlaySelectClub.selectOnly set is used; that flag is set by the Modify
	 * buttons and cleared by the plain club button. The chosen club goes into the newClubs slot of
	 * the hole shown in the club-history dialog. For curr_course 1, course_unit 9, f_second 0 and
	 * holeCourse 3, offset is 12, and shot 2 lands at 12 * 9 + 2 = 110.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if(PlaySelectClub.selectOnly == true) {
				holeNumbers[modifyShot].setBackgroundResource(GCoreMain.drawableClub[PlaySelectClub.previousClub]);
				GCoreMain._course_ cp = GCoreMain.CourseData;
				int offset = holeCourse + (cp.curr_course * cp.course_unit) + cp.f_second;
				newClubs[(offset * 9) + modifyShot] = PlaySelectClub.previousClub;
				clubChanged = true;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the screen and wires every control. The map view is created before location listening
	 * starts because startListening receives it, and the layout must exist before any
	 * findViewById. Preview-course mode skips GPS entirely and stops any listening already
	 * running.
	 */
	@SuppressWarnings("null")
	@Override
	protected void onCreate(Bundle savedInstanceState) throws NullPointerException {

		setTitle(R.string.play_mode);
		viewPlayMode = new ViewPlayMode(this);

		if (GCoreMain.menuTitle.equals(getString(R.string.preview_course))) {
			GCoreMain.stopListening();
		} else {
			if(GCoreMain.locatManager == null) {
				GCoreMain.locatManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			GCoreMain.locatManager.registerGnssStatusCallback(statusListener);
			GCoreMain.startListening(viewPlayMode);
		}
		
		super.onCreate(savedInstanceState);

		// Lets the map stay visible over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.gcore_playmode);
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.view_playmode);
		// Index 0 places the map beneath every other child of the frame, so the buttons draw on
		// top of it.
		layout.addView(viewPlayMode, 0);
		
		// Starting at 10 means the first status update with no fix shows the wait button.
		noGpsCount = 10;
		ipMode = false;
		ipLength = 0;
		ipPoint = new Point();
		secPoint = new Point();
		previewHole = false;
		holeSelected = false;
		setNeedsUpdate = true;
		markAction = false;
		drawMark = false;
		
		bitmapFlag = BitmapFactory.decodeResource(getResources(), R.drawable.and_pinflag);
		bitmapBall = BitmapFactory.decodeResource(getResources(), R.drawable.and_ball);
		
		distMoving = (TextView)findViewById(R.id.tv_moving);
		distDriving = (TextView)findViewById(R.id.tv_driving);
		
		textviewMarker = (TextView)findViewById(R.id.tv_markcounter);
		buttonMarker = (Button)findViewById(R.id.bt_markcounter);
		// Toggles mark drawing, but only on the live view, not during preview or aiming.
		buttonMarker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(previewHole != true && ipMode != true) {
					if(drawMark == true) drawMark = false;
					else drawMark = true;
					viewPlayMode.invalidate();
				}
			}
		});
		
		buttonSelectedClub = (Button)findViewById(R.id.bt_selectedclub);
		
		holeNumber = (TextView)findViewById(R.id.tv_holenumber);
		// Needs holeNumber assigned just above, because SetHoleNumber writes into it.
		SetHoleNumber(GCoreMain.CourseData);
		
		greenFront = (TextView)findViewById(R.id.tv_greenfront);
		greenBack = (TextView)findViewById(R.id.tv_greenback);
		greenCenter = (Button)findViewById(R.id.bt_greencenter);
		// In preview or preview-course mode this cycles the active teebox. In play, a tap during
		// the two-second mark display ends it early and shows the distance, and any other tap
		// records a mark.
		greenCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ipMode != true) {
					if(previewHole == true || GCoreMain.menuTitle.equals(getString(R.string.preview_course))) {
						GCoreMapDisplay.SetActiveTeebox();
						setNeedsUpdate = true;
						viewPlayMode.invalidate();
					} else {
						if(markAction == true) {
							markAction = false;
							playHandler.removeCallbacks(markRunnable);
							// Adding 0.5 before the cast rounds a non-negative length, so 147.6
							// shows as 148 and 147.4 as 147.
							Integer length = (int) (GCoreMapDisplay.GetCenterLength() + 0.5);
							greenCenter.setText(length.toString());
							greenCenter.setTextSize(42);
						} else {
							int count = GCoreUserData.SetKeyMark(GCoreMain.CourseData);
							
							markAction = true;
							playHandler.postDelayed(markRunnable, 2000);
							greenCenter.setText(String.format("%s %d", getString(R.string.system_mark1), count));
							greenCenter.setTextSize(40);
							setNeedsUpdate = true;
							if(drawMark == true) viewPlayMode.invalidate();
						}
					}
				}
			}
		});

		// First press enters aiming mode and places ipPoint ipLength pixels from the base point,
		// steered toward where the hole outline crosses that distance; a second press leaves
		// aiming.
		Button targetPoint = (Button)findViewById(R.id.bt_target);
		targetPoint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ipMode != true) {
					GCoreMapDisplay.resetBackupValue();
					GCoreMain._mapdata_ md = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].outline;
					Point point_pos = new Point(), point_neg = new Point(), point_now = new Point();
					// find where the hole outline crosses the aiming distance
					for(int i = 0; i < md.count; i++) {
						point_now = GCoreMapDisplay.GetPointByOffsetFromView(md.data[i].x, md.data[i].y);
						if(point_neg.x == 0 && point_now.y < GCoreMapDisplay.DISPLAY_BASE_Y - ipLength) point_neg = point_now;
						if(point_neg.x != 0 && point_now.y > GCoreMapDisplay.DISPLAY_BASE_Y - ipLength) {
							point_pos = point_now;
							break;
						}
					}
					// Without both crossing points, ipPoint takes the green center's x and a y
					// halfway between the green center and the base line.
					if(point_pos.x == 0 || point_neg.x == 0) {
						ipPoint = GCoreMapDisplay.GetGreenCenterPoint(GCoreMapDisplay.offsetValue, GCoreMapDisplay.scaleValue);
						ipPoint.y = (int) ((ipPoint.y + GCoreMapDisplay.DISPLAY_BASE_Y) / 2.0);
					} else {
						// Midpoint of the two crossing vertices, giving the direction to aim in.
						point_now.x = (point_pos.x + point_neg.x) / 2;
						point_now.y = (point_pos.y + point_neg.y) / 2;
						// A midpoint straight above the base point has no finite gradient, so the
						// aim goes straight up by ipLength.
						if(point_now.x == GCoreMapDisplay.DISPLAY_BASE_X) {
							ipPoint.x = (int) GCoreMapDisplay.DISPLAY_BASE_X;
							ipPoint.y = (int) GCoreMapDisplay.DISPLAY_BASE_Y - ipLength;
						} else {
							// Slope of the line from the base point through the midpoint.
							float gradient = (float)((point_now.y - GCoreMapDisplay.DISPLAY_BASE_Y) / (point_now.x - GCoreMapDisplay.DISPLAY_BASE_X));
							// Solves for the point at distance ipLength along that line: dy is
							// ipLength * |g| / sqrt(1 + g * g) and dx is dy / g. With g = -1 and
							// ipLength 100, dy is about 70.7, so the point sits about 70.7 up and
							// 70.7 to the right. The square root is never negative, so the point
							// is always above the base line.
							ipPoint.y = (int) (GCoreMapDisplay.DISPLAY_BASE_Y - FloatMath.sqrt(ipLength * ipLength * gradient * gradient / (1 + gradient * gradient)));
							ipPoint.x = (int) (GCoreMapDisplay.DISPLAY_BASE_X + ((ipPoint.y - GCoreMapDisplay.DISPLAY_BASE_Y)/gradient));
						}
					}

					// aiming pole to center position backup value
					GCoreMapDisplay.offsetValue.x = GCoreMapDisplay.backupValue.x = (float)(GCoreMapDisplay.DISPLAY_BASE_X - ipPoint.x);
					GCoreMapDisplay.offsetValue.y = GCoreMapDisplay.backupValue.y = (float)(GCoreMapDisplay.DISPLAY_BASE_Y/2.0 - ipPoint.y);

					// Clears the second aiming point whenever aiming restarts.
					secPoint.x = 0;
					secPoint.y = 0;
				
					ipMode = true;
				} else {
					ipMode = false;
				}
				viewPlayMode.invalidate();
			}
		});
		
		Button camera = (Button)findViewById(R.id.bt_camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the photo or video chooser.
				PlayPlayMode.this.showDialog(DIALOG_CAMERA);
			}
		});
		
		pinDist = (Button)findViewById(R.id.bt_pindist);
		pinDist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A front-of-green length over 15 opens the hole altitude screen; at 15 or less
				// the pin distance screen opens.
				if(GCoreMapDisplay.greenFrontLength > 15.0) {
					PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayHoleAltitude.class));
				} else {
					PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayPinDistance.class));
				}
			}
		});
		
		final Button selectUnit = (Button)findViewById(R.id.bt_selectunit);
		// GetUnit() == 1 shows the yard icon and any other value the meter icon; the click handler
		// below uses the same rule after toggling.
		if(GCoreUtils.GetUnit() == 1) selectUnit.setBackgroundResource(R.drawable.and_yard);
		else selectUnit.setBackgroundResource(R.drawable.and_meter);
		selectUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// yard or meter select
				GCoreUtils.SetUnit();
				if(GCoreUtils.GetUnit() == 1) {
					selectUnit.setBackgroundResource(R.drawable.and_yard);
				} else {
					selectUnit.setBackgroundResource(R.drawable.and_meter);
				}
				setNeedsUpdate = true;
				viewPlayMode.invalidate();
			}
		});
		
		selectGreen = (Button)findViewById(R.id.bt_selectgreen);
		// An active green index below 1 shows the left-green icon, otherwise the right-green icon.
		if(GCoreMapDisplay.GetActiveGreen() < 1) selectGreen.setBackgroundResource(R.drawable.and_lgreen);
		else selectGreen.setBackgroundResource(R.drawable.and_rgreen);
		selectGreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After switching greens the hole is set up again so distances refer to the new
				// green.
				GCoreMapDisplay.SetActiveGreen();
				if(GCoreMapDisplay.GetActiveGreen() < 1) selectGreen.setBackgroundResource(R.drawable.and_lgreen);
				else selectGreen.setBackgroundResource(R.drawable.and_rgreen);
				
				try {
					GCoreMapDisplay.InitHole(GCoreMain.CourseData, GCoreMain.CourseData.curr_course, GCoreMain.CourseData.curr_hole);
				} catch (NullPointerException e) {
				}
				setNeedsUpdate = true;
				viewPlayMode.invalidate();
			}
		});
		selectGreen.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// A non-zero gs1_cnt on the current hole opens the green map, otherwise the pin
				// setting screen.
				if(GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].gs1_cnt != 0) {
					GCoreMain.menuTitle = new String(getString(R.string.play_greenmap));
					PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayGreenMap.class));
				} else {
					PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlaySetPin.class));
				}
				return true;
			}
		});

		Button selectClub = (Button)findViewById(R.id.bt_selectclub);
		selectClub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GCoreMain.menuTitle = new String(getString(R.string.select_club));
				// selectOnly false makes this a plain club pick; since it is not started for a
				// result, onActivityResult never sees it.
				PlaySelectClub.selectOnly = false;
				PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlaySelectClub.class));
			}
		});
		// Long press builds the club-history dialog: fresh icon and Modify buttons for nine slots,
		// newClubs loaded from the recorded shots of every hole of the current course, then the
		// dialog.
		selectClub.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				int i;

				for(i = 0; i < 9; i++) {
					holeNumbers[i] = new Button(PlayPlayMode.this);
					clubModify[i] = new Button(PlayPlayMode.this);
					clubModify[i].setTextSize(22);
					clubModify[i].setTypeface(Typeface.DEFAULT_BOLD);
					clubModify[i].setText(R.string.system_modify);
					// Each Modify button finds its slot by identity, seeds PlaySelectClub with
					// that shot's current club and waits for the result in onActivityResult.
					clubModify[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int i;

							for(i = 0; i < 9; i++) {
								if(v == clubModify[i]) {
									modifyShot = i;
									PlaySelectClub.selectOnly = true;
									GCoreMain._course_ cp = GCoreMain.CourseData;
									int offset = holeCourse + (cp.curr_course * cp.course_unit) + cp.f_second;
									PlaySelectClub.previousClub = newClubs[(offset * 9) + i];
									PlayPlayMode.this.startActivityForResult(new Intent(getBaseContext(), PlaySelectClub.class), 0);
									break;
								}
							}
						}
					});
				}
				GCoreMain._course_ cp = GCoreMain.CourseData;
				// Index of the current course's first hole: curr_course * course_unit + f_second.
				// With course_unit 9, curr_course 1 and f_second 0 the loop below covers indexes 9
				// to 17.
				int ho_num = (cp.curr_course * cp.course_unit) + cp.f_second;
				for(i = 0; i < cp.course_unit; i++) {
					// Copies up to mark_idx shots per hole; SetClubLayout later indexes the
					// nine-entry button arrays by shot, so each hole's mark_idx must be at most 9.
					for(int j = 0; j < GCoreUserData.mark_idx[ho_num + i]; j++) {
						newClubs[((ho_num + i) * 9) + j] = GCoreUserData.marker[ho_num + i].club[j];
					}
				}
				// Fresh copy, nothing changed yet.
				clubChanged = false;
				PlayPlayMode.this.showDialog(DIALOG_CLUBS);
				return true;
			}
		});

		Button scoreCard = (Button)findViewById(R.id.bt_scorecard);
		scoreCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GCoreMapDisplay.resetMovedValue();
				GCoreMain.menuTitle = new String(getString(R.string.view_scorecard));
				PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayScoreCard.class));
			}
		});
		// Long press opens score entry for the current hole, with the new hole equal to the
		// current one since no move is pending.
		scoreCard.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PlayScoreCard.currPlayer = 0;
				PlaySetScore.currHole = PlaySetScore.newHole = GCoreMain.CourseData.curr_hole;
				PlaySetScore.currCourse = PlaySetScore.newCourse = GCoreMain.CourseData.curr_course;
				// secondCourse is set for courses under 18 holes that are in their second set of
				// results (non-zero f_second).
				if(GCoreMain.CourseData.max_holes < 18 && GCoreMain.CourseData.f_second != 0) PlaySetScore.secondCourse = true;
				else PlaySetScore.secondCourse = false;
				PlaySetScore.detailedScore = 2;
				PlaySetScore.InitSetScore();
				PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlaySetScore.class));
				return true;
			}
		});

		prevHole = (Button)findViewById(R.id.bt_prevhole);
		// Steps back one hole. The first hole of a course goes to the last hole of the course
		// before, and the first hole of course 0 wraps to the last hole of the last course.
		prevHole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ipMode == true) ipMode = false;
				GCoreMain._course_ cp = GCoreMain.CourseData;
				try {
					if(cp.curr_hole > 0) {
						GCoreMapDisplay.InitHole(cp, cp.curr_course, cp.curr_hole - 1);
					} else if(GCoreMain.CourseData.curr_course > 0) {
						GCoreMapDisplay.InitHole(cp, cp.curr_course - 1, cp.course_unit - 1);
					} else {
						GCoreMapDisplay.InitHole(cp, cp.course_cnt - 1, cp.course_unit - 1);
					}
				} catch (NullPointerException e) {
				}
				SetHoleNumber(cp);
				GCoreMapDisplay.resetMovedValue();
				setNeedsUpdate = true;
				viewPlayMode.invalidate();
			}
		});

		nextHole = (Button)findViewById(R.id.bt_nexthole);		
		// Steps forward one hole. The last hole of a course goes to the first hole of the next
		// course, and the last hole of the last course wraps to course 0, hole 0.
		nextHole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ipMode == true) ipMode = false;
				GCoreMain._course_ cp = GCoreMain.CourseData;
				try {
					if(cp.curr_hole < cp.course_unit - 1) {
						GCoreMapDisplay.InitHole(cp, cp.curr_course, cp.curr_hole + 1);
					} else if(GCoreMain.CourseData.curr_course < GCoreMain.CourseData.course_cnt - 1) {
						GCoreMapDisplay.InitHole(cp, cp.curr_course + 1, 0);
					} else {
						GCoreMapDisplay.InitHole(cp, 0, 0);
					}
				} catch (NullPointerException e) {
				}
				SetHoleNumber(cp);
				GCoreMapDisplay.resetMovedValue();
				setNeedsUpdate = true;
				viewPlayMode.invalidate();
			}
		});

		waitGPS = (Button)findViewById(R.id.bt_waitgps);
		// Preview-course mode never waits for GPS.
		if (GCoreMain.menuTitle.equals(getString(R.string.preview_course))) {
			waitGPS.setVisibility(Button.INVISIBLE);
		}

		Button selectHole = (Button)findViewById(R.id.bt_selecthole);
		// During preview a tap keeps the previewed hole as the chosen hole and ends preview;
		// otherwise it opens the hole dialog.
		selectHole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(previewHole == true) {
 					holeSelected = true;
					previewHole = false;
					prevHole.setVisibility(Button.INVISIBLE);
					nextHole.setVisibility(Button.INVISIBLE);
				} else {
					PlayPlayMode.this.showDialog(DIALOG_HOLES);
				}
			}
		});
		// Long press starts preview, saving the current hole for Back to restore; during preview
		// it ends preview like a tap.
		selectHole.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (previewHole == true) {
					holeSelected = true;
					previewHole = false;
					prevHole.setVisibility(Button.INVISIBLE);
					nextHole.setVisibility(Button.INVISIBLE);
				} else {
					backupHole = GCoreMain.CourseData.curr_hole;
					backupCourse = GCoreMain.CourseData.curr_course;
					previewHole = true;
					prevHole.setVisibility(Button.VISIBLE);
					nextHole.setVisibility(Button.VISIBLE);
				}
				return true;
			}
		});

		Button playMenu = (Button)findViewById(R.id.bt_playmenu);
		playMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    GCoreMapDisplay.resetMovedValue();
				GCoreMain.menuTitle = new String(getString(R.string.play_menu));
				PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayPlayMenu.class));
			}
		});
		
		// Not run during preview, so a browsed map keeps its position.
		moveRunnable = new Runnable() {
			public void run() {
				if (previewHole != true) {
					GCoreMapDisplay.resetMovedValue();
					viewPlayMode.invalidate();
				}
			}
		};
		
		markRunnable = new Runnable() {
			public void run() {
				markAction = false;
				Integer length = (int) (GCoreMapDisplay.GetCenterLength() + 0.5);
				greenCenter.setText(length.toString());
				greenCenter.setTextSize(42);
			}
		};
		
		// locatManager was set earlier in onCreate for every mode but preview course, so this
		// check runs only then.
		if (!GCoreMain.menuTitle.equals(getString(R.string.preview_course))) {
			if (GCoreMain.locatManager.isProviderEnabled(LocationManager.GPS_PROVIDER) != true) {
				createGpsDisabledAlert();
			}
		}

		// Runs after a successful club load, on the UI thread, and shows hole 0 of course 0 of the
		// new club.
		autoProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The loader has finished with CourseData once it sends this.
				nowLoading = false;
				try {
					GCoreMapDisplay.InitHole(GCoreMain.CourseData, 0, 0);
				} catch (NullPointerException e) {
				}
				GCoreMapDisplay.resetBackupValue();
				SetHoleNumber(GCoreMain.CourseData);
				setNeedsUpdate = true;
				viewPlayMode.invalidate();
			}
		};

		// Shows the notice dialog at most once when the current club matches any entry in
		// clubString.
		for (int n = 0; n < GCoreMain.clubNotice; n++) {
			if (GCoreMain.clubString[n].equals(GCoreMain.CourseData.clubname_en)) {
				showDialog(DIALOG_NOTICE);
				break;
			}
		}
	}

	/**
	 * The alert cannot be dismissed with Back; OK opens the system location settings and Cancel
	 * only closes it.
	 */
	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_on_q))
				.setCancelable(false)
				.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						showGpsOptions();
					}
				});
		builder.setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Writes "<course cap><number>[*] P<par> H<handicap>" into holeNumber, which onCreate must
	 * have assigned. The number is curr_hole + 1 + curr_course * out_in * 9 + f_second, so hole
	 * index 2 of course 1 with out_in 1 and f_second 0 shows 12. The asterisk appears when
	 * adjust.one_f is positive and the adjust entry at h_offset points back to h_offset itself.
	 */
	public static void SetHoleNumber(GCoreMain._course_ cp) {
		GCoreMain._hole_ hp = cp.hole[cp.h_offset];
		if(cp.adjust.one_f > 0 && cp.h_offset == (cp.adjust.one[cp.h_offset].hole + (cp.adjust.one[cp.h_offset].course * cp.course_unit))) {
			holeNumber.setText(String.format("%s%d* P%d H%d", cp.course_cap[cp.curr_course], cp.curr_hole + 1 + (cp.curr_course * cp.out_in * 9) + cp.f_second, hp.advice.par_cnt, hp.advice.handicap));
		} else {
			holeNumber.setText(String.format("%s%d P%d H%d", cp.course_cap[cp.curr_course], cp.curr_hole + 1 + (cp.curr_course * cp.out_in * 9) + cp.f_second, hp.advice.par_cnt, hp.advice.handicap));
		}
	}

	/**
	 * Removing the pending run first means only the latest call counts: the map resets ten seconds
	 * after the last one.
	 */
	public static void SetMoveTimer() {
		playHandler.removeCallbacks(moveRunnable);
		playHandler.postDelayed(moveRunnable, 10000);
	}
	
	/**
	 * Big bold button labelled with the given hole number.
	 */
	private Button GetHoleButton(int hole) {

		Button button = new Button(this);
		button.setTextSize(30);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setText(String.format("%d", hole));

		return button;
	}

	/**
	 * Turns the hole dialog's holeCourse and a button index into course and hole: holeCourse 3 and
	 * button 4 give course 1, hole 9 + 4 = 13. It marks the hole as hand-picked and removes the
	 * dialog so the next showDialog builds it fresh.
	 */
	private void ChangeToHole(int hole) {
		GCoreMain._course_ cp = GCoreMain.CourseData;
		try {
			GCoreMapDisplay.InitHole(cp, (holeCourse / 2), ((holeCourse % 2) * 9) + hole);
		} catch (NullPointerException e) {
		}
		SetHoleNumber(cp);
		GCoreMapDisplay.resetMovedValue();
		holeSelected = true;
		setNeedsUpdate = true;

		viewPlayMode.invalidate();
		PlayPlayMode.this.removeDialog(DIALOG_HOLES);
	}

	/**
	 * Adds one row per recorded shot of hole index offset: a shot label, the club icon read from
	 * newClubs, the Modify button, then a divider. holeNumbers[i] and clubModify[i] must have no
	 * parent when this runs, and mark_idx[offset] must not exceed 9.
	 */
	private void SetClubLayout(LinearLayout layout, int offset) {

		for(int i = 0; i < GCoreUserData.mark_idx[offset]; i++) {
			LinearLayout hole = new LinearLayout(this);
			hole.setGravity(Gravity.CENTER);

			Button holeIndex = new Button(this);
			holeIndex.setTextSize(20);
			holeIndex.setTypeface(Typeface.DEFAULT_BOLD);
			holeIndex.setPadding(0, 0, 0, 6);
			holeIndex.setText(String.format("(%d)", i + 1));
			// Sizes are density-independent units scaled by dispDensity, so 68 becomes 136 pixels
			// on a 2.0 screen.
			hole.addView(holeIndex, new LinearLayout.LayoutParams((int) (68 * GCoreMain.dispDensity), (int) (48 * GCoreMain.dispDensity)));
			TextView hole1 = new TextView(this);
			hole.addView(hole1, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[i].setBackgroundResource(GCoreMain.drawableClub[newClubs[offset * 9 + i]]);
			holeNumbers[i].setText(R.string.system_clubname);
			holeNumbers[i].setTextColor(Color.WHITE);

			LinearLayout.LayoutParams layoutParams
			= new LinearLayout.LayoutParams(
					(int)(36 * GCoreMain.dispDensity),
					(int)(36 * GCoreMain.dispDensity));
			layoutParams.setMargins(0, 0, 0 ,2);

			hole.addView(holeNumbers[i], layoutParams);
			TextView hole2 = new TextView(this);
			hole.addView(hole2, new LinearLayout.LayoutParams(20, 12));
			hole.addView(clubModify[i], new LinearLayout.LayoutParams((int) (108 * GCoreMain.dispDensity), (int) (52 * GCoreMain.dispDensity)));
			layout.addView(hole);
			TextView divide1 = new TextView(this);
			layout.addView(divide1, new LinearLayout.LayoutParams(12, 2));
			LinearLayout divide1s = new LinearLayout(this);
			divide1s.setGravity(Gravity.CENTER);
			TextView divide2 = new TextView(this);
			divide2.setBackgroundColor(0xFF00CCCC);
			divide1s.addView(divide2, new LinearLayout.LayoutParams((int) (256 * GCoreMain.dispDensity), 2));
			layout.addView(divide1s);
			TextView divide3 = new TextView(this);
			layout.addView(divide3, new LinearLayout.LayoutParams(12, 5));
		}
	}

	/**
	 * Writes newClubs back to marker for every hole of the current course, the reverse of the copy
	 * done by the club button's long press.
	 */
	private void SetChangedClub() {
		GCoreMain._course_ cp = GCoreMain.CourseData;
		int ho_num = (cp.curr_course * cp.course_unit) + cp.f_second;

		for(int i = 0; i < cp.course_unit; i++) {
			for(int j = 0; j < GCoreUserData.mark_idx[ho_num + i]; j++) {
				GCoreUserData.marker[ho_num + i].club[j] = newClubs[((ho_num + i) * 9) + j];
			}
		}
	}

	/**
	 * showDialog keeps a dialog once built, so each dialog here calls removeDialog when it closes,
	 * making the next showDialog build it again with current data.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;

		switch(id) {
		// Hole Number Dialog ///////////////////////////////////////////////////
		case DIALOG_HOLES: {

			final GCoreMain._course_ cp = GCoreMain.CourseData;
			int hole = 0;

			// An 18-hole course picks its half by hole: hole index 12 of course 0 gives holeCourse
			// 1 and labels 10 to 18. A 9-hole unit uses course * 2, and labels start at 10 only
			// for course 1 with out_in set to 1.
			if(cp.course_unit == 18) {
				holeCourse = (cp.curr_course * 2) + (cp.curr_hole / 9);
				if(cp.curr_hole >= 9) hole = 9;
			} else {
				holeCourse = cp.curr_course * 2;
				if(cp.out_in == 1 && (holeCourse / 2) == 1) hole = 9;
			}

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);

			final EditText courseLabel = new EditText(this);
			courseLabel.setTextColor(Color.BLACK);
			courseLabel.setTextSize(22);
			courseLabel.setTypeface(Typeface.DEFAULT_BOLD);
			courseLabel.setText(String.format("%s %s", getString(R.string.system_course),
					cp.coursename[holeCourse / 2]));
			courseLabel.setPadding(8, 0, 0, 4);
			courseLabel.setGravity(Gravity.CENTER_VERTICAL);
			courseLabel.setClickable(false);
			courseLabel.setCursorVisible(false);
			courseLabel.setFocusable(false);
			courseLabel.setSingleLine();
			LinearLayout.LayoutParams layoutParams
			= new LinearLayout.LayoutParams(
					(int)(276 * GCoreMain.dispDensity),
					(int)(48 * GCoreMain.dispDensity));
			layoutParams.setMargins(8, 4, 8, 0);
			root.addView(courseLabel, layoutParams);
			TextView lpad1 = new TextView(this);
			root.addView(lpad1, new LinearLayout.LayoutParams(24, (int) (8 * GCoreMain.dispDensity)));

			LinearLayout next = new LinearLayout(this);
			next.setGravity(Gravity.CENTER);
			Button coursePrev = new Button(this);
			coursePrev.setTextSize(22);
			coursePrev.setTypeface(Typeface.DEFAULT_BOLD);
			coursePrev.setText(R.string.system_prev);
			// Steps to the previous half of an 18-hole course, or to the previous course for
			// 9-hole units, wrapping at the start. Only labels change; the hole buttons read
			// holeCourse when tapped.
			coursePrev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i;
					int hole = 0;

					if(cp.course_unit == 18) {
						if(holeCourse > 0) {
							holeCourse--;
						} else {
							holeCourse = (cp.course_cnt * 2) - 1;
						}
						if(holeCourse % 2 == 1) hole = 9;
					} else {
						if(holeCourse > 1) {
							holeCourse -= 2;
						} else {
							holeCourse = (cp.course_cnt - 1) * 2;
						}
						if(cp.out_in == 1 && (holeCourse / 2) == 1) hole = 9;
					}
					courseLabel.setText(String.format("%s %s", getString(R.string.system_course),
							cp.coursename[holeCourse / 2]));

					for(i = 0; i < 9; i++) {
						holeNumbers[i].setText(String.format("%d", i + 1 + hole));
					}
				}
			});
			next.addView(coursePrev, new LinearLayout.LayoutParams((int) (88 * GCoreMain.dispDensity), (int) (52 * GCoreMain.dispDensity)));
			TextView tpad1 = new TextView(this);
			next.addView(tpad1, new LinearLayout.LayoutParams(24, (int) (12 * GCoreMain.dispDensity)));
			Button courseNext = new Button(this);
			courseNext.setTextSize(22);
			courseNext.setTypeface(Typeface.DEFAULT_BOLD);
			courseNext.setText(R.string.system_next);
			// Steps forward the same way, wrapping back to holeCourse 0 after the last course.
			courseNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i;
					int hole = 0;

					if(cp.course_unit == 18) {
						if(holeCourse < (cp.course_cnt * 2) - 1) {
							holeCourse++;
						} else {
							holeCourse = 0;
						}
						if(holeCourse % 2 == 1) hole = 9;
					} else {
						if(holeCourse < (cp.course_cnt - 1) * 2) {
							holeCourse += 2;
						} else {
							holeCourse = 0;
						}
						if(cp.out_in == 1 && (holeCourse / 2) == 1) hole = 9;
					}
					courseLabel.setText(String.format("%s %s", getString(R.string.system_course),
							cp.coursename[holeCourse / 2]));

					for(i = 0; i < 9; i++) {
						holeNumbers[i].setText(String.format("%d", i + 1 + hole));
					}
				}
			});
			next.addView(courseNext, new LinearLayout.LayoutParams((int) (88 * GCoreMain.dispDensity), (int) (52 * GCoreMain.dispDensity)));
			root.addView(next);
			TextView pad1 = new TextView(this);
			root.addView(pad1, new LinearLayout.LayoutParams(24, (int) (16 * GCoreMain.dispDensity)));
			TextView divideLine = new TextView(this);
			divideLine.setBackgroundColor(0xFFFFFFFF);
			root.addView(divideLine, new LinearLayout.LayoutParams((int) (292 * GCoreMain.dispDensity), 2));
			TextView dpad1 = new TextView(this);
			root.addView(dpad1, new LinearLayout.LayoutParams(24, (int) (16 * GCoreMain.dispDensity)));

			LinearLayout lhole = new LinearLayout(this);
			lhole.setGravity(Gravity.CENTER);
			// Nine hole buttons in three rows of three; each passes its slot index to
			// ChangeToHole.
			holeNumbers[0] = GetHoleButton(hole + 1);
			holeNumbers[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(0);
				}
			});
			lhole.addView(holeNumbers[0], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView lpad2 = new TextView(this);
			lhole.addView(lpad2, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[1] = GetHoleButton(hole + 2);
			holeNumbers[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(1);
				}
			});
			lhole.addView(holeNumbers[1], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView lpad3 = new TextView(this);
			lhole.addView(lpad3, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[2] = GetHoleButton(hole + 3);
			holeNumbers[2].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(2);
				}
			});
			lhole.addView(holeNumbers[2], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			root.addView(lhole);
			TextView lpad4 = new TextView(this);
			root.addView(lpad4, new LinearLayout.LayoutParams(12, 12));

			LinearLayout chole = new LinearLayout(this);
			chole.setGravity(Gravity.CENTER);
			holeNumbers[3] = GetHoleButton(hole + 4);
			holeNumbers[3].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(3);
				}
			});
			chole.addView(holeNumbers[3], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView cpad2 = new TextView(this);
			chole.addView(cpad2, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[4] = GetHoleButton(hole + 5);
			holeNumbers[4].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(4);
				}
			});
			chole.addView(holeNumbers[4], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView cpad3 = new TextView(this);
			chole.addView(cpad3, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[5] = GetHoleButton(hole + 6);
			holeNumbers[5].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(5);
				}
			});
			chole.addView(holeNumbers[5], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			root.addView(chole);
			TextView cpad4 = new TextView(this);
			root.addView(cpad4, new LinearLayout.LayoutParams(12, 12));

			LinearLayout rhole = new LinearLayout(this);
			rhole.setGravity(Gravity.CENTER);
			holeNumbers[6] = GetHoleButton(hole + 7);
			holeNumbers[6].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(6);
				}
			});
			rhole.addView(holeNumbers[6], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView rpad2 = new TextView(this);
			rhole.addView(rpad2, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[7] = GetHoleButton(hole + 8);
			holeNumbers[7].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(7);
				}
			});
			rhole.addView(holeNumbers[7], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			TextView rpad3 = new TextView(this);
			rhole.addView(rpad3, new LinearLayout.LayoutParams(12, 12));
			holeNumbers[8] = GetHoleButton(hole + 9);
			holeNumbers[8].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChangeToHole(8);
				}
			});
			rhole.addView(holeNumbers[8], new LinearLayout.LayoutParams((int) (80 * GCoreMain.dispDensity), (int) (60 * GCoreMain.dispDensity)));
			root.addView(rhole);
			TextView rpad4 = new TextView(this);
			root.addView(rpad4, new LinearLayout.LayoutParams(12, 12));

			dialog = new AlertDialog.Builder(this)
			.setView(root)
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					PlayPlayMode.this.removeDialog(DIALOG_HOLES);
				}
			})
			.create();
			return dialog;
		}
			/////////////////////////////////////////////////////////////////////
		case DIALOG_CLUBS: {
			// The dialog opens on the current hole, and holeCourse counts holes within the course
			// from here on.
			final GCoreMain._course_ cp = GCoreMain.CourseData;
			holeCourse = cp.curr_hole;

			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);

			/////////////////////////////////////////////////////////////////////
			LinearLayout hselect = new LinearLayout(this);
			hselect.setGravity(Gravity.CENTER);
			Button holePrev = new Button(this);
			holePrev.setTextSize(22);
			holePrev.setTypeface(Typeface.DEFAULT_BOLD);
			holePrev.setText(R.string.system_prev);
			// Moves to the previous hole, wrapping from the first hole to index 17 on 18-hole
			// units and to 8 otherwise.
			holePrev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i;

					if(holeCourse > 0) {
						holeCourse--;
					} else {
						if(cp.course_unit == 18) holeCourse = 17;
						else holeCourse = 8;
					}
					// Label numbering matches SetHoleNumber without f_second: hole index 3 of
					// course 1 with out_in 1 shows 13.
					holeLabel.setText(String.format("%d", holeCourse + 1 + (cp.out_in * 9 * cp.curr_course)));
					for(i = 0; i < 9; i++) {
						// A view can have only one parent, so the shared buttons are detached
						// before SetClubLayout adds them again.
						LinearLayout parent = (LinearLayout)holeNumbers[i].getParent();
						if(parent != null) parent.removeView(holeNumbers[i]);
						parent = (LinearLayout)clubModify[i].getParent();
						if(parent != null) parent.removeView(clubModify[i]);
					}
					clubLayout.removeAllViews();

					int ho_num = holeCourse + (cp.curr_course * cp.course_unit) + cp.f_second;
					SetClubLayout(clubLayout, ho_num);
				}
			});
			hselect.addView(holePrev, new LinearLayout.LayoutParams((int) (88 * GCoreMain.dispDensity), (int) (52 * GCoreMain.dispDensity)));
			holeLabel = new EditText(this);
            holeLabel.setTextColor(Color.BLACK);
			holeLabel.setTextSize(36);
			holeLabel.setTypeface(Typeface.DEFAULT_BOLD);
			holeLabel.setText(String.format("%d", holeCourse + 1 + (cp.out_in * 9 * cp.curr_course)));
			holeLabel.setPadding(0, 0, 0, 4);
			holeLabel.setGravity(Gravity.CENTER);
			holeLabel.setClickable(false);
			holeLabel.setCursorVisible(false);
			holeLabel.setFocusable(false);
			holeLabel.setSingleLine();
			LinearLayout.LayoutParams layoutParams
			= new LinearLayout.LayoutParams(
					(int)(68 * GCoreMain.dispDensity),
					(int)(68 * GCoreMain.dispDensity));
			layoutParams.setMargins(8, 4, 8, 4);
			hselect.addView(holeLabel, layoutParams);
			Button holeNext = new Button(this);
			holeNext.setTextSize(22);
			holeNext.setTypeface(Typeface.DEFAULT_BOLD);
			holeNext.setText(R.string.system_next);
			holeNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int i;

					// Moves to the next hole, wrapping from the last hole of the course to index
					// 0.
					if(holeCourse < cp.course_unit - 1) {
						holeCourse++;
					} else {
						holeCourse = 0;
					}
					holeLabel.setText(String.format("%d", holeCourse + 1 + (cp.out_in * 9 * cp.curr_course)));
					for(i = 0; i < 9; i++) {
						LinearLayout parent = (LinearLayout)holeNumbers[i].getParent();
						if(parent != null) parent.removeView(holeNumbers[i]);
						parent = (LinearLayout)clubModify[i].getParent();
						if(parent != null) parent.removeView(clubModify[i]);
					}
					clubLayout.removeAllViewsInLayout();

					int ho_num = holeCourse + (cp.curr_course * cp.course_unit) + cp.f_second;
					SetClubLayout(clubLayout, ho_num);
				}
			});
			hselect.addView(holeNext, new LinearLayout.LayoutParams((int) (88 * GCoreMain.dispDensity), (int) (52 * GCoreMain.dispDensity)));
			root.addView(hselect);
			TextView dline1 = new TextView(this);
			root.addView(dline1, new LinearLayout.LayoutParams(24, 3));
			TextView dline2 = new TextView(this);
			dline2.setBackgroundColor(0xFFFFFFFF);
			root.addView(dline2, new LinearLayout.LayoutParams((int) (292 * GCoreMain.dispDensity), 2));
			TextView dline3 = new TextView(this);
			root.addView(dline3, new LinearLayout.LayoutParams(24, (int) (12 * GCoreMain.dispDensity)));
			/////////////////////////////////////////////////////////////////////

			ScrollView scrollView = new ScrollView(this);
			clubLayout = new LinearLayout(this);
			clubLayout.setOrientation(LinearLayout.VERTICAL);

			/////////////////////////////////////////////////////////////////////
			int ho_num = holeCourse + (cp.curr_course * cp.course_unit) + cp.f_second;
			SetClubLayout(clubLayout, ho_num);
			scrollView.addView(clubLayout);
			// The shot list scrolls inside a fixed 210-unit height.
			root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (210 * GCoreMain.dispDensity)));
			/////////////////////////////////////////////////////////////////////

			dialog = new AlertDialog.Builder(this)
			.setView(root)
			.setPositiveButton(R.string.system_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Saving also writes the score data when PlaySetScore.startTime.wYear is
					// non-zero.
					PlayPlayMode.this.SetChangedClub();
					if(PlaySetScore.startTime.wYear != 0) PlaySetScore.SaveScoreData(cp);

					clubChanged = false;
					PlayPlayMode.this.removeDialog(DIALOG_CLUBS);
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling with unsaved club changes asks whether to save them.
					if(clubChanged == true) {
						PlayPlayMode.this.showDialog(DIALOG_QUITQ);
					}
					PlayPlayMode.this.removeDialog(DIALOG_CLUBS);
				}
			})
			.create();
			return dialog;
		}
			/////////////////////////////////////////////////////////////////////
		case DIALOG_NOTICE:
			LinearLayout noticeRoot = new LinearLayout(this);
			LinearLayout noticeList = new LinearLayout(this);
			noticeList.setOrientation(LinearLayout.VERTICAL);
			ScrollView noticeScroll = new ScrollView(this);
			// Each club in the notice list that matches the current club adds a button whose
			// background is "<clubImage>_Large.png" from the app's private Notice directory.
			File noticeDir = GCoreMain.appContext.getDir("Notice", Context.MODE_PRIVATE);
			for (int n = 0; n < GCoreMain.clubNotice; n++) {
				if (GCoreMain.clubString[n].equals(GCoreMain.CourseData.clubname_en)) {
					Button noticeButton = new Button(this);
					noticeButton.setBackgroundDrawable(Drawable.createFromPath(
							new File(noticeDir, String.format("%s_Large.png", GCoreMain.clubImage[n])).getPath()));
					noticeList.addView(noticeButton);
				}
			}
			noticeScroll.addView(noticeList);
			noticeRoot.addView(noticeScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog = new AlertDialog.Builder(this)
			.setView(noticeRoot)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					PlayPlayMode.this.removeDialog(DIALOG_NOTICE);
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					PlayPlayMode.this.removeDialog(DIALOG_NOTICE);
				}
			})
			.create();
			return dialog;
			//////////////////////////////////////////////////////////////////////
		case DIALOG_CAMERA:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.camera_camera)
			.setItems(R.array.str_play_camera, new DialogInterface.OnClickListener() {
				// Item 0 starts a still capture and item 1 a video capture; neither result comes
				// back to this screen.
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					case 0: PlayPlayMode.this.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
					break;
					case 1: PlayPlayMode.this.startActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
					break;
					default:
						break;
					}
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			})
			.create();
			return dialog;
		// Asked after the club dialog is cancelled with changes; Save stores them the same way as
		// the club dialog's Save.
		case DIALOG_QUITQ:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.system_changed)
			.setMessage(R.string.system_saveq)
			.setPositiveButton(R.string.system_save, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					PlayPlayMode.this.SetChangedClub();
					if(PlaySetScore.startTime.wYear != 0) PlaySetScore.SaveScoreData(GCoreMain.CourseData);
					clubChanged = false;
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			})
			.create();
			return dialog;
		// Any other id is a club loading dialog: bit 15 set means the low 15 bits index pubList,
		// so id 0x8003 titles it with pubList[3]; otherwise memList[id]. Progress runs 0 to 100.
		default:
			autoProgressDialog = new ProgressDialog(this);
			autoProgressDialog.setIcon(R.drawable.alert_dialog_icon);
			if ((0x8000 & id) != 0) {
				autoProgressDialog.setTitle(GCoreParsing.ClubListData.pubList[id & 0x7FFF].nameKor);
			} else {
				autoProgressDialog.setTitle(GCoreParsing.ClubListData.memList[id].nameKor);
			}
			autoProgressDialog.setMessage(getString(R.string.main_loading));
			autoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			autoProgressDialog.setMax(100);
			autoProgressDialog.setButton2(getText(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel stops the unzipper and marks the load cancelled, both from the button
					// and from Back.
					GCoreCompress.UnZipperCancel();
					actCanceled = true;
				}
			});
			autoProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					GCoreCompress.UnZipperCancel();
					actCanceled = true;
				}
			});
			return autoProgressDialog;
		}
	}
	
	/* ------------------------------------------------------------------------
     * 
     * ViewPlayMode
     * 
     * ------------------------------------------------------------------------*/

	private class ViewPlayMode extends View {

		/**
		 * Set when a touch down opens the green screen; it stays set until the next down, and
		 * while set moves do not pan the map.
		 */
		boolean actioned = false;
		
		public ViewPlayMode(Context context) {
			super(context);
		}

		@Override
		@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas) throws NullPointerException {
			// CourseData is being rebuilt on the loader thread, so nothing reads it until loading
			// ends.
			if (nowLoading)
				return;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// During a call any pending fix is discarded and the map is not drawn.
			if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				if(GCoreMain.gpsGetStatus()) {
					GCoreMain.gpsClearStatus();
				}
			} else {
				// Preview leaves the fix pending and draws the current hole below.
				if(previewHole != true && GCoreMain.gpsGetStatus()) {
					double lx = GCoreMain.getLongitude();
					double ly = GCoreMain.getLatitude();

					int i;

					setNeedsUpdate = true;
					// A fix arrived, so the status update count restarts and the wait button
					// hides.
					noGpsCount = 0;
					waitGPS.setVisibility(Button.INVISIBLE);
					final GCoreMain._course_ cp = GCoreMain.CourseData;

					GCoreMapDisplay.SetCurrPosition(lx, ly);
					// The suggested club comes from the distance between the current view point
					// and the green center.
					GCoreUserData.SetClubNumber(cp, GCoreMapDisplay.GetLengthFromCenter(GCoreMapDisplay.currView.x, GCoreMapDisplay.currView.y));
					GCoreMapDisplay.rotateAngle = GCoreMapDisplay.GetAngle(cp, 1);

					GCoreMain._hole_ hp = cp.hole[cp.h_offset];
					// hps is the hole that holds this round's results; it differs from hp once
					// f_second is non-zero.
					GCoreMain._hole_ hps = cp.hole[cp.h_offset + cp.f_second];
					// f_mycc courses skip the stay-on-hole checks and always search.
					if (!cp.f_mycc) {
						// While this hole's first result still holds SCORE_NONE, being inside its
						// outline keeps it on screen. On the last hole of the course that alone is
						// enough. On other holes it stays only while every teebox of the next hole
						// is more than 10 away; closer than that, the search below runs.
						if(hps.result[0].score == PlayScoreCard.SCORE_NONE) {
							if (GCorePolygon.CheckInside3(hp.outline, lx, ly)) {
								if(cp.curr_hole >= cp.course_unit - 1) {
									GCoreMapDisplay.DisplayHole(canvas, cp);
									setNeedsUpdate = false;
									GCoreMain.gpsClearStatus();
									return;
								} else {
									// Starts far above any teebox distance so the first teebox
									// always sets the minimum.
									double min_len = 100000.0;
									GCoreMain._hole_ hpn = cp.hole[cp.h_offset + 1];
									for (i = 0; i < hpn.teebox.count; i++) {
										double len = GCoreUtils.GetLength(lx, ly, hpn.teebox.data[i].x, hpn.teebox.data[i].y);
										if (len < min_len) min_len = len;
									}
									if (min_len > 10.0) {
										GCoreMapDisplay.DisplayHole(canvas, cp);
										setNeedsUpdate = false;
										GCoreMain.gpsClearStatus();
										return;
									}
								}
							}
						} else {
							// check current position
							if (GCorePolygon.CheckInside2(hp.outline, lx, ly)) {
								GCoreMapDisplay.DisplayHole(canvas, cp);
								setNeedsUpdate = false;
								GCoreMain.gpsClearStatus();
								return;
							}
						}
					}
					
					// search hole number
					int result = GCoreParsing.SearchHole(cp, lx, ly);
					if (result != 0) {
						int course = (result >> 8) & 0x7F;
						int hole = (result & 0xFF) - 1;

						// For one course distribution play option
						if (cp.max_holes < 18 && cp.f_second == 0 && ((result >> 15) & 1) != 0) {
							int h_cnt = 0;
							for (i = 0; i < cp.max_holes; i++) {
								if (cp.hole[i].result[0].score != PlayScoreCard.SCORE_NONE) h_cnt++;
							}
							if (h_cnt >= cp.max_holes) {
								cp.f_second = cp.max_holes;
								hps = cp.hole[cp.h_offset + cp.f_second];
							}
						}

						if (course != cp.curr_course || hole != cp.curr_hole) {
							// score card processing
							if(PlaySetScore.detailedScore == 2) {
								PlaySetScore.newCourse = course;
								PlaySetScore.newHole = hole;
								setNeedsUpdate = false;
								GCoreMain.gpsClearStatus();
								return;
							} else {
							    if(hps.result[0].score == PlayScoreCard.SCORE_NONE) {
								    // A hand-picked hole blocks the change unless SearchHole set
								    // bit 15.
								    if(holeSelected != true || ((result >> 15) & 1) != 0) {
									    if(resultManual == true) {
										    GCoreMapDisplay.InitHole(cp, course, hole);
										    GCoreMapDisplay.resetBackupValue();
										    SetHoleNumber(cp);
									    } else {
										    // hole changed automatically, so go to save score
										    if (cp.f_cancel) {
											    if(((result >> 15) & 1) != 0) {
												    GCoreMapDisplay.InitHole(cp, course, hole);
												    GCoreMapDisplay.resetBackupValue();
												    SetHoleNumber(cp);
											    }
										    } else {
											    // Otherwise score entry opens for the hole being
											    // left, carrying the hole to move to. This return
											    // does not call gpsClearStatus, so the fix stays
											    // pending.
											    PlayScoreCard.currPlayer = 0;
											    PlaySetScore.newCourse = course;
											    PlaySetScore.newHole = hole;
											    PlaySetScore.currHole = cp.curr_hole;
											    PlaySetScore.currCourse = cp.curr_course;
											    if(cp.max_holes < 18 && cp.f_second != 0) PlaySetScore.secondCourse = true;
											    else PlaySetScore.secondCourse = false;
											    PlaySetScore.detailedScore = 2;
											    PlaySetScore.InitSetScore();
											    PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlaySetScore.class));
											    
											    setNeedsUpdate = false;

											    return;
                                            }
									    }
									    // Reached after the resultManual and f_cancel paths, so
									    // the hand-picked lock ends whether or not the hole moved.
									    holeSelected = false;
								    }
							    } else {
								    // The hole being left is already scored, so the player's new
								    // position is always followed.
								    holeSelected = false;
								    GCoreMapDisplay.InitHole(cp, course, hole);
								    GCoreMapDisplay.resetBackupValue();
								    SetHoleNumber(cp);
							    }
							}
						}
                    } else if(cp.load_type == GCoreParsing.LOAD_AUTO) {
                    	// This runs only with LOAD_AUTO and no hole found. A position inside a
                    	// club outline loads that club under a progress dialog whose id is
                    	// cp.index. The point filled by CheckClubOutline becomes the new course
                    	// east and north.
                    	GCoreMain._data_ point = new GCoreMain._data_();
                        if (GCoreParsing.CheckClubOutline(cp, GCoreMapDisplay.currView.x, GCoreMapDisplay.currView.y, point)) {
                    		GCoreMain._clublist_ club;
                    		// Bit 15 of cp.index picks the list the same way as the loading
                    		// dialog, whose id is also cp.index.
                    		if ((cp.index & 0x8000) != 0) {
                                club = GCoreParsing.ClubListData.pubList[cp.index & 0x7FFF];
                    		} else {
                                club = GCoreParsing.ClubListData.memList[cp.index];
                    		}
                            PlayPlayMode.this.showDialog(cp.index);
                            final GCoreMain._data_ center = point;
                            final GCoreMain._clublist_ selectedClub = club;
                            // InitCourse runs on its own thread. The hole is set up through
                            // autoProgressHandler, whose handleMessage runs on the UI thread that
                            // created it. A cancel during the load leaves cp.valid false. The dialog
                            // goes, actCanceled is cleared for the next load and the map draws again
                            // on the UI thread too.
                            nowLoading = true;
                            new Thread(new Runnable() {
                            	public void run() {
                            		GCoreCompress.InitUnZipper(autoProgressDialog);
            						if (GCoreParsing.InitCourse(selectedClub.area, selectedClub.nameEng, cp, false)) {
            							// A successful load that was cancelled is marked invalid;
            							// a failed InitCourse changes nothing here.
            							if (actCanceled == true) {
            								cp.valid = false;
            							} else {
            								cp.load_type = GCoreParsing.LOAD_AUTO;
            								cp.east = center.x;
            								cp.north = center.y;
            								// Both this message and the runOnUiThread call below
            								// are queued on the main thread in that order, so the
            								// new hole is set up before the dialog goes.
            								autoProgressHandler.sendEmptyMessage(0);
            							}
            						}
                            		// Runs after success, cancel or failure alike, so the dialog
                            		// always closes and drawing always resumes.
                            		runOnUiThread(new Runnable() {
                            			public void run() {
                            				PlayPlayMode.this.removeDialog(cp.index);
                            				actCanceled = false;
                            				nowLoading = false;
                            				viewPlayMode.invalidate();
                            			}
                            		});
                            	}
                            }).start();
                            setNeedsUpdate = false;
                            
                            GCoreMain.gpsClearStatus();
                            return;
                        } else if (point.x > point.y + 500.0) {
							GCoreMain.menuTitle = new String(getString(R.string.auto_search));
							PlayPlayMode.this.startActivity(new Intent(getBaseContext(), MainAutoSearch.class));
                            setNeedsUpdate = false;
							GCoreMain.gpsClearStatus();
							PlayPlayMode.this.finish();
							return;
                        }
					}
					
					// Clearing here marks the fix as used, so the next draw waits for a new one.
					GCoreMain.gpsClearStatus();
				}
				GCoreMapDisplay.DisplayHole(canvas, GCoreMain.CourseData);
				setNeedsUpdate = false;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean ret = true;
			GCoreMain._course_ cp = GCoreMain.CourseData;

			// Map touches are ignored for f_mycc courses and while a club loads, though the event
			// is still consumed.
			if(!cp.f_mycc && !nowLoading) {
				float x = event.getX();
				float y = event.getY();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					actioned = false;
					if(event.getPointerCount() < 2) {
						// Converts the screen point back to course coordinates so it can be tested
						// against the green polygons.
						PointF point = GCoreMapDisplay.GetReversePointByOffset(GCoreUtils.SetPointF(x, y));
						for (int i = 0; i < cp.hole[cp.h_offset].gr_cnt; i++) {
							if (GCorePolygon.CheckInside1(cp.hole[cp.h_offset].green[i], point)) {
								if (GCoreMapDisplay.GetCurrentGreen() == i) {
									actioned = true;
									if(cp.hole[cp.h_offset].gs1_cnt != 0) {
										GCoreMain.menuTitle = new String(getString(R.string.play_greenmap));
										PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlayGreenMap.class));
									} else {
										PlayPlayMode.this.startActivity(new Intent(getBaseContext(), PlaySetPin.class));
									}
									// Returning before MapTouchStart means no pan begins for this
									// touch.
									return false;
								} else {
									GCoreMapDisplay.SetActiveGreen(i);
									if(GCoreMapDisplay.GetActiveGreen() < 1) selectGreen.setBackgroundResource(R.drawable.and_lgreen);
									else selectGreen.setBackgroundResource(R.drawable.and_rgreen);
									try {
										GCoreMapDisplay.InitHole(cp, cp.curr_course, cp.curr_hole);
									} catch (NullPointerException e) {
									}
									setNeedsUpdate = true;
									// Only the first green hit is used; the pan still starts after
									// the green switch.
									break;
								}
							}
						}
					}
					GCoreMapDisplay.MapTouchStart(event, x, y);
					invalidate();
					break;
				// Lifting one finger of several does nothing; the pan ends only on the last
				// finger's ACTION_UP.
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_UP:
					GCoreMapDisplay.MapTouchEnd(event);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!actioned) {
						GCoreMapDisplay.MapTouchMove(event, x, y);
					}
					invalidate();
					break;
				}
			}

			return ret;
		}
	}
}
