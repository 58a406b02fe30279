/*
 * Lets the player drag the flag pin on a green view and then save it to the current hole. onCreate
 * copies the hole's stored pin for the current green into CourseData.green. Touches move that
 * working pin through GCoreMapDisplay.SetPinLocation. The set button writes it back into the hole,
 * recentres the map on the pin centre and returns to the play mode view. Back leaves without the
 * copy back, so the hole's stored pin stays as it was. While this screen is open,
 * GCoreMain.startListening holds this view, and both ways out hand it the play mode view again.
 */
package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMain._course_;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.R;

public class PlayGreenMap extends Activity
{
	/**
	 * Public and static; each onCreate replaces it.
	 */
	public static ViewPlayGreenMap viewPlayGreenMap;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
    		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.play_greenmap);
		viewPlayGreenMap = new ViewPlayGreenMap(this);
		viewPlayGreenMap.setBackgroundColor(Color.WHITE);
        addContentView(viewPlayGreenMap, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

        {
        	LinearLayout layout = new LinearLayout(this);
        	layout.setOrientation(LinearLayout.VERTICAL);
        	TextView view = new TextView(this);
        	// A spacer as tall as the screen less 64dp pushes the button row below it to the
        	// bottom of the screen.
        	view.setHeight(GCoreMain.displayHeight - (int)(64.0f * GCoreMain.dispDensity));
        	layout.addView(view);
        	{
            	LinearLayout stat_layout = new LinearLayout(this);
            	{
            		TextView textViewForMargin = new TextView(this);
            		// A blank cell 208dp wide and 24px high that moves the button to the right.
            		stat_layout.addView(textViewForMargin, new LayoutParams((int)(208 * GCoreMain.dispDensity),24));
            	}
            	Button button = new Button(this);
    			button.setText(R.string.system_set);
    			button.setTextSize(20);
    			button.setOnClickListener(new OnClickListener() {
    				public void onClick(View v) {
    					_course_ cp = GCoreMain.CourseData;
    					int iGCoreHole = cp.h_offset;
    					int iGCoreGreen = GCoreMapDisplay.GetCurrentGreen();
    					// Saves the working pin into the slot for the current green of the hole at
    					// h_offset.
    					cp.hole[iGCoreHole].pin_x[iGCoreGreen] = cp.green.pin_x;
    					cp.hole[iGCoreHole].pin_y[iGCoreGreen] = cp.green.pin_y;

						GCoreMapDisplay.currCenter.x = cp.hole[iGCoreHole].pin_center[iGCoreGreen].x;
						GCoreMapDisplay.currCenter.y = cp.hole[iGCoreHole].pin_center[iGCoreGreen].y;
						
	    				// The flag asks PlayPlayMode to refresh on return. Listening goes back to
	    				// its view before finish().
	    				PlayPlayMode.setNeedsUpdate = true;
	    	        	GCoreMain.startListening(PlayPlayMode.viewPlayMode);
	    				finish();
    				}
    			});
    			stat_layout.addView(button, new LayoutParams((int)(92 * GCoreMain.dispDensity),(int)(44 * GCoreMain.dispDensity)));
            	layout.addView(stat_layout);
        	}
    		addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        }

        GCoreMain.startListening(viewPlayGreenMap);

        _course_ cp = GCoreMain.CourseData;
        // Seeds the working pin from the stored one, so pressing set without touching writes back
        // the same values.
        cp.green.pin_x = cp.hole[cp.h_offset].pin_x[GCoreMapDisplay.GetCurrentGreen()];
        cp.green.pin_y = cp.hole[cp.h_offset].pin_y[GCoreMapDisplay.GetCurrentGreen()];
	}

	private class ViewPlayGreenMap extends View
	{
		public ViewPlayGreenMap(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			_course_ cp = GCoreMain.CourseData;

			// A flagged GPS fix moves the current position once, and the flag is cleared, so later
			// redraws skip this until the next fix.
			if(GCoreMain.gpsGetStatus() == true){
				GCoreMapDisplay.SetCurrPosition(GCoreMain.getLongitude(), GCoreMain.getLatitude());
				GCoreMain.gpsClearStatus();
			}
			GCoreMapDisplay.DisplayGreen(canvas, cp, GCoreMapDisplay.DP_GREEN_BUNKER | GCoreMapDisplay.DP_GREEN_SLOPE | GCoreMapDisplay.DP_GREEN_FLAG | GCoreMapDisplay.DP_GREEN_HEIGHT | GCoreMapDisplay.DP_GREEN_WIDTH);
		}

	    @Override
	    public boolean onTouchEvent(MotionEvent event){
	    	_course_ cp = GCoreMain.CourseData;
	        float x = event.getX();
	        float y = event.getY();

	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_MOVE:
	        	// Down and move both place the pin. Returning true keeps the following move events
	        	// coming to this view.
	        	GCoreMapDisplay.SetPinLocation(cp, new Point((int)x, (int)y));
	        	invalidate();
	            break;
	        }
	        return true;
	    }
	}
}
