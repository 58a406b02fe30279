/*
 * Records per-hole position marks for a user-made golf course of up to 18 holes, stores each
 * course as a whitespace-token text file in the private MyCourse directory, and keeps an index of
 * courses with quoted names in MyCourseList.dat. recordingMode picks which of four layouts is
 * shown: list, scorecard, recording or preview. Back steps down through them, and the custom view
 * draws or restyles for the current one. Points live in static per-kind arrays, and the bits of
 * recordingMarked say which slots hold this course's data, so marking, saving and loading all go
 * through that mask. Loads and saves run on worker threads and finish through autoProgressHandler.
 */
package com.mivinex.android.coupon.advance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.R;

import static com.mivinex.android.coupon.GCoreUtils.Addition;
import static com.mivinex.android.coupon.GCoreUtils.Reverse;
import static com.mivinex.android.coupon.GCoreUtils.Subtraction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class AdvanceCourseRecording extends Activity implements OnKeyListener {
	
	/**
	 * Kind codes. Each one picks a column of a hole's row in recordingMarked, an entry of
	 * recordingMax and recordingString, and the matching widget in textviewIndexs,
	 * textviewTargets, buttonMarks and buttonTargets. The five touch rows on the recording screen
	 * map to them in this order.
	 */
	static private final int RECORDING_TEEBOX	= 0;
	static private final int RECORDING_IP		= 1;
	static private final int RECORDING_BUNKER	= 2;
	static private final int RECORDING_WATER	= 3;
	static private final int RECORDING_GREEN	= 4;

	/**
	 * Per-hole limits. Bunker, water and green count front/back or front/center pairs, so
	 * recordingMax doubles them. A hole can hold up to 32 bunker slots, which just fits the 32
	 * bits of one recordingMarked int.
	 */
	static private final int MAX_RECORDING_TEEBOX	= 8;
	static private final int MAX_RECORDING_IP		= 8;
	static private final int MAX_RECORDING_BUNKER	= 16;
	static private final int MAX_RECORDING_WATER	= 8;
	static private final int MAX_RECORDING_GREEN	= 2;
	
	/**
	 * recordingMarked rows are MAX_RECORDING_INDEX ints wide, so hole h and kind k live at h * 5 +
	 * k.
	 */
	static private final int MAX_RECORDING_HOLE		= 18;
	static private final int MAX_RECORDING_INDEX	= 5;
	
    private FrameLayout layoutCourseRecording;
    static ViewCourseRecording viewCourseRecording;
    
	static private ListView listRecording;
	private FrameLayout layoutRecordingList;
	private LinearLayout layoutScoreCard;
	private LinearLayout layoutRecording;
	private LinearLayout layoutPreview;
	/**
	 * Holds one of the RECORDING_LIST..RECORDING_PREVIEW values. onDraw, onTouchEvent and
	 * onKeyDown branch on it, so it must change together with the visibility of the matching
	 * layout.
	 */
	static private int recordingMode;
	/**
	 * For each sort key (0 date, 1 name), 1 means the last sort on that key was ascending. Each
	 * press flips it, so the first press sorts ascending and the next one descending.
	 */
	static private int [] sortUpDown = { 0, 0 };
	/**
	 * Column the list is sorted by: 0 for date, 1 for name. The adapter paints that column cyan,
	 * and LoadMyCourseList resets it to 0.
	 */
	static private int sortOrder;

	/**
	 * Zero-based hole being edited, 0 to 17; the buttons show it plus one.
	 */
	static private int recordingHole = 0;
	/**
	 * Kind selected on the recording screen; the mark button and the prev/next buttons act on it.
	 */
	static private int recordingIndex;
	/**
	 * Par and handicap per hole, with 0 meaning unset. A hole gets par 4 and its one-based number
	 * as handicap when first visited, and the scorecard leaves zero cells blank.
	 */
	static private int [] recordingPar = new int [MAX_RECORDING_HOLE];
	static private int [] recordingHandicap = new int [MAX_RECORDING_HOLE];
	/**
	 * For each kind, the slot the next mark fills, kept within 0..recordingMax[kind]-1.
	 */
	static private int [] recordingCurrent = new int [MAX_RECORDING_INDEX];
	/**
	 * Bit s of entry hole * 5 + kind is set when slot s of that hole and kind holds a point of
	 * this course. Point arrays are not cleared between courses, so this mask, not a null check,
	 * says which points are current.
	 */
	static private int [] recordingMarked = new int [MAX_RECORDING_HOLE * MAX_RECORDING_INDEX];
	/**
	 * Set whenever the recording selection or a cursor changes. onDraw restyles the recording
	 * widgets only while it is set, then clears it.
	 */
	static private boolean setNeedsUpdate;

	// Bunker, water and green slots hold front/back point pairs
	static private final int [] recordingMax = {
			MAX_RECORDING_TEEBOX,	MAX_RECORDING_IP,		MAX_RECORDING_BUNKER * 2,	MAX_RECORDING_WATER * 2,	MAX_RECORDING_GREEN * 2,
	};

	/**
	 * Number of outline points SetGreenData builds for one green. Its literal offsets 12, 24, 36
	 * and 48 assume this size of 48, the same as MAX_RECORDING_GREEN_BUFFER.
	 */
	static final public int MAX_RECORDING_GREEN_DATA = (MAX_RECORDING_GREEN * 24);
	
	/**
	 * Recording-screen widgets, one per kind, indexed by the RECORDING_TEEBOX..RECORDING_GREEN
	 * codes.
	 */
	private TextView[] textviewIndexs = new TextView [MAX_RECORDING_INDEX];
	private TextView[] textviewTargets = new TextView [MAX_RECORDING_INDEX];
	private Button[] buttonMarks = new Button [MAX_RECORDING_INDEX];
	private Button[] buttonTargets = new Button [MAX_RECORDING_INDEX];
	
	/**
	 * Values of recordingMode, one per layout: list, scorecard, recording and preview.
	 */
	static private final int RECORDING_LIST = 0;
	static private final int RECORDING_SCORECARD = 1;
	static private final int RECORDING_RECORDING = 2;
	static private final int RECORDING_PREVIEW = 3;

	/**
	 * Labels for the slot under the cursor. Teebox and IP always show Center. Bunker and water
	 * show Front for even slots and Back for odd ones. Green shows Front for even slots and Center
	 * for odd ones.
	 */
	static private final String recordingTarget [] = { "Front", "Center", "Back", };
	/**
	 * Section tags written by SaveRecordingData, indexed by kind. LoadRecordingData recognizes the
	 * same letters, plus GC, A and EOF.
	 */
	static private final String recordingString [] = { "T", "I", "B", "W", "G" };
	/**
	 * Name shown in the edit box. It is written in quotes into the list file and is used as the
	 * save dialog title.
	 */
	private String recordingName = "My Course";
	/**
	 * List entry of the course being edited, or null while a new course has not been saved yet.
	 * SaveRecordingData sets it on the first save, and from then on name edits also rewrite the
	 * list file.
	 */
	private _myCourseList_ listCourse;
	/**
	 * When the course was started. Its digits form nameEng and the file name, so every save of one
	 * course goes to the same file.
	 */
	private GCoreMain.tSYSTEMTIME recordingTime = new GCoreMain.tSYSTEMTIME();
	
	private Button buttonNewCourse;
	private Button buttonGreen1, buttonGreen2;
	private Button buttonHole, buttonRecordingHole, buttonPreviewHole;
	private Button buttonPar, buttonRecordingPar, buttonPreviewPar;
	private Button buttonHandicap, buttonRecordingHandicap, buttonPreviewHandicap;
	private Button buttonDelete;
	private EditText recordingCourse;
	private boolean recordingDelete;
	private View viewNewSpace;
	private Handler autoProgressHandler;

	/**
	 * Dialog ids keep the kind in the upper 16 bits and a list position in the lower 16.
	 * onCreateDialog splits them with 0xffff0000 and 0xffff. Positions stay below
	 * MAX_COURSERECORDING (1024), well inside 16 bits.
	 */
	private static final int DIALOG_LOADMYCOURSE = 0x10000;
	private static final int DIALOG_DELETEMYCOURSE = 0x20000;
	private static final int DIALOG_SAVEMYCOURSE = 0x30000;
	private static final int DIALOG_QUITMYCOURSE = 0x40000;
	
	/**
	 * Date and name sort buttons; whichever one sorted last is shown in blue.
	 */
	static private Button recordingDate;
	static private Button recordingClub;

	/**
	 * Cap on list entries. LoadMyCourseList stops reading lines here, and dialog ids need
	 * positions to fit in 16 bits.
	 */
	static final private int MAX_COURSERECORDING = 1024;
	
	/**
	 * One line of MyCourseList.dat: the area zone, the course file name, the 14-digit time string
	 * (nameEng) and the quoted display name (nameKor).
	 */
	public static final class _myCourseList_
	{
		String fileName;
		public int zone;
		public String nameEng;
 		public String nameKor;
 	}
	/**
	 * Only entries 0..myCourseListMax-1 are live. The date and name sorts reorder this array in
	 * memory, and list positions, dialog ids and UpdateMyCourseList all follow that order.
	 */
	public static _myCourseList_ [] myCourseList = new _myCourseList_ [MAX_COURSERECORDING];
	public static int myCourseListMax = 0;
	
	/**
	 * SetGreenData runs its loop this / 8 = 6 times and writes eight outline points per pass.
	 */
	static final private int MAX_RECORDING_GREEN_BUFFER = 48;
	
	/**
	 * Outline of the green last built or loaded; the preview draws it and SaveRecordingData writes
	 * it. onCreate creates all 48 elements because SetGreenData only assigns their fields.
	 */
	static GCoreMain._data_ [] recordingGreenData = new GCoreMain._data_ [MAX_RECORDING_GREEN_DATA];
	/**
	 * Point stores per kind, indexed hole * recordingMax[kind] + slot. Elements are created when a
	 * slot is marked or loaded, so an unmarked slot may be null or may keep an earlier course's
	 * point.
	 */
	static GCoreMain._data_ [] recordingTeebox = new GCoreMain._data_ [MAX_RECORDING_HOLE * MAX_RECORDING_TEEBOX];
	static GCoreMain._data_ [] recordingIP = new GCoreMain._data_ [MAX_RECORDING_HOLE * MAX_RECORDING_IP];
	static GCoreMain._data_ [] recordingBunker = new GCoreMain._data_ [MAX_RECORDING_HOLE * MAX_RECORDING_BUNKER * 2];
	static GCoreMain._data_ [] recordingWater = new GCoreMain._data_ [MAX_RECORDING_HOLE * MAX_RECORDING_WATER * 2];
	static GCoreMain._data_ [] recordingGreen = new GCoreMain._data_ [MAX_RECORDING_HOLE * MAX_RECORDING_GREEN * 2];
	
	/**
	 * Where the last ACTION_DOWN fell, so that ACTION_UP can tell a tap from a drag.
	 */
	static PointF touchedPoint = new PointF ();

	/**
	 * Back walks the screens backwards: preview to recording, recording to scorecard, and
	 * scorecard to a quit confirmation. In the list it first leaves delete mode. Only when none of
	 * these apply does the key go on to Activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recordingMode == RECORDING_PREVIEW) {
				recordingMode = RECORDING_RECORDING;
				layoutPreview.setVisibility(View.INVISIBLE);
				layoutRecording.setVisibility(View.VISIBLE);
				
				return true;
			}
			
			if (recordingMode == RECORDING_RECORDING) {
				recordingMode = RECORDING_SCORECARD;
				layoutRecording.setVisibility(View.INVISIBLE);
				layoutScoreCard.setVisibility(View.VISIBLE);
				
				return true;
			}
			
			if (recordingMode == RECORDING_SCORECARD) {
				showDialog(DIALOG_QUITMYCOURSE);
				
				return true;
			}
	
			// Rows are redrawn so the red <Del> prefix goes away.
			if (recordingDelete) {
				recordingDelete = false;
				
				buttonDelete.setText(R.string.system_delete);			
				buttonNewCourse.setVisibility(View.VISIBLE);
	
				((BaseAdapter) listRecording.getAdapter()).notifyDataSetChanged();
	
				return true;
			}
			
			recordingDelete = false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/** Called when the activity is first created. */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every screen's widgets are wired here. All four layouts live in one content view, and
		// only their visibility changes.
		setContentView(R.layout.gcore_courserecording);

		layoutCourseRecording = (FrameLayout) findViewById(R.id.view_courserecording);
		
		// The custom view draws the scorecard grid and the green preview, and it takes taps on the
		// recording screen.
		viewCourseRecording = new ViewCourseRecording (this);
		layoutCourseRecording.addView(viewCourseRecording, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// One layout per recordingMode value; changing screens swaps which one is visible.
		layoutRecordingList = (FrameLayout) findViewById(R.id.courserecording_list);
		layoutScoreCard = (LinearLayout) findViewById(R.id.recording_scorecard);
		layoutRecording = (LinearLayout) findViewById(R.id.recording_recordingview);
		layoutPreview = (LinearLayout) findViewById(R.id.recording_preview);
		
		// Height beyond a 430 dp base layout. 60% goes to the upper bands and 40% to the spacer
		// bands, and DrawRecordingScoreBase and onTouchEvent repeat the 0.6 share so their drawing
		// and hit boxes line up. For example, a 1280 px screen at density 2 leaves 420 px, so the
		// name band is 108 + 252 = 360 px high.
		float dispHeight = GCoreMain.displayHeight - 430.0f * GCoreMain.dispDensity;

		LinearLayout layoutname = (LinearLayout) findViewById(R.id.recording_layoutname);
		layoutname.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, (int)(54 * GCoreMain.dispDensity + dispHeight * 0.6))); 

		View layoutscore = findViewById(R.id.recording_layoutscore);
		layoutscore.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, (int)(12 * GCoreMain.dispDensity + dispHeight * 0.4))); 

		LinearLayout layouthole = (LinearLayout) findViewById(R.id.recording_layouthole);
		layouthole.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, (int)(50 * GCoreMain.dispDensity + dispHeight * 0.6))); 

		View layoutobject = findViewById(R.id.recording_layoutobject);
		layoutobject.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, (int)(6 * GCoreMain.dispDensity + dispHeight * 0.4))); 

		LinearLayout layouthole1 = (LinearLayout) findViewById(R.id.recording_layouthole1);
		layouthole1.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, (int)(50 * GCoreMain.dispDensity + dispHeight * 0.6))); 
		
		GCoreMapDisplay.GREEN_BASE_Y = GCoreMain.displayHeight / 2;
		recordingMode = RECORDING_LIST;
		
		// The list must be read before the adapter below asks for getCount. On an IOException the
		// count stays at the number of lines read up to that point.
		try {
			LoadMyCourseList ();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		recordingDate = (Button) findViewById(R.id.bt_recordingdate);
		// Date sort. It compares the first 11 characters of the file name: the zero-padded year,
		// month, day and hour plus '_'. Courses started in the same hour compare equal and have no
		// set order. This is an exchange sort over the live entries, followed by a redraw from the
		// top.
		recordingDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortOrder = 0;
				recordingDate.setTextColor(Color.BLUE);
				recordingClub.setTextColor(Color.BLACK);

				if (sortUpDown [0] == 1) {
					sortUpDown [0] = 0;
					
					for (int i = 0; i < myCourseListMax; i++) {
						for (int j = i + 1; j < myCourseListMax; j++) {
							if (myCourseList [j].fileName.substring(0, 11).compareTo(myCourseList[i].fileName.substring(0, 11)) > 0) {
								_myCourseList_ temp = myCourseList [i];
								myCourseList [i] = myCourseList [j];
								myCourseList [j] = temp;
							}
						}
					}
				} else {
					sortUpDown [0] = 1;
					
					for (int i = 0; i < myCourseListMax; i++) {
						for (int j = i + 1; j < myCourseListMax; j++) {
							if (myCourseList [j].fileName.substring(0, 11).compareTo(myCourseList[i].fileName.substring(0, 11)) < 0) {
								_myCourseList_ temp = myCourseList [i];
								myCourseList [i] = myCourseList [j];
								myCourseList [j] = temp;
							}
						}
					}
				}
				
				((BaseAdapter) listRecording.getAdapter()).notifyDataSetChanged();
				listRecording.scrollTo(0, 0);
			}
		});

		recordingClub = (Button) findViewById(R.id.bt_recordingclub);
		// Name sort with String.compareTo, so the order follows UTF-16 code units rather than a
		// locale collation.
		recordingClub.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortOrder = 1;
				recordingDate.setTextColor(Color.BLACK);
				recordingClub.setTextColor(Color.BLUE);

				if (sortUpDown [1] == 1) {
					sortUpDown [1] = 0;
					
					for (int i = 0; i < myCourseListMax; i++) {
						for (int j = i + 1; j < myCourseListMax; j++) {
							if (myCourseList [j].nameKor.compareTo(myCourseList[i].nameKor) > 0) {
								_myCourseList_ temp = myCourseList [i];
								myCourseList [i] = myCourseList [j];
								myCourseList [j] = temp;
							}
						}
					}
				} else {
					sortUpDown [1] = 1;
					
					for (int i = 0; i < myCourseListMax; i++) {
						for (int j = i + 1; j < myCourseListMax; j++) {
							if (myCourseList [j].nameKor.compareTo(myCourseList[i].nameKor) < 0) {
								_myCourseList_ temp = myCourseList [i];
								myCourseList [i] = myCourseList [j];
								myCourseList [j] = temp;
							}
						}
					}
				}
				
				((BaseAdapter) listRecording.getAdapter()).notifyDataSetChanged();
				listRecording.scrollTo(0, 0);
			}
		});

		listRecording = (ListView) findViewById(R.id.lv_recordinglist);
	
		// The list height subtracts 106 raw pixels, not density-scaled ones.
		listRecording.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GCoreMain.displayHeight - 106));
		listRecording.setItemsCanFocus(true);
		// The adapter's own item store stays empty; rows are read from myCourseList directly.
		listRecording.setAdapter(new RecordingAdapter(this, R.layout.gcore_recording_list));
		
		// In delete mode a tap asks to delete. Otherwise it shows a loading dialog and loads on a
		// worker thread that fills the static arrays, and screen changes wait for the handler. The
		// position goes into the low 16 bits of the dialog id so onCreateDialog can find the
		// entry.
		listRecording.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				if (recordingDelete) {
					showDialog(DIALOG_DELETEMYCOURSE | position);
				} else {
					showDialog(DIALOG_LOADMYCOURSE | position);
					
					(new Thread(new Runnable() {
						public void run() {
							// A file that cannot be read leaves the list shown, not the previous
							// course's marks under this course's name.
							if (!LoadRecordingData (position)) {
								removeDialog(DIALOG_LOADMYCOURSE | position);
								return;
							}

							// listCourse and the defaults are set only after a successful load.
							// Hole 0 gets handicap 1 when unset, which is also its one-based
							// number.
							listCourse = myCourseList[position];
							recordingHole = 0;
							
							if (recordingPar [recordingHole] == 0) {
								recordingPar [recordingHole] = 4;
							}
							
							if (recordingHandicap [recordingHole] == 0) {
								recordingHandicap [recordingHole] = 1;
							}
							
							recordingName = listCourse.nameKor;

							// nameEng is the 14-digit time string that SaveRecordingData wrote.
							// Restoring recordingTime from it makes the next save rebuild the same
							// names: pattern yyyyMMddHHmmss gives the file
							// yyyyMMddHH_yyyyMMddHHmmss.dat. So the save overwrites this course's
							// file instead of adding a list entry.
							recordingTime.wYear = Integer.parseInt(listCourse.nameEng.substring(0, 4));
							recordingTime.wMonth = Integer.parseInt(listCourse.nameEng.substring(4, 6));
							recordingTime.wDay = Integer.parseInt(listCourse.nameEng.substring(6, 8));
							recordingTime.wHour = Integer.parseInt(listCourse.nameEng.substring(8, 10));
							recordingTime.wMinute = Integer.parseInt(listCourse.nameEng.substring(10, 12));
							recordingTime.wSecond = Integer.parseInt(listCourse.nameEng.substring(12, 14));
							
							// Message 1 makes the handler show the name, switch to the scorecard
							// and start listening on the UI thread.
							autoProgressHandler.sendEmptyMessage(1);
							
							removeDialog(DIALOG_LOADMYCOURSE | position);
						}
					})).start();
				}
			}
		});
		
		// Toggles delete mode. While deleting, the button shows the finish string, New is hidden,
		// and rows are redrawn with a red <Del> prefix.
		buttonDelete = (Button) findViewById(R.id.recording_delete);
		buttonDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingDelete) {
					recordingDelete = false;

					buttonDelete.setText(R.string.system_delete);			
					buttonNewCourse.setVisibility(View.VISIBLE);
				} else {
					recordingDelete = true;

					buttonDelete.setText(R.string.system_finish);
					buttonNewCourse.setVisibility(View.INVISIBLE);
				}

				((BaseAdapter) listRecording.getAdapter()).notifyDataSetChanged();
			}
		});

		viewNewSpace = findViewById (R.id.recording_newspace);
		
		// With no saved courses, the spacer widens to 96 x 60 dp and Delete is hidden.
		if (myCourseListMax == 0) {
			viewNewSpace.setLayoutParams(new LinearLayout.LayoutParams((int)(96 * GCoreMain.dispDensity), (int)(60 * GCoreMain.dispDensity)));
			buttonDelete.setVisibility(View.INVISIBLE);
		}
		
		buttonNewCourse = (Button) findViewById(R.id.recording_newcourse);
		// Starts a new course. It clears every mark bit, unsets par and handicap of holes 2-18,
		// and gives hole 1 par 4 and handicap 1. It also takes a fresh time so the first save
		// creates a new file and list entry. Point arrays are left as they are, and the cleared
		// mask hides them.
		buttonNewCourse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingDelete = false;
				
				recordingMode = RECORDING_SCORECARD;
				recordingHole = 0;
				
				for (int i = 0; i < (MAX_RECORDING_HOLE * MAX_RECORDING_INDEX); i++) {
					recordingMarked [i] = 0;
				}
				
				for (int i = 1; i < MAX_RECORDING_HOLE; i++) {
					recordingPar [i] = 0;
					recordingHandicap [i] = 0;
				}
				
				recordingPar [0] = 4;
				recordingHandicap [0] = 1;

				// Listening started here is stopped by the OK button of the quit dialog.
				GCoreMain.startListening(null);
				
				GCoreMain.GetSystemTime(recordingTime);
				
				// The box and recordingName are reset together, so a save before any edit uses My
				// Course.
				recordingCourse.setText("My Course");
				recordingName = "My Course";
				listCourse = null;

				layoutRecordingList.setVisibility(View.INVISIBLE);
				layoutScoreCard.setVisibility(View.VISIBLE);

				buttonHole.setText(String.format("Hole: %d", recordingHole + 1));
				buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
				buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

				viewCourseRecording.invalidate();
			}
		});

		// Enters recording. For each kind, the cursor is set to the number of marked slots, capped
		// at the last slot. With contiguous marks that is the first empty slot. For example,
		// bunker bits 0-2 set give slot 3, shown as pair 2 Back, and a full teebox row of 8 stays
		// on slot 7.
		Button recording = (Button) findViewById(R.id.recording_recording);
		recording.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingMode = RECORDING_RECORDING;
				
				for (int i = 0; i < MAX_RECORDING_INDEX; i++) {
					recordingCurrent [i] = 0;
					
					for (int j = 0; j < recordingMax [i]; j++) {
						if (((recordingMarked [recordingHole * MAX_RECORDING_INDEX + i] >> j) & 1) == 1) {
							recordingCurrent [i]++;
						}
					}
					
					if (recordingCurrent [i] >= recordingMax [i]) {
						recordingCurrent [i] = (recordingMax [i] - 1);
					}
				}

				recordingIndex = 0;

				layoutScoreCard.setVisibility(View.INVISIBLE);
				layoutRecording.setVisibility(View.VISIBLE);
				
				setNeedsUpdate = true;
				
				buttonRecordingHole.setText(String.format("Hole: %d", recordingHole + 1));
				buttonRecordingPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
				buttonRecordingHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

				viewCourseRecording.invalidate();
			}
		});

		Button save = (Button) findViewById(R.id.recording_save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_SAVEMYCOURSE);

				(new Thread(new Runnable() {
					public void run() {
						SaveRecordingData ();
						
						// Message 0 moves on to the next hole and back to the scorecard. The
						// dialog goes after it, so it covers the whole save, and is built again
						// with the current name at the next save.
						autoProgressHandler.sendEmptyMessage(0);
						removeDialog(DIALOG_SAVEMYCOURSE);
					}
				})).start();
			}
		});
		
		// Enter commits the name in onKey; a tap only brings the cursor back.
		recordingCourse = (EditText) findViewById(R.id.et_recordingname);
		recordingCourse.setOnKeyListener(this);
		recordingCourse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingCourse.setCursorVisible(true);
			}
		});

		buttonHole = (Button) findViewById(R.id.recording_hole);
		buttonRecordingHole = (Button) findViewById(R.id.recording_recordinghole);
		buttonPreviewHole = (Button) findViewById(R.id.recording_previewhole);
		
		// Previous hole, wrapping from hole 1 to hole 18. An unset par becomes 4 and an unset
		// handicap becomes the hole's one-based number, so stepping back into an unset hole 18
		// gives handicap 18.
		Button buttonHolePrev = (Button) findViewById(R.id.recording_holeprev);
		buttonHolePrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingHole > 0) {
					recordingHole--;
				} else {
					recordingHole = MAX_RECORDING_HOLE - 1;
				}

				if (recordingPar[recordingHole] == 0) {
					recordingPar[recordingHole] = 4;
				}
				
				if (recordingHandicap [recordingHole] == 0) {
					recordingHandicap [recordingHole] = (recordingHole + 1); 
				}
				
				buttonHole.setText(String.format("Hole: %d", recordingHole + 1));
				buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
				buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

				viewCourseRecording.invalidate();
			}
		});
		
		// Next hole, wrapping from hole 18 to hole 1, with the same defaults.
		Button buttonHoleNext = (Button) findViewById(R.id.recording_holenext);
		buttonHoleNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingHole < MAX_RECORDING_HOLE - 1) {
					recordingHole++;
				} else {
					recordingHole = 0;
				}

				if (recordingPar[recordingHole] == 0) {
					recordingPar[recordingHole] = 4;
				}

				if (recordingHandicap [recordingHole] == 0) {
					recordingHandicap [recordingHole] = (recordingHole + 1); 
				}
				
				buttonHole.setText(String.format("Hole: %d", recordingHole + 1));
				buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
				buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

				viewCourseRecording.invalidate();
			}
		});
		
		buttonPar = (Button) findViewById(R.id.recording_par);
		buttonRecordingPar = (Button) findViewById(R.id.recording_recordingpar);
		buttonPreviewPar = (Button) findViewById(R.id.recording_previewpar);
	
		// These two buttons keep par between 3 and 7.
		Button buttonParDown = (Button) findViewById(R.id.recording_pardown);
		buttonParDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingPar[recordingHole] > 3) {
					recordingPar[recordingHole]--;
					buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));

					viewCourseRecording.invalidate();
				}
			}
		});


		Button buttonParUp = (Button) findViewById(R.id.recording_parup);
		buttonParUp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingPar[recordingHole] < 7) {
					recordingPar[recordingHole]++;
					buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));

					viewCourseRecording.invalidate();
				}
			}
		});

		buttonHandicap = (Button) findViewById(R.id.recording_handicap);
		buttonRecordingHandicap = (Button) findViewById(R.id.recording_recordinghandicap);
		buttonPreviewHandicap = (Button) findViewById(R.id.recording_previewhandicap);
	
		// These two buttons keep handicap between 1 and 18.
		Button buttonHandiDown = (Button) findViewById(R.id.recording_handicapdown);
		buttonHandiDown.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingHandicap[recordingHole] > 1) {
					recordingHandicap[recordingHole]--;
					buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

					viewCourseRecording.invalidate();
				}
			}
		});

		Button buttonHandiUp = (Button) findViewById(R.id.recording_handicapup);
		buttonHandiUp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingHandicap[recordingHole] < MAX_RECORDING_HOLE) {
					recordingHandicap[recordingHole]++;
					buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

					viewCourseRecording.invalidate();
				}
			}
		});

		// Moves the selected kind's cursor within 0..recordingMax-1 without marking anything.
		Button buttonRecordingPrev = (Button) findViewById(R.id.recording_recordingprev);
		buttonRecordingPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingCurrent [recordingIndex] > 0) {
					recordingCurrent [recordingIndex]--;
					
					setNeedsUpdate = true;

					viewCourseRecording.invalidate();
				}
			}
		});
		
		Button buttonRecordingNext = (Button) findViewById(R.id.recording_recordingnext);
		buttonRecordingNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (recordingCurrent [recordingIndex] < (recordingMax [recordingIndex] - 1)) {
					recordingCurrent [recordingIndex]++;
					
					setNeedsUpdate = true;

					viewCourseRecording.invalidate();
				}
			}
		});

		// Preview needs bits 0 and 1 of the hole's green mask, which are the first green's front
		// and center. It builds the outline from those two slots and shows it with the first green
		// button in red.
		Button buttonRecordingPreview = (Button) findViewById(R.id.recording_recordingpreview);
		buttonRecordingPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((recordingMarked [recordingHole * MAX_RECORDING_INDEX + RECORDING_GREEN] & 3) == 3) {
					SetGreenData (
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 0],
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 1]);
										
					buttonGreen1.setTextColor(Color.RED);
					buttonGreen2.setTextColor(Color.BLUE);

					recordingMode = RECORDING_PREVIEW;

					layoutRecording.setVisibility(View.INVISIBLE);
					layoutPreview.setVisibility(View.VISIBLE);

					buttonPreviewHole.setText(String.format("Hole: %d", recordingHole + 1));
					buttonPreviewPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
					buttonPreviewHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));

					viewCourseRecording.invalidate();
				}
			}
		});

		
		// First green: slots 0 and 1, bits 0 and 1.
		buttonGreen1 = (Button) findViewById(R.id.recording_green1);
		buttonGreen1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((recordingMarked [recordingHole * MAX_RECORDING_INDEX + RECORDING_GREEN] & 3) == 3) {
					SetGreenData (
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 0],
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 1]);
										
					buttonGreen1.setTextColor(Color.RED);
					buttonGreen2.setTextColor(Color.BLUE);
					
					viewCourseRecording.invalidate();
				}
			}
		});
		
		buttonGreen2 = (Button) findViewById(R.id.recording_green2);
		buttonGreen2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Second green: mask 12 is bits 2 and 3, the pair in slots 2 and 3.
				if ((recordingMarked [recordingHole * MAX_RECORDING_INDEX + RECORDING_GREEN] & 12) == 12) {
					SetGreenData (
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 2],
						recordingGreen [recordingHole * recordingMax [RECORDING_GREEN] + 3]);
										
					buttonGreen1.setTextColor(Color.BLUE);
					buttonGreen2.setTextColor(Color.RED);
					
					viewCourseRecording.invalidate();
				}
			}
		});

		textviewIndexs [RECORDING_TEEBOX] = (TextView) findViewById(R.id.recording_teeboxindex);
		textviewIndexs [RECORDING_IP] = (TextView) findViewById(R.id.recording_ipindex);
		textviewIndexs [RECORDING_BUNKER] = (TextView) findViewById(R.id.recording_bunkerindex);
		textviewIndexs [RECORDING_WATER] = (TextView) findViewById(R.id.recording_waterindex);
		textviewIndexs [RECORDING_GREEN] = (TextView) findViewById(R.id.recording_greenindex);
		
		textviewTargets [RECORDING_TEEBOX] = (TextView) findViewById(R.id.recording_teeboxtarget);
		textviewTargets [RECORDING_IP] = (TextView) findViewById(R.id.recording_iptarget);
		textviewTargets [RECORDING_BUNKER] = (TextView) findViewById(R.id.recording_bunkertarget);
		textviewTargets [RECORDING_WATER] = (TextView) findViewById(R.id.recording_watertarget);
		textviewTargets [RECORDING_GREEN] = (TextView) findViewById(R.id.recording_greentarget);

		buttonMarks [RECORDING_TEEBOX] = (Button) findViewById(R.id.recording_teeboxmark);
		// Each mark button passes the per-hole stride of its array. The stride must equal
		// recordingMax for that kind so OnMarkAction writes where saving and loading read. Teebox
		// and IP use the undoubled constants because they are not paired.
		buttonMarks [RECORDING_TEEBOX].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnMarkAction (recordingTeebox, MAX_RECORDING_TEEBOX);
			}
		});

		buttonMarks [RECORDING_IP] = (Button) findViewById(R.id.recording_ipmark);
		buttonMarks [RECORDING_IP].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnMarkAction (recordingIP, MAX_RECORDING_IP);
			}
		});


		buttonMarks [RECORDING_BUNKER] = (Button) findViewById(R.id.recording_bunkermark);
		buttonMarks [RECORDING_BUNKER].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnMarkAction (recordingBunker, recordingMax [RECORDING_BUNKER]);
			}
		});


		buttonMarks [RECORDING_WATER] = (Button) findViewById(R.id.recording_watermark);
		buttonMarks [RECORDING_WATER].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnMarkAction (recordingWater, recordingMax [RECORDING_WATER]);
			}
		});


		buttonMarks [RECORDING_GREEN] = (Button) findViewById(R.id.recording_greenmark);
		buttonMarks [RECORDING_GREEN].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OnMarkAction (recordingGreen, recordingMax [RECORDING_GREEN]);
			}
		});
		
		buttonTargets [RECORDING_TEEBOX] = (Button) findViewById(R.id.recording_teebox);
		buttonTargets [RECORDING_TEEBOX].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingIndex = RECORDING_TEEBOX;
				
				setNeedsUpdate = true;

				viewCourseRecording.invalidate();
			}
		});

		buttonTargets [RECORDING_IP] = (Button) findViewById(R.id.recording_ip);
		buttonTargets [RECORDING_IP].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingIndex = RECORDING_IP;

				setNeedsUpdate = true;

				viewCourseRecording.invalidate();
			}
		});

		buttonTargets [RECORDING_BUNKER] = (Button) findViewById(R.id.recording_bunker);
		buttonTargets [RECORDING_BUNKER].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingIndex = RECORDING_BUNKER;
				
				setNeedsUpdate = true;

				viewCourseRecording.invalidate();
			}
		});

		buttonTargets [RECORDING_WATER] = (Button) findViewById(R.id.recording_water);
		buttonTargets [RECORDING_WATER].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingIndex = RECORDING_WATER;
				
				setNeedsUpdate = true;

				viewCourseRecording.invalidate();
			}
		});

		buttonTargets [RECORDING_GREEN] = (Button) findViewById(R.id.recording_green);
		buttonTargets [RECORDING_GREEN].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recordingIndex = RECORDING_GREEN;
				
				setNeedsUpdate = true;

				viewCourseRecording.invalidate();
			}
		});
		
		// SetGreenData only assigns fields of these elements, so they must exist before any
		// preview or save.
		for (int i = 0; i < MAX_RECORDING_GREEN_DATA; i++) {
			recordingGreenData [i] = new GCoreMain._data_();
		}

		// Created on the UI thread, so worker threads finish through it. Message 0 follows a save:
		// back to the scorecard and on to the next hole, stopping at hole 18 instead of wrapping.
		// Message 1 follows a load. Both messages refresh the scorecard buttons.
		autoProgressHandler = new Handler() {		
			@Override 
			public void handleMessage (Message msg) { 
				if (msg.what == 0) {
					recordingMode = RECORDING_SCORECARD;

					if (recordingHole < MAX_RECORDING_HOLE - 1) {
						recordingHole++;
					}
					
					if (recordingPar[recordingHole] == 0) {
						recordingPar[recordingHole] = 4;
					}

					if (recordingHandicap [recordingHole] == 0) {
						recordingHandicap [recordingHole] = (recordingHole + 1); 
					}
					
					layoutRecording.setVisibility(View.INVISIBLE);
					layoutScoreCard.setVisibility(View.VISIBLE);
					
					viewCourseRecording.invalidate();
				} else if (msg.what == 1) {
					recordingCourse.setText(recordingName);
					GCoreMain.startListening(null);
					
					recordingMode = RECORDING_SCORECARD;

					layoutRecordingList.setVisibility(View.INVISIBLE);
					layoutScoreCard.setVisibility(View.VISIBLE);

					viewCourseRecording.invalidate();
				}

				buttonHole.setText(String.format("Hole: %d", recordingHole + 1));
				buttonPar.setText(String.format("Par: %d", recordingPar[recordingHole]));
				buttonHandicap.setText(String.format("Handi: %d", recordingHandicap[recordingHole]));
			}
		};
	}

	/**
	 * Enter or the d-pad center commits the name. It hides the keyboard, replaces an empty name
	 * with My Course and, for a saved course, rewrites the list file with the new name. Back
	 * restores the last committed name. Every key except the commit returns false, so it goes on
	 * to the edit box.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(recordingCourse.getWindowToken(), 0);

				if (recordingCourse.getText().toString().equals("")) {
					recordingCourse.setText("My Course");
				}

				// The list file quotes the name, so a double quote in it becomes a single one.
				recordingName = recordingCourse.getText().toString().replace('"', '\'');
				recordingCourse.setCursorVisible(false);

				if (listCourse != null) {
					listCourse.nameKor = recordingName;
					UpdateMyCourseList();
				}
				
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recordingCourse.setText(recordingName);
			recordingCourse.setCursorVisible(false);
		}
		
		return false;
	}
	
	/**
	 * Rows come straight from myCourseList, and getCount comes from myCourseListMax. Every change
	 * to either must be followed by notifyDataSetChanged.
	 */
	private class RecordingAdapter extends ArrayAdapter<String> {
		
		public RecordingAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		public int getCount() {
			return myCourseListMax;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.gcore_recording_list, null);
			}

			TextView tt = (TextView) v.findViewById(R.id.tv_recordingdate);
			
			if (sortOrder == 0) {
				tt.setTextColor(Color.CYAN);
			} else {
				tt.setTextColor(Color.WHITE);
			}
			
			// The date column shows the first 8 characters of the file name: the zero-padded year,
			// month and day.
			tt.setText(myCourseList[position].fileName.substring(0, 8));

			tt = (TextView) v.findViewById(R.id.tv_recordingclub);
			
			if (recordingDelete) {
				tt.setTextColor(Color.RED);
				tt.setText(String.format("<Del> %s", myCourseList[position].nameKor));
			} else {
				if (sortOrder == 1) {
					tt.setTextColor(Color.CYAN);
				} else {
					tt.setTextColor(Color.WHITE);
				}

				tt.setText(myCourseList[position].nameKor);
			}

			return v;
		}
	}

	/**
	 * Draws the scorecard grid and the green preview, restyles the recording widgets, and turns
	 * taps on the recording screen into kind selections.
	 */
	private class ViewCourseRecording extends View {
		public ViewCourseRecording(Context context) {
			super(context);
		}

		/**
		 * Acts only on the recording screen. A tap inside the 106-234 dp column selects the kind
		 * of its row; there are five 50 dp rows starting at BASE_Y.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			boolean retVal = true;
			
			if (recordingMode != RECORDING_RECORDING) {
				retVal = super.onTouchEvent(event);
			} else {
				float x = event.getX();
				float y = event.getY();
				float dispDensity = GCoreMain.dispDensity;
				
				// Top of the kind rows, matching the layout heights set in onCreate. With density
				// 2 and 420 px spare, BASE_Y = 120 + 252 = 372. A tap at y = 500 then gives (500 -
				// 372) / 100 = 1, the IP row.
				int BASE_Y = (int)(60 * dispDensity + (GCoreMain.displayHeight - 430.0f * dispDensity) * 0.6);
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A tap moves less than 8 px on each axis between down and up; larger moves
					// count as drags and select nothing. The row formula yields 0..4 because y
					// stays below BASE_Y + 250 dp.
					if ((Math.abs(x - touchedPoint.x) < 8.0f) && (Math.abs(y - touchedPoint.y) < 8.0f)) {
						if (((106 * dispDensity < x) && (x < 234 * dispDensity))
								&& ((BASE_Y < y) && (y < BASE_Y + 250 * dispDensity))) {
							recordingIndex = (int)((y - BASE_Y) / (50 * dispDensity));
							setNeedsUpdate = true;

							invalidate();
						}
					}

					break;
				case MotionEvent.ACTION_DOWN:
					touchedPoint.set (x, y);

					if (((106 * dispDensity < x) && (x < 234 * dispDensity))
							&& ((BASE_Y < y) && (y < BASE_Y + 250 * dispDensity))) {
						// Returning true on a down inside the box keeps the matching up event
						// coming to this view.
						return retVal;
					}

					break;
				}
				
				retVal = super.onTouchEvent(event);
			}
			
			return retVal;
		}

		/**
		 * Chooses the drawing by recordingMode: the scorecard grid, a restyle of the recording
		 * widgets, or the green preview. The list screen draws nothing here.
		 */
		@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas) {
			Paint paint = new Paint();
			
			paint.setAntiAlias(true);
			
			switch (recordingMode) {
			case RECORDING_SCORECARD:
				DrawRecordingScoreBase(canvas, paint);

				break;
			case RECORDING_RECORDING:
				// Widgets are restyled only when the selection or a cursor has changed.
				if (setNeedsUpdate) {
					for (int i = 0; i < MAX_RECORDING_INDEX; i++) {
						if (i == recordingIndex) {
							textviewIndexs[i].setBackgroundColor(Color.BLUE);
							textviewTargets[i].setBackgroundColor(Color.BLUE);

							buttonMarks[i].setVisibility(View.VISIBLE);
							buttonTargets[i].setTextColor(Color.BLUE);
						} else {
							textviewIndexs[i].setBackgroundColor(Color.LTGRAY);
							textviewTargets[i].setBackgroundColor(Color.LTGRAY);

							buttonMarks[i].setVisibility(View.INVISIBLE);
							buttonTargets[i].setTextColor(Color.BLACK);
						}

						int index = 0;
						int textColor;
						
						// Text is red when the cursor's slot is already marked, white for the
						// selected kind, and black otherwise.
						if (((recordingMarked[recordingHole * MAX_RECORDING_INDEX + i] >> recordingCurrent[i]) & 1) == 1) {
							textColor = Color.RED;
						} else if (i == recordingIndex) {
							textColor = Color.WHITE;
						} else {
							textColor = Color.BLACK;
						}

						textviewIndexs[i].setTextColor(textColor);
						textviewTargets[i].setTextColor(textColor);

						String szTitle;
						
						// Teebox and IP number slots 1-8, while paired kinds number the pair. So
						// bunker slot 5 shows 3 with Back, and green slot 1 shows 1 with Center.
						if (i < RECORDING_BUNKER) {
							szTitle = String.format("%d", recordingCurrent[i] + 1);
							index = 1;
						} else {
							szTitle = String.format("%d", (recordingCurrent[i] / 2) + 1);

							if (i < RECORDING_GREEN) {
								index = ((recordingCurrent[i] % 2) == 1) ? 2 : 0;
							} else {
								index = recordingCurrent[i] % 2;
							}
						}

						textviewIndexs[i].setText(szTitle);
						textviewTargets[i].setText(recordingTarget[index]);
					}
				}
				
				setNeedsUpdate = false;

				break;
			case RECORDING_PREVIEW:
				// Both green buttons appear only when all four green bits are set, that is, mask
				// 15.
				if (recordingMarked [recordingHole * MAX_RECORDING_INDEX + RECORDING_GREEN] == 15) {
					buttonGreen1.setVisibility(View.VISIBLE);
					buttonGreen2.setVisibility(View.VISIBLE);
				} else {
					buttonGreen1.setVisibility(View.INVISIBLE);
					buttonGreen2.setVisibility(View.INVISIBLE);
				}

				// PreviewGreen draws the outline last built by SetGreenData or read by a load.
				GCoreMapDisplay.PreviewGreen (canvas, paint, recordingGreenData);

				break;
			}
		}
		
		/**
		 * Draws two 9-hole tables, holes 1-9 above holes 10-18. Each table has three 24 dp rows
		 * and nine 24 dp columns starting at x = 60 dp, and by repeats the band height from
		 * onCreate.
		 */
		void DrawRecordingScoreBase(Canvas c, Paint paint) {
			float dispDensity = GCoreMain.dispDensity;
			
			int by = (int)(54 * dispDensity + (GCoreMain.displayHeight - 430.0f * dispDensity) * 0.6);
			int ss = (int)(8 * dispDensity);
			int bb = (int)(60 * dispDensity);
			
			int holeSize = (int)(24 * dispDensity);
			
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.FILL);
			// Yellow fills the par and handicap cells of the current hole: column hole % 9, in
			// table hole / 9, shifted 80 dp down for the second table. Hole 11 (index 10) lands in
			// column 1 of the lower table.
			c.drawRect(bb + (recordingHole % 9) * holeSize, by + 24 * dispDensity + (recordingHole / 9) * 80 * dispDensity,
					84 * dispDensity + (recordingHole % 9) * holeSize, by + 72 * dispDensity + (recordingHole / 9) * 80 * dispDensity, paint);
			
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			
			c.drawRect(ss, by, GCoreMain.displayWidth - ss, by + 72 * dispDensity, paint);
			c.drawLine(ss, by + 24 * dispDensity, GCoreMain.displayWidth - ss, by + 24 * dispDensity, paint);
			c.drawLine(ss, by + 48 * dispDensity, GCoreMain.displayWidth - ss, by + 48 * dispDensity, paint);

			c.drawRect(ss, by + 80 * dispDensity, GCoreMain.displayWidth - ss, by + 152 * dispDensity, paint);
			c.drawLine(ss, by + 104 * dispDensity, GCoreMain.displayWidth - ss, by + 104 * dispDensity, paint);
			c.drawLine(ss, by + 128 * dispDensity, GCoreMain.displayWidth - ss, by + 128 * dispDensity, paint);

			for (int i = 0; i < 10; i++) {
				c.drawLine(bb + i * holeSize, by, bb + i * holeSize, by + 72 * dispDensity, paint);
				c.drawLine(bb + i * holeSize, by + 80 * dispDensity, bb + i * holeSize, by + 152 * dispDensity, paint);
			}
			
			paint.setTextSize(16 * dispDensity);

			int total0 = 0, total1 = 0;
			
			// Zero par or handicap cells stay blank and add nothing to the totals. Two-digit
			// handicaps move 5 dp left to stay inside their cell.
			for (int i = 0; i < 9; i++) {
				if (recordingPar [i] != 0) {
					total0 += recordingPar [i];
					
					c.drawText(String.format("%d", recordingPar [i]), 68 * dispDensity + i * holeSize, by + 42 * dispDensity, paint);
				}
				
				if (recordingHandicap [i] != 0) {
					String string = String.format("%d", recordingHandicap [i]);
					
					if (recordingHandicap [i] < 10) {
						c.drawText(string, 68 * dispDensity + i * holeSize, by + 66 * dispDensity, paint);
					} else {
						c.drawText(string, 63 * dispDensity + i * holeSize, by + 66 * dispDensity, paint);
					}
				}

				if (recordingPar [i + 9] != 0) {
					total1 += recordingPar [i + 9];

					c.drawText(String.format("%d", recordingPar [i + 9]), 68 * dispDensity + i * holeSize, by + 122 * dispDensity, paint);
				}

				if (recordingHandicap [i + 9] != 0) {
					String string = String.format("%d", recordingHandicap [i + 9]);
					
					if (recordingHandicap [i + 9] < 10) {
						c.drawText(string, 68 * dispDensity + i * holeSize, by + 146 * dispDensity, paint);
					} else {
						c.drawText(string, 63 * dispDensity + i * holeSize, by + 146 * dispDensity, paint);
					}
				}
			}
			
			// The par total of each nine goes at x = 289 dp, 4 dp further left when it has two
			// digits.
			c.drawText(String.format("%d", total0), 289 * dispDensity - (total0 < 10 ? 0.0f : (4 * dispDensity)), by + 42 * dispDensity, paint);
			c.drawText(String.format("%d", total1), 289 * dispDensity - (total1 < 10 ? 0.0f : (4 * dispDensity)), by + 122 * dispDensity, paint);
		}
	}

	/**
	 * The upper 16 bits of id choose the dialog; for load and delete, the lower 16 bits give the
	 * list position.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id & 0xffff0000) {
		case DIALOG_LOADMYCOURSE:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			
			progressDialog.setTitle(myCourseList[id & 0xffff].nameKor);
			progressDialog.setMessage(getString(R.string.main_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			
			break;
		case DIALOG_SAVEMYCOURSE:
			ProgressDialog savingDialog = new ProgressDialog(this);
			// Built fresh for each save because the save thread removes it, so the title follows
			// the current name.
			savingDialog.setTitle(recordingName);
			savingDialog.setMessage(getString(R.string.main_saving));
			savingDialog.setIndeterminate(true);
			savingDialog.setCancelable(false);
			
			dialog = savingDialog;
			
			break;
		case DIALOG_QUITMYCOURSE:
			dialog = new AlertDialog.Builder(AdvanceCourseRecording.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.quit_mycourseq)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Quit returns to the list. It stops listening, restores Delete if entries
						// exist, drops listCourse, and redraws the list, which the first save may
						// have extended.
						GCoreMain.stopListening();
						recordingMode = RECORDING_LIST;
						
						if (myCourseListMax != 0) {
							recordingDelete = false;
							
							viewNewSpace.setLayoutParams(new LinearLayout.LayoutParams(36, 60));
							buttonDelete.setVisibility(View.VISIBLE);
						}
						
						(((BaseAdapter) listRecording.getAdapter())).notifyDataSetChanged();
						
						listCourse = null;

						layoutRecordingList.setVisibility(View.VISIBLE);
						layoutScoreCard.setVisibility(View.INVISIBLE);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
					}
				})
				.create();
			
			break;
		case DIALOG_DELETEMYCOURSE:
			dialog = new AlertDialog.Builder(AdvanceCourseRecording.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.delete_courseq)
				.setMessage(String.format("%s : %s", myCourseList[id & 0xffff].fileName.substring(0, 8), myCourseList[id & 0xffff].nameKor))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletes the file and the entry, rewrites the list file, then reads it
						// back, which also resets the sort column to date. A list emptied this way
						// leaves delete mode and hides Delete.
						DeleteMyCourse (id & 0xffff);
						
						try {
							LoadMyCourseList ();
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (myCourseListMax == 0) {
							recordingDelete = false;
							
							buttonDelete.setText(R.string.system_delete);			
							buttonNewCourse.setVisibility(View.VISIBLE);
							
							viewNewSpace.setLayoutParams(new LinearLayout.LayoutParams(96, 60));
							buttonDelete.setVisibility(View.INVISIBLE);
						}

						((BaseAdapter) listRecording.getAdapter()).notifyDataSetChanged();

						// The dialog is removed on every outcome, so the next request for this
						// position rebuilds its message; after a delete, another entry sits there.
						removeDialog(id);
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(id);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						removeDialog(id);
					}
				})
				.create();
			
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Stores the current position in the cursor slot of the selected kind for this hole, sets that
	 * slot's bit and moves the cursor on. A position of exactly 0,0 counts as none and is ignored.
	 * At the last slot the cursor stays, so repeated marks overwrite it. For example, hole 3
	 * (index 2) with bunker cursor 3 gives index 2 * 32 + 3 = 67 and sets bit 3.
	 */
	private void OnMarkAction (GCoreMain._data_ [] buffer, int max) {
		double lx, ly;
		
		lx = GCoreMain.getLongitude();
		ly = GCoreMain.getLatitude();
		
		if ((lx != 0.0) || (ly != 0.0)) {
			int index = recordingHole * max + recordingCurrent [recordingIndex];
			
			buffer [index] = new GCoreMain._data_();
			
			buffer [index].x = lx;
			buffer [index].y = ly;
			
			// The bit is set for the slot just filled, before the cursor moves, so saving and the
			// next recount both see it.
			recordingMarked [recordingHole * MAX_RECORDING_INDEX + recordingIndex] |= 1 << recordingCurrent [recordingIndex];
			
			if (recordingCurrent [recordingIndex] < (recordingMax [recordingIndex] - 1)) {
				recordingCurrent [recordingIndex]++;
			}
			
			setNeedsUpdate = true;
			
			viewCourseRecording.invalidate();
		}
	}

	/**
	 * Builds recordingGreenData as a 48-point ring around center, with the front-to-center
	 * distance as the radius. front supplies only the radius, not a direction. The distance and
	 * offsets are handled scaled by 10000 and applied to center through Addition and Subtraction.
	 */
	void SetGreenData (GCoreMain._data_ front, GCoreMain._data_ center) {
		double distance = Math.sqrt(Math.pow(10000.0 * Subtraction(center.x, front.x), 2.0) 
				+ Math.pow(10000.0 * Subtraction(center.y, front.y), 2.0));
		// Each of four arcs runs through six offsets along its axis, 0 to 5 steps with step = 0.7
		// r / 6. The across offset rw = sqrt(r^2 - s^2) keeps each point at radius r. For r = 10,
		// i = 5 gives s ≈ 5.83 and rw ≈ 8.12, both then divided by 10000.
		double step = distance * 0.70 / 6.0;
		double rw;

		for (int i = 0; i < MAX_RECORDING_GREEN_BUFFER / 8; i++) {
			rw = Math.sqrt(Math.pow(distance, 2.0) - Math.pow(step * i, 2.0)) / 10000.0;

			// The eight writes per pass fill mirrored indexes: i and 47 - i, i + 12 and 11 - i, i
			// + 24 and 23 - i, and i + 36 and 35 - i. Six passes cover all 48 indexes in ring
			// order.
			recordingGreenData [i].x = Subtraction(center.x, rw);
			recordingGreenData [i].y = Subtraction(center.y, step * i / 10000.0);
			recordingGreenData [48 - i - 1].x = Subtraction(center.x, rw);
			recordingGreenData [48 - i - 1].y = Addition(center.y, step * i / 10000.0);

			recordingGreenData [i + 12].x = Addition(center.x, step * i / 10000.0);
			recordingGreenData [i + 12].y = Subtraction(center.y, rw);
			recordingGreenData [12 - i - 1].x = Subtraction(center.x, step * i / 10000.0);
			recordingGreenData [12 - i - 1].y = Subtraction(center.y, rw);
			
			recordingGreenData [i + 24].x = Addition(center.x, rw);
			recordingGreenData [i + 24].y = Addition(center.y, step * i / 10000.0);
			recordingGreenData [24 - i - 1].x = Addition(center.x, rw);
			recordingGreenData [24 - i - 1].y = Subtraction(center.y, step * i / 10000.0);

			recordingGreenData [i + 36].x = Subtraction(center.x, step * i / 10000.0);
			recordingGreenData [i + 36].y = Addition(center.y, rw);
			recordingGreenData [36 - i - 1].x = Addition(center.x, step * i / 10000.0);
			recordingGreenData [36 - i - 1].y = Addition(center.y, rw);
		}
	}
	
	/**
	 * Reads course file index of the list into the shared arrays. Returns false if the file cannot
	 * be read, is empty, or has an unknown tag. Each hole is a run of sections headed 'tag m size'
	 * and closed by 'EOF 1 n'. Mark bits are cleared only once the file has content, so a failed
	 * read leaves the previous course's mask in place.
	 */
	static boolean LoadRecordingData(int index) {
		File directory = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);
		File file = new File(directory, myCourseList [index].fileName);
		FileInputStream fin;
		String itemString;
		
		try {
			byte [] byteBuffer = new byte [2048];
			int fileLength = 0;
			
			fin = new FileInputStream(file);

			// The first pass only measures the length, reading until available() reports nothing
			// left. The file is then reopened and read into a buffer of that size, decoded with
			// the platform default charset.
			while (fin.available() > 0) {
				int readSize = fin.read(byteBuffer);
				
				if (readSize > 0) {
					fileLength += readSize;
				}
			}
			
			fin.close();

			fin = new FileInputStream(file);
			ByteBuffer buf = ByteBuffer.allocate(fileLength);

			fin.read(buf.array(), 0, fileLength);
			itemString = new String(buf.array(), 0, fileLength);

			fin.close();
		} catch (IOException e2) {
			e2.printStackTrace();

			return false;
		}
		
		if (itemString.length() == 0) {
			return false;
		}
		
		// Only the mask is cleared. Points are overwritten as sections arrive, and par and
		// handicap come from each hole's A section.
		for (int i = 0; i < (MAX_RECORDING_HOLE * MAX_RECORDING_INDEX); i++) {
			recordingMarked [i] = 0;
		}

		// StringTokenizer splits on any whitespace, so line breaks in the file carry no meaning.
		StringTokenizer token = new StringTokenizer(itemString);

		for (int i = 0; i < MAX_RECORDING_HOLE; i++) {
			String szTitle = new String(token.nextToken());
			int m = Integer.parseInt(token.nextToken());
			int size = Integer.parseInt(token.nextToken());
			
			double baseX = 0.0, baseY = 0.0;
			GCoreMain._data_ [] recordingBuffer = null;
			int recordingBufferMax = 0;
			
			while (szTitle.equals("EOF") == false) {
				// T and I: base coordinates followed by size offset pairs. The mask becomes the
				// lowest size bits (size 3 gives 7), so marks reload packed into slots 0..size-1.
				if (szTitle.equals("T")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());

					recordingBuffer = recordingTeebox;
					recordingBufferMax = recordingMax [RECORDING_TEEBOX];
					
					recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_TEEBOX] = (int) (Math.pow(2.0, size) - 1.0);
				} else if (szTitle.equals("I")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());

					recordingBuffer = recordingIP;
					recordingBufferMax = recordingMax [RECORDING_IP];
					
					recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_IP] = (int) (Math.pow(2.0, size) - 1.0);
				} else if (szTitle.equals("G")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());
					
					recordingBuffer = recordingGreenData;
					recordingBufferMax = recordingMax [RECORDING_GREEN];

					recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_GREEN] |= 3 << (m - 1) * 2;
				} else if (szTitle.equals("GC")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());
					
					recordingBuffer = recordingGreen;
					recordingBufferMax = recordingMax [RECORDING_GREEN];
				} else if (szTitle.equals("B")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());
					
					recordingBuffer = recordingBunker;
					recordingBufferMax = recordingMax [RECORDING_BUNKER];

					recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_BUNKER] |= 3 << (m - 1) * 2;
				} else if (szTitle.equals("W")) {
					baseX = Double.parseDouble(token.nextToken());
					baseY = Double.parseDouble(token.nextToken());

					recordingBuffer = recordingWater;
					recordingBufferMax = recordingMax [RECORDING_WATER];

					recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_WATER] |= 3 << (m - 1) * 2;
				} else if (szTitle.equals("A")) {
					recordingPar [i] = m;
					recordingHandicap [i] = size;

					int x = Integer.parseInt(token.nextToken());
					String szCommand;

					szCommand = new String(token.nextToken("\""));
					szCommand = new String(token.nextToken("\""));
					szCommand = new String(token.nextToken(" \t\n\r\f"));

					szTitle = new String(token.nextToken());
					m = Integer.parseInt(token.nextToken());
					size = Integer.parseInt(token.nextToken());
					
					continue;
				} else {
					// An unknown tag aborts, with the holes before it already loaded.
					return false;
				}
				
				if (recordingBuffer != null) {
					for (int j = 0; j < size; j++) {
						int xleng = Integer.parseInt(token.nextToken());
						int yleng = Integer.parseInt(token.nextToken());
						
						// Pairs with j above 128 are read but not stored.
						if (j > 128) {
						} else if (szTitle.equals("T") || szTitle.equals("I")) {
							recordingBuffer [i * recordingBufferMax + j] = new GCoreMain._data_();
							// Each stored value is the base plus offset / 10000, reversing how
							// SaveRecordingData wrote it.
							recordingBuffer [i * recordingBufferMax + j].x = Addition (baseX, xleng / 10000.0);
							recordingBuffer [i * recordingBufferMax + j].y = Addition (baseY, yleng / 10000.0);
						} else if (szTitle.equals("B") || szTitle.equals("W")) {
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + j] = new GCoreMain._data_();
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + j].x = Addition (baseX, xleng / 10000.0);
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + j].y = Addition (baseY, yleng / 10000.0);
						} else if (szTitle.equals("GC")) {
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + 1 + j] = new GCoreMain._data_();
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + 1 + j].x = Addition (baseX, xleng / 10000.0);
							recordingBuffer [i * recordingBufferMax + (m - 1) * 2 + 1 + j].y = Addition (baseY, yleng / 10000.0);
						} else {
							recordingBuffer [j] = new GCoreMain._data_();
							recordingBuffer [j].x = Addition (baseX, xleng / 10000.0);
							recordingBuffer [j].y = Addition (baseY, yleng / 10000.0);
						}
					}
					
					// After an outline, its first point becomes green m's front slot. That point
					// is the ring's i = 0 point, a full radius from the center, so saving again
					// with it as front rebuilds the same radius.
					if (szTitle.equals("G")) {
						recordingGreen [i * recordingBufferMax + (m - 1) * 2] = new GCoreMain._data_();
						recordingGreen [i * recordingBufferMax + (m - 1) * 2].x = recordingGreenData [0].x;
						recordingGreen [i * recordingBufferMax + (m - 1) * 2].y = recordingGreenData [0].y;
					}

					// Reads the next header. An EOF header ends this hole, and the for loop then
					// reads the next hole's first header.
					szTitle = new String(token.nextToken());
					m = Integer.parseInt(token.nextToken());
					size = Integer.parseInt(token.nextToken());
				}
			}
		}

		return true;
	}
	
	/**
	 * Loads course index and fills clubList with a box around the first teebox mark of each hole,
	 * padded by 0.05 on every side. It overwrites the shared recording arrays, so it replaces any
	 * course being edited. With no marked teebox, the starting values of ±18000 and ±9000 stay in
	 * place.
	 */
	public static void GetRecordingBound (int index, GCoreMain._clublist_ clubList) {
		double min_x = 180.0 * 100, min_y = 90.0 * 100;
		double max_x = -180.0 * 100, max_y = -90.0 * 100;
		
		LoadRecordingData (index);
		
		for (int i = 0; i < MAX_RECORDING_HOLE; i++) {
			GCoreMain._data_ point = recordingTeebox [i * MAX_RECORDING_TEEBOX];
			
			// The buffer is shared, so a hole this course lacks may still hold an earlier
			// course's point; only a marked slot belongs to the course just loaded.
			if (point == null || (recordingMarked [i * MAX_RECORDING_INDEX + RECORDING_TEEBOX] & 1) == 0) {
			} else {
				if (point.x < min_x) {
					min_x = point.x;
				}
				
				if (point.x > max_x) {
					max_x = point.x;
				}
				
				if (point.y < min_y) {
					min_y = point.y;
				}
				
				if (point.y > max_y) {
					max_y = point.y;
				}
			}
		}
		
		// lefttop takes the smallest x and the largest y, rightbot the opposite. The four side
		// points are then built from these through Reverse.
		clubList.lefttop.x = Subtraction(min_x, 0.05);
		clubList.lefttop.y = Addition(max_y, 0.05);
		clubList.rightbot.x = Addition(max_x, 0.05);
		clubList.rightbot.y = Subtraction(min_y, 0.05);
		
		clubList.left.x = Reverse(clubList.lefttop.x);
		clubList.left.y = Reverse(clubList.rightbot.y);
		clubList.top.x = Reverse(clubList.lefttop.x);
		clubList.top.y = Reverse(clubList.lefttop.y);
		
		clubList.right.x = Reverse(clubList.rightbot.x);
		clubList.right.y = Reverse(clubList.lefttop.y);
		clubList.bottom.x = Reverse(clubList.rightbot.x);
		clubList.bottom.y = Reverse(clubList.rightbot.y);
	}
	
	/**
	 * Writes the course to its file, first adding a list entry when that file does not exist yet.
	 * Points are written relative to a per-section base in units of 1/10000, and the file is
	 * replaced whole. The method returns true even when writing fails.
	 */
	boolean SaveRecordingData() {
		String itemString = "";
		File directory = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);
		FileOutputStream fos;
		
		// Builds the same 14-digit string and file name that a list tap parses back into
		// recordingTime.
		String nameEng = String.format("%04d%02d%02d%02d%02d%02d", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay,
				recordingTime.wHour, recordingTime.wMinute, recordingTime.wSecond);
		
		String filename = String.format("%04d%02d%02d%02d_%s.dat", recordingTime.wYear, recordingTime.wMonth, recordingTime.wDay,
				recordingTime.wHour, nameEng);
		File fileMycourse = new File(directory, filename);
		
		// First save only: copy every line of the list file, append this course with the zone of
		// the current position, write it back, and reload so listCourse can point at the new last
		// entry.
		if (!fileMycourse.exists()) {
			int zone = GCoreParsing.GetAreaZone (GCoreMain.getLongitude(), GCoreMain.getLatitude());
			fileMycourse = new File(directory, "MyCourseList.dat");
			
			if (fileMycourse.exists()) {
		        BufferedReader fin;
		        
				try {
					fin = new BufferedReader (new FileReader (fileMycourse), 64 * 1024);
				} catch (FileNotFoundException e) {
					e.printStackTrace();

					fin = null;
				}
				
				if (fin != null) {
					try {
						String sp = fin.readLine();
						
						while (sp != null) {
							itemString += String.format("%s\r\n", sp);
							
							try {
								sp = fin.readLine();
							} catch (IOException e) {
								e.printStackTrace();
								
								// A failed readLine ends the copy, and the lines read so far are
								// kept.
								sp = null;
							}
						}
						
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The name goes in double quotes, which is why onKey replaces any quote inside it.
			itemString += String.format("%d %s %s \"%s\"\r\n", zone, filename, nameEng, recordingName);
			
			try {
				fos = new FileOutputStream(fileMycourse);
				
				try {
					byte[] bytes = itemString.getBytes();
	
					fos.write(bytes);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				LoadMyCourseList ();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The new line is last in the file, so it is the last entry after reloading.
			listCourse = myCourseList [myCourseListMax - 1];
			GCoreParsing.myCourseChanged = true;
			
			fileMycourse = new File(directory, filename);
 		}
		
		itemString = "";
		
		for (int i = 0; i < MAX_RECORDING_HOLE; i++) {
			for (int j = RECORDING_TEEBOX; j <= RECORDING_IP; j++) {
				int count = 0, index;

				// Starts at 18000 and 9000 so that any marked point lowers them.
				double min_x = (180.0 * 100);
				double min_y = (90.0 * 100);

				GCoreMain._data_ [] recordingBuffer;
				
				if (j == RECORDING_TEEBOX) {
					recordingBuffer = recordingTeebox;
				} else /* j == RECORDING_IP */ {
					recordingBuffer = recordingIP;
				}

				// The base is the smallest x and the smallest y over the marked slots, so every
				// offset is non-negative.
				for (int k = 0; k < recordingMax [j]; k++) {
					if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> k) & 1) == 1) {
						index = recordingMax [j] * i + k;
						
						if (recordingBuffer [index].x < min_x) {
							min_x = recordingBuffer [index].x;
						}
						
						if (recordingBuffer [index].y < min_y) {
							min_y = recordingBuffer [index].y;
						}
						
						count++;
					}
				}
				
				if (count == 0) {
					continue;
				}

				// Header 'T 1 count base', with the offsets following on one line. Gaps in the
				// mask are dropped: marks in slots 0, 2 and 5 reload into slots 0, 1 and 2.
				itemString += String.format(
						"%s 1 %d %.4f %.4f\r\n", recordingString [j],
						count, min_x, min_y);

				for (int k = 0; k < recordingMax [j]; k++) {
					if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> k) & 1) == 1) {
						index = recordingMax [j] * i + k;
						
						double _x = Subtraction(recordingBuffer [index].x, min_x);
						double _y = Subtraction(recordingBuffer [index].y, min_y);
						
						// Offsets are truncated to whole 1/10000 units while the base is rounded
						// to four decimals. For example, an offset of 0.00123 is written as 12.
						itemString += String
							.format(
									" %d %d",
									(int) (_x * 10000.0),
									(int) (_y * 10000.0));
					}
				}
				
				itemString += String.format("\r\n");
			}

			// Each pair with any mark gets a section, numbered from 1 in order, so a skipped pair
			// closes up on reload. Marked pairs 1 and 3 are written as B 1 and B 2.
			for (int j = RECORDING_BUNKER; j <= RECORDING_WATER; j++) {
				int count = 1;
				int index;
				GCoreMain._data_ [] recordingBuffer;
				
				if (j == RECORDING_BUNKER) {
					recordingBuffer = recordingBunker;
				} else /* j == RECORDING_WATER */ {
					recordingBuffer = recordingWater;
				}

				// k walks the pair starts 0, 2, 4 and so on; bit k is the front and bit k + 1 the
				// back.
				for (int k = 0; k < recordingMax [j]; k += 2) {
					if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> k) & 1) == 1) {
						if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> (k + 1)) & 1) == 1) {
							// Both ends marked: the base is the smaller x and the smaller y of the
							// two, followed by both offsets.
							double min_x = recordingBuffer [recordingMax [j] * i
									+ k].x;
							double min_y = recordingBuffer [recordingMax [j] * i
									+ k].y;

							if (recordingBuffer [recordingMax [j] * i + k
									+ 1].x < min_x) {
								min_x = recordingBuffer [recordingMax [j] * i
										+ k + 1].x;
							}
							if (recordingBuffer [recordingMax [j] * i + k
									+ 1].y < min_y) {
								min_y = recordingBuffer [recordingMax [j] * i
										+ k + 1].y;
							}

							itemString += String
									.format("%s %d 2 %.4f %.4f\r\n",
											recordingString [j],
											count,
											min_x, min_y);

							index = recordingMax [j] * i + k;
							
							double _x = Subtraction(recordingBuffer [index].x, min_x);
							double _y = Subtraction(recordingBuffer [index].y, min_y);

							itemString += String.format(" %d %d",
									(int) (_x * 10000.0),
									(int) (_y * 10000.0));

							index = recordingMax [j] * i + k + 1;
							
							_x = Subtraction(recordingBuffer [index].x, min_x);
							_y = Subtraction(recordingBuffer [index].y, min_y);

							itemString += String
									.format(" %d %d\r\n",
											(int) (_x * 10000.0),
											(int) (_y * 10000.0));

						} else {
							// Only the front marked: it becomes the base, and the missing back is
							// written 5/10000 away in x and y, so the pair still reloads with two
							// points.
							itemString += String
									.format("%s %d 2 %.4f %.4f\r\n",
											recordingString [j],
											count,
											recordingBuffer [recordingMax [j] * i
													+ k].x,
											recordingBuffer [recordingMax [j] * i
													+ k].y);
							itemString += String.format(" 0 0 5 5\r\n");
						}

						count++;
					} else if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> (k + 1)) & 1) == 1) {
						// Only the back marked: the same, with the back as base and listed first,
						// so on reload it lands in the front slot.
						itemString += String
								.format(
										"%s %d 2 %.4f %.4f\r\n",
										recordingString [j],
										count,
										recordingBuffer [recordingMax [j] * i
												+ k + 1].x,
										recordingBuffer [recordingMax [j] * i
												+ k + 1].y);
						itemString += String.format(" 0 0 5 5\r\n");

						count++;
					}
				}
			}

			// Green pairs. With both ends marked, the outline is built from front and center. With
			// only the center marked, it is built from a front 0.005 away in x, which sets the
			// radius. A green with only its front marked is not saved.
			for (int j = RECORDING_GREEN; j <= RECORDING_GREEN; j++) {
				int count = 1;
				int index;
				GCoreMain._data_ [] recordingBuffer;
				
				recordingBuffer = recordingGreen;

				for (int k = 0; k < recordingMax [j]; k += 2) {
					boolean setted = false;
										
					if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> k) & 1) == 1) {
						if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> (k + 1)) & 1) == 1) {
							// SetGreenData overwrites recordingGreenData, so the preview
							// afterwards shows the last green saved.
							SetGreenData (
									recordingBuffer [recordingMax [j] * i + k],
									recordingBuffer [recordingMax [j] * i + k + 1]);
							
							setted = true;
					    }
					} else if (((recordingMarked [i * MAX_RECORDING_INDEX + j] >> (k + 1)) & 1) == 1) {
						GCoreMain._data_ front = new GCoreMain._data_();

						front.x = Addition(recordingBuffer [recordingMax [j] * i + k + 1].x, 0.005);
						front.y = recordingBuffer [recordingMax [j] * i + k + 1].y;
						
						SetGreenData (front, recordingBuffer [recordingMax [j] * i + k + 1]);

						setted = true;
					}
					
					if (setted) {
						double min_x = recordingGreenData [0].x;
						double min_y = recordingGreenData [0].y;
						int t;
						
						// The base is the smallest x and the smallest y over the whole outline.
						for (t = 1; t < MAX_RECORDING_GREEN_DATA; t++) {
							if (recordingGreenData [t].x < min_x) {
								min_x = recordingGreenData [t].x;
							}
							
							if (recordingGreenData [t].y < min_y) {
								min_y = recordingGreenData [t].y;
							}
						}
						
						double _x, _y;
						
						itemString += String
								.format("%s %d %d %.4f %.4f",
										recordingString [j],
										count, MAX_RECORDING_GREEN_DATA,
										min_x, min_y);
						
						// The break before every 20th point only splits long lines; the loader
						// reads tokens regardless of line breaks.
						for (int u = 0; u < MAX_RECORDING_GREEN_DATA; u++) {
							if ((u % 20) == 0) {
								itemString += String.format("\r\n");
							}

							_x = Subtraction(recordingGreenData[u].x, min_x);
							_y = Subtraction(recordingGreenData[u].y, min_y);

							itemString += String
									.format(
											" %d %d",
											(int) (_x * 10000.0),
											(int) (_y * 10000.0));
						}
						
						itemString += String.format("\r\n");
						
						// The GC section carries the center point with a zero offset, and the
						// loader stores it in the odd slot of the pair.
						index = recordingMax [j] * i + k + 1;
						itemString += String
								.format(
										"GC %d 1 %.4f %.4f\r\n",
										count,
										recordingBuffer [index].x,
										recordingBuffer [index].y);
						
						itemString += String.format(" 0 0\r\n");
					
						count++;
					}
				}
			}
			
			// A carries par and handicap, plus a fixed 0 and "NONE" that the loader reads and
			// drops.
			itemString += String.format("A %d %d 0\r\n \"NONE\"\r\n", recordingPar [i], recordingHandicap [i]);
			itemString += String.format("EOF 1 %d\r\n", i + 1);
		}
		
		// Replaces the whole file; failures are only printed.
		try {
			fos = new FileOutputStream(fileMycourse);
			
			try {
				byte[] bytes = itemString.getBytes();

				fos.write(bytes);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
 		return true;
	}

	/**
	 * Returns the file of the entry whose nameEng equals name, reading the list first if it is
	 * empty. Returns null when nothing matches.
	 */
	public static String GetMyCourseFileName(String name) {
		if (myCourseListMax == 0) {
			try {
				LoadMyCourseList ();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < myCourseListMax; i++) {
			if (name.equals(myCourseList [i].nameEng)) {
				return myCourseList [i].fileName;
			}
		}
		
		return null;
	}
	
	/**
	 * Rewrites MyCourseList.dat from the live entries in their current order, so after a sort the
	 * file takes the sorted order. Names must not contain a double quote, which is why onKey
	 * replaces them. It then redraws the list and sets GCoreParsing.myCourseChanged.
	 */
	void UpdateMyCourseList() {
		String itemString = "";

		for (int i = 0; i < myCourseListMax; i++) {
			itemString += String.format("%d %s %s \"%s\"\r\n", myCourseList [i].zone,
					myCourseList [i].fileName,
					myCourseList [i].nameEng,
					myCourseList [i].nameKor);
		}

		FileOutputStream fos;
		File directory = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);
		File fileMycourse = new File(directory, "MyCourseList.dat");
		
		try {
			fos = new FileOutputStream(fileMycourse);
			
			try {
				byte[] bytes = itemString.getBytes();

				fos.write(bytes);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		((BaseAdapter) listRecording.getAdapter ()).notifyDataSetChanged();
		
		GCoreParsing.myCourseChanged = true;
	}
	
	/**
	 * Deletes the course file, closes the gap in the array, parks the removed entry just past the
	 * new end, and rewrites the list file. index must be a live position. For example, deleting
	 * position 1 of 4 moves entries 2 and 3 down and leaves 3 live.
	 */
	void DeleteMyCourse (int index) {
		File directory = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);
		File fileMycourse = new File(directory, myCourseList [index].fileName);

		fileMycourse.delete();
		
		_myCourseList_ deletedEntry = myCourseList [index];

		for (int i = index; i < (myCourseListMax - 1); i++) {
			myCourseList [i] = myCourseList [i + 1];
		}
		
		myCourseList [myCourseListMax - 1] = deletedEntry;
		myCourseListMax--;
		
		UpdateMyCourseList ();
	}
	
	/**
	 * Rebuilds the entries from MyCourseList.dat, starting from zero and taking one per line up to
	 * 1024. A missing file gives an empty list, and the sort column resets to date.
	 */
	public static void LoadMyCourseList() throws IOException {
		sortOrder = 0;

		myCourseListMax = 0;

		File directory = GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE);
		File fileMycourse = new File(directory, "MyCourseList.dat");

		if (fileMycourse.exists()) { 
	        BufferedReader fin = new BufferedReader (new FileReader (fileMycourse), 64 * 1024);
			String sp = fin.readLine();
	
			while ((sp != null)
				&& (myCourseListMax < MAX_COURSERECORDING)) {
				// A line holds the zone, the file name, nameEng, and then the name in double
				// quotes. Quote-delimited reading lets names contain spaces.
				StringTokenizer token = new StringTokenizer(sp);
	
				myCourseList [myCourseListMax] = new _myCourseList_();
				myCourseList [myCourseListMax].zone = Integer.parseInt(token.nextToken());
				myCourseList [myCourseListMax].fileName = new String(token.nextToken());
				myCourseList [myCourseListMax].nameEng = new String(token.nextToken());
				// With quote, tab and line breaks as delimiters but not space, this returns the
				// space before the opening quote. Quote alone then returns the name, and
				// whitespace returns the closing quote.
				String szCommand = new String(token.nextToken("\"\t\n\r\f"));
				myCourseList [myCourseListMax].nameKor = new String(token.nextToken("\""));
				szCommand = new String(token.nextToken(" \t\n\r\f"));
				myCourseListMax++;

				sp = fin.readLine();
			}
	
			fin.close();
		}
	}
}
