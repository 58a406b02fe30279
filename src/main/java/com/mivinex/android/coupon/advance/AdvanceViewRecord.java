/*
 * Shows saved golf round records kept in the app's private UserData directory. DataList.dat lists
 * the record file names and gives a sortable summary list, and one tapped record opens a detailed
 * scorecard, a per-hole play view and a score editor. The static viewRecordMode selects which
 * layouts are visible and what ViewRecordScore draws, and the back key steps back one mode at a
 * time. A list tap loads the record and its course layout on a worker thread, then posts to
 * autoProgressHandler, which builds the player buttons and course sections on the UI thread. Edits
 * go into recordData and are written back by SaveRecordData, which sets recordModified so
 * LoadRecordList rebuilds the summaries.
 */
package com.mivinex.android.coupon.advance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreCompress;
import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.play.PlayScoreCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * An Activity whose list, sort state, mode and sort buttons are static, so they outlive any one
 * instance; instance fields hold the record that is open in the detail views.
 */
public class AdvanceViewRecord extends Activity {
	/**
	 * LoadRecordList stops reading DataList.dat once this many entries are kept.
	 */
	final public static int MAX_RECORD_LIST = 1024;
	/**
	 * A record has at most four course slots; courseNumber holds 255 for a slot that is not used.
	 */
	final public static int MAX_RECORD_COURSE = 4;
	/**
	 * Hole records per file: four nine-hole units or two eighteen-hole units. GetRecordData stops
	 * reading at this count.
	 */
	final public static int MAX_RECORD_HOLE = 36;

	private static Button recordDate, recordClub, recordScore;
	private static ListView listRecord;
	/**
	 * Set by SaveRecordData and DeleteRecord; while true, LoadRecordList re-reads every record
	 * instead of keeping the list it has.
	 */
	public static boolean recordModified = false;
	/**
	 * Count of valid entries at the front of recordList and also the adapter's row count; zero
	 * makes LoadRecordList read the files again.
	 */
	private static int recordListMax = 0;
	/**
	 * Set by either cancel path of the loading dialog; the loader thread checks it after
	 * InitCourse and sets it back to false when it ends.
	 */
	private static boolean actCanceled = false;

	// View Mode Def. //
	final private static int VIEWRECORD_LIST = 0;
	final private static int VIEWRECORD_SCORECARD = 1;
	final private static int VIEWRECORD_VIEWPLAY = 2;
	final private static int VIEWRECORD_SETSCORE = 3;
	/**
	 * Current view mode, one of the four values above; onDraw and onTouchEvent branch on it and
	 * onKeyDown walks it back toward the list.
	 */
	private static int viewRecordMode = 0;

	/**
	 * Last direction per sort key (date, club, score): 1 after an ascending sort, 0 after a
	 * descending one, so each tap on the same header flips the order.
	 */
	private static int[] sortUpDown = new int[3];
	/**
	 * Active sort key, 0 date, 1 nameKor, 2 score; the adapter paints that column cyan and
	 * LoadRecordList resets it to 0.
	 */
	private static int sortOrder = 0;
	/**
	 * Position of the last press in set-score mode, compared with the release to accept only taps
	 * that moved less than 8 px.
	 */
	static PointF touchedPoint = new PointF();

	/**
	 * Summary row for one record, filled by ParsingRecord from the first player's results only.
	 */
	public static final class _recordList_ {
		String fileName;
		String nameEng;
		String nameKor;
		/**
		 * 1 when any of the first nine holes has no score for the first player, else 0; missed_in
		 * does the same for the back nine.
		 */
		int missed_out;
		int missed_in;
		int total_out;
		int total_in;
		/**
		 * Strokes summed over the first player's scored holes in the first 18 records, each hole
		 * adding its stored score plus parCount.
		 */
		int score;
	};

	/**
	 * One hole of a record: its par, the mark count, a result per player and the marks stored with
	 * the first player.
	 */
	public static final class _recdata_ {
		int parCount;
		/**
		 * Number of marks for this hole; it is taken from the first player's line and written back
		 * only on that line.
		 */
		public int m_count;
		public GCoreMain._result_[] result = new GCoreMain._result_[PlayScoreCard.MAX_PLAYERS];
		public GCoreUserData._marker_ mark = new GCoreUserData._marker_();
	};

	/**
	 * Whole content of one record file, as GetRecordData reads it and SaveRecordData writes it.
	 */
	public static final class _record_ {
		double version;
		int zone;
		int area;
		String nameEng;
		String nameKor;
		double map_ver;
		public int players;
		public String[] playerNames = new String[PlayScoreCard.MAX_PLAYERS];
		/**
		 * Course index per slot in play order; 255 marks a slot not in use.
		 */
		public int[] courseNumber = new int[MAX_RECORD_COURSE];
		/**
		 * Read and written from index 1 up; index 0 is not touched by the file code.
		 */
		int[] drivings = new int[GCoreUserData.CLUB_MAX];
		public GCoreMain.tSYSTEMTIME started = new GCoreMain.tSYSTEMTIME();
		public GCoreMain.tSYSTEMTIME ended = new GCoreMain.tSYSTEMTIME();
		/**
		 * Indexed by slot times courseUnit plus the hole within the unit, so with 9-hole units
		 * slot 2, hole 4 is entry 22.
		 */
		public _recdata_ record[] = new _recdata_[MAX_RECORD_HOLE];
		/**
		 * Index into record of the hole shown in the play and set-score views; navigation and the
		 * Score buttons recompute it.
		 */
		public int h_offset;
		/**
		 * Number of hole entries in use, always a multiple of courseUnit: slots used times
		 * courseUnit.
		 */
		public int max_holes;
		/**
		 * Holes per slot; code paths branch on 18 and take the per-unit (nine-hole) path for any
		 * other value.
		 */
		public int courseUnit;
	};

	/**
	 * Summary rows shared by every instance; AddRecordList creates an entry on first use and
	 * reuses it on later reloads.
	 */
	private static _recordList_[] recordList = new _recordList_[MAX_RECORD_LIST];

	/**
	 * The record opened from the list; the worker thread fills it and the UI thread reads and
	 * edits it after the handler message.
	 */
	public _record_ recordData = new _record_();
	/**
	 * Course layout loaded by GCoreParsing.InitCourse; its index field is set to the list position
	 * so save, delete and mail can find the file name.
	 */
	public GCoreMain._course_ recordCourseData = new GCoreMain._course_();

	private LinearLayout layoutPlayerNames;
	private LinearLayout layoutRecordList;
	private LinearLayout layoutDetailed;
	private LinearLayout layoutScoreBase;
	private LinearLayout layoutSetScore;
	private LinearLayout layoutViewPlay;
	private LinearLayout layoutScoreTitle;

	private static Spinner spinOB, spinHazard;

	private FrameLayout layoutScoreCard;
	private ScrollView layoutScroll;
	static ViewRecordScore viewRecordScore;
	private ViewGroup.LayoutParams paramsRecordView;

	/**
	 * Player whose scores are drawn and edited; an index into result arrays and the per-player
	 * edit arrays below.
	 */
	private int currPlayer;

	/**
	 * One button per player, added by the handler and removed by RemoveSubviews, which counts on
	 * recordData.players matching the number added.
	 */
	private Button[] recordPlayers = new Button[PlayScoreCard.MAX_PLAYERS];
	/**
	 * Score button per displayed item (slot * 2 + half for 18-hole units, the slot otherwise); the
	 * click handler finds its item by comparing identities.
	 */
	private Button[] recordScores = new Button[MAX_RECORD_COURSE * 2];
	/**
	 * Per item, course * 2 + half, set by GetLayoutScoreItem; the delete dialog takes the course
	 * name from it and the Score buttons take course and half.
	 */
	private int[] recordDeleteIndex = new int[MAX_RECORD_COURSE * 2];

	/**
	 * True when the course layout has fewer than 18 holes and the chosen item is odd; the hole
	 * label then adds the layout's max_holes.
	 */
	private boolean secondCourse;

	private Button recordHole;
	private Button recordPar;
	private Button recordModify;
	private Button recordSaveAll;
	private Button recordSaveScore;
	private TextView recordScoreLabel;
	private TextView recordCourse;
	/**
	 * Hole within the unit (0 to 17 for an 18-hole unit, already including 9 for the back half),
	 * course index, and displayed item of the hole being viewed.
	 */
	private int recordCurrHole, recordCurrCourse, recordCurrItem;
	/**
	 * activeTeebox as it was on entry; onCreate sets the shared value to 0 and back from list mode
	 * puts this back.
	 */
	private int backupTeebox;

	/**
	 * Per-item counts and sums, written by DrawScoreByCourse or GetScoreString for the current or
	 * given player; the totals line and mail text read them, and totalPar is also filled by
	 * GetLayoutScoreItem.
	 */
	private int[] countScore = new int[MAX_RECORD_COURSE * 2];
	private int[] totalPar = new int[MAX_RECORD_COURSE * 2];
	private int[] totalScore = new int[MAX_RECORD_COURSE * 2];
	private int[] totalPuts = new int[MAX_RECORD_COURSE * 2];
	private int[] totalOB = new int[MAX_RECORD_COURSE * 2];
	private int[] totalHazard = new int[MAX_RECORD_COURSE * 2];

	/**
	 * Items drawn by the last scorecard draw; Score button lookup and both totals lines loop up to
	 * it.
	 */
	private int playedCourseCount;

	/**
	 * Par of the hole being edited; SetRecordCurrentScore derives the score picker range from it.
	 */
	private int currPar;
	/**
	 * Per-player flags set when the user picks a value; SetRecordCurrentScore keeps picked values,
	 * and Save all writes them for players other than the current one.
	 */
	private boolean[] changedScore = new boolean[PlayScoreCard.MAX_PLAYERS];
	private boolean[] changedPuts = new boolean[PlayScoreCard.MAX_PLAYERS];
	private boolean[] changedOB = new boolean[PlayScoreCard.MAX_PLAYERS];
	private boolean[] changedHazard = new boolean[PlayScoreCard.MAX_PLAYERS];

	/**
	 * Pending edit values per player, copied into the hole's result on save.
	 */
	private int[] scorePuts = new int[PlayScoreCard.MAX_PLAYERS];
	private int[] scoreOB = new int[PlayScoreCard.MAX_PLAYERS];
	private int[] scoreHazard = new int[PlayScoreCard.MAX_PLAYERS];
	private int[] scorePos = new int[PlayScoreCard.MAX_PLAYERS];

	/**
	 * Score values (relative to par) of the first and last picker rows, set by
	 * SetRecordCurrentScore.
	 */
	private int scoreMin, scoreMax;
	/**
	 * Tells onDraw to refresh the hole labels through DrawHoleButtons; each draw of the three
	 * modes clears it.
	 */
	private static boolean setNeedsUpdate;
	/**
	 * Scroll position saved when a Score button opens the play view; the next scorecard draw
	 * restores it once and clears it.
	 */
	private int scrollOffsetY;

	// Progress Dialog Def. //
	private ProgressDialog autoProgressDialog;
	/**
	 * Created on the UI thread; message 0 from the loader also switches to scorecard mode, message
	 * 1 from add or delete only rebuilds the card.
	 */
	private Handler autoProgressHandler;

	/**
	 * Dialog ids carry the kind in the upper 16 bits and an argument (list index, item or course)
	 * in the lower 16, so DIALOG_LOADRECORD | 5 is 0x10005 and onCreateDialog splits it with the
	 * two masks. Arguments must stay below 0x10000.
	 */
	private final static int DIALOG_LOADRECORD = 0x10000;
	private final static int DIALOG_DELETECOURSE = 0x20000;
	private final static int DIALOG_ADDCOURSE = 0x40000;
	private final static int DIALOG_DELETEALLCOURSE = 0x30000;
	private final static int DIALOG_DELETERECORD = 0x50000;
	private final static int DIALOG_NOMORECOURSE = 0x60000;

	/**
	 * Back from set score returns to play view, from play view to the scorecard, and from the
	 * scorecard to the list, reloading it when modified. Only in list mode does back reach super,
	 * after putting the saved activeTeebox back; other keys go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewRecordMode == VIEWRECORD_SETSCORE) {
				viewRecordMode = VIEWRECORD_VIEWPLAY;
				layoutSetScore.setVisibility(View.INVISIBLE);
				layoutViewPlay.setVisibility(View.VISIBLE);
				return true;
			} else if (viewRecordMode == VIEWRECORD_VIEWPLAY) {
				viewRecordMode = VIEWRECORD_SCORECARD;
				layoutScoreBase.setVisibility(View.VISIBLE);
				layoutScoreTitle.setVisibility(View.INVISIBLE);				
				layoutViewPlay.setVisibility(View.INVISIBLE);
				return true;
			} else if (viewRecordMode == VIEWRECORD_SCORECARD) {
				viewRecordMode = VIEWRECORD_LIST;
				// Reloads only after a save or delete; notifyDataSetChanged makes the rows redraw
				// from the static array.
				if (recordModified) {
					try {
						LoadRecordList();
					} catch (IOException e) {
						e.printStackTrace();
					}
					((BaseAdapter) listRecord.getAdapter())
							.notifyDataSetChanged();
				}
				// Clears player buttons and course sections so the next opened record starts from
				// empty layouts.
				RemoveSubviews();
				layoutRecordList.setVisibility(View.VISIBLE);
				layoutDetailed.setVisibility(View.INVISIBLE);
				return true;
			} else
				GCoreMapDisplay.activeTeebox = backupTeebox;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcore_viewrecord);

		// The shared tee box is set to 0 while records are shown; onKeyDown restores the saved
		// value on leaving.
		backupTeebox = GCoreMapDisplay.activeTeebox;
		GCoreMapDisplay.activeTeebox = 0;
		
		layoutRecordList = (LinearLayout) findViewById(R.id.viewrecord_list);
		layoutDetailed = (LinearLayout) findViewById(R.id.viewrecord_detail);
		layoutDetailed.setVisibility(View.INVISIBLE);
		layoutScoreCard = (FrameLayout) findViewById(R.id.record_scorecard);
		
		paramsRecordView = layoutScoreCard.getLayoutParams();
		viewRecordScore = new ViewRecordScore(this);
		// Starting height only; onDraw resizes the view for each mode.
		paramsRecordView.height = (int) (318 * GCoreMain.dispDensity);

		layoutScoreCard.addView(viewRecordScore, new LinearLayout.LayoutParams(
				GCoreMain.displayWidth, paramsRecordView.height));

		layoutPlayerNames = (LinearLayout) findViewById(R.id.record_playernames);
		layoutScroll = (ScrollView) findViewById(R.id.record_scrollview);
		layoutScoreBase = (LinearLayout) findViewById(R.id.record_scorecardbase);

		layoutSetScore = (LinearLayout) findViewById(R.id.record_setscore);
		layoutSetScore.setVisibility(View.INVISIBLE);
		layoutViewPlay = (LinearLayout) findViewById(R.id.record_viewplay);
		layoutViewPlay.setVisibility(View.INVISIBLE);
		layoutScoreTitle = (LinearLayout) findViewById(R.id.record_scoretitle);
		layoutScoreTitle.setVisibility(View.INVISIBLE);

		spinOB = (Spinner) findViewById(R.id.spin_ob1);
		ArrayAdapter<CharSequence> ospin = ArrayAdapter.createFromResource(
				this, R.array.str_hazards, R.layout.spinner_item);
		ospin.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinOB.setAdapter(ospin);
		spinOB.setPromptId(R.string.system_ob);
		// A selection stores the OB count for the current player and marks it changed, so Save all
		// writes it even for a player who is not current.
		spinOB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				scoreOB[currPlayer] = position;
				changedOB[currPlayer] = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});

		spinHazard = (Spinner) findViewById(R.id.spin_hazard1);
		ospin = ArrayAdapter.createFromResource(this, R.array.str_hazards,
				R.layout.spinner_item);
		ospin.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinHazard.setAdapter(ospin);
		spinHazard.setPromptId(R.string.system_hazard);
		spinHazard
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						scoreHazard[currPlayer] = position;
						changedHazard[currPlayer] = true;
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing.
					}
				});

		// Spacer heights follow the screen: at 800 px height and density 1.5 the first is 800 -
		// 618 = 182 px.
		View beforesave = findViewById(R.id.record_beforesave);
		beforesave
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						GCoreMain.displayHeight
								- (int) (412 * GCoreMain.dispDensity)));

		View beforemodify = findViewById(R.id.record_beforemodify);
		beforemodify
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						GCoreMain.displayHeight
								- (int) (96 * GCoreMain.dispDensity)));

		// Record drawing area shared with GCoreMapDisplay for drawing holes in the play view.
		GCoreMapDisplay.RECORD_BASE_Y = GCoreMain.displayHeight
				- 104.0f * GCoreMain.dispDensity;
		GCoreMapDisplay.RECORD_HEIGHT = GCoreMain.displayHeight
				- (int) (204 * GCoreMain.dispDensity);

		secondCourse = false;

		recordCourse = (TextView) findViewById(R.id.record_detailedcourse);
		recordScoreLabel = (TextView) findViewById(R.id.record_detailedscore);

		recordHole = (Button) findViewById(R.id.bt_recordhole);
		recordPar = (Button) findViewById(R.id.bt_recordpar);

		Button recordPrev = (Button) findViewById(R.id.bt_recordprev);
		// Steps back one hole inside the current unit; at hole 0 nothing happens.
		recordPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recordCurrHole > 0) {
					recordCurrHole--;
					// recordCurrItem is the open score item, so for 18-hole units item / 2 is
					// the slot and recordCurrHole already includes the +9 of a second half. For
					// example, item 3 with hole index 12 gives h_offset 12 + 1 * 18 = 30.
					if (recordData.courseUnit == 18)
						recordData.h_offset = recordCurrHole
								+ (recordCurrItem / 2)
								* recordData.courseUnit;
					else
						recordData.h_offset = recordCurrHole
								+ recordCurrItem * recordData.courseUnit;

					// Clearing the flags discards unsaved edits, so SetRecordCurrentScore loads
					// the new hole's stored values for every player.
					for (int j = 0; j < recordData.players; j++)
						viewRecordScore.ClearRecordChangedScore(j);
					viewRecordScore.SetRecordCurrentScore(recordCourseData);

					setNeedsUpdate = true;
					viewRecordScore.invalidate();
				}
			}
		});

		Button recordNext = (Button) findViewById(R.id.bt_recordnext);
		recordNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Upper bound is courseUnit - 1, so in an 18-hole unit the buttons move across
				// both halves.
				if (recordCurrHole < recordData.courseUnit - 1) {
					recordCurrHole++;
					if (recordData.courseUnit == 18)
						recordData.h_offset = recordCurrHole
								+ (recordCurrItem / 2)
								* recordData.courseUnit;
					else
						recordData.h_offset = recordCurrHole
								+ recordCurrItem * recordData.courseUnit;

					for (int j = 0; j < recordData.players; j++)
						viewRecordScore.ClearRecordChangedScore(j);
					viewRecordScore.SetRecordCurrentScore(recordCourseData);

					setNeedsUpdate = true;
					viewRecordScore.invalidate();
				}
			}
		});

		recordModify = (Button) findViewById(R.id.record_modifyscore);
		// Clears the edit flags and loads the hole's stored values before the editor becomes
		// visible.
		recordModify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewRecordMode = VIEWRECORD_SETSCORE;
				for (int j = 0; j < recordData.players; j++)
					viewRecordScore.ClearRecordChangedScore(j);
				viewRecordScore.SetRecordCurrentScore(recordCourseData);

				layoutViewPlay.setVisibility(View.INVISIBLE);
				layoutSetScore.setVisibility(View.VISIBLE);
			}
		});

		recordSaveAll = (Button) findViewById(R.id.record_saveall);
		recordSaveAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save all writes the current player's shown values and every value edited for
				// another player on this hole, then writes the whole record file. A field never
				// touched keeps what the record holds.
				for (int i = 0; i < recordData.players; i++) {
					if (i == currPlayer || changedScore[i])
						recordData.record[recordData.h_offset].result[i].score = scorePos[i];
					if (i == currPlayer || changedPuts[i])
						recordData.record[recordData.h_offset].result[i].putting = scorePuts[i];
					if (i == currPlayer || changedOB[i])
						recordData.record[recordData.h_offset].result[i].out_bound = scoreOB[i];
					if (i == currPlayer || changedHazard[i])
						recordData.record[recordData.h_offset].result[i].hazard = scoreHazard[i];
				}

				// The file name comes from the list entry at recordCourseData.index, the position
				// tapped when the record was opened.
				SaveRecordData(recordCourseData.index, recordData);

				viewRecordMode = VIEWRECORD_VIEWPLAY;
				layoutSetScore.setVisibility(View.INVISIBLE);
				layoutViewPlay.setVisibility(View.VISIBLE);

				setNeedsUpdate = true;
				viewRecordScore.invalidate();
			}
		});

		recordSaveScore = (Button) findViewById(R.id.record_savescore);
		recordSaveScore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves only the current player's four values; pending edits for other players
				// stay in memory.
				recordData.record[recordData.h_offset].result[currPlayer].score = scorePos[currPlayer];
				recordData.record[recordData.h_offset].result[currPlayer].putting = scorePuts[currPlayer];
				recordData.record[recordData.h_offset].result[currPlayer].out_bound = scoreOB[currPlayer];
				recordData.record[recordData.h_offset].result[currPlayer].hazard = scoreHazard[currPlayer];

				SaveRecordData(recordCourseData.index, recordData);

				viewRecordMode = VIEWRECORD_VIEWPLAY;
				layoutSetScore.setVisibility(View.INVISIBLE);
				layoutViewPlay.setVisibility(View.VISIBLE);

				setNeedsUpdate = true;
				viewRecordScore.invalidate();
			}
		});

		// List mode first, so the back key and onDraw start from the summary list.
		viewRecordMode = VIEWRECORD_LIST;

		try {
			LoadRecordList();
		} catch (IOException e) {
			e.printStackTrace();
		}

		recordDate = (Button) findViewById(R.id.bt_recorddate);
		// Date sort compares the first 11 characters of the file names as strings; with
		// sortUpDown[0] at 0 the first tap sorts ascending and sets it to 1.
		recordDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortOrder = 0;
				recordDate.setTextColor(Color.BLUE);
				recordClub.setTextColor(Color.BLACK);
				recordScore.setTextColor(Color.BLACK);

				// Each branch is an exchange sort over the kept entries, swapping whenever a later
				// entry belongs before entry i.
				if (sortUpDown[0] == 1) {
					sortUpDown[0] = 0;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							if (recordList[j].fileName.substring(0, 11)
									.compareTo(
											recordList[i].fileName.substring(0,
													11)) > 0) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				} else {
					sortUpDown[0] = 1;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							if (recordList[j].fileName.substring(0, 11)
									.compareTo(
											recordList[i].fileName.substring(0,
													11)) < 0) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				}
				((BaseAdapter) listRecord.getAdapter()).notifyDataSetChanged();
			}
		});

		recordClub = (Button) findViewById(R.id.bt_recordclub);
		recordClub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortOrder = 1;
				recordDate.setTextColor(Color.BLACK);
				recordClub.setTextColor(Color.BLUE);
				recordScore.setTextColor(Color.BLACK);

				if (sortUpDown[1] == 1) {
					sortUpDown[1] = 0;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							// Club sort uses String.compareTo on nameKor, which orders by UTF-16
							// code unit.
							if (recordList[j].nameKor
									.compareTo(recordList[i].nameKor) > 0) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				} else {
					sortUpDown[1] = 1;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							if (recordList[j].nameKor
									.compareTo(recordList[i].nameKor) < 0) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				}
				((BaseAdapter) listRecord.getAdapter()).notifyDataSetChanged();
			}
		});

		recordScore = (Button) findViewById(R.id.bt_recordscore);
		recordScore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortOrder = 2;
				recordDate.setTextColor(Color.BLACK);
				recordClub.setTextColor(Color.BLACK);
				recordScore.setTextColor(Color.BLUE);

				if (sortUpDown[2] == 1) {
					sortUpDown[2] = 0;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							// Score sort orders by the summed strokes in recordList.score.
							if (recordList[j].score > recordList[i].score) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				} else {
					sortUpDown[2] = 1;
					for (int i = 0; i < recordListMax; i++)
						for (int j = i + 1; j < recordListMax; j++) {
							if (recordList[j].score < recordList[i].score) {
								_recordList_ temp = recordList[i];
								recordList[i] = recordList[j];
								recordList[j] = temp;
							}
						}
				}
				((BaseAdapter) listRecord.getAdapter()).notifyDataSetChanged();
			}
		});

		// Row count and content come from recordListMax and recordList, not from the adapter's own
		// item list.
		listRecord = (ListView) findViewById(R.id.lv_recordlist);
		listRecord.setItemsCanFocus(true);
		listRecord.setAdapter(new RecordAdapter(this,
				R.layout.gcore_record_list));
		listRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					final long id) {
				final int index = position;
				// showDialog builds the progress dialog before returning, so autoProgressDialog is
				// set before the worker thread uses it.
				showDialog(DIALOG_LOADRECORD | index);
				new Thread(new Runnable() {
					public void run() {
						GCoreCompress
								.InitUnZipper(autoProgressDialog);
						try {
							GetRecordData(recordList[index].fileName,
									recordData);
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Map version and list position go onto the layout before InitCourse; the
						// position is later used to find the file for save, delete and mail.
						recordCourseData.map_ver = recordData.map_ver;
						recordCourseData.index = index;
						if (GCoreParsing.InitCourse(recordData.area,
								recordList[index].nameEng, recordCourseData,
								true)) {
							// On cancel the layout is marked invalid and no message is sent, so
							// the detail view is not shown.
							if (actCanceled) {
								recordCourseData.valid = false;
							} else {
								recordCourseData.clubname_kr = new String(
										recordList[index].nameKor);
								// The first player is selected before the handler builds the
								// player buttons.
								currPlayer = 0;

								// View work must run on the UI thread, so the handler gets message
								// 0 to switch modes and build the card.
								autoProgressHandler.sendEmptyMessage(0);
							}
						}
						// Runs on every path of the worker, so the dialog goes and the cancel flag
						// resets whether the load worked or not.
						removeDialog(DIALOG_LOADRECORD | index);
						actCanceled = false;
					}
				}).start();
			}
		});

		// Message 0 switches to the scorecard and scrolls to the top; any message then adds player
		// buttons, course sections, add rows and the delete/mail row. Callers must call
		// RemoveSubviews first or views pile up.
		autoProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					viewRecordMode = VIEWRECORD_SCORECARD;
					layoutRecordList.setVisibility(View.INVISIBLE);
					layoutDetailed.setVisibility(View.VISIBLE);
					layoutScroll.scrollTo(0, 0);
				}

				int i;
				// One button per player; a click selects the player by matching the clicked view.
				for (i = 0; i < recordData.players; i++) {
					recordPlayers[i] = GetPlayerButton();
					recordPlayers[i].setText(recordData.playerNames[i]);
					layoutPlayerNames.addView(recordPlayers[i]);
					recordPlayers[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SetCurrentPlayer((Button) v);
						}
					});
				}

				SetPlayersButton();

				// Adds a section per used slot, two items (slot * 2 and slot * 2 + 1) for 18-hole
				// units. Slots marked 255 or beyond course_cnt are skipped, and a
				// NullPointerException while building drops that section only.
				for (i = 0; i < MAX_RECORD_COURSE; i++)
					if (recordData.courseNumber[i] != 255
							&& recordData.courseNumber[i] < recordCourseData.course_cnt)
						try {
							if (recordCourseData.course_unit == 18) {
								layoutScoreBase
										.addView(GetLayoutScoreItem(
												recordData.courseNumber[i],
												i * 2));

								layoutScoreBase
										.addView(GetLayoutScoreItem(
												recordData.courseNumber[i],
												i * 2 + 1));
							} else
								layoutScoreBase.addView(GetLayoutScoreItem(
										recordData.courseNumber[i], i));
						} catch (NullPointerException e) {
						}

				// Add rows appear only while fewer than 36 hole entries are used: one per course,
				// or Out and In rows per course for 18-hole layouts.
				if (recordData.max_holes < MAX_RECORD_HOLE)
					for (i = 0; i < recordCourseData.course_cnt; i++) {
						layoutScoreBase.addView(GetLayoutAddCourse(i, 0));
						if (recordCourseData.course_unit == 18)
							layoutScoreBase.addView(GetLayoutAddCourse(i, 1));
					}

				// Delete and mail buttons are added last, below every course section.
				LinearLayout layout = new LinearLayout(AdvanceViewRecord.this);
				Button delete = GetPlayerButton();
				delete.setText(R.string.delete_record);
				delete.setTextSize(18.0f);
				delete.setTextColor(Color.BLUE);
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(DIALOG_DELETERECORD | recordCourseData.index);
					}
				});

				layout.addView(delete,
						new LinearLayout.LayoutParams(
								(int) (140 * GCoreMain.dispDensity),
								(int) (48 * GCoreMain.dispDensity)));

				Button mail = GetPlayerButton();
				mail.setText(R.string.main_send_mail);
				mail.setTextSize(18.0f);
				mail.setTextColor(Color.BLUE);
				mail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Subject is the first 11 characters of the file name, nameKor and the
						// scorecard title; the body is the plain-text card from
						// GetScorecardString, sent through a chooser.
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent
								.putExtra(
										Intent.EXTRA_SUBJECT,
										String
												.format(
														"%s %s - %s",
														recordList[recordCourseData.index].fileName
																.substring(0,
																		11),
														recordList[recordCourseData.index].nameKor,
														getString(R.string.view_scorecard)));
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								GetScorecardString(recordCourseData.index));
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent, String
								.format("%s",
										getString(R.string.main_send_mail))));
					}
				});

				LinearLayout.LayoutParams mailparams = new LinearLayout.LayoutParams(
						(int) (134 * GCoreMain.dispDensity),
						(int) (48 * GCoreMain.dispDensity));
				mailparams.setMargins((int) (12 * GCoreMain.dispDensity), 0, 0,
						0);

				layout.addView(mail, mailparams);

				LinearLayout.LayoutParams delparams = new LinearLayout.LayoutParams(
						(int) (286 * GCoreMain.dispDensity),
						(int) (48 * GCoreMain.dispDensity));
				delparams.setMargins((int) (16 * GCoreMain.dispDensity), (int) (80 * GCoreMain.dispDensity), 0, 0);
				layoutScoreBase.addView(layout, delparams);

				// Redraw so onDraw computes the totals and resizes the views for the new card.
				setNeedsUpdate = true;
				viewRecordScore.invalidate();
			}
		};
	}

	/**
	 * Header row of nine hole numbers for the mail text, chosen like GetLayoutScoreItem: an
	 * 18-hole layout with odd item gives 10 to 18, out_in 1 with course 1 of 9 gives 10 to 18, a
	 * layout under 18 holes with an odd item starts after its max_holes.
	 */
	private String GetHoleString(int course, int count) {
		int i, hole;
		String string = "Hole    ";

		for (i = 0; i < 9; i++) {
			if (recordCourseData.course_unit == 18)
				hole = i + (count % 2) * 9;
			else if (recordCourseData.out_in == 1)
				hole = i + course * recordCourseData.course_unit;
			else if (recordCourseData.max_holes < 18
					&& (count % 2) == 1)
				hole = i + recordCourseData.max_holes;
			else
				hole = i;

			// One-digit numbers get two spaces each side, numbers of two digits one.
			if (hole < 9)
				string += String.format("  %d  ", hole + 1);
			else
				string += String.format(" %d ", hole + 1);
		}
		return string += " Tot\n";
	}

	/**
	 * Par and handicap rows from the course layout at course * course_unit + i, plus 9 for an odd
	 * item of an 18-hole layout. The par total is read from totalPar[count], so it must already be
	 * filled by GetLayoutScoreItem or DrawScoreByCourse.
	 */
	private String GetParHandicapString(int course, int count) {
		int i, hole;
		String par = "Par     ", handi = "Handi  ";

		for (i = 0; i < 9; i++) {
			hole = i + course * recordCourseData.course_unit;
			if (recordCourseData.course_unit == 18 && (count % 2) != 0)
				hole += 9;

			par += String.format("  %d  ",
					recordCourseData.hole[hole].advice.par_cnt);
			if (recordCourseData.hole[hole].advice.handicap > 9)
				handi += String.format(" %d ",
						recordCourseData.hole[hole].advice.handicap);
			else
				handi += String.format("  %d  ",
						recordCourseData.hole[hole].advice.handicap);
		}

		par += String.format("  %d", totalPar[count]);
		return (par + "\n" + handi + "\n");
	}

	/**
	 * Resets the item's counts and sums, then rebuilds them from recordData for the given player
	 * while building four text rows.
	 */
	private String GetScoreString(int player, int course, int count) {
		int i, hole;
		String score = "Score  ", puts = "Puts    ", obs = "O.B.    ", haza = "Haza.  ";

		countScore[count] = totalScore[count] = totalPuts[count] = totalOB[count] = totalHazard[count] = 0;
		for (i = 0; i < 9; i++) {
			hole = i + recordData.courseUnit * course;
			if (recordData.courseUnit == 18
					&& (count % 2) != 0)
				hole += 9;

			// This record index replaces the layout index above: for 18-hole units slot * 18 +
			// half * 9 + i, so item 3 reads entries 27 to 35; otherwise item * 9 + i.
			if (recordData.courseUnit == 18)
				hole = i + (count / 2) * recordData.courseUnit + (count % 2)
						* 9;
			else
				hole = i + count * recordData.courseUnit;

			// Unscored holes leave blank columns and are left out of the count and every sum.
			if (recordData.record[hole].result[player].score != PlayScoreCard.SCORE_NONE) {
				countScore[count]++;

				// Negative scores get one space less each side, leaving room for the minus sign.
				if (recordData.record[hole].result[player].score < 0)
					score += String.format(" %d ",
							recordData.record[hole].result[player].score);
				else
					score += String.format("  %d  ",
							recordData.record[hole].result[player].score);
				totalScore[count] += recordData.record[hole].result[player].score;

				puts += String.format("  %d  ",
						recordData.record[hole].result[player].putting);
				totalPuts[count] += recordData.record[hole].result[player].putting;

				obs += String.format("  %d  ",
						recordData.record[hole].result[player].out_bound);
				totalOB[count] += recordData.record[hole].result[player].out_bound;
				haza += String.format("  %d  ",
						recordData.record[hole].result[player].hazard);
				totalHazard[count] += recordData.record[hole].result[player].hazard;
			} else {
				score += "      ";
				puts += "      ";
				obs += "      ";
				haza += "      ";
			}
		}

		// Stored scores are relative to par, so strokes are par plus score: par 36 with +5 prints
		// 41. totalPar covers all nine holes, scored or not.
		score += String.format("  %d", totalPar[count] + totalScore[count]);

		return (score + "\n" + puts
				+ String.format("  %d", totalPuts[count]) + "\n" + obs
				+ String.format("   %d", totalOB[count]) + "\n" + haza
				+ String.format("   %d", totalHazard[count]) + "\n" + "\n");
	}

	/**
	 * Sums strokes over the drawn items, with items of an unused slot adding 0: items of 41 and 44
	 * give Total: 41 + 44 = 85. Putts per hole are shown per item and overall by scored holes: 18
	 * over 9 and 15 over 6 print Puts/H: 2.0+2.5 = 2.2.
	 */
	private String GetTotalString() {
		int i, temp, total;
		String score;

		total = totalPar[0] + totalScore[0];
		score = String.format("Total: %d", total);
		for (i = 1; i < playedCourseCount; i++) {
			if (recordData.courseUnit == 18) {
				// In 18-hole units item i belongs to slot i / 2.
				if (recordData.courseNumber[i / 2] != 255)
					temp = totalPar[i] + totalScore[i];
				else
					temp = 0;
			} else if (recordData.courseNumber[i] != 255)
				temp = totalPar[i] + totalScore[i];
			else
				temp = 0;

			score += String.format(" + %d", temp);
			total += temp;
		}
		score += String.format(" = %d\n", total);

		// Overall average starts from item 0; an item with no scored hole shows 0.0.
		temp = countScore[0];
		total = totalPuts[0];

		score += String.format("Puts/H: %.1f", temp != 0 ? (double) total / temp
				: 0);

		for (i = 1; i < playedCourseCount; i++) {
			score += String.format("+%.1f",
					(countScore[i] != 0) ? (double) totalPuts[i]
							/ countScore[i] : 0);
			temp += countScore[i];
			total += totalPuts[i];
		}
		return score + String.format(" = %.1f\n\n", temp != 0 ? (double) total
				/ temp : 0);
	}

	/**
	 * Builds the mail text: course name and date prefix of the file name, then for each player a
	 * block per used slot and a totals line. GetScoreString overwrites the shared sums for that
	 * player just before GetTotalString reads them, and playedCourseCount comes from the last
	 * scorecard draw.
	 */
	private String GetScorecardString(int index) {
		int i, p;
		String scoreCard = String.format("%s %s\n%s %s\n\n",
				getString(R.string.main_course), recordList[index].nameKor,
				getString(R.string.gps_date), recordList[index].fileName
						.substring(0, 11));

		for (p = 0; p < recordData.players; p++) {
			// The player's name is written only when the record has more than one player.
			if (recordData.players > 1)
				scoreCard += String.format("%s %s\n", getString(R.string.system_player),
						recordData.playerNames[p]);
			for (i = 0; i < MAX_RECORD_COURSE; i++)
				if (recordData.courseNumber[i] != 255
						&& recordData.courseNumber[i] < recordCourseData.course_cnt) {
					if (recordCourseData.course_unit == 18) {
						scoreCard += String.format("%s %s\n\n", getString(R.string.system_course),
								recordCourseData.coursename[recordData.courseNumber[i]]);
						scoreCard += GetHoleString(recordData.courseNumber[i], i * 2);
						scoreCard += GetParHandicapString(recordData.courseNumber[i], i * 2);
						scoreCard += GetScoreString(p, recordData.courseNumber[i], i * 2);

						scoreCard += String.format("%s %s\n\n", getString(R.string.system_course),
								recordCourseData.coursename[recordData.courseNumber[i]]);
						scoreCard += GetHoleString(recordData.courseNumber[i], i * 2 + 1);
						scoreCard += GetParHandicapString(recordData.courseNumber[i], i * 2 + 1);
						scoreCard += GetScoreString(p, recordData.courseNumber[i], i * 2 + 1);
					} else {
						scoreCard += String.format("%s %s\n", getString(R.string.system_course),
								recordCourseData.coursename[recordData.courseNumber[i]]);
						scoreCard += GetHoleString(recordData.courseNumber[i], i);
						scoreCard += GetParHandicapString(recordData.courseNumber[i], i);
						scoreCard += GetScoreString(p, recordData.courseNumber[i], i);
					}
				}
			scoreCard += GetTotalString();
		}
		return scoreCard;
	}

	private Button GetPlayerButton() {
		Button player = new Button(this);
		player.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (90 * GCoreMain.dispDensity), (int) (40 * GCoreMain.dispDensity)));
		player.setTypeface(Typeface.DEFAULT_BOLD);
		player.setSingleLine();
		player.setEllipsize(TextUtils.TruncateAt.END);
		player.setPadding(4, player.getPaddingTop(), 6, player.getPaddingBottom());
		return player;
	}

	/**
	 * Finds the clicked button's player; an unknown button or the current player does nothing,
	 * another player becomes current and the view redraws with that player's values.
	 */
	private void SetCurrentPlayer(Button b) {
		int i;

		for (i = 0; i < recordData.players; i++)
			if (b == recordPlayers[i])
				break;

		if (i < recordData.players && currPlayer != i) {
			currPlayer = i;
			SetPlayersButton();

			viewRecordScore.SetRecordCurrentScore(recordCourseData);
			setNeedsUpdate = true;
			viewRecordScore.invalidate();
		}
	}

	/**
	 * The current player's button is 90 dp wide and blue, others shrink to 46 dp in black.
	 */
	private void SetPlayersButton() {
		int i;
		ViewGroup.LayoutParams params;

		for (i = 0; i < recordData.players; i++) {
			recordPlayers[i].setTextColor(Color.BLACK);
			params = recordPlayers[i].getLayoutParams();
			if (i == currPlayer) {
				params.width = (int) (90 * GCoreMain.dispDensity);
				recordPlayers[i].setLayoutParams(params);
				recordPlayers[i].setTextColor(Color.BLUE);
			} else {
				params.width = (int) (46 * GCoreMain.dispDensity);
				recordPlayers[i].setLayoutParams(params);
			}
		}
	}

	/**
	 * Builds one item's section: name with a delete button, rows for hole numbers, par and
	 * handicap, a Score button and label rows for putts, O.B. and hazard, to which no values are
	 * added here. Also sets totalPar[count] and recordDeleteIndex[count].
	 */
	private LinearLayout GetLayoutScoreItem(final int course, final int count) throws NullPointerException {
		int base = (int) (8 * GCoreMain.dispDensity);
		int w = (int) (24 * GCoreMain.dispDensity), h = (int) (24 * GCoreMain.dispDensity);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout course_layout = new LinearLayout(this);

		final TextView course_name = new TextView(this);
		course_name.setTextColor(Color.BLACK);
		course_name.setTextSize(18);
		course_name.setText(String.format("%s %s",
				getString(R.string.system_course),
				recordCourseData.coursename[course]));
		course_name.setPadding(4, 0, 0, 0);
		course_name.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (220 * GCoreMain.dispDensity), (int) (30 * GCoreMain.dispDensity));
		params.setMargins((int) (8 * GCoreMain.dispDensity), 2, 0, 0);
		course_name.setBackgroundColor(0xffbcdb96);
		course_layout.addView(course_name, params);

		TextView empty = new TextView(this);
		course_layout.addView(empty, new LinearLayout.LayoutParams(
				(int) (20 * GCoreMain.dispDensity), 12));

		final Button delete = new Button(this);
		delete.setTextSize(15);
		delete.setText(R.string.system_delete);
		delete.setTextColor(Color.RED);
		delete.setTypeface(Typeface.DEFAULT_BOLD);
		delete.setPadding(0, 0, 0, 5);

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete dialog receives the item index, not the course index.
				showDialog(DIALOG_DELETECOURSE | count);
			}
		});
		course_layout.addView(delete, new LinearLayout.LayoutParams(
				(int) (66 * GCoreMain.dispDensity), (int) (36 * GCoreMain.dispDensity)));

		layout.addView(course_layout);

		LinearLayout hole = new LinearLayout(this);
		empty = new TextView(this);
		hole.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView hole_str = new TextView(this);
		hole_str.setTextSize(16);
		hole_str.setText("Hole");
		hole_str.setTextColor(Color.BLACK);
		hole_str.setPadding(4, 0, 0, 0);
		hole_str.setBackgroundColor(0xffd3bddb);
		hole.addView(hole_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));
		for (int i = 0; i < 9; i++) {
			int targetHole;
			// Hole numbers follow the same rules as GetHoleString.
			if (recordCourseData.course_unit == 18)
				targetHole = i + (count % 2) * 9;
			else if (recordCourseData.out_in == 1)
				targetHole = i + course * recordCourseData.course_unit;
			else if (recordCourseData.max_holes < 18
					&& (count % 2) == 1)
				targetHole = i + recordCourseData.max_holes;
			else
				targetHole = i;
			TextView temphole = new TextView(this);
			temphole.setGravity(Gravity.CENTER);
			temphole.setBackgroundColor(0xffd3bddb);
			temphole.setTextSize(16);
			temphole.setText(String.format("%d", targetHole + 1));
			temphole.setTextColor(Color.BLACK);
			hole.addView(temphole, new LinearLayout.LayoutParams(w, h));
		}

		TextView Tot = new TextView(this);
		Tot.setTextSize(16);
		Tot.setText("Tot");
		Tot.setTextColor(Color.BLACK);
		Tot.setPadding((int) (6 * GCoreMain.dispDensity), 0, 0, 0);
		Tot.setBackgroundColor(0xffd3bddb);
		hole.addView(Tot, new LinearLayout.LayoutParams(
				(int) (36 * GCoreMain.dispDensity), h));

		layout.addView(hole);

		LinearLayout par = new LinearLayout(this);
		empty = new TextView(this);
		par.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView par_str = new TextView(this);
		par_str.setTextSize(16);
		par_str.setText("Par");
		par_str.setTextColor(Color.BLACK);
		par_str.setPadding(4, 0, 0, 0);
		par_str.setBackgroundColor(0xffd3bddb);
		par.addView(par_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));

		// Reset first so rebuilding the card does not add this item's par twice.
		totalPar[count] = 0;

		for (int i = 0; i < 9; i++) {
			// Par and handicap come from the layout hole course * course_unit + i, plus 9 for an
			// odd item of an 18-hole layout.
			int targetHole = i + recordCourseData.course_unit * course;
			if (recordCourseData.course_unit == 18 && (count % 2) != 0)
				targetHole += 9;

			totalPar[count] += recordCourseData.hole[targetHole].advice.par_cnt;

			TextView temppar = new TextView(this);
			temppar.setGravity(Gravity.CENTER);
			temppar.setTextSize(16);
			temppar.setText(String.format("%d",
					recordCourseData.hole[targetHole].advice.par_cnt));
			temppar.setTextColor(Color.BLACK);
			par.addView(temppar, new LinearLayout.LayoutParams(w, h));
		}
		TextView total = new TextView(this);
		total.setTextSize(16);
		total.setText(String.format("%d", totalPar[count]));
		total.setTextColor(Color.BLACK);
		total.setGravity(Gravity.CENTER);
		par.addView(total, new LinearLayout.LayoutParams(
				(int) (36 * GCoreMain.dispDensity), h));

		layout.addView(par);

		LinearLayout handi = new LinearLayout(this);
		empty = new TextView(this);
		handi.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView handi_str = new TextView(this);
		handi_str.setTextSize(16);
		handi_str.setText("Handi");
		handi_str.setTextColor(Color.BLACK);
		handi_str.setPadding(4, 0, 0, 0);
		handi_str.setBackgroundColor(0xffd3bddb);
		handi.addView(handi_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));

		for (int i = 0; i < 9; i++) {
			int targetHole = i + recordCourseData.course_unit * course;
			if (recordCourseData.course_unit == 18 && (count % 2) != 0)
				targetHole += 9;

			TextView temphandi = new TextView(this);
			temphandi.setGravity(Gravity.CENTER);
			temphandi.setTextSize(16);
			temphandi.setText(String.format("%d",
					recordCourseData.hole[targetHole].advice.handicap));
			temphandi.setTextColor(Color.BLACK);
			handi.addView(temphandi, new LinearLayout.LayoutParams(w, h));
		}
		layout.addView(handi);

		LinearLayout score = new LinearLayout(this);
		score.setGravity(Gravity.CENTER_VERTICAL);
		final Button score_str = new Button(this);
		score_str.setTextSize(16);
		score_str.setText("Score");
		score_str.setTextColor(Color.BLUE);
		score_str.setTypeface(Typeface.DEFAULT_BOLD);
		score_str.setPadding(0, 0, 0, 4);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				(int) (56 * GCoreMain.dispDensity), (int) (40 * GCoreMain.dispDensity));
		params2.setMargins((int) (6 * GCoreMain.dispDensity), (int) (2 * GCoreMain.dispDensity), 0, 0);
		// Stored by item so the click handler can match the clicked view.
		recordScores[count] = score_str;
		recordScores[count].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the first playedCourseCount items are searched.
				for (int i = 0; i < playedCourseCount; i++) {
					if (v == recordScores[i]) {
						viewRecordMode = VIEWRECORD_VIEWPLAY;

						recordCurrHole = 0;
						// Course and half come from recordDeleteIndex: item 1 of course 2 in
						// 18-hole units holds 5, giving course 2, start hole 9 and h_offset 9 + 0
						// * 18 = 9.
						recordCurrCourse = recordDeleteIndex[i] / 2;
						recordCurrItem = i;
						if (recordData.courseUnit == 18) {
							if ((recordDeleteIndex[i] % 2) == 1)
								recordCurrHole += 9;
							recordData.h_offset = recordCurrHole + (i / 2)
									* recordData.courseUnit;
						} else
							recordData.h_offset = recordCurrHole + i
									* recordData.courseUnit;
						// secondCourse adds the layout's hole count to the shown hole number for
						// the back item of a short layout.
						if (recordCourseData.max_holes < 18
								&& (recordDeleteIndex[i] % 2) == 1)
							secondCourse = true;
						else
							secondCourse = false;

						// Remembers the scroll position so returning to the scorecard can scroll
						// back to this item.
						scrollOffsetY = layoutScroll.getScrollY();
						layoutScroll.scrollTo(0, 0);

						layoutScoreBase.setVisibility(View.INVISIBLE);
						layoutScoreTitle.setVisibility(View.VISIBLE);
						layoutViewPlay.setVisibility(View.VISIBLE);

						setNeedsUpdate = true;
						break;
					}
				}
			}
		});
		score.addView(score_str, params2);

		final TextView score_type = new TextView(this);
		score_type.setBackgroundColor(0xfffffe66);
		score.addView(score_type, new LinearLayout.LayoutParams(
				(int) (250 * GCoreMain.dispDensity), (int) (40 * GCoreMain.dispDensity)));
		layout.addView(score, new LinearLayout.LayoutParams(GCoreMain.displayWidth,
				(int) (40 * GCoreMain.dispDensity)));

		LinearLayout puts = new LinearLayout(this);
		empty = new TextView(this);
		puts.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView puts_str = new TextView(this);
		puts_str.setTextSize(16);
		puts_str.setText("Puts");
		puts_str.setTextColor(Color.BLACK);
		puts_str.setPadding(4, 0, 0, 0);
		puts_str.setBackgroundColor(0xffd3bddb);
		puts.addView(puts_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));
		layout.addView(puts);

		LinearLayout ob = new LinearLayout(this);
		empty = new TextView(this);
		ob.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView ob_str = new TextView(this);
		ob_str.setTextSize(16);
		ob_str.setText("O.B.");
		ob_str.setTextColor(Color.BLACK);
		ob_str.setPadding(4, 0, 0, 0);
		ob_str.setBackgroundColor(0xffd3bddb);
		ob.addView(ob_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));
		layout.addView(ob);

		LinearLayout hazard = new LinearLayout(this);
		empty = new TextView(this);
		hazard.addView(empty, new LinearLayout.LayoutParams(base, h));

		TextView hazard_str = new TextView(this);
		hazard_str.setTextSize(16);
		hazard_str.setText("Haza.");
		hazard_str.setTextColor(Color.BLACK);
		hazard_str.setPadding(4, 0, 0, 0);
		hazard_str.setBackgroundColor(0xffd3bddb);
		hazard.addView(hazard_str, new LinearLayout.LayoutParams(
				(int) (52 * GCoreMain.dispDensity), h));
		layout.addView(hazard);

		TextView space = new TextView(this);
		layout.addView(space, new LinearLayout.LayoutParams(8,
				(int) (8 * GCoreMain.dispDensity)));

		// Course and half for this item: course 3 as item 0 stores 6, as item 1 stores 7.
		recordDeleteIndex[count] = course * 2 + count % 2;

		return layout;
	}

	/**
	 * Row offering to add a course: its name with Out or In (count 0 or 1) for 18-hole layouts,
	 * and an Add button whose dialog gets only the course index.
	 */
	private LinearLayout GetLayoutAddCourse(final int course, final int count) {
		LinearLayout layout = new LinearLayout(this);

		final TextView courseAdd = new TextView(this);
		courseAdd.setTextColor(Color.BLACK);
		courseAdd.setTextSize(18);
		if (recordCourseData.course_unit == 18) {
			if (count == 0)
				courseAdd.setText(String.format("%s %s Out",
						getString(R.string.system_course),
						recordCourseData.coursename[course]));
			else
				courseAdd.setText(String.format("%s %s In",
						getString(R.string.system_course),
						recordCourseData.coursename[course]));
		} else
			courseAdd.setText(String.format("%s %s",
					getString(R.string.system_course),
					recordCourseData.coursename[course]));
		courseAdd.setPadding(4, 0, 0, 0);
		courseAdd.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (220 * GCoreMain.dispDensity), (int) (30 * GCoreMain.dispDensity));
		params.setMargins((int) (8 * GCoreMain.dispDensity), 2, 0, 0);
		courseAdd.setBackgroundColor(0xffbcdb96);
		layout.addView(courseAdd, params);

		TextView empty = new TextView(this);
		layout.addView(empty, new LinearLayout.LayoutParams(
				(int) (20 * GCoreMain.dispDensity), 12));

		final Button add = new Button(this);
		add.setTextSize(15);
		add.setText(R.string.system_add);
		add.setTextColor(Color.RED);
		add.setTypeface(Typeface.DEFAULT_BOLD);
		add.setPadding(0, 0, 0, 5);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A full record shows the no-more dialog instead of the add dialog.
				if (recordData.max_holes >= MAX_RECORD_HOLE)
					showDialog(DIALOG_NOMORECOURSE | course);
				else
					showDialog(DIALOG_ADDCOURSE | course);
			}
		});

		layout.addView(add, new LinearLayout.LayoutParams(
				(int) (66 * GCoreMain.dispDensity), (int) (36 * GCoreMain.dispDensity)));
		return layout;
	}

	/**
	 * Removes the first recordData.players children of the name row and every child of
	 * layoutScoreBase after the first, undoing what the handler added.
	 */
	void RemoveSubviews() {
		int i;
		for (i = 0; i < recordData.players; i++)
			layoutPlayerNames.removeViewAt(0);

		layoutScoreBase.removeViews(1, layoutScoreBase.getChildCount() - 1);
	}

	/**
	 * Dispatches on the upper 16 bits of the id. Each dialog is dropped with removeDialog when
	 * done, so the next showDialog builds it again with the current argument.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id & 0xffff0000) {
		case DIALOG_LOADRECORD:
			autoProgressDialog = new ProgressDialog(AdvanceViewRecord.this);
			autoProgressDialog
					.setIcon(R.drawable.alert_dialog_icon);
			// Title is the nameKor of the list entry in the lower 16 bits.
			autoProgressDialog.setTitle(recordList[id & 0xffff].nameKor);
			autoProgressDialog.setMessage(getString(R.string.main_loading));

			// Change progress dialog style to bar.
			autoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			autoProgressDialog.setMax(100);

			// The cancel button and a back-key cancel both stop the unzipper and set actCanceled
			// for the loader thread.
			autoProgressDialog.setButton2(getText(R.string.alert_dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							GCoreCompress.UnZipperCancel();
							actCanceled = true;
						}
					});
			autoProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							GCoreCompress.UnZipperCancel();
							actCanceled = true;
						}
					});
			return autoProgressDialog;
		// The course name comes from recordDeleteIndex of the item, halved to get the course.
		case DIALOG_DELETECOURSE:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.delete_scoreq)
					.setMessage(String.format("\"%s\" course", recordCourseData.coursename[recordDeleteIndex[id & 0xffff] / 2]))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@SuppressLint("HandlerLeak")
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int c, p;
									boolean no_score = true;
									final int count = id & 0xffff;

									// Clears the score of nine entries starting at item * 9 for
									// every player; in 18-hole units that is one half of a slot,
									// item 3 clearing entries 27 to 35.
									for (p = 0; p < 9; p++) {
										int targetIndex = p + count
												* 9;
										for (c = 0; c < recordData.players; c++)
											recordData.record[targetIndex].result[c].score = PlayScoreCard.SCORE_NONE;
									}

									// For 18-hole units, if any entry of the slot still has a
									// score the slot stays and only the half is cleared; nine-hole
									// units always drop the slot.
									if (recordData.courseUnit == 18) {
										for (p = 0; p < 18; p++) {
											int targetIndex = p
													+ (count / 2) * 18;
											for (c = 0; c < recordData.players; c++)
												if (recordData.record[targetIndex].result[c].score != PlayScoreCard.SCORE_NONE) {
													no_score = false;
													break;
												}
											if (!no_score)
												break;
										}
									}

									// The handler rebuilds the card whether or not the slot goes, so
									// the old views are removed first.
									RemoveSubviews();

									// Dropping a slot moves later slots' course numbers and hole
									// entries down one unit, marks the last slot 255 and shrinks
									// max_holes. With nine-hole units, 27 holes and item 0: slot 1
									// moves to 0, slot 2 to 1, slot 2 becomes 255 and max_holes
									// becomes 18.
									if (no_score) {
										int unit_count = recordData.max_holes / recordData.courseUnit;
										int start = count;

										if (recordData.courseUnit == 18)
											start = count / 2;

										for (int i = start; i < unit_count - 1; i++) {
											if (i + 1 != MAX_RECORD_COURSE) {
												recordData.courseNumber[i] = recordData.courseNumber[i + 1];

												for (p = 0; p < recordData.courseUnit; p++) {
													int targetIndex = p + recordData.courseUnit * i;
													// References are copied, not contents, so after the
													// move the last kept unit and the dropped one share
													// the same entry objects until the record is read
													// again.
													recordData.record[targetIndex] = recordData.record[recordData.courseUnit
															+ targetIndex];
												}
											}
										}
										if (unit_count - 1 != MAX_RECORD_COURSE)
											recordData.courseNumber[unit_count - 1] = 255;
										recordData.max_holes -= recordData.courseUnit;
									}

									// Saved whether a slot was dropped or only cleared, then
									// message 1 rebuilds the card without changing mode.
									SaveRecordData(recordCourseData.index,
											recordData);

									autoProgressHandler.sendEmptyMessage(1);
									removeDialog(id);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(id);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							removeDialog(id);
						}
					}).create();

		// Both buttons and cancel only close this dialog.
		case DIALOG_DELETEALLCOURSE:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.delete_scoreq)
					.setMessage(String.format("\"%s\" course",
							recordCourseData.coursename[id & 0xffff]))
					.setPositiveButton(recordData.playerNames[currPlayer],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(id);
								}
							})
					.setNegativeButton(R.string.all_players,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(id);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							removeDialog(id);
						}
					}).create();
		// The lower 16 bits are the course index to append.
		case DIALOG_ADDCOURSE:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.add_courseq)
					.setMessage(String.format("\"%s\" course",
							recordCourseData.coursename[id & 0xffff]))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									RemoveSubviews();

									// New entries go after the used ones with par from the layout:
									// max_holes 18, course 1, unit 9 fills entries 18 to 26 from
									// layout holes 9 to 17. Each player starts unscored with
									// putting 2.
									for (int i = 0; i < recordData.courseUnit; i++) {
										int targetIndex = i + recordData.max_holes;
										int targetHole = i
												+ (id & 0xffff)
												* recordCourseData.course_unit;

										recordData.record[targetIndex] = new _recdata_();
										recordData.record[targetIndex].parCount = recordCourseData.hole[targetHole].advice.par_cnt;
										for (int j = 0; j < recordData.players; j++) {
											recordData.record[targetIndex].result[j] = new GCoreMain._result_();
											recordData.record[targetIndex].result[j].score = PlayScoreCard.SCORE_NONE;
											recordData.record[targetIndex].result[j].putting = 2;
										}
									}

									// The new slot index is max_holes / courseUnit before
									// max_holes grows.
									if (recordData.courseUnit == 18)
										recordData.courseNumber[recordData.max_holes
												/ 18] = id & 0xffff;
									else
										recordData.courseNumber[recordData.max_holes
												/ 9] = id & 0xffff;
									// The added unit stays in memory; it reaches the file on the
									// next SaveRecordData.
									recordData.max_holes += recordData.courseUnit;

									autoProgressHandler.sendEmptyMessage(1);
									removeDialog(id);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(id);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							removeDialog(id);
						}
					}).create();
		// Message shows the first 8 characters of the file name and nameKor of the entry in the
		// lower 16 bits.
		case DIALOG_DELETERECORD:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.delete_recordq)
					.setMessage(
							String.format("%s : %s",
									recordList[id & 0xffff].fileName.substring(
											0, 8),
									recordList[id & 0xffff].nameKor))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes the entry at recordCourseData.index, which the
									// delete button also put in the id, then reloads the list and
									// returns to list mode.
									DeleteRecord(recordCourseData.index);

									try {
										LoadRecordList();
									} catch (IOException e) {
										e.printStackTrace();
									}
									((BaseAdapter) listRecord.getAdapter()).notifyDataSetChanged();
									viewRecordMode = VIEWRECORD_LIST;
									RemoveSubviews();
									layoutRecordList
											.setVisibility(View.VISIBLE);
									layoutDetailed
											.setVisibility(View.INVISIBLE);
									removeDialog(id);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(id);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							removeDialog(id);
						}
					}).create();
		// Only informs that no more units fit; OK and cancel do nothing else.
		case DIALOG_NOMORECOURSE:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.nomore_add)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {

						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Writes the whole record as CRLF lines: version, zone and area, both names, map version,
	 * players and their names, start and end times, drivings, unit size, then per slot its course
	 * number and per hole a number/par line and one line per player. Returns false if the file
	 * cannot be opened or written.
	 */
	boolean SaveRecordData(int index, _record_ rData) {
		File dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE);
		File file = new File(dir, recordList[index].fileName);

		int i, p, m, count, c, hole;
		String output = "";
		FileOutputStream fos;

		// Version is written as 1.11 whatever rData.version holds.
		output += String.format("%.2f\r\n%d %d\r\n%s\r\n", 1.11, rData.zone, rData.area, rData.nameEng);
		// Drops the last three characters, undoing the " CC" GetRecordData adds for area below
		// 999; nameKor must be at least three characters then.
		if (rData.area < 999)
			output += String.format("%s\r\n",
					rData.nameKor.substring(0, rData.nameKor.length() - 3));
		else
			output += String.format("%s\r\n",
					rData.nameKor);

		output += String.format("%.2f\r\n", rData.map_ver);
		output += String.format("%d\r\n", rData.players);
		for (i = 0; i < rData.players; i++)
			output += String.format("%s\r\n", rData.playerNames[i]);
		output += String.format("%d %d %d %d %d %d %d\r\n",
				rData.started.wYear, rData.started.wMonth,
				rData.started.wDayOfWeek, rData.started.wDay,
				rData.started.wHour, rData.started.wMinute,
				rData.started.wSecond);
		output += String.format("%d %d %d %d %d %d %d\r\n", rData.ended.wYear,
				rData.ended.wMonth, rData.ended.wDayOfWeek, rData.ended.wDay,
				rData.ended.wHour, rData.ended.wMinute, rData.ended.wSecond);
		// Indexes 1 to 20 end with a space and index 21 and later with CRLF, matching the single
		// line GetRecordData tokenizes.
		for (i = 1; i < GCoreUserData.CLUB_MAX; i++) {
			if (i < 21)
				output += String.format("%d ", rData.drivings[i]);
			else
				output += String.format("%d\r\n", rData.drivings[i]);
		}
		output += String.format("%d\r\n", rData.courseUnit);
		// Slot count is max_holes / courseUnit; unused slots are not written.
		for (m = 0; m < (rData.max_holes / rData.courseUnit); m++) {
			output += String.format("%d\r\n", rData.courseNumber[m]);
			for (p = 0; p < rData.courseUnit; p++) {
				hole = p + rData.courseUnit * m;
				output += String.format("%d %d\r\n", p + 1,
						rData.record[hole].parCount);
				count = rData.record[hole].m_count;

				for (c = 0; c < rData.players; c++) {
					output += String
							.format("%d %d %d %d ",
									rData.record[hole].result[c].score,
									rData.record[hole].result[c].putting,
									rData.record[hole].result[c].out_bound,
									rData.record[hole].result[c].hazard);
					// Marks are written on the first player's line as count then x, y, club per
					// mark; other players get count 0.
					if (c == 0) {
						output += String.format("%d", count);
						for (i = 0; i < count; i++)
							output += String.format(" %.4f %.4f %d",
									rData.record[hole].mark.x[i],
									rData.record[hole].mark.y[i],
									rData.record[hole].mark.club[i]);
						output += String.format("\r\n");
					} else
						output += String.format("0\r\n");
				}
			}
		}

		try {
			// Open failure goes to the outer catch, write failure to the inner one; both return
			// false.
			fos = new FileOutputStream(file);
			// The resource closes the stream on a failed write too.
			try (FileOutputStream closing = fos) {
				fos.write(output.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Set only after a full write, so LoadRecordList rebuilds the summaries next time.
		recordModified = true;
		return true;
	}

	/**
	 * Reads the format SaveRecordData writes into rData. Returns false when the file is missing or
	 * has no players; bad numbers throw NumberFormatException, and a missing line makes the
	 * tokenizer throw.
	 */
	public static boolean GetRecordData(String fname,
			_record_ rData) throws IOException, NumberFormatException {
		File dir = GCoreMain.appContext.getDir("UserData",
				Context.MODE_PRIVATE);
		File file = new File(dir, fname);

		String line;
		int count;
		int course;

		if (!file.exists())
			return false;

		BufferedReader in = new BufferedReader(new FileReader(file), 64 * 1024);

		StringTokenizer st = new StringTokenizer(in.readLine());
		rData.version = Double.parseDouble(st.nextToken());

		st = new StringTokenizer(in.readLine());
		rData.zone = Integer.parseInt(st.nextToken());
		rData.area = Integer.parseInt(st.nextToken());
		rData.nameEng = new String(in.readLine());
		rData.nameKor = new String(in.readLine());

		// The suffix is added for area below 999 and stripped again by SaveRecordData.
		if (rData.area < 999)
			rData.nameKor += " CC";

		st = new StringTokenizer(in.readLine());
		rData.map_ver = Double.parseDouble(st.nextToken());

		st = new StringTokenizer(in.readLine());
		rData.players = Integer.parseInt(st.nextToken());
		// Zero players stops here, leaving the later fields of rData as they were.
		if (rData.players == 0) {
			in.close();
			return false;
		}

		for (int i = 0; i < rData.players; i++)
			rData.playerNames[i] = new String(in.readLine());

		st = new StringTokenizer(in.readLine());
		rData.started.wYear = Integer.parseInt(st.nextToken());
		rData.started.wMonth = Integer.parseInt(st.nextToken());
		rData.started.wDayOfWeek = Integer.parseInt(st.nextToken());
		rData.started.wDay = Integer.parseInt(st.nextToken());
		rData.started.wHour = Integer.parseInt(st.nextToken());
		rData.started.wMinute = Integer.parseInt(st.nextToken());
		rData.started.wSecond = Integer.parseInt(st.nextToken());

		st = new StringTokenizer(in.readLine());
		rData.ended.wYear = Integer.parseInt(st.nextToken());
		rData.ended.wMonth = Integer.parseInt(st.nextToken());
		rData.ended.wDayOfWeek = Integer.parseInt(st.nextToken());
		rData.ended.wDay = Integer.parseInt(st.nextToken());
		rData.ended.wHour = Integer.parseInt(st.nextToken());
		rData.ended.wMinute = Integer.parseInt(st.nextToken());
		rData.ended.wSecond = Integer.parseInt(st.nextToken());

		st = new StringTokenizer(in.readLine());
		// All drivings are read from one line, index 1 up.
		for (int i = 1; i < GCoreUserData.CLUB_MAX; i++)
			rData.drivings[i] = Integer.parseInt(st.nextToken());

		st = new StringTokenizer(in.readLine());
		rData.courseUnit = Integer.parseInt(st.nextToken());

		// Entries for all 36 holes are created so unused slots can be indexed; results exist only
		// for the player count.
		for (int i = 0; i < MAX_RECORD_HOLE; i++) {
			rData.record[i] = new _recdata_();
			for (int j = 0; j < rData.players; j++)
				rData.record[i].result[j] = new GCoreMain._result_();
		}
		line = in.readLine();
		count = course = 0;

		int p, c, hole;
		int m_count;
		// Slot count is not stored, so lines are read until end of file: each slot starts with its
		// course number line, then per hole a number/par line and one line per player.
		while (line != null) {
			st = new StringTokenizer(line);
			rData.courseNumber[course] = Integer.parseInt(st.nextToken());
			count = course * rData.courseUnit;

			for (p = 0; p < rData.courseUnit; p++) {
				st = new StringTokenizer(in.readLine());
				// The hole number is parsed and discarded; position comes from line order.
				Integer.parseInt(st.nextToken());
				hole = count + p;

				// Reading stops at 36 entries and returns with max_holes at 36.
				if (hole >= MAX_RECORD_HOLE) {
					rData.max_holes = MAX_RECORD_HOLE;
					in.close();
					return true;
				}

				rData.record[hole].parCount = Integer.parseInt(st.nextToken());

				for (c = 0; c < rData.players; c++) {
					st = new StringTokenizer(in.readLine());
					rData.record[hole].result[c].score = Integer
							.parseInt(st.nextToken());
					rData.record[hole].result[c].putting = Integer
							.parseInt(st.nextToken());
					rData.record[hole].result[c].out_bound = Integer
							.parseInt(st.nextToken());
					rData.record[hole].result[c].hazard = Integer
							.parseInt(st.nextToken());

					// Every player's line carries a mark count; only the first player's count is
					// stored, but marks from any line go into the same per-hole arrays.
					m_count = Integer.parseInt(st.nextToken());
					if (c == 0)
						rData.record[hole].m_count = m_count;

					for (int m = 0; m < m_count; m++) {
						rData.record[hole].mark.x[m] = Double
								.parseDouble(st.nextToken());
						rData.record[hole].mark.y[m] = Double
								.parseDouble(st.nextToken());
						rData.record[hole].mark.club[m] = Integer
								.parseInt(st.nextToken());
					}
				}
			}
			course++;
			line = in.readLine();
		}

		in.close();
		// Slots with no data in the file are marked 255.
		for (count = course; count < MAX_RECORD_COURSE; count++)
			rData.courseNumber[count] = 255;

		// Two slots of 9 give 18.
		rData.max_holes = course * rData.courseUnit;

		return true;
	}

	/**
	 * The record file is removed, then DataList.dat is rewritten in the current list order without
	 * this entry. recordListMax is set to 0 so the next LoadRecordList rebuilds the list. Returns
	 * false when DataList.dat could not be written.
	 */
	boolean DeleteRecord(int index) {
		File dir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE);
		File file = new File(dir, recordList[index].fileName);

		// The result of the delete is not checked; DataList.dat is rewritten either way.
		file.delete();

		String output = "";
		FileOutputStream fos;

		for (int i = 0; i < recordListMax; i++)
			if (i != index)
				output += String
						.format("%s\r\n", recordList[i].fileName);

		file = new File(dir, "DataList.dat");
		boolean written = false;
		try {
			fos = new FileOutputStream(file);
			// The resource closes the stream on a failed write too.
			try (FileOutputStream closing = fos) {
				fos.write(output.getBytes());
				fos.close();
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		recordListMax = 0;
		recordModified = true;
		return written;
	}

	/**
	 * Summarises the first player for list row index: front nine from entries 0 to 8, back from 9
	 * up to max_holes but never beyond 18. Pars count for every hole, strokes only for scored
	 * ones. With max_holes 9 the back loop is empty and total_in is 0.
	 */
	static void ParsingRecord(int index, _record_ rData) {
		int missed = 0, score, total_out, total_in, i;

		for (score = total_out = i = 0; i < 9; i++) {
			if (rData.record[i].result[0].score == PlayScoreCard.SCORE_NONE)
				missed++;
			else
				score += (rData.record[i].result[0].score + rData.record[i].parCount);
			total_out += rData.record[i].parCount;
		}
		// A single unscored hole is enough to set the flag; the adapter then adds an asterisk.
		recordList[index].missed_out = (missed != 0) ? 1 : 0;
		recordList[index].total_out = total_out;

		for (missed = total_in = 0, i = 9; i < ((rData.max_holes > 18) ? 18
				: rData.max_holes); i++) {
			if (rData.record[i].result[0].score == PlayScoreCard.SCORE_NONE)
				missed++;
			else
				score += (rData.record[i].result[0].score + rData.record[i].parCount);
			total_in += rData.record[i].parCount;
		}

		recordList[index].missed_in = (missed != 0) ? 1 : 0;
		recordList[index].total_in = total_in;
		recordList[index].score = score;
		recordList[index].nameEng = new String(rData.nameEng);
		recordList[index].nameKor = new String(rData.nameKor);
	}

	/**
	 * Fills list row index from file fname; the name is set before loading, so a failed load
	 * leaves the row to be overwritten by the next entry.
	 */
	static boolean AddRecordList(int index, String fname) {
		_record_ rData = new _record_();

		if (recordList[index] == null)
			recordList[index] = new _recordList_();
		recordList[index].fileName = new String(fname);
		try {
			if (!GetRecordData(fname, rData))
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		ParsingRecord(index, rData);
		return true;
	}

	/**
	 * Rebuilds the list only when empty or modified. Keeps each name from DataList.dat unless it
	 * matches the previously kept one in key and its two-digit field at positions 9 and 10 is not
	 * more than 5 above, then sorts descending by the first 11 characters.
	 */
	public static void LoadRecordList() throws IOException {
		if (recordListMax == 0 || recordModified) {

			File dir = GCoreMain.appContext.getDir("UserData",
					Context.MODE_PRIVATE);

			// sortOrder returns to date because the list ends sorted by date; sortUpDown keeps its
			// values.
			recordListMax = sortOrder = 0;
			File file = new File(dir, "DataList.dat");

			// Without DataList.dat the list stays empty.
			if (!file.exists())
				return;

			BufferedReader in = new BufferedReader(new FileReader(file),
					64 * 1024);

			String line = in.readLine();
			while (line != null) {
				if (recordListMax >= MAX_RECORD_LIST)
					break;

				if (recordListMax == 0) {
					if (AddRecordList(recordListMax, line))
						recordListMax++;
				} else {
					String fname0, fname1;
					// Key is characters 0 to 7 plus 12 to length - 4, so each line needs at least
					// 16 characters: 11112222_33_NAME.ext gives 11112222_NAME.
					fname0 = String.format("%s_%s", line.substring(0, 8),
							line.substring(12, line.length() - 4));
					fname1 = String.format(
							"%s_%s",
							recordList[recordListMax - 1].fileName.substring(0, 8),
							recordList[recordListMax - 1].fileName.substring(12,
									recordList[recordListMax - 1].fileName
											.length() - 4));

					if (fname0.equals(fname1)) {
						// Same date and course name. //
						String time0, time1;
						int t0, t1;
						time0 = line.substring(9, 11);
						time1 = recordList[recordListMax - 1].fileName
								.substring(9, 11);

						t0 = Integer.parseInt(time0);
						t1 = Integer.parseInt(time1);

						// Fields 33 then 36 differ by 3 and the second is dropped; 33 then 39
						// differ by 6 and both stay.
						if (t0 - t1 > 5) {
							if (AddRecordList(recordListMax, line))
								recordListMax++;
						}
					} else {
						if (AddRecordList(recordListMax, line))
							recordListMax++;
					}
				}
				line = in.readLine();
			}
			in.close();

			// Initial order is descending string order of the first 11 characters, matching a
			// second tap on the date header.
			for (int i = 0; i < recordListMax; i++)
				for (int j = i + 1; j < recordListMax; j++)
					if (recordList[j].fileName.substring(0, 11).compareTo(
							recordList[i].fileName.substring(0, 11)) > 0) {
						_recordList_ temp = recordList[i];
						recordList[i] = recordList[j];
						recordList[j] = temp;
					}
		}
	}

	/**
	 * Adapter over the static recordList; getView fills three columns and colours the one matching
	 * sortOrder.
	 */
	private class RecordAdapter extends ArrayAdapter {
		public RecordAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return recordListMax;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses the recycled row when the list offers one.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.gcore_record_list, null);
			}

			TextView tt = (TextView) v.findViewById(R.id.tv_recorddate);
			if (sortOrder == 0)
				tt.setTextColor(Color.CYAN);
			else
				tt.setTextColor(Color.WHITE);
			// Date column shows the first 8 characters of the file name.
			tt.setText(recordList[position].fileName.substring(0, 8));
			tt = (TextView) v.findViewById(R.id.tv_recordclub);
			if (sortOrder == 1)
				tt.setTextColor(Color.CYAN);
			else
				tt.setTextColor(Color.WHITE);
			tt.setText(recordList[position].nameKor);

			tt = (TextView) v.findViewById(R.id.tv_recordscore);
			if (sortOrder == 2)
				tt.setTextColor(Color.CYAN);
			else
				tt.setTextColor(Color.WHITE);
			// An asterisk marks a row where the first player left any counted hole unscored.
			if (recordList[position].missed_in != 0
					|| recordList[position].missed_out != 0)
				tt.setText(String.format("%d*", recordList[position].score));
			else
				tt.setText(String.format("%d", recordList[position].score));
			return v;
		}
	}

	/**
	 * Canvas view that draws the scorecard grids and totals, the play view frames and the score
	 * picker, depending on viewRecordMode.
	 */
	private class ViewRecordScore extends View {

		public ViewRecordScore(Context context) {
			super(context);
		}

		/**
		 * Outside set-score mode touches go to the default handling. In set-score mode a tap that
		 * moves under 8 px picks a row: row = (y - 120 dp) / 40 dp, so at density 1 a tap at y 170
		 * selects scoreMin + 1 and a putt tap at y 250 selects 3 putts.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			boolean ret = true;

			if (viewRecordMode != VIEWRECORD_SETSCORE)
				ret = super.onTouchEvent(event);
			else {
				float topedPosX, topedPosY;
				topedPosX = event.getX();
				topedPosY = event.getY();

				int h = (int) (40 * GCoreMain.dispDensity);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchedPoint.set(topedPosX, topedPosY);
					// Score column spans x 8 to 140 dp and grows by one 40 dp row per value; the
					// putt column spans x 140 to 220 dp with rows 0 to 4.
					if (!(8.0f * GCoreMain.dispDensity < topedPosX
							&& topedPosX < 140.0f * GCoreMain.dispDensity
							&& 122.0f * GCoreMain.dispDensity < topedPosY
							&& topedPosY < 158.0f * GCoreMain.dispDensity
									+ (scoreMax - scoreMin) * h)
							&& !(140.0f * GCoreMain.dispDensity < topedPosX
									&& topedPosX < 220.0f * GCoreMain.dispDensity
									&& 122.0f * GCoreMain.dispDensity < topedPosY
									&& topedPosY < 158.0f * GCoreMain.dispDensity + h * 4))
						break;
					// Consume the press inside a selection box so the release arrives here.
					return ret;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (Math.abs(topedPosX - touchedPoint.x) < 8.0f
							&& Math.abs(topedPosY - touchedPoint.y) < 8.0f) {
						if (8.0f * GCoreMain.dispDensity < topedPosX
								&& topedPosX < 140.0f * GCoreMain.dispDensity
								&& 122.0f * GCoreMain.dispDensity < topedPosY
								&& topedPosY < 158.0f * GCoreMain.dispDensity
										+ (scoreMax - scoreMin) * h) {
							scorePos[currPlayer] = scoreMin
									+ (int) ((topedPosY - 120.0f * GCoreMain.dispDensity) / h);
							changedScore[currPlayer] = true;
							invalidate();
						}
						if (140.0f * GCoreMain.dispDensity < topedPosX
								&& topedPosX < 220.0f * GCoreMain.dispDensity
								&& 122.0f * GCoreMain.dispDensity < topedPosY
								&& topedPosY < 158.0f * GCoreMain.dispDensity + h
										* 4) {
							scorePuts[currPlayer] = (int) ((topedPosY - 120.0f * GCoreMain.dispDensity) / h);
							changedPuts[currPlayer] = true;
							invalidate();
						}
					}
					break;
				}
				// Release and move events also pass to the default handling.
				ret = super.onTouchEvent(event);
			}
			return ret;
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas) {
			int i, m, temp, total, yy, step, x, y, base, h;
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			x = (int) (8 * GCoreMain.dispDensity);
			y = (int) (88 * GCoreMain.dispDensity);

			switch (viewRecordMode) {
			// One grid per item, 228 dp apart from 42 dp; drawing stops at the first slot marked
			// 255.
			case VIEWRECORD_SCORECARD:
				yy = (int) (42 * GCoreMain.dispDensity);
				step = (int) (228 * GCoreMain.dispDensity);

				for (m = 0; m < MAX_RECORD_COURSE; m++) {
					if (recordData.courseNumber[m] == 255)
						break;

					if (recordData.courseUnit == 18) {
						DrawScoreBase(canvas, paint, x, yy + step * 2 * m,
								recordData.courseNumber[m], m * 2);
						DrawScoreBase(canvas, paint, x, yy + step * (m * 2 + 1),
								recordData.courseNumber[m], m * 2 + 1);
					} else
						DrawScoreBase(canvas, paint, x, yy + step * m,
								recordData.courseNumber[m], m);
				}

				// Two used slots of 18 holes give 4 items.
				if (recordData.courseUnit == 18) {
					playedCourseCount = m * 2;
				} else
					playedCourseCount = m;

				paint.setTextSize(22 * GCoreMain.dispDensity);
				paint.setTextAlign(Paint.Align.LEFT);
				base = 0;

				// While add rows are shown the totals move down 36 dp per nine layout holes: 27
				// holes give 108 dp.
				if (recordData.max_holes < MAX_RECORD_HOLE)
					base = (int) (36.0f * GCoreMain.dispDensity * recordCourseData.max_holes / 9.0f);
				// Same totals as GetTotalString, drawn under the last grid.
				total = totalPar[0] + totalScore[0];
				String score = String.format("Total: %d", total);
				for (i = 1; i < playedCourseCount; i++) {
					if (recordData.courseUnit == 18) {
						if (recordData.courseNumber[i / 2] != 255)
							temp = totalPar[i] + totalScore[i];
						else
							temp = 0;
					} else if (recordData.courseNumber[i] != 255)
						temp = totalPar[i] + totalScore[i];
					else
						temp = 0;

					score += String.format(" + %d", temp);
					total += temp;
				}
				score += String.format(" = %d", total);
				canvas.drawText(score, x, yy + playedCourseCount * step + base,
						paint);

				temp = countScore[0];
				total = totalPuts[0];
				score = String.format("Puts/H: %.1f", temp != 0 ? (double) total
						/ temp : 0);

				for (i = 1; i < playedCourseCount; i++) {
					score += String
							.format("+%.1f",
									(countScore[i] != 0) ? (double) totalPuts[i]
											/ countScore[i]
											: 0);
					temp += countScore[i];
					total += totalPuts[i];
				}
				score += String.format(" = %.1f", temp != 0 ? (double) total
						/ temp : 0);
				canvas.drawText(score, x,
						yy + 26.0f * GCoreMain.dispDensity + playedCourseCount
								* step + base, paint);

				setNeedsUpdate = false;

				// Height fits all grids, the totals and the add rows, so the scroll view can reach
				// them.
				paramsRecordView.height = (int) (104 * GCoreMain.dispDensity) + yy
						+ playedCourseCount * step + base;

				viewRecordScore.setLayoutParams(paramsRecordView);
				layoutScoreBase.setLayoutParams(paramsRecordView);

				// Scroll is restored once, after the layout has its new height.
				if (scrollOffsetY != 0) {
					layoutScroll.scrollTo(0, scrollOffsetY);
					scrollOffsetY = 0;
				}

				break;
			case VIEWRECORD_VIEWPLAY:
				// Refreshes the hole labels when asked, then draws the frames; the hole itself is
				// drawn only for a valid layout.
				if (setNeedsUpdate)
					DrawHoleButtons();

				int width = GCoreMain.displayWidth, height = GCoreMain.displayHeight;
				int courseX = (int) (10 * GCoreMain.dispDensity);
				int courseH = (int) (44 * GCoreMain.dispDensity);

				canvas.drawLine(courseX, y, width - courseX, y, paint);
				canvas.drawLine(width / 2, y, width / 2, height - 92.0f * GCoreMain.dispDensity, paint);

				paint.setColor(0xffcccccc);
				canvas.drawRect(courseX, y + 10, width / 2 - 10,
						height - 92.0f * GCoreMain.dispDensity, paint);
				// Five boxes of 44 dp on the right half.
				for (i = 0; i < 5; i++)
					canvas.drawRect(width / 2 + 10, y + 10 + i
							* (courseH), width - 10.0f * GCoreMain.dispDensity, 138.0f * GCoreMain.dispDensity
							+ (i * (courseH)), paint);
				// Extra row when the density is not 1. //
				if (GCoreMain.dispDensity != 1.0f)
					canvas.drawRect(width / 2 + 10, y + 10 + 5
							* (courseH), width - 10.0f * GCoreMain.dispDensity, 138.0f * GCoreMain.dispDensity + 5
							* (courseH), paint);

				// Draw Holes //
				if (recordCourseData.valid)
					GCoreMapDisplay.DrawRecordHole(canvas, paint, recordCourseData, recordData, currPlayer);

				// Play view fills the screen less 46 dp.
				paramsRecordView.height = height - (int) (46 * GCoreMain.dispDensity);

				viewRecordScore.setLayoutParams(paramsRecordView);
				layoutScoreBase.setLayoutParams(paramsRecordView);
				setNeedsUpdate = false;
				break;
			case VIEWRECORD_SETSCORE:

				// Save all is shown only when there is more than one player to save.
				if (recordData.players > 1)
					recordSaveAll.setVisibility(View.VISIBLE);
				else
					recordSaveAll.setVisibility(View.INVISIBLE);

				if (setNeedsUpdate)
					DrawHoleButtons();

				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				h = (int) (40 * GCoreMain.dispDensity);
				// The score box grows with the picker range; the putt box holds five rows.
				canvas.drawRect(x, y, 140.0f * GCoreMain.dispDensity, 
						160.0f * GCoreMain.dispDensity + (scoreMax - scoreMin) * h, paint);
				canvas.drawRect(140.0f * GCoreMain.dispDensity, y, 220.0f * GCoreMain.dispDensity, 160.0f * GCoreMain.dispDensity + h * 4, paint);
				canvas.drawRect(228.0f * GCoreMain.dispDensity, y, 312.0f * GCoreMain.dispDensity, 120.0f * GCoreMain.dispDensity, paint);
				canvas.drawRect(228.0f * GCoreMain.dispDensity, 204.0f * GCoreMain.dispDensity, 312.0f * GCoreMain.dispDensity, 236.0f * GCoreMain.dispDensity, paint);
				
				canvas.drawLine(x, 120.0f * GCoreMain.dispDensity, 220.0f * GCoreMain.dispDensity, 120.0f * GCoreMain.dispDensity, paint);

				paint.setTextSize(18 * GCoreMain.dispDensity);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setStyle(Paint.Style.FILL);
				
				// Darker fill when the hole already has a score or a new one was picked, lighter
				// while showing the default.
				if (recordData.record[recordData.h_offset].result[currPlayer].score != PlayScoreCard.SCORE_NONE || changedScore[currPlayer])
					paint.setARGB(0xff, 0, 0x66, 0xff);
				else
					paint.setARGB(0xff, 0, 0xcc, 0xff);				
				
				canvas.drawRect(10.0f * GCoreMain.dispDensity, 122.0f * GCoreMain.dispDensity + (scorePos[currPlayer] - scoreMin) * h, 
						138.0f * GCoreMain.dispDensity, 158.0f * GCoreMain.dispDensity + (scorePos[currPlayer] - scoreMin) * h, paint);
				
				// str_scores is offset by 4, so score -4 is entry 0; par 4 shows rows -3 to 5,
				// entries 1 to 9.
				CharSequence array[] = getResources().getTextArray(R.array.str_scores);
				for (i = scoreMin; i <= scoreMax; i++) {
					if (i == scorePos[currPlayer])
						paint.setColor(Color.WHITE);
					else
						paint.setColor(Color.BLACK);

					canvas.drawText(String.format("%s", array[i + 4]), 12.0f * GCoreMain.dispDensity,
							146.0f * GCoreMain.dispDensity + (i - scoreMin) * h, paint);
				}
				
				if (recordData.record[recordData.h_offset].result[currPlayer].score != PlayScoreCard.SCORE_NONE || changedPuts[currPlayer])
					paint.setARGB(0xff, 0, 0x66, 0xff);
				else
					paint.setARGB(0xff, 0, 0xcc, 0xff);
				canvas.drawRect(142.0f * GCoreMain.dispDensity, 122.0f * GCoreMain.dispDensity + scorePuts[currPlayer] * h, 
						218.0f * GCoreMain.dispDensity, 158.0f * GCoreMain.dispDensity + scorePuts[currPlayer] * h, paint);
				paint.setTextSize(22 * GCoreMain.dispDensity);

				// Putt rows are fixed at 0 to 4.
				for (i = 0; i <= 4; i++) {
					if (i == scorePuts[currPlayer])
						paint.setColor(Color.WHITE);
					else
						paint.setColor(Color.BLACK);

					canvas.drawText(String.format("%d", i), 174.0f * GCoreMain.dispDensity, 
							148.0f * GCoreMain.dispDensity + i * h, paint);
				}
				
				// Height is at least the screen less 46 dp, taller when the score column needs it.
				if (160.0f * GCoreMain.dispDensity + (scoreMax - scoreMin) * h < GCoreMain.displayHeight - (int) (46 * GCoreMain.dispDensity))
					paramsRecordView.height = GCoreMain.displayHeight - (int) (46 * GCoreMain.dispDensity);
				else
					paramsRecordView.height = (int) (160.0f * GCoreMain.dispDensity) + (scoreMax - scoreMin) * h;

				viewRecordScore.setLayoutParams(paramsRecordView);
				layoutScoreBase.setLayoutParams(paramsRecordView);

				setNeedsUpdate = false;
				break;
			}
		}

		/**
		 * Resets the item's sums and draws the current player's values in 24 dp columns. Par comes
		 * from the layout when valid, else from stored parCount: for item 3 of course 2 in 18-hole
		 * units the layout hole is i + 45 and the record entry i + 27.
		 */
		void DrawScoreByCourse(Canvas canvas, Paint paint, int x, int y,
				int course, int count) throws NullPointerException {
			int i, hole;
			String score;
			int w = (int) (24 * GCoreMain.dispDensity);

			countScore[count] = totalPar[count] = totalScore[count] = totalPuts[count] = totalOB[count] = totalHazard[count] = 0;
			for (i = 0; i < 9; i++) {
				hole = i + recordData.courseUnit * course;
				if (recordData.courseUnit == 18 && (count % 2) != 0)
					hole += 9;

				if (recordCourseData.valid)
					totalPar[count] += recordCourseData.hole[hole].advice.par_cnt;
				if (recordData.courseUnit == 18)
					hole = i + (count / 2) * recordData.courseUnit
							+ (count % 2) * 9;
				else
					hole = i + count * recordData.courseUnit;

				if (!recordCourseData.valid)
					totalPar[count] += recordData.record[hole].parCount;

				// Unscored holes draw nothing and are left out of the sums.
				if (recordData.record[hole].result[currPlayer].score != PlayScoreCard.SCORE_NONE) {
					countScore[count]++;

					score = String
							.format("%d",
									recordData.record[hole].result[currPlayer].score);
					totalScore[count] += recordData.record[hole].result[currPlayer].score;
					canvas.drawText(score, x + i * w, y + 98.0f * GCoreMain.dispDensity, paint);

					score = String
							.format("%d",
									recordData.record[hole].result[currPlayer].putting);
					totalPuts[count] += recordData.record[hole].result[currPlayer].putting;
					canvas.drawText(score, x + i * w, y + 130.0f * GCoreMain.dispDensity, paint);

					score = String
							.format("%d",
									recordData.record[hole].result[currPlayer].out_bound);
					totalOB[count] += recordData.record[hole].result[currPlayer].out_bound;
					canvas.drawText(score, x + i * w, y + 154.0f * GCoreMain.dispDensity, paint);

					score = String
							.format("%d",
									recordData.record[hole].result[currPlayer].hazard);
					totalHazard[count] += recordData.record[hole].result[currPlayer].hazard;
					canvas.drawText(score, x + i * w, y + 178.0f * GCoreMain.dispDensity, paint);
				}
			}

			// Totals go in the column at 222 dp; the stroke total is par plus relative score.
			score = String.format("%d", totalPar[count] + totalScore[count]);
			canvas.drawText(score, x + 222.0f * GCoreMain.dispDensity, y + 98.0f * GCoreMain.dispDensity,
					paint);

			score = String.format("%d", totalPuts[count]);
			canvas.drawText(score, x + 222.0f * GCoreMain.dispDensity, y + 130.0f * GCoreMain.dispDensity,
					paint);

			score = String.format("%d", totalOB[count]);
			canvas.drawText(score, x + 222.0f * GCoreMain.dispDensity, y + 154.0f * GCoreMain.dispDensity,
					paint);

			score = String.format("%d", totalHazard[count]);
			canvas.drawText(score, x + 222.0f * GCoreMain.dispDensity, y + 178.0f * GCoreMain.dispDensity,
					paint);
		}

		/**
		 * Draws one 304 x 184 dp grid and fills it; a NullPointerException while filling leaves
		 * only the grid.
		 */
		void DrawScoreBase(Canvas canvas, Paint paint, int x, int y, int course,
				int count) {
			int w = (int) (24 * GCoreMain.dispDensity), h = (int) (24 * GCoreMain.dispDensity);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(x, y, 304.0f * GCoreMain.dispDensity + x, 184.0f * GCoreMain.dispDensity + y, paint);

			int i;
			for (i = 0; i < 10; i++) // 10 vertical lines.
				canvas.drawLine(x + 52.0f * GCoreMain.dispDensity + i * w, y, x + 52.0f * GCoreMain.dispDensity
						+ i * w, 184.0f * GCoreMain.dispDensity + y, paint);

			for (i = 1; i < 4; i++) { // 6 horizontal lines.
				canvas.drawLine(x, y + i * h, x + 304.0f * GCoreMain.dispDensity, y + i
						* h, paint);
				canvas.drawLine(x, y + 88.0f * GCoreMain.dispDensity + i * h, 
						x + 304.0f * GCoreMain.dispDensity, y + 88.0f * GCoreMain.dispDensity + i
								* h, paint);
			}

			paint.setColor(Color.BLACK);
			paint.setTextSize(16 * GCoreMain.dispDensity);
			paint.setTextAlign(Paint.Align.CENTER);
			try {
				// The 64 dp offset is the 52 dp label column plus half a 24 dp column, centring
				// text in the first hole column.
				DrawScoreByCourse(canvas, paint, (int) (x + 64.0f * GCoreMain.dispDensity), y,
						course, count);
			} catch (NullPointerException e) {
			}
		}

		/**
		 * Refreshes the play view labels: course name, score name, hole number and par; InitHole
		 * runs only for a valid layout.
		 */
		void DrawHoleButtons() {
			if (recordCourseData.valid)
				try {
					GCoreMapDisplay.InitHole(recordCourseData,
							recordCurrCourse, recordCurrHole);
				} catch (NullPointerException e) {
				}

			recordCourse.setText(String
					.format("%s %s", getString(R.string.system_course),
							recordCourseData.coursename[recordCurrCourse]));

			// Score name is entry score + 4 of str_scores; an unscored hole shows only the label.
			if (recordData.record[recordData.h_offset].result[currPlayer].score != PlayScoreCard.SCORE_NONE) {
				CharSequence[] score = getResources().getTextArray(
						R.array.str_scores);

				recordScoreLabel
						.setText(String
								.format("%s: %s",
										getString(R.string.system_score),
										score[recordData.record[recordData.h_offset].result[currPlayer].score + 4]));
			} else
				recordScoreLabel.setText(String.format("%s:",
						getString(R.string.system_score)));

			// Hole number adds 9 per course when out_in is 1 and the layout's hole count for
			// secondCourse: course 1, hole index 2, out_in 1 shows 12.
			recordHole
					.setText(String
							.format("Hole: %d",
									recordCurrHole
											+ 1
											+ recordCurrCourse
											* recordCourseData.out_in
											* 9
											+ (secondCourse ? recordCourseData.max_holes : 0)));

			// Par reads the layout's own h_offset, not recordData.h_offset.
			if (recordCourseData.valid)
				recordPar
						.setText(String
								.format("Par: %d",
										recordCourseData.hole[recordCourseData.h_offset].advice.par_cnt));
			else
				recordPar
						.setText(String
								.format("Par: %d",
										recordData.record[recordData.h_offset].parCount));
		}

		/**
		 * Clears the four changed flags of one player, so the next load takes stored values.
		 */
		void ClearRecordChangedScore(int player) {
			changedScore[player] = changedPuts[player] = changedOB[player] = changedHazard[player] = false;
		}

		/**
		 * Loads the hole's stored values for the current player unless already edited, and syncs
		 * both spinners. Scores unscored or outside -4 to 9 start at 0 (par). Range: par 3 gives
		 * -2 to 4, par 5 gives -3 to 6 because the minimum is capped at -3.
		 */
		void SetRecordCurrentScore(GCoreMain._course_ rc) {
			if (rc.valid)
				currPar = rc.hole[recordCurrHole + recordCurrCourse
						* rc.course_unit].advice.par_cnt;
			else
				currPar = recordData.record[recordData.h_offset].parCount;

			if (!changedPuts[currPlayer])
				scorePuts[currPlayer] = recordData.record[recordData.h_offset].result[currPlayer].putting;
			if (!changedOB[currPlayer])
				scoreOB[currPlayer] = recordData.record[recordData.h_offset].result[currPlayer].out_bound;
			if (spinOB != null)
				spinOB.setSelection(scoreOB[currPlayer]);
			if (!changedHazard[currPlayer])
				scoreHazard[currPlayer] = recordData.record[recordData.h_offset].result[currPlayer].hazard;
			if (spinHazard != null)
				spinHazard.setSelection(scoreHazard[currPlayer]);
			if (!changedScore[currPlayer])
				scorePos[currPlayer] = recordData.record[recordData.h_offset].result[currPlayer].score;
			if ((scorePos[currPlayer] == PlayScoreCard.SCORE_NONE)
					|| (scorePos[currPlayer] < -4) || (scorePos[currPlayer] > 9))
				scorePos[currPlayer] = 0;
			scoreMin = 1 - currPar;
			if (scoreMin < -3)
				scoreMin = -3;

			scoreMax = currPar + 1;
		}
	}
}
