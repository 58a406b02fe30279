/*
 * Lets the user shift the current hole's map data by the offset between the map display's current
 * view and centre. The activity stacks a custom view, which redraws the green as GPS fixes arrive,
 * under a layout with an adjust button. Pressing it adds that offset to the hole's stored
 * correction in GCoreMain.CourseData, writes all corrections with SaveAdjustData, moves every
 * point of the hole with AdjustCourseData, reinitialises the hole and hands listening back to the
 * play-mode view. Both static methods work on the shared CourseData, so the hole selected by
 * h_offset must be the current one.
 */
package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMain._course_;
import com.mivinex.android.coupon.GCoreMain._data_;
import com.mivinex.android.coupon.GCoreMain._hole_;
import com.mivinex.android.coupon.GCoreMain._mapdata_;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlayAdjustHole extends Activity {
	/**
	 * Kept static so the view is reachable from outside this activity; onCreate creates it and
	 * passes it to GCoreMain.startListening.
	 */
	public static ViewPlayAdjustHole viewPlayAdjustHole;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hands listening back to the play-mode view, as the adjust button does.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			GCoreMain.startListening(PlayPlayMode.viewPlayMode);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LinearLayout ll;
		
		super.onCreate(savedInstanceState);
		setTitle( getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_ADJUSTHOLE].toString());
		
		viewPlayAdjustHole = new ViewPlayAdjustHole(this);
		viewPlayAdjustHole.setBackgroundColor(0xffffffff); 
		this.addContentView(viewPlayAdjustHole, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ll = new LinearLayout( this );
		ll.setOrientation(LinearLayout.VERTICAL);
		
		// spacer that pushes the adjust button to the bottom of the screen
		TextView tv = new TextView( this );
		// With a display height of 800 pixels at density 1.5 the spacer is 800 - 96 = 704 pixels,
		// leaving 64dp for the button row.
		tv.setHeight( GCoreMain.displayHeight - (int)(64 * GCoreMain.dispDensity) );
		ll.addView(tv);

		LinearLayout l = new LinearLayout( this );

		tv = new TextView( this );
		l.addView( tv, new LinearLayout.LayoutParams( (int)(208 * GCoreMain.dispDensity), 24 ) );
		
		Button b = new Button( this );
		b.setText( R.string.system_adjust );
		b.setTextSize(20);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_data_ data = new _data_();
				_course_ curr = GCoreMain.CourseData;
				data.x = GCoreUtils.Subtraction(GCoreMapDisplay.currView.x, GCoreMapDisplay.currCenter.x);
				data.y = GCoreUtils.Subtraction(GCoreMapDisplay.currView.y, GCoreMapDisplay.currCenter.y);
				// The correction slot is indexed by h_offset; SaveAdjustData later writes a slot
				// only when its stored course and hole match that slot's position h + course_unit
				// * c.
				int c = curr.h_offset;

				// one_f goes up only when this slot last held another hole or course, so adjusting
				// the same hole twice raises it once.
				if(curr.adjust.one[c].hole != curr.curr_hole || curr.adjust.one[c].course != curr.curr_course) {
					curr.adjust.one_f++;
				}
				curr.adjust.one[c].hole = curr.curr_hole;
				curr.adjust.one[c].course = curr.curr_course;
				// The stored correction accumulates: presses with x offsets 0.5 and 0.25 leave
				// 0.75, while AdjustCourseData below applies only this press's offset to geometry
				// already shifted by the earlier ones.
				curr.adjust.one[c].data.x = GCoreUtils.Addition(data.x, curr.adjust.one[c].data.x);
				curr.adjust.one[c].data.y = GCoreUtils.Addition(data.y, curr.adjust.one[c].data.y);
				SaveAdjustData( GCoreMain.CourseData );

				AdjustCourseData( data );
				// A NullPointerException from InitHole is swallowed so the backup reset, hole
				// number update and return to play mode still run.
				try {
					GCoreMapDisplay.InitHole( curr, curr.curr_course, curr.curr_hole );
				} catch (java.lang.NullPointerException e) { }
				GCoreMapDisplay.resetBackupValue();
				PlayPlayMode.SetHoleNumber( curr );
				PlayPlayMode.setNeedsUpdate = true;
				GCoreMain.startListening(PlayPlayMode.viewPlayMode);

				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		l.addView( b, new LinearLayout.LayoutParams( (int)(92 * GCoreMain.dispDensity), (int)(44 * GCoreMain.dispDensity) ) );

		ll.addView(l);
		this.addContentView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
		
		GCoreMain.startListening(viewPlayAdjustHole);
	}
	
	private class ViewPlayAdjustHole extends View {
		public ViewPlayAdjustHole(Context context) {
			super(context);
         }

         @Override
         protected void onDraw(Canvas canvas) { 
        	// Each GPS fix is applied once: the position is updated and the status cleared, so
        	// redraws without a new fix keep the last position.
        	if ( GCoreMain.gpsGetStatus() ){
				GCoreMapDisplay.SetCurrPosition( GCoreMain.getLongitude(), GCoreMain.getLatitude() );
				GCoreMain.gpsClearStatus();
			}
 			GCoreMapDisplay.DisplayGreen(canvas, GCoreMain.CourseData, GCoreMapDisplay.DP_GREEN_ADJUST | GCoreMapDisplay.DP_GREEN_HEIGHT | GCoreMapDisplay.DP_GREEN_WIDTH);
         }
	}

	// adjust 값 저장
	static boolean SaveAdjustData(_course_ course) {
		// Writes the course's corrections to <name>CC.ini beside <name>CC.dat and returns true
		// only when the write completes. The file holds all_f, followed by the whole-course x and
		// y to four decimals when it is nonzero; one "1 course hole x y" line per stored hole
		// correction with a 1-based hole; a "0" line; and map_ver to two decimals. An existing
		// file with no correction flagged is deleted instead, returning false.
		File path;
		String outstr;
		FileOutputStream fout;
		boolean ret = false;
		// The folder GCoreParsing.InitCourse loaded CC.dat from: "Course\%06d\%02d\<name>CC", or
		// "Course\%08d\<name>CC" when CC.dat is not there. The backslashes are kept in the
		// directory name as is.
		String strPath = String.format("Course\\%06d\\%02d\\%sCC", course.area / 100, course.area % 100, course.clubname_en);
		// With area 12345 this is Course\000123\45\<name>CC, and the fallback on the next line is
		// Course\00012345\<name>CC.
		path = GCoreMain.appContext.getDir( strPath, Context.MODE_PRIVATE);
		if ( !new File( path, course.clubname_en + "CC.dat" ).exists() )
			path = GCoreMain.appContext.getDir( String.format("Course\\%08d\\%sCC", course.area, course.clubname_en), Context.MODE_PRIVATE);
		File fileAdjust = new File( path, course.clubname_en + "CC.ini" );
		
		// When the file is absent and nothing is flagged, the else branch still writes a file
		// holding just the 0 line, the 0 terminator and the map version.
		if ( fileAdjust.exists() && course.adjust.all_f == 0 && course.adjust.one_f <= 0) {
			fileAdjust.delete();
		}
		else {
			outstr = String.format("%d", course.adjust.all_f );
			if ( course.adjust.all_f != 0 ){
				outstr += String.format(" %.4f %.4f", course.adjust.all.x, course.adjust.all.y );
			}
			outstr += "\r\n";
			
			if ( course.adjust.one_f > 0 ) {
				for ( int c = 0 ; c < course.course_cnt ; c++ ) {
					for ( int h = 0 ; h < course.course_unit ; h++ ) {
						// With course_unit 9, course 1 and hole index 3 map to slot 12, which is
						// written as "1 1 4 x y".
						int oneofs = h + ( course.course_unit * c );
						if ( course.adjust.one[oneofs].course == c && 
								course.adjust.one[oneofs].hole == h ) {
							outstr += String.format("1 %d %d %.4f %.4f\n", c, h + 1, course.adjust.one[oneofs].data.x, course.adjust.one[oneofs].data.y );
						}
					}
				}
			}
			outstr += "0\r\n";
			outstr += String.format("%.2f\r\n", course.map_ver);
			
			try {
				fout = new FileOutputStream(fileAdjust);
				// The resource closes the stream on a failed write too.
				try (FileOutputStream closing = fout) {
		            fout.write( outstr.getBytes() );
					fout.close();
					ret = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}	
		}
		return ret;
	}

	// adjust course data
	static void AdjustCourseData( _data_ adjust ) {
		// Translates every stored point of the hole at h_offset by adjust: outline, tee box, IP,
		// fairways, greens with their centre and pin centre, bunkers, green bunkers, water, trees,
		// OB lines, both slope sets and dog_x/dog_y, plus the course-level p_green polygons. Each
		// loop runs to its own count, so a count of zero leaves that feature untouched.
		int i, j;
		_mapdata_ data;
		_hole_ hole = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset];

		data = hole.outline;
		for(i = 0; i < data.count; i++)
		{
			data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
			data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
		}

		data = hole.teebox;
		for(i = 0; i < data.count; i++)
		{
			data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
			data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
		}
		data = hole.IP;
		for(i = 0; i < data.count; i++)
		{
			data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
			data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
		}
		for(j = 0; j < hole.fw_cnt; j++)
		{
			data = hole.fairway[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		for(j = 0; j < hole.gr_cnt; j++)
		{
			hole.center[j].x = GCoreUtils.Addition(hole.center[j].x, adjust.x);
			hole.center[j].y = GCoreUtils.Addition(hole.center[j].y, adjust.y);
			hole.pin_center[j].x = GCoreUtils.Addition(hole.pin_center[j].x,adjust.x);
			hole.pin_center[j].y = GCoreUtils.Addition(hole.pin_center[j].y,adjust.y);
			data = hole.green[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		for(j = 0; j < hole.bk_cnt; j++)
		{
			data = hole.bunker[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		for(j = 0; j < hole.gb_cnt; j++)
		{
			data = hole.gbunker[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		for(j = 0; j < hole.wt_cnt; j++)
		{
			data = hole.water[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		// p_green is read from CourseData.green rather than from the hole, yet is shifted by this
		// hole's offset.
		for(j = 0; j < GCoreMain.CourseData.green.pg_cnt; j++)
		{
			data = GCoreMain.CourseData.green.p_green[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}
		data = hole.trees;
		for(i = 0; i < data.count; i++)
		{
			data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
			data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
		}

		for(j = 0; j < hole.ob_cnt; j++)
		{
			data = hole.OBlines[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}

		for(j = 0; j < hole.gs1_cnt; j++)		// 그린 기울기 P1
		{
			data = hole.greenslope[j];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}

		for(j = 0; j < hole.gs2_cnt; j++)			// 그린주변 기울기 P2
		{
			// The second slope set starts at index 10, so with gs2_cnt 2 slots 10 and 11 move,
			// while the first set uses slots 0 up to gs1_cnt - 1.
			data = hole.greenslope[j + 10];
			for(i = 0; i < data.count; i++)
			{
				data.data[i].x = GCoreUtils.Addition(data.data[i].x, adjust.x);
				data.data[i].y = GCoreUtils.Addition(data.data[i].y, adjust.y);
			}
		}

		// dog_x and dog_y are a single pair, shifted directly rather than through a point list.
		hole.advice.dog_x = GCoreUtils.Addition( hole.advice.dog_x, adjust.x);
		hole.advice.dog_y = GCoreUtils.Addition( hole.advice.dog_y, adjust.y);
	}
}
