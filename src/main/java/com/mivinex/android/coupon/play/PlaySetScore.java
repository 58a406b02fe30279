/*
 * Lets the user enter one hole's score, putts, out-of-bounds and hazard counts for each player,
 * then saves the whole round to a text file and closes. All editing state is static and shared
 * with callers: they set currCourse, currHole, secondCourse and detailedScore, call InitSetScore
 * so currPar and the score range are ready, then start the activity. Taps on the drawn score and
 * putt columns and picks on the two spinners write into per-player arrays and mark those values
 * changed. SetCurrentScore reloads only unchanged values from CourseData. Either save button
 * copies values into CourseData, and SaveCurrentScore records the played course, writes the round
 * file and club averages, then acts on detailedScore and finishes.
 */
package com.mivinex.android.coupon.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.advance.AdvanceViewRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class PlaySetScore extends Activity {

	/**
	 * Written with two decimals as the first line of every round file.
	 */
	public static final double USER_DATA_VER = 1.11;
	/**
	 * Values of detailedScore: NONE means no editor is pending, CARD and MAP choose what the back
	 * key and a save do afterwards.
	 */
	public static final int SETSCORE_NONE = 0;
	public static final int SETSCORE_CARD = 1;
	public static final int SETSCORE_MAP = 2;
	
	/**
	 * currHole is 0-based within a course of course_unit holes; the CourseData.hole index is
	 * currHole + currCourse * course_unit, plus f_second when secondCourse is set, e.g.
	 * course_unit 9, currCourse 1, currHole 2 gives index 11.
	 */
	public static int currCourse;
	public static int currHole;
	/**
	 * Hole the map display is moved to by a save in map mode.
	 */
	public static int newCourse;
	public static int newHole;
	public static boolean secondCourse;
	/**
	 * Player shown when the editor opened; the back key and a card-mode save put it back, so
	 * switching players here does not change the scorecard's selection.
	 */
	private static int backupPlayer;
	public static int detailedScore = 0;
	/**
	 * Par of the current hole as set by SetCurrentScore, with any par below 3 replaced by 4.
	 */
	private static int currPar;
	/**
	 * First and last score values drawn as rows, derived from currPar in SetCurrentScore.
	 */
	private static int scoreMin, scoreMax;
	static ViewSetScore viewSetScore;
	/**
	 * Where the last ACTION_DOWN landed, used to tell a tap from a drag.
	 */
	static PointF screenPos = new PointF();
	/**
	 * Per-player flags set when the user edits a value; while set, SetCurrentScore keeps the
	 * pending value instead of reloading it from CourseData.
	 */
	private static boolean[] changedScore = new boolean[PlayScoreCard.MAX_PLAYERS];
	private static boolean[] changedPuts = new boolean[PlayScoreCard.MAX_PLAYERS];
	private static boolean[] changedOB = new boolean[PlayScoreCard.MAX_PLAYERS];
	private static boolean[] changedHazard = new boolean[PlayScoreCard.MAX_PLAYERS];
	/**
	 * Pending values per player: putts are rows 0 to 4, OB and hazard are spinner positions.
	 */
	private static int[] scorePuts = new int[PlayScoreCard.MAX_PLAYERS];
	private static int[] scoreOB = new int[PlayScoreCard.MAX_PLAYERS];
	private static int[] scoreHazard = new int[PlayScoreCard.MAX_PLAYERS];
	private static int[] scorePos = new int[PlayScoreCard.MAX_PLAYERS];
	private static Spinner spinHazard, spinOB;
	/**
	 * A wYear of 0 means no start time yet; the first save fills it, and the start date and hour
	 * name the round file.
	 */
	public static GCoreMain.tSYSTEMTIME startTime = new GCoreMain.tSYSTEMTIME();
	public static GCoreMain.tSYSTEMTIME endTime = new GCoreMain.tSYSTEMTIME();
	
	LinearLayout layoutScoreCard;
	ScrollView layoutScroll;
	ViewGroup.LayoutParams paramsScoreCard;
	
	private Button buttonHole;
	private Button buttonPar;
	private TextView detailedCourse;
	private Button[] buttonPlayers = new Button[PlayScoreCard.MAX_PLAYERS];

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without saving: map mode raises f_cancel, other modes restore the shown
		// player and clear f_second as a card-mode save does; the mode is reset either way and
		// super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (detailedScore == SETSCORE_MAP) {
				GCoreMain.CourseData.f_cancel = true;
			} else {
				PlayScoreCard.currPlayer = backupPlayer;
				GCoreMain.CourseData.f_second = 0;
			}
			detailedScore = SETSCORE_NONE;
		}
	 	return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only in map mode can the editor show over the lock screen.
		if (detailedScore == SETSCORE_MAP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	    
	    setTitle(R.string.view_scorecard);

	    setContentView(R.layout.gcore_setscore);
		
        viewSetScore = new ViewSetScore(this);
        
        FrameLayout layout = (FrameLayout)findViewById(R.id.scrollview_setscore);
        
        layoutScoreCard = (LinearLayout)findViewById(R.id.view_detailedscore);
        paramsScoreCard = layoutScoreCard.getLayoutParams();
        
        layoutScroll = (ScrollView)findViewById(R.id.scrollview_setlayout);
        // currPar must already be set by an earlier SetCurrentScore (for example InitSetScore),
        // since SetPlayersButton reloads it only further down. Par below 4 fills the screen minus
        // 46dp; otherwise (par - 3) * 40 + 448 dp, e.g. par 5 gives 528dp.
        if (currPar < 4) {
			paramsScoreCard.height = GCoreMain.displayHeight - (int)(46.0f * GCoreMain.dispDensity);
        } else {
			paramsScoreCard.height = (int)((((currPar - 3) * 40) + 448) * GCoreMain.dispDensity);
        }

        layout.addView(viewSetScore, new LinearLayout.LayoutParams(GCoreMain.displayWidth, paramsScoreCard.height));

        // The chosen position is stored as the shown player's OB value and marked changed so later
        // reloads keep it; both spinners list the same str_hazards array.
        spinOB = (Spinner)findViewById(R.id.spin_ob);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinOB.setAdapter(adapter);
        spinOB.setPromptId(R.string.system_ob);
        spinOB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				scoreOB[PlayScoreCard.currPlayer] = position;
				changedOB[PlayScoreCard.currPlayer] = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        spinHazard = (Spinner)findViewById(R.id.spin_hazard);
        adapter = ArrayAdapter.createFromResource(this, R.array.str_hazards, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinHazard.setAdapter(adapter);
        spinHazard.setPromptId(R.string.system_hazard);
        spinHazard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				scoreHazard[PlayScoreCard.currPlayer] = position;
				changedHazard[PlayScoreCard.currPlayer] = true;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        View viewBeforeSave = findViewById(R.id.score_beforesave);        
        // Spacer sized to the display height minus 412dp.
        viewBeforeSave.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GCoreMain.displayHeight - (int)(412.0f * GCoreMain.dispDensity)));
        
        backupPlayer = PlayScoreCard.currPlayer;

        // Six buttons are looked up by id, while the loops below touch every MAX_PLAYERS slot, so
        // the array length and these lookups have to agree.
        buttonPlayers[0] = (Button)findViewById(R.id.bt_setplayer0);
        buttonPlayers[1] = (Button)findViewById(R.id.bt_setplayer1);
        buttonPlayers[2] = (Button)findViewById(R.id.bt_setplayer2);
        buttonPlayers[3] = (Button)findViewById(R.id.bt_setplayer3);
        buttonPlayers[4] = (Button)findViewById(R.id.bt_setplayer4);
        buttonPlayers[5] = (Button)findViewById(R.id.bt_setplayer5);
        for (int i = 0; i < PlayScoreCard.MAX_PLAYERS; i++) {
	        buttonPlayers[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SetCurrentPlayer((Button) v);
				}
	        });
        }
        // Only active players get a name and cleared flags; the remaining buttons are hidden by
        // SetPlayersButton.
        for (int i = 0; i < PlayScoreCard.maxPlayers; i++) {
        	buttonPlayers[i].setText(PlayScoreCard.playerNames[i]);
        	ClearChangedScore(i);
        }
        // SetPlayersButton ends with SetCurrentScore, so the shown player's values and the
        // spinners are loaded before the first draw.
        SetPlayersButton();
        
        Button prev = (Button) findViewById(R.id.bt_scoreprevhole);
        prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps back one hole, wrapping to the last hole of the previous course and from
				// hole 0 of course 0 to the last hole of the last course; clearing every active
				// player's flags drops pending edits, and the reload fetches stored values for the
				// new hole.
				if (currHole > 0)
					currHole--;
				else {
					if (currCourse > 0) {
						currCourse--;
						currHole = GCoreMain.CourseData.course_unit - 1;
					} else {
						currCourse = GCoreMain.CourseData.course_cnt - 1;
						currHole = GCoreMain.CourseData.course_unit - 1;
					}
				}
				for (int i = 0; i < PlayScoreCard.maxPlayers; i++)
					ClearChangedScore(i);
		        SetCurrentScore(GCoreMain.CourseData);
		        
				detailedCourse.setText(String.format("%s %s", getString(R.string.system_course), GCoreMain.CourseData.coursename[currCourse]));
				// Displayed number is currHole + 1 + currCourse * out_in * 9, plus f_second on the
				// second pass, e.g. out_in 1, currCourse 1, currHole 2 shows "Hole: 12".
				buttonHole.setText(String.format("Hole: %d", currHole + 1 + (currCourse * GCoreMain.CourseData.out_in * 9) + (secondCourse ? GCoreMain.CourseData.f_second : 0) ));
				buttonPar.setText(String.format("Par: %d", currPar));
				viewSetScore.invalidate();
			}
        });
        
        Button next = (Button) findViewById(R.id.bt_scorenexthole);
        next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirrors the previous-hole button, wrapping from the last hole of the last course
				// to hole 0 of course 0.
				if (currHole < GCoreMain.CourseData.course_unit - 1) {
					currHole++;
				} else {
					if (currCourse < GCoreMain.CourseData.course_cnt - 1) {
						currCourse++;
						currHole = 0;
					} else {
						currCourse = 0;
						currHole = 0;
					}
				}
				for (int i = 0; i < PlayScoreCard.maxPlayers; i++)
					ClearChangedScore(i);
		        SetCurrentScore(GCoreMain.CourseData);

				detailedCourse.setText(String.format("%s %s", getString(R.string.system_course), GCoreMain.CourseData.coursename[currCourse]));
				buttonHole.setText(String.format("Hole: %d", currHole + 1 + (currCourse * GCoreMain.CourseData.out_in * 9) + (secondCourse ? GCoreMain.CourseData.f_second : 0) ));
				buttonPar.setText(String.format("Par: %d", currPar));
				viewSetScore.invalidate();
			}
        });
        
        // Found after the listeners are attached; the listeners only reach these views when
        // clicked, after onCreate has returned.
        detailedCourse = (TextView)findViewById(R.id.tv_detailedcourse);
        detailedCourse.setText(String.format("%s %s", getString(R.string.system_course), GCoreMain.CourseData.coursename[currCourse]));        
		buttonHole = (Button)findViewById(R.id.bt_holenumber);
        buttonHole.setText(String.format("Hole: %d", currHole + 1 + (currCourse * GCoreMain.CourseData.out_in * 9) + (secondCourse ? GCoreMain.CourseData.f_second : 0) ));        
		buttonPar = (Button)findViewById(R.id.bt_parcount);
        buttonPar.setText(String.format("Par: %d", currPar));
                
        Button buttonSave = (Button)findViewById(R.id.bt_savescore);
        buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Same hole index as the one drawn; only the shown player's values are written,
				// and SaveCurrentScore then closes the editor.
				int h_offset = currHole + (currCourse * GCoreMain.CourseData.course_unit);
				if (secondCourse)
					h_offset += GCoreMain.CourseData.f_second;
				GCoreMain._result_ rp = GCoreMain.CourseData.hole[h_offset].result[PlayScoreCard.currPlayer];

				rp.score = scorePos[PlayScoreCard.currPlayer];
				rp.putting = scorePuts[PlayScoreCard.currPlayer];
				rp.out_bound = scoreOB[PlayScoreCard.currPlayer];
				rp.hazard = scoreHazard[PlayScoreCard.currPlayer];
				
				SaveCurrentScore(GCoreMain.CourseData);
			}
        });
                
        Button buttonSaveAll = (Button)findViewById(R.id.bt_saveall);
        buttonSaveAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int h_offset = currHole + (currCourse * GCoreMain.CourseData.course_unit);
				if (secondCourse)
					h_offset += GCoreMain.CourseData.f_second;
				GCoreMain._hole_ hp = GCoreMain.CourseData.hole[h_offset];

				// The shown player's values are saved as they stand. The others hold values loaded
				// for whatever hole they were last shown on, so only what was changed on this hole
				// is taken from them.
				for (int i = 0; i < PlayScoreCard.maxPlayers; i++) {
					boolean shown = (i == PlayScoreCard.currPlayer);
					if (shown || changedScore[i])
						hp.result[i].score = scorePos[i];
					if (shown || changedPuts[i])
						hp.result[i].putting = scorePuts[i];
					if (shown || changedOB[i])
						hp.result[i].out_bound = scoreOB[i];
					if (shown || changedHazard[i])
						hp.result[i].hazard = scoreHazard[i];
				}
				
				SaveCurrentScore(GCoreMain.CourseData);
			}
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (PlayScoreCard.maxPlayers > 1)
        	buttonSaveAll.setVisibility(View.VISIBLE);
        else
        	buttonSaveAll.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Finds the pressed button's index; an unknown button or the already shown player does
	 * nothing. Other players' pending edits stay, because their flags are not cleared, and
	 * reappear when they are shown again.
	 */
	private void SetCurrentPlayer(Button button) {
		
		int i = 0;
		for (; i < PlayScoreCard.MAX_PLAYERS; i++)
			if (button == buttonPlayers[i])
				break;
		if (i < PlayScoreCard.MAX_PLAYERS && PlayScoreCard.currPlayer != i) {

			PlayScoreCard.currPlayer = i;
			SetPlayersButton();
			viewSetScore.invalidate();
		}
	}
	
	/**
	 * The shown player's button is 90dp wide with blue text, the rest 46dp with black text;
	 * buttons before the shown player are always visible, later ones only below maxPlayers. Ends
	 * by reloading values and spinners for the newly shown player.
	 */
	private void SetPlayersButton() {
		
		Button target;
		ViewGroup.LayoutParams layoutParam;
		int width;
		
		for (int i = 0; i < PlayScoreCard.MAX_PLAYERS; i++) {
			target = buttonPlayers[i];
			target.setTextColor(Color.BLACK);
			layoutParam = target.getLayoutParams();
			if (i < PlayScoreCard.currPlayer) {
				width = (int)(46.0f * GCoreMain.dispDensity);
				layoutParam.width = width;
				target.setLayoutParams(layoutParam);
				target.setVisibility(View.VISIBLE);
			} else if (i == PlayScoreCard.currPlayer) {
				width = (int)(90.0f * GCoreMain.dispDensity);
				layoutParam.width = width;
				target.setLayoutParams(layoutParam);
				target.setTextColor(Color.BLUE);
				target.setVisibility(View.VISIBLE);
			} else {
				width = (int)(46.0f * GCoreMain.dispDensity);
				layoutParam.width = width;
				target.setLayoutParams(layoutParam);
				if (i < PlayScoreCard.maxPlayers)
					target.setVisibility(View.VISIBLE);
				else
					target.setVisibility(View.INVISIBLE);
			}
		}
		
		SetCurrentScore(GCoreMain.CourseData);
	}
	
	/**
	 * Draws a score column with one row per value from scoreMin to scoreMax and a putt column with
	 * rows 0 to 4, each under a 32dp header strip; a tap on a row picks that value for the shown
	 * player.
	 */
	private class ViewSetScore extends View {
		
		public ViewSetScore(Context context) {
		
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			float x = event.getX(), y = event.getY();
			// Row height of 40dp, shared with onDraw so hit tests match the drawn rows.
			int height = (int)(40.0f * GCoreMain.dispDensity);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				PlaySetScore.screenPos.set(x, y);
				// Score column spans x 8 to 140dp and y 122dp to 158dp plus one row per value
				// step; putt column spans x 140 to 220dp and four rows. Returning true on a press
				// inside either claims the gesture so ACTION_UP arrives; other presses fall to the
				// default handling.
				if ( ((8.0f * GCoreMain.dispDensity < x) && (x < 140.0f * GCoreMain.dispDensity)
						&& (122.0f * GCoreMain.dispDensity < y) && (y < (158.0f * GCoreMain.dispDensity + (scoreMax - scoreMin) * height)))
						|| (((140.0f * GCoreMain.dispDensity < x) && (x < 220.0f * GCoreMain.dispDensity)
						&& (122.0f * GCoreMain.dispDensity < y) && (y < (158.0f * GCoreMain.dispDensity + height * 4))) )) {
					return true;
				} else
					break;
			case MotionEvent.ACTION_UP:
				// A tap counts only if the finger moved less than 8 raw pixels, not density
				// scaled, on each axis since the press.
				if ( (Math.abs(x - screenPos.x) < 8.0f) && (Math.abs(y - screenPos.y) < 8.0f) ) {

					if ( ((8.0f * GCoreMain.dispDensity < x) && (x < 140.0f * GCoreMain.dispDensity)
							&& (122.0f * GCoreMain.dispDensity < y) && (y < (158.0f * GCoreMain.dispDensity + (scoreMax - scoreMin) * height))) ) {
						// Row is (y - 120dp) / row height, truncated, then offset by scoreMin: at
						// density 1 with par 4 (scoreMin -3), y 170 gives row 1 and value -2.
						scorePos[PlayScoreCard.currPlayer] = (int)((y - 120.0f * GCoreMain.dispDensity) / height) + scoreMin;
						changedScore[PlayScoreCard.currPlayer] = true;
						invalidate();
					}
					if ( ((140.0f * GCoreMain.dispDensity < x) && (x < 220.0f * GCoreMain.dispDensity)
							&& (122.0f * GCoreMain.dispDensity < y) && (y < (158.0f * GCoreMain.dispDensity + height * 4))) ) {
						// Same row maths without an offset, e.g. y 300 at density 1 gives 4 putts.
						scorePuts[PlayScoreCard.currPlayer] = (int)((y - 120.0f * GCoreMain.dispDensity) / height);
						changedPuts[PlayScoreCard.currPlayer] = true;
						invalidate();
					}
				}
				break;
			}

		 	return super.onTouchEvent(event);
		}

		@Override
		@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas) {
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			
			float x1 = (int)(8.0f * GCoreMain.dispDensity), x2 = 140.0f * GCoreMain.dispDensity;
			float y1 = (int)(88.0f * GCoreMain.dispDensity), y2 = 160.0f * GCoreMain.dispDensity;
			int height = (int)(40.0f * GCoreMain.dispDensity);
			
			// Outline runs from 88dp; the line drawn at 120dp separates the header from the rows.
			canvas.drawRect(x1, y1, x2, y2 + ((scoreMax - scoreMin) * height), paint);
			
			x1 = 140.0f * GCoreMain.dispDensity; x2 = 220.0f * GCoreMain.dispDensity;
			canvas.drawRect(x1, y1, x2, y2 + (height * 4), paint);
			
			// Two outlined boxes in a third column, at 88 to 120dp and 204 to 236dp.
			x1 = 228.0f * GCoreMain.dispDensity; x2 = 312.0f * GCoreMain.dispDensity;
			y1 = (int)(88.0f * GCoreMain.dispDensity); y2 = 120.0f * GCoreMain.dispDensity;
			canvas.drawRect(x1, y1, x2, y2, paint);
			y1 = 204.0f * GCoreMain.dispDensity; y2 = 236.0f * GCoreMain.dispDensity;
			canvas.drawRect(x1, y1, x2, y2, paint);
			canvas.drawLine((int)(8.0f * GCoreMain.dispDensity), 120.0f * GCoreMain.dispDensity, 220.0f * GCoreMain.dispDensity, 120.0f * GCoreMain.dispDensity, paint);
			
			paint.setTextSize(18 * GCoreMain.dispDensity);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setStyle(Paint.Style.FILL);

			// Same hole index as the save buttons use, so the highlight state matches the hole
			// being edited.
			int hole = currHole + (currCourse * GCoreMain.CourseData.course_unit);
			if (secondCourse)
				hole += GCoreMain.CourseData.f_second;
			
			// A never-entered score (SCORE_NONE) that has not been touched is highlighted in the
			// lighter blue.
			if ( (GCoreMain.CourseData.hole[hole].result[PlayScoreCard.currPlayer].score == PlayScoreCard.SCORE_NONE)
					&& (changedScore[PlayScoreCard.currPlayer] == false) )
				paint.setARGB(0xff, 0, 0xcc, 0xff);
			else
				paint.setARGB(0xff, 0, 0x66, 0xff);

			x1 = 10.0f * GCoreMain.dispDensity;
			// Highlight sits scorePos - scoreMin rows down, e.g. scorePos 0 with scoreMin -3
			// starts at 122 + 3 * 40 = 242dp at density 1.
			y1 = 122.0f * GCoreMain.dispDensity + ((scorePos[PlayScoreCard.currPlayer] - scoreMin) * height);
			x2 = 138.0f * GCoreMain.dispDensity;
			y2 = 158.0f * GCoreMain.dispDensity + ((scorePos[PlayScoreCard.currPlayer] - scoreMin) * height);
			canvas.drawRect(x1, y1, x2, y2, paint);
			
			// Labels are read at i + 4, so score value -4 maps to entry 0; SetCurrentScore keeps
			// scorePos within -4 to 9 and scoreMin at -3 or above.
			CharSequence[] list = getResources().getTextArray(R.array.str_scores);
			
			for (int i = scoreMin; i <= scoreMax; i++) {
				if (i == scorePos[PlayScoreCard.currPlayer]) {
					paint.setColor(Color.WHITE);
				} else
					paint.setColor(Color.BLACK);
				canvas.drawText(String.format("%s", list[i + 4]), 12.0f * GCoreMain.dispDensity, 146.0f * GCoreMain.dispDensity + (i - scoreMin) * height, paint);
			}

			// Putt highlight uses the same never-scored test as the score column but with the
			// putts flag.
			if ( (GCoreMain.CourseData.hole[hole].result[PlayScoreCard.currPlayer].score == PlayScoreCard.SCORE_NONE)
					&& (changedPuts[PlayScoreCard.currPlayer] == false) )
				paint.setARGB(0xff, 0, 0xcc, 0xff);
			else
				paint.setARGB(0xff, 0, 0x66, 0xff);

			x1 = 142.0f * GCoreMain.dispDensity;
			y1 = 122.0f * GCoreMain.dispDensity + (scorePuts[PlayScoreCard.currPlayer] * height);
			x2 = 218.0f * GCoreMain.dispDensity;
			y2 = 158.0f * GCoreMain.dispDensity + (scorePuts[PlayScoreCard.currPlayer] * height);
			canvas.drawRect(x1, y1, x2, y2, paint);
			
			paint.setTextSize(22 * GCoreMain.dispDensity);
			for (int i = 0; i <= 4; i++) {
				if (i == scorePuts[PlayScoreCard.currPlayer]) {
					paint.setColor(Color.WHITE);
				} else
					paint.setColor(Color.BLACK);
				canvas.drawText(String.format("%d", i), 174.0f * GCoreMain.dispDensity, 148.0f * GCoreMain.dispDensity + i * height, paint);
			}

			// Resizes the scorecard layout and this view to fit every score row, but never below
			// the display height minus 46dp; at density 1 with par 5 (range -3 to 6) the rows need
			// 160 + 9 * 40 = 520dp.
			if ( ((160.0f * GCoreMain.dispDensity) + ((scoreMax - scoreMin) * height)) < ((GCoreMain.displayHeight - (int)(46.0f * GCoreMain.dispDensity))) )
				paramsScoreCard.height = GCoreMain.displayHeight - (int)(46.0f * GCoreMain.dispDensity);
			else
				paramsScoreCard.height = (int)(160.0f * GCoreMain.dispDensity) + ((scoreMax - scoreMin) * height);
			layoutScoreCard.setLayoutParams(paramsScoreCard);
			viewSetScore.setLayoutParams(paramsScoreCard);
		}		
	}

	/**
	 * Merges this round's per-club driving averages into the stored ones, weighted by counts: 200
	 * over 10 shots plus 220 over 5 gives (2000 + 1100) / 15 = 206 after integer division. Club 0
	 * and clubs with no shots this round are left alone; preference keys come from resource arrays
	 * at the same club index.
	 */
	void SaveUserAverage() {
		
		SharedPreferences prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		CharSequence[] length = getResources().getTextArray(R.array.str_average_length);
		CharSequence[] acount = getResources().getTextArray(R.array.str_average_count);
		
		for (int i = 1; i < GCoreUserData.CLUB_MAX; i++) {
			if (GCoreUserData.averageCount[i] != 0) {
				int avg = GCoreUserData.userAverageLength[i];
				int tot_count = GCoreUserData.userAverageCount[i];
				avg = ((avg * tot_count) + (GCoreUserData.averageDriving[i] * GCoreUserData.averageCount[i]));
				tot_count += GCoreUserData.averageCount[i];
				avg = avg / tot_count;
				GCoreUserData.userAverageLength[i] = avg;
				GCoreUserData.userAverageCount[i] = tot_count;
				ed.putInt(length[i].toString(), avg);
				ed.putInt(acount[i].toString(), tot_count);
			}
		}
		// commit writes synchronously, before the activity finishes.
		ed.commit();
	}

	/**
	 * Records the current course in playedCourse, stamps the times, writes the round file and club
	 * averages, then leaves in the way detailedScore asks and ends with finish().
	 */
	void SaveCurrentScore(GCoreMain._course_ cp)
	{
		int i, m;
		boolean notPlayed = true;
		
		// playedCourse holds course indexes in play order across eight slots.
		for (i = 0; i < 8; i++) {
			if (PlayScoreCard.playedCourse[i] == currCourse) {
				notPlayed = false;
				break;
			}
		}
		
		// 65535 marks an unused slot in playedCourse
		if (notPlayed) {
			for (i = 0; i < 8; i++)
				if (PlayScoreCard.playedCourse[i] == 65535)
					break;
			// A new course takes the first free slot, and an 18-hole unit fills the next slot with
			// the same index too. The count is the first free slot but at least 2, e.g. [0, free,
			// ...] plus course 1 gives count 2.
			if (i < 8) {
				PlayScoreCard.playedCourse[i] = currCourse;
				if (cp.course_unit == 18)
					PlayScoreCard.playedCourse[i + 1] = currCourse;
				for (m = 0; m < 8; m++)
					if (PlayScoreCard.playedCourse[m] == 65535)
						break;
				if (m < 2)
					m = 2;
				PlayScoreCard.playedCourseCount = m;
				PlayScoreCard.setNeedsUpdate = true;
			}
		} else {
			// For a course already listed, a nonzero f_second puts it in slot 1 as the second
			// pass.
			if (cp.f_second != 0)
				PlayScoreCard.playedCourse[1] = currCourse;
		}
		
		// Start time is kept unless unset, which lets SetScoreCard times survive; end time is
		// refreshed on every save.
		if (startTime.wYear == 0)
			GCoreMain.GetSystemTime(startTime);
		GCoreMain.GetSystemTime(endTime);
		SaveScoreData(cp);
		SaveUserAverage();
		
		// Map mode moves the display to newCourse/newHole and refreshes play mode, ignoring a
		// NullPointerException from InitHole so the rest still runs; card mode restores the
		// player, clears f_second and redraws the scorecard.
		if (detailedScore == SETSCORE_MAP) {
			try {
				GCoreMapDisplay.InitHole(cp, newCourse, newHole);
			} catch (NullPointerException e) {
				
			}
			GCoreMapDisplay.resetBackupValue();
			PlayPlayMode.SetHoleNumber(GCoreMain.CourseData);
			PlayPlayMode.setNeedsUpdate = true;
			GCoreMain.gpsClearStatus();
		} else if (detailedScore == SETSCORE_CARD) {
			PlayScoreCard.currPlayer = backupPlayer;
			cp.f_second = 0;
			PlayScoreCard.viewScoreCard.invalidate();
		}
		detailedScore = SETSCORE_NONE;
		finish();
	}
	
	/**
	 * Copies a saved record's start and end times field by field into the static times, so the
	 * next save builds the same file name from the start time and finds that record's file,
	 * keeping the static objects rather than sharing the record's.
	 */
	static public void SetScoreCard(AdvanceViewRecord._record_ recp)
	{
		startTime.wYear = recp.started.wYear;
		startTime.wMonth = recp.started.wMonth;
		startTime.wDay = recp.started.wDay;
		startTime.wDayOfWeek = recp.started.wDayOfWeek;
		startTime.wHour = recp.started.wHour;
		startTime.wMinute = recp.started.wMinute;
		startTime.wSecond = recp.started.wSecond;
		
		endTime.wYear = recp.ended.wYear;
		endTime.wMonth = recp.ended.wMonth;
		endTime.wDay = recp.ended.wDay;
		endTime.wDayOfWeek = recp.ended.wDayOfWeek;
		endTime.wHour = recp.ended.wHour;
		endTime.wMinute = recp.ended.wMinute;
		endTime.wSecond = recp.ended.wSecond;
	}
	
	/**
	 * Writes the whole round as CRLF text into the private UserData directory, named from start
	 * date, hour and English club name. IO errors are printed and the result is true in every
	 * case.
	 */
	static boolean SaveScoreData(GCoreMain._course_ cp)
	{
		String outputText = new String();
		BufferedReader in;
		FileOutputStream outputStream;
		File dataFile = null;
		File fileList;

		File dataDir = GCoreMain.appContext.getDir("UserData", Context.MODE_PRIVATE);
		
		boolean fileExists = false;
		// Reuses an existing file from the start hour or any of the five hours before it, e.g.
		// start hour 14 tries 14 down to 9.
		for (int currHour = startTime.wHour; currHour > startTime.wHour - 6; currHour--) {
			String dataFilename = String.format("%04d%02d%02d_%02d_%s.dat", startTime.wYear, startTime.wMonth, startTime.wDay, currHour, cp.clubname_en);
					
			dataFile = new File(dataDir, dataFilename);
			fileExists = dataFile.exists();
			if (fileExists)
				break;
		}
		
		// For a new file, DataList.dat is read line by line, the new name appended, and the whole
		// list rewritten; with no list yet it is created holding just this name.
		if (!fileExists) {
			String dataFilename = String.format("%04d%02d%02d_%02d_%s.dat", startTime.wYear, startTime.wMonth, startTime.wDay, startTime.wHour, cp.clubname_en);
					
			fileList = new File(dataDir, "DataList.dat");
			if (fileList.exists()) {
				try {
					in = new BufferedReader(new FileReader(fileList), 65536);
					String s;
					// The resource closes the reader on a failed read too.
					try (BufferedReader closing = in) {
						s = in.readLine();
						while (s != null) {
							outputText += String.format("%s\r\n", s);
							try {
								s = in.readLine();
							} catch (IOException e) {
								s = null;
								e.printStackTrace();
							}
						}
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}	
			}
			
			outputText += String.format("%s\r\n", dataFilename);
			try {
				outputStream = new FileOutputStream(fileList);
				// The resource closes the stream on a failed write too.
				try (FileOutputStream closing = outputStream) {
					outputStream.write(outputText.getBytes());
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			dataFile = new File(dataDir, dataFilename);
		}
		
		// Tells the record viewer that its list is out of date.
		AdvanceViewRecord.recordModified = true;
		
		outputText = String.format("%.2f\r\n", USER_DATA_VER);
		outputText += String.format("%d %d\r\n", cp.zone, cp.area);

		outputText += String.format("%s\r\n", cp.clubname_en);
		outputText += String.format("%s\r\n", cp.clubname_kr);
		outputText += String.format("%.2f\r\n", cp.map_ver);

		outputText += String.format("%d\r\n", PlayScoreCard.maxPlayers);
		for (int i = 0; i < PlayScoreCard.maxPlayers; i++) {
			outputText += String.format("%s\r\n", PlayScoreCard.playerNames[i]);			
		}

		// Time lines put day of week before day of month.
		outputText += String.format("%d %d %d %d %d %d %d\r\n", startTime.wYear, startTime.wMonth, startTime.wDayOfWeek, startTime.wDay, startTime.wHour, startTime.wMinute, startTime.wSecond);
		outputText += String.format("%d %d %d %d %d %d %d\r\n", endTime.wYear, endTime.wMonth, endTime.wDayOfWeek, endTime.wDay, endTime.wHour, endTime.wMinute, endTime.wSecond);

		GCoreUserData.AverageDriving(cp);
		// Values for clubs below 21 are followed by a space and the rest by CRLF.
		for (int i = 1; i < GCoreUserData.CLUB_MAX; i++) {
			if (i < 21)
				outputText += String.format("%d ", GCoreUserData.averageDriving[i]);
			else
				outputText += String.format("%d\r\n", GCoreUserData.averageDriving[i]);
		}
		
		outputText += String.format("%d\r\n", cp.course_unit);
		// One block per used playedCourse slot, stopping at a free slot or after eight: the course
		// index, then per hole "number par", then per player "score putts ob hazard" with markers
		// for player 0 and 0 for the others.
		for (int k, m = 0; m < 8; m++) {
			if (PlayScoreCard.playedCourse[m] == 65535)
				break;
			k = PlayScoreCard.playedCourse[m];
			outputText += String.format("%d\r\n", k);
			
			for (int n, j, l = 0; l < cp.course_unit; l++) {
				n = l + cp.course_unit * k;
				
				// On a club with fewer than 18 holes, slot 1 is the second pass: holes are read
				// from max_holes onward and numbered on from there, e.g. max_holes 9, course_unit
				// 9, course 0, l 0 writes hole 10 from index 9.
				if ((cp.max_holes < 18) && (m == 1)) {
					outputText += String.format("%d %d\r\n", l + 1 + cp.max_holes, cp.hole[n].advice.par_cnt);
					n += cp.max_holes;
				} else
					outputText += String.format("%d %d\r\n", l + 1, cp.hole[n].advice.par_cnt);
				
				// A nonzero mark_idx of 3 writes 4 markers, indices 0 to 3; zero writes none.
				j = GCoreUserData.mark_idx[n];
				if (j != 0) {
					j++;
				}
				
				for (int i = 0; i < PlayScoreCard.maxPlayers; i++) {
					outputText += String.format("%d %d %d %d ", cp.hole[n].result[i].score, cp.hole[n].result[i].putting, cp.hole[n].result[i].out_bound, cp.hole[n].result[i].hazard);
					if (i == 0) {
						outputText += String.format("%d", j);
						for (int k1 = 0; k1 < j; k1++)
							outputText += String.format(" %.4f %.4f %d", GCoreUserData.marker[n].x[k1], GCoreUserData.marker[n].y[k1], GCoreUserData.marker[n].club[k1]);
						outputText += String.format("\r\n");
					} else
						outputText += String.format("0\r\n");
				}
			}
			
			// An 18-hole unit fills two slots with the same index, so the second is skipped.
			if (cp.course_unit == 18)
				m++;
		}
		
		try {
			// The round file is rewritten in full on every save.
			outputStream = new FileOutputStream(dataFile);
			// The resource closes the stream on a failed write too.
			try (FileOutputStream closing = outputStream) {
				outputStream.write(outputText.getBytes());
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * With all four flags cleared, the next SetCurrentScore reloads every value for this player
	 * from CourseData.
	 */
	static void ClearChangedScore(int player)
	{
		changedScore[player] = false;
		changedPuts[player] = false;
		changedOB[player] = false;
		changedHazard[player] = false;
	}
	
	/**
	 * Loads the shown player's stored values for the current hole into the pending arrays, except
	 * those marked changed, syncs the spinners and derives par and the score range.
	 */
	static void SetCurrentScore(GCoreMain._course_ cp)
	{
		int h_offset = currHole + (currCourse * cp.course_unit);
		// Par index is clamped to the last hole and read before f_second is added, so a second
		// pass takes the first pass's par.
		if (h_offset >= cp.max_holes)
			h_offset = cp.max_holes - 1;
		currPar = cp.hole[h_offset].advice.par_cnt;
		
		if (secondCourse)
			h_offset += cp.f_second;
		if (currPar < 3)
			currPar = 4;
		
		if (changedPuts[PlayScoreCard.currPlayer] == false)
			scorePuts[PlayScoreCard.currPlayer] = cp.hole[h_offset].result[PlayScoreCard.currPlayer].putting;
		if (changedOB[PlayScoreCard.currPlayer] == false)
			scoreOB[PlayScoreCard.currPlayer] = cp.hole[h_offset].result[PlayScoreCard.currPlayer].out_bound;
		// The spinners are static and stay null until the first onCreate, when this runs from
		// InitSetScore.
		if (spinOB != null )
			spinOB.setSelection(scoreOB[PlayScoreCard.currPlayer]);
		if (changedHazard[PlayScoreCard.currPlayer] == false)
			scoreHazard[PlayScoreCard.currPlayer] = cp.hole[h_offset].result[PlayScoreCard.currPlayer].hazard;
		if (spinHazard != null)
			spinHazard.setSelection(scoreHazard[PlayScoreCard.currPlayer]);
		if (changedScore[PlayScoreCard.currPlayer] == false)
			scorePos[PlayScoreCard.currPlayer] = cp.hole[h_offset].result[PlayScoreCard.currPlayer].score;

		// A value outside -4 to 9 or never entered becomes 0, so the row for value 0 is
		// highlighted.
		if ( (scorePos[PlayScoreCard.currPlayer] == PlayScoreCard.SCORE_NONE) || ((scorePos[PlayScoreCard.currPlayer] < -4) || (scorePos[PlayScoreCard.currPlayer] > 9)) )
			scorePos[PlayScoreCard.currPlayer] = 0;

		// Rows run from 1 - par, no lower than -3, up to par + 1: par 3 gives -2 to 4, par 4 gives
		// -3 to 5, par 5 gives -3 to 6.
		scoreMin = 1 - currPar;
		if (scoreMin < -3)
			scoreMin = -3;
		scoreMax = currPar + 1;
	}
	
	/**
	 * Resets every active player's flags and loads the current hole; called before the activity
	 * starts, so currPar is ready for onCreate's layout.
	 */
	public static void InitSetScore() {
		
		for (int i = 0; i < PlayScoreCard.maxPlayers; i++)
			ClearChangedScore(i);
        SetCurrentScore(GCoreMain.CourseData);
	}
}
