package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.R;

/**
 * Screen for placing the pin on the current green. Touches move only the working copy in
 * CourseData.green; OK copies it into the hole's per-green arrays.
 */
public class PlaySetPin extends Activity {

    // declare
    public static ViewPlaySetPin viewPlaySetPin;

    // key down
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	switch (keyCode){
    	// Back restores GPS listening to the play view but copies nothing, so the hole's pin
    	// arrays stay unchanged and the default result is returned.
    	case KeyEvent.KEYCODE_BACK:
        	// start GPS listening
        	GCoreMain.startListening(PlayPlayMode.viewPlayMode);
           	// break
        	break;

    	default:
    		break;
    	}
    	
        return super .onKeyDown(keyCode, event);
    }

    // on create 
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        
        // title
        setTitle(getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_SETPIN].toString());

        // view pin view
        viewPlaySetPin = new ViewPlaySetPin(this);
        viewPlaySetPin.setBackgroundColor(0xFFFFFFFF);
        // The button layout added later is stacked over this view.
        addContentView(viewPlaySetPin,   new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));        
        
        // menu button linear layout setting
		LinearLayout menuButtonLinear = new LinearLayout(this);
        menuButtonLinear.setOrientation(LinearLayout.VERTICAL);        

        // top blank text view
		TextView textView = new TextView(this);
		// The spacer leaves 64 dp at the bottom for the button row, e.g. 800 - 64*1.5 = 704 px.
		textView.setHeight(GCoreMain.displayHeight - (int)(64 * GCoreMain.dispDensity));
		menuButtonLinear.addView(textView);

        // linear layout for button
		LinearLayout linearForButton = new LinearLayout(this) ;
		
		// text field for margin
		TextView textViewForMargin = new TextView(this);
		// The width scales with density but the height of 24 is in raw pixels.
		linearForButton.addView(textViewForMargin,new LinearLayout.LayoutParams((int)(208 * GCoreMain.dispDensity),24)) ;
             
        // button        
        Button okButton = new Button(this) ;
        okButton.setText(R.string.system_set) ;
        okButton.setTextSize(20);
        
        // add listener to button
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {   
            	// copy pin location
            	int gNo = GCoreMapDisplay.GetCurrentGreen();
            	// GetCurrentGreen() indexes both pin arrays, so it must be within their length for
            	// the current h_offset.
            	GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_x[gNo] = GCoreMain.CourseData.green.pin_x;
            	GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_y[gNo] = GCoreMain.CourseData.green.pin_y;
            	// center map on the pin of the current green
            	GCoreMapDisplay.currCenter.x = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_center[gNo].x;
            	// The map centres on the green's stored pin_center, not on the pin just placed.
            	GCoreMapDisplay.currCenter.y = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_center[gNo].y;
            	// update map
            	PlayPlayMode.setNeedsUpdate = true;
        		// start GPS listening
        		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
        		// set result OK
        		setResult(RESULT_OK);        		
        		// finish
        		finish() ;
            }                    
        });
          
        // add to linear
        linearForButton.addView(okButton, new LinearLayout.LayoutParams((int)(92 * GCoreMain.dispDensity),(int)(44 * GCoreMain.dispDensity))) ;
        // button position setting
        menuButtonLinear.addView(linearForButton) ;
          
        // linear layout add
        addContentView(menuButtonLinear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));        
        
        // start listening and load the current pin location
		GCoreMain.startListening(viewPlaySetPin);
		// This seeds the working pin from the stored one so that OK without a touch writes back
		// the same values.
		GCoreMain.CourseData.green.pin_x = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_x[GCoreMapDisplay.GetCurrentGreen()];
		GCoreMain.CourseData.green.pin_y = GCoreMain.CourseData.hole[GCoreMain.CourseData.h_offset].pin_y[GCoreMapDisplay.GetCurrentGreen()];		
    }

    // insert pin view
    private class ViewPlaySetPin extends View {

	    // creator
        public ViewPlaySetPin(Context context) {
            super (context);
        }

        // on draw
        protected void onDraw(Canvas aCanvas) {
        	// if gps got
        	if(GCoreMain.gpsGetStatus() == true){
        		// set GPS position
            	GCoreMapDisplay.SetCurrPosition(GCoreMain.getLongitude(), GCoreMain.getLatitude());  
            	// clear status
            	GCoreMain.gpsClearStatus();
        	}

        	// draw green
        	GCoreMapDisplay.DisplayGreen(aCanvas,GCoreMain.CourseData,GCoreMapDisplay.DP_GREEN_BUNKER | GCoreMapDisplay.DP_GREEN_FLAG | GCoreMapDisplay.DP_GREEN_GRID | GCoreMapDisplay.DP_GREEN_HEIGHT | GCoreMapDisplay.DP_GREEN_WIDTH);
        }

    	// event when touch on view
    	public boolean onTouchEvent (MotionEvent event){
        	// get point x and y
        	float x = event.getX();
        	float y = event.getY();

        	// event for action
        	switch(event.getAction()){
        	case MotionEvent.ACTION_DOWN:
            	// set pin position
            	GCoreMapDisplay.SetPinLocation(GCoreMain.CourseData,new Point((int)x, (int)y));
            	// invalidate
            	invalidate();
            	// break
            	break;
        		
        	// Moves reuse the down handling, so the pin follows the finger while dragging.
        	case MotionEvent.ACTION_MOVE:
            	// set pin position
            	GCoreMapDisplay.SetPinLocation(GCoreMain.CourseData,new Point((int)x, (int)y));
            	// invalidate
            	invalidate();
            	// break
            	break;
            	
        	default:
        		break;
        	}
        		
        	// Returning true consumes ACTION_DOWN so that the later ACTION_MOVE events keep
        	// arriving for dragging.
        	return true;
        }
    }
	
}
