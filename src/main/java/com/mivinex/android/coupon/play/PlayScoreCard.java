/*
 * Shows a score card of up to eight nine-hole slots for up to six players, reading holes and
 * results from the shared GCoreMain.CourseData. The static playedCourse array names the course in
 * each slot, and 0xffff marks an empty slot. DrawScoreLayout and GetLayoutScoreItem build one
 * block of views per slot (title, hole numbers, par, handicap, row labels), while the nested
 * ViewScoreCard draws grid lines, the selected player's results and the totals at matching
 * offsets. Both parts walk the slots the same way: each stops at the first empty slot, and each
 * fills slots 0 and 1 with a course chosen from the current course when nothing was played. Player
 * buttons pick whose results are drawn, a text field adds, renames or removes players, and a
 * block's Delete button opens a dialog that clears results and compacts playedCourse.
 */
package com.mivinex.android.coupon.play;

import static com.mivinex.android.coupon.GCoreMain.dispDensity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.advance.AdvanceViewRecord;

/**
 * Also listens to keys on the player-name field. The per-slot arrays below are refilled while
 * drawing, so the totals line always reflects the last onDraw pass.
 */
public class PlayScoreCard extends Activity implements View.OnKeyListener
{
    /**
     * Custom view added to the scroll frame in onCreate; everything it paints is recomputed from
     * CourseData on each draw, so changes to results only need invalidate().
     */
    public class ViewScoreCard extends View
    {
        public ViewScoreCard (Context context)
        {
            super (context); 
        }
        
        /**
         * Rebuilds the slot blocks when asked, draws every slot, then writes the two summary lines
         * and resizes itself to fit the number of slots drawn.
         */
        @SuppressLint("DrawAllocation")
		protected  void onDraw (Canvas canvas) 
        {
    		Paint paint = new Paint ();
    		paint.setAntiAlias (true);
        	// A pending rebuild removes every child of layoutScoreBase except the first, so the
        	// first child is kept across rebuilds and the slot blocks are appended after it again.
        	if (setNeedsUpdate) {
        		layoutScoreBase.removeViews (1, layoutScoreBase.getChildCount ()-1);
        		try {
        			// A NullPointerException while building stops the rebuild silently, leaving
        			// only the blocks added before it.
        			playedCourseCount = DrawScoreLayout ();
        		}
        		catch (NullPointerException e) {
        		}        		
        		setNeedsUpdate = false;
        	}
        	
            // Each slot takes a band 228dp tall starting 42dp down; slot 2, for example, starts at
            // 42 + 2*228 = 498dp.
            int base_left = (int)(8f * dispDensity);
            int base_top = (int)(42f * dispDensity);
    		int height = (int)(228f * dispDensity);
    		int total_par, total_puts;
    		int count_scores; 
    		int courseCount;
    		// Slots are drawn in order until the first empty one; courseCount ends as the number
    		// of slots drawn (or 8 when all are filled).
    		for (courseCount = 0; courseCount < 8; courseCount++) {
            	if (playedCourse[courseCount] != 0xffff) {
                    DrawScoreBase (canvas, paint, base_left, base_top + height*courseCount, playedCourse[courseCount], courseCount);
    			}
            	else {
                	// With nothing played, slot 0 shows the current course and slot 1 shows either
                	// the same course or, when course_unit is at most 9 and max_holes exceeds 9,
                	// the next course.
                	if (courseCount == 0) {
                		int currCourse = GCoreMain.CourseData.curr_course;
                		DrawScoreBase (canvas, paint, base_left, base_top, currCourse, 0);
                		if (GCoreMain.CourseData.course_unit <= 9 && GCoreMain.CourseData.max_holes > 9) {
                			// Wraps past the last course: with course_cnt 3 and curr_course 2 the
                			// second slot shows course 0.
                			if (++currCourse == GCoreMain.CourseData.course_cnt)
                				currCourse = 0;
                		}
                    	DrawScoreBase (canvas, paint, base_left, base_top + height, currCourse, 1);
                	}
                	else if (courseCount == 1) {
                		// Only slot 0 is filled, so slot 1 shows a guess based on it: the course
                		// after slot 0 when slot 0 is the current course, otherwise the current
                		// course; without the course_unit and max_holes condition it repeats slot
                		// 0.
                		int lastCourse = playedCourse[courseCount-1];
                		if (GCoreMain.CourseData.course_unit <= 9 && GCoreMain.CourseData.max_holes > 9) {
                			if (lastCourse == GCoreMain.CourseData.curr_course) {
                				lastCourse += 1;
                				if (lastCourse == GCoreMain.CourseData.course_cnt)
                					lastCourse = 0;
                			}
                			else
                				lastCourse = GCoreMain.CourseData.curr_course;
                		}
                    	DrawScoreBase (canvas, paint, base_left, base_top + height, lastCourse, 1);
                	}
            		// Reached for any empty slot, so later slots are never looked at even if they
            		// hold a course.
            		break;
            	}
        	}
    		// At least two bands are always counted, matching the two placeholder slots drawn when
    		// slot 0 is empty.
    		if (courseCount < 2) 
    			courseCount = 2;
    		playedCourseCount = courseCount;
    		paint.setTextSize (22f * dispDensity);
    		paint.setTextAlign (Paint.Align.LEFT);

    		// Each slot total is the par sum plus the score sum; for example par 36 with scores
    		// summing to 4 gives 40, and "Total: 40 + 38 = 78" is built for two slots.
    		total_par = totalPar[0] + totalScore[0];
        	String string = String.format ("Total: %d", total_par);
    		for (int i = 1; i < courseCount; i++) {
    			int subtotal = 0;
    			// A placeholder slot 1 (playedCourse still 0xffff) contributes 0 to the sum even
    			// though its scores were drawn.
    			if (playedCourse[i] != 0xffff)
    				subtotal = totalPar[i] + totalScore[i];
    			string += String.format (" + %d", subtotal);
    			total_par += subtotal;
    		}
			string += String.format (" = %d", total_par);
			canvas.drawText (string, base_left, height*courseCount+base_top, paint);

			// Putts per hole use only holes that have a score, and a slot with none shows 0.0
			// instead of dividing by zero.
			count_scores = countScore[0];
			total_puts = totalPuts[0];
			if (count_scores != 0)
				string = String.format ("Puts/H: %.1f", (double)total_puts/count_scores);
			else
				string = String.format ("Puts/H: %.1f", 0.0d);
    		// Per-slot averages are shown one by one, while the counts and putt sums are pooled
    		// for the final figure.
    		for(int i = 1; i < courseCount; i++) {
    			double subputs = 0.0d;
    			if (countScore[i] != 0)
    				subputs = (double)totalPuts[i] / countScore[i];
        		string += String.format ("+%.1f", subputs);
    			count_scores += countScore[i];
    			total_puts += totalPuts[i];
    		}
    		// The overall figure is pooled, not an average of averages: 18 putts over 9 holes and
    		// 12 over 4 holes give 30/13 = 2.3, not (2.0+3.0)/2.
    		if (count_scores != 0)
    			string += String.format (" = %.1f", total_puts/(double)count_scores);
    		else
    			string += String.format (" = %.1f", 0.0d);
			canvas.drawText (string, base_left, height*courseCount+base_top + 26f * dispDensity, paint);
			// Sets the height on every draw so the frame and this view grow or shrink with the
			// number of bands; both receive the same LayoutParams object.
			paramsScoreCard.height = (int)((height*playedCourseCount + base_top + 108f * dispDensity));
			layoutScoreCard.setLayoutParams (paramsScoreCard);
			viewScoreCard.setLayoutParams (paramsScoreCard);
        }
        /**
         * Sums and draws one nine-hole slot for the current player; left is the centre of the
         * first hole column, and the four per-slot totals are reset first so the slot's sums only
         * hold this pass.
         */
        void DrawScoreByCourse (Canvas canvas, Paint paint, int left, int top, int course, int courseCount) throws NullPointerException {
    		int width  = (int)( 24f * dispDensity);
    		countScore[courseCount] = totalPar[courseCount] = totalScore[courseCount] = totalPuts[courseCount] = totalOB[courseCount] = totalHazard[courseCount] = 0;
    		int course_hole;
        	for (int i = 0; i < 9; i++) {
        		// Par comes from course*course_unit + i, moved to the back nine for odd slots of
        		// an 18-hole unit; course 2 with course_unit 18 in slot 3 reads holes 45 to 53.
        		course_hole = (course * GCoreMain.CourseData.course_unit) + i;
        		if (GCoreMain.CourseData.course_unit == 18 && (courseCount % 2) != 0) {
        			course_hole += 9;
        		}
        		totalPar[courseCount] += GCoreMain.CourseData.hole [course_hole].advice.par_cnt;
        		int hole;
        		// Results for the odd slot of a course shorter than 18 holes sit max_holes further
        		// on; with max_holes 9, hole 3 of the second slot reads result hole 12.
        		if (GCoreMain.CourseData.max_holes < 18 && (courseCount % 2) != 0)
        			hole = course_hole + GCoreMain.CourseData.max_holes;
        		else
        			hole = course_hole;

        		// Only currPlayer's results are drawn, so switching players changes every figure
        		// on the card.
        		GCoreMain._result_ rp = GCoreMain.CourseData.hole [hole].result[currPlayer];
        		// Holes still at SCORE_NONE are left blank and are not counted, so they add
        		// nothing to the score, putts, O.B. or hazard sums or to countScore.
        		if (rp.score != SCORE_NONE) {
        			countScore[courseCount]++;
            		String string = String.format ("%d", rp.score);
            		totalScore[courseCount] += rp.score;
    				canvas.drawText (string, i*width + left, top + 98f * dispDensity, paint);
            		string = String.format ("%d", rp.putting);
            		totalPuts[courseCount] += rp.putting;
    				canvas.drawText (string, i*width + left, top + 130f * dispDensity, paint);
            		string = String.format ("%d", rp.out_bound);
            		totalOB[courseCount] += rp.out_bound;
    				canvas.drawText (string, i*width + left, top + 154f * dispDensity, paint);
            		string = String.format ("%d", rp.hazard);
            		totalHazard[courseCount] += rp.hazard;
    				canvas.drawText (string, i*width + left, top + 178f * dispDensity, paint);
        		}
        	}
    		// The total column sits 222dp right of the first column centre; its first figure adds
    		// par to the summed scores like the summary line in onDraw.
    		String string = String.format ("%d", totalPar[courseCount] + totalScore[courseCount]);
			canvas.drawText (string, left + 222f * dispDensity, top + 98f * dispDensity, paint);

    		string = String.format ("%d", totalPuts[courseCount]);
			canvas.drawText (string, left + 222f * dispDensity, top + 130f * dispDensity, paint);
        	
    		string = String.format ("%d", totalOB[courseCount]);
			canvas.drawText (string, left + 222f * dispDensity, top + 154f * dispDensity, paint);
        	
    		string = String.format ("%d", totalHazard[courseCount]);
			canvas.drawText (string, left + 222f * dispDensity, top + 178f * dispDensity, paint);
        }
        /**
         * Draws one slot's 304 by 184dp frame and grid, highlights the current hole when this slot
         * holds it, then fills in results through DrawScoreByCourse.
         */
        void DrawScoreBase (Canvas canvas, Paint paint, int left, int top, int course, int courseCount) {
    		int width  = (int)( 24f * dispDensity);
    		int height = (int)( 24f * dispDensity);

			paint.setStyle (Paint.Style.STROKE); 
			paint.setColor (Color.BLACK);
			canvas.drawRect (left, top, left+304*dispDensity, top+184*dispDensity, paint);
        	
    		// Ten lines from 52dp across, 24dp apart, give the nine hole columns after the label
    		// column; the area right of the last line is the total column.
    		for (int i = 0; i < 10; i++) {
    			canvas.drawLine	(i*width+(left + 52 * dispDensity), top, i*width+(left + 52 * dispDensity), top+184*dispDensity, paint);
    		}
    		// Three lines under the top rows and three more from 88dp down separate the rows above
    		// and below the score button row.
    		for (int i = 1; i < 4; i++) {
    			canvas.drawLine	(left, i*height+top, left+304*dispDensity, i*height+top, paint);
    			canvas.drawLine (left, i*height+(top+88*dispDensity), left+304*dispDensity, i*height+(top+88*dispDensity), paint);
    		}
        	// Chooses which slot of the current course gets the highlight: for an 18-hole unit the
        	// half holding curr_hole (curr_hole 12 gives 12/9 = 1, the odd slot), for short
        	// courses the even slot while f_second is zero and the odd slot otherwise, else any
        	// slot of the course.
        	if (course == GCoreMain.CourseData.curr_course){
        		boolean flag_draw = false;
        		if(GCoreMain.CourseData.course_unit == 18) {
        			if ((GCoreMain.CourseData.curr_hole / 9) == courseCount % 2)
        				flag_draw = true;
        		}
        		else if (GCoreMain.CourseData.max_holes < 18) {
        			if ((courseCount % 2) == 0 && GCoreMain.CourseData.f_second == 0)
        				flag_draw = true;
        			else if ((courseCount % 2) == 1 && GCoreMain.CourseData.f_second != 0)
        				flag_draw = true;
        		}
        		else
    				flag_draw = true;

        		if(flag_draw) {
        			paint.setStyle (Paint.Style.FILL); 
        			paint.setColor (Color.GREEN);
        			// Fills the fourth row of the column curr_hole % 9, so hole 12 lights column
        			// 3; the 1dp insets keep the grid lines visible.
        			canvas.drawRect (left + 53 * dispDensity + (GCoreMain.CourseData.curr_hole % 9)*width, top + 3 * height + 1,
        							 (left + 51 * dispDensity + width + (GCoreMain.CourseData.curr_hole % 9)*width), top + 3 * height + 39 * dispDensity,
        							 paint);
        		}
        	}
    		paint.setColor (Color.BLACK);
    		paint.setTextSize (16 * dispDensity);
    		paint.setTextAlign (Paint.Align.CENTER);
    		try {
    			// Offset 64dp is 52dp of label column plus half a 24dp column, so centred text
    			// lands in the middle of each hole column.
    			DrawScoreByCourse (canvas, paint, left + (int)(64 * dispDensity), top, course, courseCount);
    		}
    		catch (NullPointerException e) {
    		}
        }  
    }
    /**
     * Six buttons bound in onCreate; the one at index maxPlayers doubles as the add-player button.
     */
    private Button buttonPlayers[] = new Button [MAX_PLAYERS];
    /**
     * Names shown on the player buttons, kept static so they survive leaving and reopening the
     * card.
     */
    public static String [] playerNames = new String[PlayScoreCard.MAX_PLAYERS];
    /**
     * Index of the player whose results are drawn and edited; it equals maxPlayers while a new
     * player's name is being typed.
     */
    public static int currPlayer;
    public static int maxPlayers = 1;
    /**
     * Number of slot bands laid out, never less than 2; used to size the card and to bound the
     * check in DeletedCourseData.
     */
    public static int playedCourseCount;
    /**
     * Set to true to have the next onDraw rebuild the slot blocks before drawing.
     */
    public static boolean setNeedsUpdate;
	/**
	 * Marks a hole with no score; such holes are skipped when summing and drawing.
	 */
	public static final int SCORE_NONE = 20560;
    public static final int MAX_PLAYERS = 6;
    /**
     * Dialog ids keep the dialog kind in the upper 16 bits and the slot index in the lower 16, so
     * one id carries both to onCreateDialog.
     */
    private static final int DIALOG_DELETECOURSE = 0x00010000; 
    private static final int DIALOG_DELETEALLCOURSE = 0x00020000;
    /**
     * Course number for each nine-hole slot, 0xffff when empty; an 18-hole unit fills two
     * neighbouring slots with the same course.
     */
    public static int [] playedCourse = new int[8];
    /**
     * For each laid out slot, course*2 plus the slot's parity; dividing by 2 gives back the course
     * number it was built for.
     */
    private int [] courseIndex = new int [8];
    /**
     * Per-slot sums written during each draw; onDraw reads them for the summary lines right after
     * DrawScoreBase fills them.
     */
    private int [] countScore = new int [8];
    private int [] totalPar = new int[8];
    private int [] totalScore = new int[8];
    private int [] totalPuts = new int[8];
    private int [] totalOB  = new int[8];
    private int [] totalHazard = new int[8];
    LinearLayout layoutScoreBase;
    ScrollView layoutScroll;
    FrameLayout layoutScoreCard;
    ViewGroup.LayoutParams paramsScoreCard;
    public static ViewScoreCard viewScoreCard;
    private EditText mUserText;
    private String dialogMessage;
    
       @Override
        public boolean onKeyDown (int keyCode, KeyEvent event) {
        	return super.onKeyDown(keyCode, event);
        }
        /**
         * Builds the card in order: slot blocks first so playedCourseCount is known, then the view
         * sized from it, then the player buttons.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate (savedInstanceState);
            setTitle (R.string.view_scorecard);
            setContentView (R.layout.gcore_scorecard);
            viewScoreCard = new ViewScoreCard (this);

            FrameLayout layoutScrollView = (FrameLayout) findViewById (R.id.scrollview_scorecard);
            
            layoutScoreBase = (LinearLayout)findViewById (R.id.view_scorecardbase);
    		try {
    			// Builds the first set of slot blocks; a NullPointerException leaves whatever was
    			// added and keeps the screen opening.
    			playedCourseCount = DrawScoreLayout ();
    		}
    		catch (NullPointerException e) {
    		}
            
            Button buttonSetScore = (Button) findViewById (R.id.bt_setscore);
            buttonSetScore.setTextSize (20f);
            buttonSetScore.setTextColor (Color.BLUE);
            buttonSetScore.setTypeface (Typeface.DEFAULT_BOLD);
            buttonSetScore.setPadding (0, 0, 0, 8);

            // Opens the score entry screen for the current hole and course;
            // PlaySetScore.InitSetScore runs after its statics are set and before the activity
            // starts.
            buttonSetScore.setOnClickListener (new View.OnClickListener () {
                public void onClick (View  view) {
                	PlaySetScore.currHole  = GCoreMain.CourseData.curr_hole;
                	PlaySetScore.currCourse = GCoreMain.CourseData.curr_course;
                	if (GCoreMain.CourseData.max_holes < 18 && GCoreMain.CourseData.f_second != 0)
                		PlaySetScore.secondCourse = true;
                	else
                		PlaySetScore.secondCourse = false;
                	PlaySetScore.detailedScore = 1;
                	PlaySetScore.InitSetScore ();
            		startActivity(new Intent(getBaseContext(), PlaySetScore.class));
                }
            });
    		layoutScoreCard = (FrameLayout)findViewById (R.id.view_scorecard);
    		paramsScoreCard = layoutScoreCard.getLayoutParams();
    		// Initial height for playedCourseCount bands of 228dp plus 150dp; onDraw replaces it
    		// with its own formula on the first draw.
    		paramsScoreCard.height = (int)((228 * playedCourseCount + 150) * dispDensity);
    		layoutScoreCard.setLayoutParams (paramsScoreCard);
    		// The drawing view is as wide as the display and as tall as the card, added to the
    		// scroll frame from the layout.
    		layoutScrollView.addView (viewScoreCard, new LinearLayout.LayoutParams (GCoreMain.displayWidth, paramsScoreCard.height));
    		layoutScroll = (ScrollView) findViewById (R.id.scrollview_layout);
    		mUserText = (EditText) findViewById (R.id.et_playername);
    		mUserText.setOnKeyListener (this);

    		// Starts with the first player selected and no pending rebuild, whatever a previous
    		// visit left.
    		setNeedsUpdate = false;
            currPlayer = 0;
    		buttonPlayers [0] = (Button) findViewById (R.id.bt_player0);	// Player1 (My Score)
    		buttonPlayers [1] = (Button) findViewById (R.id.bt_player1);
    		buttonPlayers [2] = (Button) findViewById (R.id.bt_player2);
    		buttonPlayers [3] = (Button) findViewById (R.id.bt_player3);
    		buttonPlayers [4] = (Button) findViewById (R.id.bt_player4);	//  プレイヤー数を増やす場合、増やす数分だけ設定する。
    		buttonPlayers [5] = (Button) findViewById (R.id.bt_player5);
    		// Tap selects a player, long press renames; both handlers find the player by comparing
    		// the pressed button with buttonPlayers.
    		for (int i = 0; i < MAX_PLAYERS; i++) {
        		buttonPlayers [i].setOnClickListener (new View.OnClickListener () {
            		public void onClick (View v) {
            			SetCurrentPlayer ((Button)v);			// ボタンをタップするとアクティブボタンを切り替え。
            		}
            	});
        		buttonPlayers [i].setOnLongClickListener (new View.OnLongClickListener () {
            		public boolean onLongClick (View v) {
            			EditCurrentPlayer ((Button)v);			// ボタンを長押しするとプレイヤー名を編集可。
            			return true;
            		}
            	});
    		}
    		// Only existing players get names here; SetPlayersButton labels the add button and
    		// hides the rest.
    		for (int i = 0; i < maxPlayers; i++) {
    			buttonPlayers [i].setText (playerNames [i]);
    		}
    		// No redraw is requested yet since the view has not been drawn.
    		SetPlayersButton (false);
        }
        
        /**
         * Finishes editing a player name on Enter or D-pad centre, and cancels it on Back; any
         * other key is passed on by returning false.
         */
        public boolean onKey (View v, int keyCode, KeyEvent event) {
          boolean retVal = false;
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
              switch (keyCode) {
	              case KeyEvent.KEYCODE_ENTER:
	              case KeyEvent.KEYCODE_DPAD_CENTER: {
	            		InputMethodManager mgr = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
	            		mgr.hideSoftInputFromWindow (mUserText.getWindowToken(), 0);
	                	mUserText.setVisibility (View.INVISIBLE);
	                	layoutScroll.setVisibility (View.VISIBLE);
	            		String playerName = mUserText.getText ().toString ();
	            		// An empty name resets player 0 to "My Score", removes any other existing
	            		// player, or cancels adding a new one.
	            		if (playerName.equals (""))  {
	            			if (currPlayer == 0) {
		                		buttonPlayers [0].setText ("My Score");
		            			playerNames [0] = "My Score";
	            			}
	            			else if (currPlayer !=  maxPlayers) {
	            				maxPlayers--;
	            				for (int i = currPlayer; i < maxPlayers; i++) {
	                        		buttonPlayers [i].setText (buttonPlayers [i+1].getText ());
	                        		playerNames [i] = buttonPlayers [i+1].getText ().toString ();
	            				}
	            				// Courses shorter than 18 holes store a second set of results
	            				// after the first, so twice max_holes holes are shifted.
	            				int numberHole = GCoreMain.CourseData.max_holes;
	            				if (GCoreMain.CourseData.max_holes < 18)
	            					numberHole *= 2;
	            				for (int i = 0; i < numberHole; i++) {
	            					GCoreMain._hole_ hp = GCoreMain.CourseData.hole [i]; 
		            				// Copies the four result fields from the next player, since
		            				// the players after currPlayer move down by one.
		            				for (int j = currPlayer; j < maxPlayers; j++) {
		            					hp.result [j].score   = hp.result [j+1].score;
		            					hp.result [j].putting = hp.result [j+1].putting;
		            					hp.result [j].hazard  = hp.result [j+1].hazard;
		            					hp.result [j].out_bound = hp.result [j+1].out_bound;
		            				}
		            				// 余ったプレイヤーのスコアを初期化
		            				hp.result [maxPlayers].score = SCORE_NONE;
	            					hp.result [maxPlayers].putting = 2;
	            					hp.result [maxPlayers].hazard  = 0;
	            					hp.result [maxPlayers].out_bound = 0;
	            				}
	            				// Selects the player before the removed one; returns at once, so
	            				// retVal and the Back check below are skipped.
	            				currPlayer--;
		                		SetPlayersButton (true);
	            				return (true);
	            			}
	            			else {
		            			// Leaving the add button with no name goes back to the last real
		            			// player.
		            			currPlayer--;
		                		SetPlayersButton (true);
	            			}
	            		}
	            		else {
	                		buttonPlayers [currPlayer].setText (mUserText.getText ().toString());
	                		playerNames [currPlayer] = mUserText.getText ().toString();
	                		// Naming the player at the add position makes them a real player, and
	                		// the next button becomes the add button.
	                		if (currPlayer ==  maxPlayers) {
	                			maxPlayers = currPlayer + 1;
	                			SetPlayersButton (true);
	                		}
	            		}
	            		retVal = true;
	                 	break;
	              }
	              default:
	            	  break;
              }
          }
          // Back is consumed on both press and release; it hides the name field and, if a new
          // player was being added, selects the last real player again.
          if (keyCode==KeyEvent.KEYCODE_BACK) {
        	  retVal = true;
        	  mUserText.setVisibility (View.INVISIBLE);
          	  layoutScroll.setVisibility (View.VISIBLE);
      		  if (currPlayer ==  maxPlayers) {
	        	  currPlayer--;
	        	  SetPlayersButton (true);
      		  }
          }
          return retVal;
        }

        /**
         * Builds a delete dialog from an id made in GetLayoutScoreItem; each button and cancel
         * calls removeDialog so the next showDialog builds a fresh dialog with the current
         * message, slot and player name.
         */
        @Override
      	protected Dialog onCreateDialog(int id) {
      		Dialog dialog;
      		// The upper bits choose the dialog; the lower 16 bits, read again in the listeners,
      		// are the slot to clear.
      		switch(id&0xffff0000) {
      		case DIALOG_DELETECOURSE:
      			dialog = new AlertDialog.Builder (PlayScoreCard.this)
	      			.setIcon(R.drawable.alert_dialog_icon)
	                .setTitle (R.string.delete_scoreq)
	                .setMessage (dialogMessage)
	                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	                    public void onClick (DialogInterface dialog, int whichButton) {
							// コースのスコアを削除する。
	                    	int courseCount = id&0xffff;
	                    	// With a single player only player 0's results are cleared before the
	                    	// slot list is compacted.
	                    	ClearScoreData (courseCount, 0);
	                    	DeletedCourseData (courseCount);
	            			removeDialog(id);
	                    }
	                 })
	                 .setNegativeButton (R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	                     public void onClick (DialogInterface dialog, int whichButton) {
	                    	 removeDialog (id);
	                     }
	                 })
	                 .setOnCancelListener (new DialogInterface.OnCancelListener(){
	           			 public void onCancel (DialogInterface dialog) {
	            			removeDialog (id);
	           			 }
	           		     })
	                 .create();
      			break;
      		case DIALOG_DELETEALLCOURSE:
      			dialog = new AlertDialog.Builder (PlayScoreCard.this)
	      			.setIcon(R.drawable.alert_dialog_icon)
	                .setTitle (R.string.delete_scoreq)
	                .setMessage(dialogMessage)
	                .setPositiveButton (playerNames[currPlayer], new DialogInterface.OnClickListener() {
	                    public void onClick (DialogInterface dialog, int whichButton) {
							// アクティブプレイヤーのスコアを削除する。
	                    	int courseCount = id&0xffff;
	                    	ClearScoreData (courseCount, currPlayer);
	                    	DeletedCourseData (courseCount);
	            			removeDialog (id);
	                    }
	                 })
	                 .setNegativeButton (R.string.all_players, new DialogInterface.OnClickListener() {
	                     public void onClick (DialogInterface dialog, int whichButton) {
							// 全プレイヤーのスコアを削除する。
	                    	 int courseCount = id&0xffff;
	                    	 // Clears every existing player's results for the slot before
	                    	 // compacting.
	                    	 for (int i = 0; i < maxPlayers; i++)
	                    		 ClearScoreData (courseCount, i);
	                    	 DeletedCourseData (courseCount);
	            			 removeDialog (id);
	                     }
	          	       })
	                 .setOnCancelListener (new DialogInterface.OnCancelListener(){
	           			 public void onCancel(DialogInterface dialog) {
	          				removeDialog(id);
	           			 }
	          		     })
	                 .create();
      			break;
      		default:
      			dialog = super.onCreateDialog(id);
      			break;
     		}
            return dialog;
        }

        /**
         * Resets the nine results of one player in a slot and clears the mark index of each hole.
         */
        void ClearScoreData (int courseCount, int player) {
        	int offsetHole = 0;
        	// Odd slots start 9 holes on for an 18-hole unit and max_holes on for a short course;
        	// other odd slots start at 0.
        	if (GCoreMain.CourseData.course_unit == 18) {
        		if (courseCount % 2 == 1)
        			offsetHole += 9;
        	}
        	else if (GCoreMain.CourseData.course_unit < 18 && courseCount % 2 == 1) {
       			if (GCoreMain.CourseData.max_holes < 18)
       				offsetHole += GCoreMain.CourseData.max_holes;
        	}

        	for (int i = offsetHole; i < offsetHole+9; i++) {
        		// Hole index is the slot's course times course_unit plus the offset; course 2,
        		// course_unit 18, odd slot gives holes 45 to 53.
        		int h_offset = i + playedCourse[courseCount] * GCoreMain.CourseData.course_unit;
				GCoreUserData.ClearMarkIndex (h_offset);
				GCoreMain._result_ rp = GCoreMain.CourseData.hole[h_offset].result [player];
				rp.score  = SCORE_NONE;
				rp.putting = 2;
				rp.out_bound = 0;
				rp.hazard = 0;
            }
        }
     
        /**
         * Removes a slot from playedCourse once its course has no results left, saves, and
         * rebuilds or redraws the card.
         */
        void DeletedCourseData (int course) {
     		boolean no_score = true;
        	// Only an 18-hole unit is checked: any player's result on any of its 18 holes keeps
        	// the course, so clearing one half leaves both slots in place.
        	if (GCoreMain.CourseData.course_unit == 18) {
        		for (int i = 0; i < 18; i++) {
        			int h_offset = i + 18*playedCourse[course];
        			for (int j = 0; j < maxPlayers; j++) {
        				if (GCoreMain.CourseData.hole[h_offset].result[j].score != SCORE_NONE) {
        					no_score = false;
        					break;
        				}
        			}
        			if (!no_score)
        				break;
        		}
        	}
         	// For other course units no_score stays true, so the slot is always removed.
         	if (no_score) {
    			int index;
    			// Finds the first slot holding the same course, which for an 18-hole unit is the
    			// front half of the pair even when the back half was deleted.
    			for (index = 0; index < 8; index++) {
    				if (playedCourse[index] == playedCourse[course])
    					break;
    			}
    			// No slot holds the course, so nothing is saved or redrawn.
    			if (index == 8)
    				return;
         		
         		if (GCoreMain.CourseData.course_unit == 18) {
         			// The last pair sits at slots 6 and 7 and has nothing after it to move down.
         			if (index == 6) {
             			playedCourse[index+1] = playedCourse[index] = 0xffff;
         			}
         			else {
    					// Slots for an 18-hole unit come in pairs, so entries move down two places
    					// until the first empty pair, or the end, and the last pair moved from is
    					// emptied. For example, [3,3,5,5,ffff…] with index 0 becomes [5,5,ffff,ffff…].
    					for (int i = index+2; i <= 8; i+=2) {
    						if (i == 8 || playedCourse[i] == 0xffff) {
    		        			playedCourse[i-1] = playedCourse[i-2] = 0xffff;
    							break;
    						}
    	        			playedCourse[i-1] = playedCourse[i-2] = playedCourse[i];
    					}
         			}
         		}
         		else {
         			// The last slot has nothing after it, so it is just emptied.
         			if (index == 7)
         				playedCourse[index] = 0xffff;
         			else {
    					// Moves later entries down one place, stopping at the first empty slot or
    					// the end, and empties the last slot moved from. For example, [3,5,7,ffff]
    					// with index 0 becomes [5,7,ffff,ffff].
    					for (int i = index+1; i <= 8; i++) {
    						if (i == 8 || playedCourse[i] == 0xffff) {
    		        			playedCourse[i-1] = 0xffff;
    							break;
    						}
    	        			playedCourse[i-1] = playedCourse[i];
    					}
         			}
         		}
         	}
			// Saves through PlaySetScore whether or not a slot was removed.
			PlaySetScore.SaveScoreData (GCoreMain.CourseData);

         	// A rebuild is needed only if some laid out slot now holds a different course than the
         	// block built for it, for example when slots moved down or a placeholder block no
         	// longer matches.
         	for (int i = 0; i < playedCourseCount; i++) {
    			if (playedCourse[i] != courseIndex[i]/2) {
            		layoutScoreBase.removeViews (1, layoutScoreBase.getChildCount () - 1);
            		try {
            			playedCourseCount = DrawScoreLayout ();
            		}
            		catch (NullPointerException e) {
            		}
        			viewScoreCard.invalidate ();
        			break;
    			}
         	}        	        	
         	// The cleared scores are drawn away even when every slot keeps its course.
         	viewScoreCard.invalidate ();
         }

        /**
         * Adds one block per slot to layoutScoreBase, following the same slot rules as
         * ViewScoreCard.onDraw, and returns the number of blocks, at least 2; the caller must have
         * removed the old blocks.
         */
        private int DrawScoreLayout () throws NullPointerException {
        	int course;
        	for (course = 0; course < 8; course++) {
            	// Stops at the first empty slot, so a placeholder is only ever built for slots 0
            	// and 1.
            	if (playedCourse[course] != 0xffff) {
            		layoutScoreBase.addView (GetLayoutScoreItem (playedCourse[course], course));
    			}
            	else {
                   	if (course == 0) {
                   		int currCourse = GCoreMain.CourseData.curr_course;
                   		layoutScoreBase.addView (GetLayoutScoreItem (currCourse, 0));
                   		if (GCoreMain.CourseData.course_unit <= 9 && GCoreMain.CourseData.max_holes > 9) {
                   			currCourse += 1;;
                   			if (currCourse == GCoreMain.CourseData.course_cnt)
                   				currCourse = 0;
                   		}
                   		layoutScoreBase.addView (GetLayoutScoreItem (currCourse, 1));
                	}
                    else if (course == 1) {
                   		int lastCourse = playedCourse[course-1];
                		if (GCoreMain.CourseData.course_unit <= 9 && GCoreMain.CourseData.max_holes > 9) {
                   			if (lastCourse == GCoreMain.CourseData.curr_course) {
                   				lastCourse += 1;
                   				if (lastCourse == GCoreMain.CourseData.course_cnt)
                   					lastCourse = 0;
                   			}
                   			else
                   				lastCourse = GCoreMain.CourseData.curr_course;
                		}
                   		layoutScoreBase.addView (GetLayoutScoreItem (lastCourse, 1));
                    }
                   	break;
               }
    		}
    		// Reports two slots even when only one block was added, matching the bands onDraw
    		// counts.
    		if (course < 2) 
    			course = 2;
      		return (course);
        }
        /**
         * Builds one slot's block of title row with Delete button, hole numbers, par with total,
         * handicap, Score button and labels for the rows ViewScoreCard fills; it also records
         * courseIndex for the slot.
         */
        private LinearLayout GetLayoutScoreItem (int course, int courseCount) throws NullPointerException {
        	int space_width  = (int)(  8f * dispDensity);
        	int item_width   = (int)( 24f * dispDensity);
        	int item_height  = (int)( 24f * dispDensity);
        	LinearLayout layoutItem = new LinearLayout (this);
        	layoutItem.setOrientation (LinearLayout.VERTICAL);
        	// Title and Delete
        	LinearLayout layoutTitle = new LinearLayout (this);
        	// The title reads the system course string followed by the course name.
        	TextView textTitle = new TextView (this);
			textTitle.setTextColor (Color.BLACK);
			textTitle.setTextSize (18);
			textTitle.setText (String.format ("%s %s", this.getString(R.string.system_course), GCoreMain.CourseData.coursename [course]));
			textTitle.setPadding (4, 0, 0, 0);
			textTitle.setGravity (Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ((int)(220 * dispDensity), (int)(30 * dispDensity));
        	params.setMargins (space_width, 2, 0, 0);
			textTitle.setBackgroundColor (0xffbcdb96);
        	layoutTitle.addView (textTitle, params);
        	TextView space = new TextView (this);
        	layoutTitle.addView (space, new LinearLayout.LayoutParams ((int)(20 * dispDensity), 12));
        	Button buttonDelete = new Button (this);
        	buttonDelete.setTextSize (15f);
        	buttonDelete.setText (R.string.system_delete);
        	buttonDelete.setTextColor (Color.RED);
        	buttonDelete.setTypeface (Typeface.DEFAULT_BOLD);
        	buttonDelete.setPadding (0, 0, 0, 5);
        	// Delete does nothing on a placeholder block; otherwise it sets dialogMessage naming
        	// the course and which half (holes 1~9 or 10~18) it covers.
        	buttonDelete.setOnClickListener (new View.OnClickListener () {
        		public void onClick (View v) {
        			if (playedCourse [courseCount] != 0xffff) {
        				if (GCoreMain.CourseData.course_unit == 18) {
    	         			if (courseCount % 2 == 1)
    	        				dialogMessage = String.format("\"%s\" course's (10~18)", GCoreMain.CourseData.coursename [course]);
    	         			else
    	        				dialogMessage = String.format("\"%s\" course's (1~9)", GCoreMain.CourseData.coursename [course]);
        				}
        				else {
        					if (GCoreMain.CourseData.max_holes < 18) {
            					if (courseCount % 2 == 1)
            						dialogMessage = String.format("\"%s\" course's (10~18)", GCoreMain.CourseData.coursename [course]);
            					else
            						dialogMessage = String.format("\"%s\" course's (1~9)", GCoreMain.CourseData.coursename [course]);
        					}
        					else
        						dialogMessage = String.format("\"%s\" course's", GCoreMain.CourseData.coursename [course]);
        				}
        				// One player gets a plain confirm; several players get the dialog that
        				// asks whether to clear the selected player or all players.
        				if (maxPlayers < 2)
        					showDialog (DIALOG_DELETECOURSE|courseCount);
        				else
        					showDialog (DIALOG_DELETEALLCOURSE|courseCount);
        			}
        		}
        	});
        	layoutTitle.addView (buttonDelete, new LinearLayout.LayoutParams ((int)(66 * dispDensity), (int)(36 * dispDensity)));
        	layoutItem.addView (layoutTitle);
        	// Hole
    		LinearLayout layoutInOut = new LinearLayout (this);
    		TextView textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
        	
        	textHole = new TextView (this);
        	textHole.setTextSize (16f);
        	textHole.setText ("Hole");
			textHole.setTextColor (Color.BLACK);
        	textHole.setPadding (4, 0, 0, 0);
        	textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		// Hole labels are numbered from 1: back-nine slots of an 18-hole unit show 10 to 18,
    		// out_in 1 numbers by course (course_unit 9, course 1 gives 10 to 18), and odd slots
    		// of a short course continue after max_holes.
    		for (int i = 0; i < 9; i++) {
    			int hole;
    			if (GCoreMain.CourseData.course_unit == 18) 
    				hole = i + (courseCount % 2) * 9;
    			else if(GCoreMain.CourseData.out_in == 1)
    				hole = i + GCoreMain.CourseData.course_unit * course;
    			else if(GCoreMain.CourseData.max_holes < 18 && courseCount % 2 == 1)
					hole = i + GCoreMain.CourseData.max_holes;
    			else
    				hole = i;
	        	textHole = new TextView (this);
	        	textHole.setGravity (Gravity.CENTER);
	        	textHole.setBackgroundColor (0xffd3bddb);
	        	textHole.setTextSize (16f);
	        	textHole.setText (String.format ("%d", hole+1));
    			textHole.setTextColor (Color.BLACK);
	    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (item_width, item_height));
    		}
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("Tot");
			textHole.setTextColor (Color.BLACK);
    		textHole.setPadding ((int)(6 * dispDensity), 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(36 * dispDensity), item_height));
    		layoutItem.addView (layoutInOut);
    		// Par
    		layoutInOut = new LinearLayout (this);
    		textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("Par");
			textHole.setTextColor (Color.BLACK);
			
    		textHole.setPadding (4, 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		totalPar [courseCount] = 0;
    		// Also fills totalPar for the slot; DrawScoreByCourse recomputes the same sum while
    		// drawing.
    		for (int i = 0; i < 9; i++) {
    			int hole = i + (course * GCoreMain.CourseData.course_unit);
    			if (GCoreMain.CourseData.course_unit == 18 && (courseCount % 2) != 0) {
    				hole += 9;
    			}
    			totalPar [courseCount] += GCoreMain.CourseData.hole [hole].advice.par_cnt;
	    		textHole = new TextView (this);
	    		textHole.setGravity (Gravity.CENTER);
	    		textHole.setTextSize (16f);
	    		textHole.setText (String.format ("%d", GCoreMain.CourseData.hole[hole].advice.par_cnt));
				textHole.setTextColor (Color.BLACK);
	    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(24 * dispDensity), item_height));
    		}
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText (String.format ("%d", totalPar[courseCount]));
			textHole.setTextColor (Color.BLACK);
    		textHole.setGravity (Gravity.CENTER);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(36 * dispDensity), item_height));
    		layoutItem.addView (layoutInOut);
    		// Handi
    		layoutInOut = new LinearLayout (this);
    		textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("Handi");
			textHole.setTextColor (Color.BLACK);
    		textHole.setPadding (4, 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		// Handicap uses the same hole index as par, with no total column.
    		for (int i = 0; i < 9; i++) {
    			int hole = (course * GCoreMain.CourseData.course_unit) + i;
    			if (GCoreMain.CourseData.course_unit == 18 && (courseCount % 2) != 0) {
    				hole += 9;
    			}
	    		textHole = new TextView (this);
	    		textHole.setGravity (Gravity.CENTER);
	    		textHole.setTextSize (16f);
	    		textHole.setText(String.format ("%d", GCoreMain.CourseData.hole[hole].advice.handicap));
				textHole.setTextColor (Color.BLACK);
	    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (item_width, item_height));
    		}
    		layoutItem.addView (layoutInOut);
    		// Score
    		LinearLayout layoutScore = new LinearLayout (this);
    		layoutScore.setGravity (Gravity.CENTER_VERTICAL);
    		Button buttonScore = new Button (this);
    		buttonScore.setTextSize (16f);
    		buttonScore.setText ("Score");
    		buttonScore.setTextColor (Color.BLUE);
    		buttonScore.setTypeface (Typeface.DEFAULT_BOLD);
    		buttonScore.setPadding (0, 0, 0, 4);
    		LinearLayout.LayoutParams paramItem = new LinearLayout.LayoutParams ((int)(56 * dispDensity), (int)(40 * dispDensity));
    		paramItem.setMargins ((int)(6 * dispDensity), (int)(2 * dispDensity), 0, 0);
    		// Opens score entry for this slot's course and moves the current hole into the slot's
    		// half, so hole 12 becomes 3 from a front slot and hole 4 becomes 13 from a back slot.
    		buttonScore.setOnClickListener (new View.OnClickListener () {
                public void onClick (View  view) {
                	PlaySetScore.currHole  = GCoreMain.CourseData.curr_hole;
                	// Uses the course recorded when the block was built, so a placeholder block
                	// opens its own course.
                	PlaySetScore.currCourse = courseIndex [courseCount] / 2;
                	PlaySetScore.secondCourse = false;
                	if (GCoreMain.CourseData.course_unit == 18) {
                		if ((courseCount % 2) == 0) {
                			if (PlaySetScore.currHole > 8)
                				PlaySetScore.currHole -= 9;
                		}
                		else if (PlaySetScore.currHole < 9)
                			PlaySetScore.currHole += 9;
                	}
	        		else if (GCoreMain.CourseData.max_holes < 18 && (courseCount % 2) == 1) {
	        			// Entering scores for the odd slot of a short course writes max_holes into
	        			// CourseData.f_second, which the highlight rule in DrawScoreBase reads.
	        			PlaySetScore.secondCourse = true;
	        			GCoreMain.CourseData.f_second = GCoreMain.CourseData.max_holes;
	        		}
                	PlaySetScore.detailedScore = 1;
                	PlaySetScore.InitSetScore ();
            		startActivity (new Intent(getBaseContext(), PlaySetScore.class));
                }
            });

    		layoutScore.addView (buttonScore, paramItem);
    		TextView textScoreSpace = new TextView (this);
    		textScoreSpace.setBackgroundColor (0xfffffe66);
    		layoutScore.addView (textScoreSpace, new LinearLayout.LayoutParams ((int)(250 * dispDensity), (int)(40 * dispDensity)));
    		layoutItem.addView (layoutScore, new LinearLayout.LayoutParams (GCoreMain.displayWidth, (int)(40 * dispDensity)));
    		// Putts
    		layoutInOut = new LinearLayout (this);
    		textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
    		// The Puts, O.B. and Haza. rows are labels only; ViewScoreCard draws their values.
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("Puts");
			textHole.setTextColor (Color.BLACK);
    		textHole.setPadding (4, 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		layoutItem.addView (layoutInOut);
    		// O.B.
    		layoutInOut = new LinearLayout (this);
    		textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("O.B.");
			textHole.setTextColor (Color.BLACK);
    		textHole.setPadding (4, 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		layoutItem.addView (layoutInOut);
    		// Haza.
    		layoutInOut = new LinearLayout (this);
    		textHole = new TextView (this);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams (space_width, item_height));
    		textHole = new TextView (this);
    		textHole.setTextSize (16f);
    		textHole.setText ("Haza.");
			textHole.setTextColor (Color.BLACK);
    		textHole.setPadding (4, 0, 0, 0);
    		textHole.setBackgroundColor (0xffd3bddb);
    		layoutInOut.addView (textHole, new LinearLayout.LayoutParams ((int)(52 * dispDensity), item_height));
    		layoutItem.addView (layoutInOut);
    		textHole = new TextView (this);
    		layoutItem.addView (textHole, new LinearLayout.LayoutParams (8, (int)(8 * dispDensity)));
    		// Recorded last, after the layout calls above.
    		courseIndex [courseCount] = course * 2 + (courseCount%2);
    		return (layoutItem);
        }
        
        /**
         * Selecting the add button opens an empty name field with the keyboard instead of
         * switching the drawn player; reselecting the current player does nothing.
         */
        private void SetCurrentPlayer (Button button) {
        	int currIndex;
        	for (currIndex = 0; currIndex < MAX_PLAYERS; currIndex++) {
        		if (button == buttonPlayers [currIndex])
        			break;
        	}
        	if (currIndex < MAX_PLAYERS) {
        		if (currPlayer != currIndex) {
        			currPlayer = currIndex;
                		// currPlayer already points at the add position here, which onKey uses to
                		// tell adding from renaming.
                		if (maxPlayers ==  currPlayer) {
            				mUserText.setText ("");
    		            	layoutScroll.setVisibility (View.INVISIBLE);
    						mUserText.setVisibility (View.VISIBLE);
    						InputMethodManager mgr = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
    						mgr.showSoftInput (mUserText, 0);
                		}
                		else
                			SetPlayersButton (true);
        		}
        	}
        }
        /**
         * Long press selects the player, redraws, and opens the name field filled with the
         * button's text.
         */
        private void EditCurrentPlayer (Button button) {
        	int currIndex;
        	for (currIndex = 0; currIndex < MAX_PLAYERS; currIndex++) {
        		if (button == buttonPlayers [currIndex])
        			break;
        	}
        	if (currIndex < MAX_PLAYERS) {
        		currPlayer = currIndex;
        		SetPlayersButton (true);
				mUserText.setText (buttonPlayers [currPlayer].getText());
            	layoutScroll.setVisibility (View.INVISIBLE);
				mUserText.setVisibility (View.VISIBLE);
				InputMethodManager mgr = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput (mUserText, 0);
    		}
        }

        /**
         * Restyles all six buttons: the selected one 90dp wide in blue, the others 46dp; the
         * button at maxPlayers becomes the red add button and later ones are hidden.
         */
        private void SetPlayersButton (boolean draw) {
            ViewGroup.LayoutParams layoutParam;
    		for (int i = 0; i < MAX_PLAYERS; i++) {
    			buttonPlayers [i].setTextColor (Color.BLACK);
	            layoutParam = buttonPlayers [i].getLayoutParams();
	            // Buttons before the selection stay visible whatever maxPlayers is.
	            if (i < currPlayer) {
	            	layoutParam.width = (int)(46 * dispDensity);
		            buttonPlayers [i].setLayoutParams (layoutParam);
	            	buttonPlayers [i].setVisibility (View.VISIBLE);
	            }
	            else if (i == currPlayer) {
	            	layoutParam.width = (int)(90 * dispDensity);
		            buttonPlayers [i].setLayoutParams (layoutParam);
	            	buttonPlayers [i].setTextColor (Color.BLUE);
	            	buttonPlayers [i].setVisibility (View.VISIBLE);
	            }
	            else {
	            	layoutParam.width = (int)(46 * dispDensity);
		            buttonPlayers [i].setLayoutParams (layoutParam);
    				// Only one slot past the last player is offered for adding, and it is
    				// relabelled each time.
    				if (i == maxPlayers) {
    					buttonPlayers [i].setTextColor (Color.RED);
	        			buttonPlayers [i].setText (R.string.system_add1);
	        			buttonPlayers [i].setVisibility (View.VISIBLE);
    				}
    				else if (i < maxPlayers)
    					buttonPlayers [i].setVisibility (View.VISIBLE);
    				else
    					buttonPlayers [i].setVisibility (View.INVISIBLE);
	            }
    		}
    		if (draw)
    			viewScoreCard.invalidate ();
        }
        /**
         * Empties all eight slots and goes back to one player, so the next card shows placeholder
         * slots.
         */
        public static void InitPlayedCourse () {
			for (int i = 0; i < 8; i++)
				playedCourse[i] = 0xffff;
			maxPlayers = 1;
			PlaySetScore.detailedScore = 0;
        }
        /**
         * Also clears all names, then names player 0 "My Score".
         */
        public static void InitScoreCard () {
			InitPlayedCourse ();
			for (int i = 0; i < MAX_PLAYERS; i++)
				playerNames [i] = new String ();
			playerNames [0] = "My Score";
        }
        /**
         * Loads a saved record: player count and names, and the course of each slot; currPlayer
         * goes back to the first player.
         */
        public static void SetScoreCard (AdvanceViewRecord._record_ recordData) {
			currPlayer = 0;
			maxPlayers = recordData.players;
			for (int i = 0; i < maxPlayers; i++)
				playerNames [i] = String.format ("%s", recordData.playerNames[i]);
			// This local count shadows the static field and only gives the number of course units
			// in the record; max_holes 36 with courseUnit 18 gives 2.
			int playedCourseCount = recordData.max_holes / recordData.courseUnit;
        	for (int i = 0; i < playedCourseCount; i++) {
        		// An 18-hole course fills two neighbouring slots, so record course i lands in
        		// slots 2i and 2i+1.
        		if (recordData.courseUnit == 18) {
        			playedCourse [i*2 + 1] = playedCourse [i*2] = recordData.courseNumber[i];
       			}
        		else {
        			// When PlaySetScore.secondCourse is set each course lands one slot later.
        			if (PlaySetScore.secondCourse)
        				playedCourse [i + 1] = recordData.courseNumber[i];
        			else
        				playedCourse [i] = recordData.courseNumber[i];
        		}
               }
        }
}
