/*
 * Shows the in-play menu as an icon list and carries out the chosen action on the shared course
 * record in GCoreMain.CourseData. onCreate fills a static icon table indexed by the PLAY_*
 * constants. getData pairs each string of the str_play_menu array with the icon at the same index,
 * so list position, string index and constant must stay in step. onListItemClick either opens
 * another screen, edits the course data in place, or opens the result mode dialogs. Actions that
 * change the map set PlayPlayMode.setNeedsUpdate, restart listening on PlayPlayMode.viewPlayMode
 * and finish, and screens started for a result close the menu the same way when they return
 * RESULT_OK.
 */
package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.GCoreParsing;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayPlayMenu extends ListActivity{
	/**
	 * Each value is both a click position in onListItemClick and an index into imageNumber, so the
	 * order must match the order of strings in str_play_menu.
	 */
	public static final int PLAY_DELETEMARK=0;
	public static final int PLAY_HOLENOTE=1;
	public static final int PLAY_COURSEINFO=2;
	public static final int PLAY_GREENSLOPE=3;
	public static final int PLAY_PINDISTANCE=4;
	public static final int PLAY_HOLEALTITUDE=5;
	public static final int PLAY_ADJUSTHOLE=6;
	public static final int PLAY_SETPIN=7;
	public static final int PLAY_DELADJUST=8;
	public static final int PLAY_RESETPIN=9;
	public static final int PLAY_RESULTMODE=10;
	public static final int PLAY_MENUHELP=11;
	public static final int PLAY_SCREENHELP=12;

	/**
	 * Holds the icon resource for each menu position, one slot per PLAY_* value (13 in all); it is
	 * static and rewritten on every onCreate.
	 */
	private static int []imageNumber=new int [13];

    private static final int DIALOG_RESULTMODE = 1;
    private static final int DIALOG_RESULTAUTO = 2;
    private static final int DIALOG_RESULTMANUAL = 3;

    /**
     * Back restarts listening on the play view, and then the default key handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	if (keyCode==KeyEvent.KEYCODE_BACK)
 		{
    		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
 		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Only RESULT_OK from a child screen closes the menu; any other result leaves it open. The
     * request code is not checked, and every startActivityForResult here passes 0 anyway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
      switch (resultCode) { 
        case Activity.RESULT_OK: 
        	GCoreMain.startListening(PlayPlayMode.viewPlayMode);
        	finish();
            break; 
      } 
      super.onActivityResult(requestCode, resultCode, data); 
    } 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setTitle(R.string.play_menu);

		imageNumber[PLAY_DELETEMARK]=R.drawable.icon_delmark;
		imageNumber[PLAY_HOLENOTE]=R.drawable.icon_holenote;
		imageNumber[PLAY_COURSEINFO]=R.drawable.icon_courseinfo;
		imageNumber[PLAY_GREENSLOPE]=R.drawable.icon_greenslope;
		imageNumber[PLAY_PINDISTANCE]=R.drawable.icon_getdist;
		imageNumber[PLAY_HOLEALTITUDE]=R.drawable.icon_getaltitude;
		imageNumber[PLAY_ADJUSTHOLE]=R.drawable.icon_holeadjust;
		imageNumber[PLAY_SETPIN]=R.drawable.icon_setpin;
		imageNumber[PLAY_DELADJUST]=R.drawable.icon_deladjust;
		imageNumber[PLAY_RESETPIN]=R.drawable.icon_resetpin;
		imageNumber[PLAY_RESULTMODE]=R.drawable.icon_result;
		imageNumber[PLAY_MENUHELP]=R.drawable.icon_help;
		imageNumber[PLAY_SCREENHELP]=R.drawable.icon_help;
		
		String p = getIntent().getStringExtra("com.mivinex.android.apis.Path");
		// A missing extra becomes an empty string before it is passed to getData.
		if (p == null) p="";

        setListAdapter(new SimpleAdapter(this, getData(p),
                R.layout.gcore_iconmenu_list,
                new String[] {"icon", "title"},
                new int[] {R.id.menu_icon, R.id.menu_text}));

        getListView().setTextFilterEnabled(true);
	}
	
	/**
	 * Builds one map per string in str_play_menu, keyed icon and title to match the
	 * SimpleAdapter's from-array. Entry i takes imageNumber[i], so the string array may hold at
	 * most 13 entries. A null array gives an empty list.
	 */
	protected List getData(String prefix) 
	{
        List<Map> myData = new ArrayList<Map>();

        Map<String, Object> temp;
        
        
        CharSequence [] list=getResources().getTextArray(R.array.str_play_menu);
        
        if (list!=null)
        {
        	int len=list.length;
        	for (int i=0;i<len;i++) 
        	{
                temp = new HashMap<String, Object>();
 
                temp.put("icon", imageNumber[i]);

        		temp.put("title", list[i].toString());
                myData.add(temp);
        	}
        }
        
        return myData;
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// cp is the shared course record; the cases below change it in place, and the play view
		// sees the edits when it redraws.
		GCoreMain._course_ cp=GCoreMain.CourseData;
		
		switch (position)
		{
		case PLAY_DELETEMARK:
			GCoreUserData.DeleteMark(cp.h_offset+cp.f_second);
			// Flags the play view for a redraw and returns to it. The same steps end the other
			// cases that edit course data.
			PlayPlayMode.setNeedsUpdate=true;
    		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
			finish();
			break;
		case PLAY_HOLENOTE:
			startActivity(new Intent(getBaseContext(), PlayHoleNote.class));
			break;
		case PLAY_COURSEINFO:
			startActivity(new Intent(getBaseContext(), PlayCourseInformation.class));
			break;
			
		case PLAY_GREENSLOPE:
			startActivity(new Intent(getBaseContext(), PlayGreenSlope.class));
			break;
			
		case PLAY_PINDISTANCE:
			// Started for a result so that onActivityResult can close this menu when this screen
			// returns RESULT_OK; the same holds for the other startActivityForResult calls.
			startActivityForResult(new Intent(getBaseContext(), PlayPinDistance.class),0);
			break;
			
		case PLAY_HOLEALTITUDE:
			startActivityForResult(new Intent(getBaseContext(), PlayHoleAltitude.class),0);
			break;

		case PLAY_ADJUSTHOLE:
    		// While cp.area equals SSIA_MYCOURSE_AREA, this entry does nothing and the menu stays open.
    		if (cp.area!=GCoreParsing.SSIA_MYCOURSE_AREA)
			startActivityForResult(new Intent(getBaseContext(), PlayAdjustHole.class),0);
			break;
			
		case PLAY_SETPIN:
			startActivityForResult(new Intent(getBaseContext(), PlaySetPin.class),0);
			break;

		case PLAY_DELADJUST:
			
    		// On a SSIA_MYCOURSE_AREA course this entry does nothing and the menu stays open, as
    		// with adjust hole.
    		if (cp.area!=GCoreParsing.SSIA_MYCOURSE_AREA)
    		{
        		GCoreMain._data_ ad=new GCoreMain._data_();
        		
        		int hl=cp.h_offset;
        		// An adjustment is removed only when one_f is nonzero and the slot at h_offset
        		// belongs to the current hole. Otherwise only the backup reset and the return to
        		// the play view take place.
        		if (cp.adjust.one_f!=0)
        		{
        			if (cp.adjust.one[hl].hole==cp.curr_hole)
        			{
        				cp.adjust.one_f--;
        				// ad is the stored offset negated. For example, a stored (3.0, -2.0) gives
        				// (-3.0, 2.0). It is passed to AdjustCourseData after the cleared slot
        				// (hole -1, course 0, zero offset) has been saved.
        				ad.x=(0-cp.adjust.one[hl].data.x);
        				ad.y=(0-cp.adjust.one[hl].data.y);
        				cp.adjust.one[hl].hole=-1;
        				cp.adjust.one[hl].course=0;
        				cp.adjust.one[hl].data.x=0.0;
        				cp.adjust.one[hl].data.y=0.0;
        				
        				PlayAdjustHole.SaveAdjustData(cp);
        				PlayAdjustHole.AdjustCourseData(ad);
        				// A NullPointerException from InitHole is caught, so the hole number and
        				// the redraw flag are still set afterwards.
        				try
        				{
        					GCoreMapDisplay.InitHole(cp,cp.curr_course,cp.curr_hole);

        				}
        				catch (NullPointerException e)
        				{
        				}
        				
        				PlayPlayMode.SetHoleNumber(cp);
        				PlayPlayMode.setNeedsUpdate=true;
        			}
        		}
        		
        		GCoreMapDisplay.resetBackupValue();
    			
        		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
    			finish();
    		}
			break;
			
		case PLAY_RESETPIN:
			int green=GCoreMapDisplay.GetCurrentGreen();
			
			// Writes a 0,0 pin for the green that GetCurrentGreen returns, then moves the map
			// center to that green's stored center.
			cp.hole[cp.h_offset].pin_x[green]=0;
			cp.hole[cp.h_offset].pin_y[green]=0;
			GCoreMapDisplay.currCenter.x=cp.hole[cp.h_offset].center[green].x;
			GCoreMapDisplay.currCenter.y=cp.hole[cp.h_offset].center[green].y;
			
			PlayPlayMode.setNeedsUpdate=true;
    		GCoreMain.startListening(PlayPlayMode.viewPlayMode);
			finish();
			
			break;
			
		case PLAY_RESULTMODE:
			showDialog(DIALOG_RESULTMODE);
			break;
			
		case PLAY_MENUHELP:
			startActivity(new Intent(getBaseContext(), PlayMenuHelp.class));
			break;
		case PLAY_SCREENHELP:
			startActivity(new Intent(getBaseContext(), PlayScreenHelp.class));
			break;
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    String auto,manual;
	    switch(id) {
	    case DIALOG_RESULTMODE:
	    	// The button for the mode now in effect takes the alternate string (result_manual1 or
	    	// result_auto1), so the labels reflect the current state.
	    	if (PlayPlayMode.resultManual){
	    		auto=getString(R.string.result_auto);
	    		manual=getString(R.string.result_manual1);
	    	}
	    	else{
	    		auto=getString(R.string.result_auto1);
	    		manual=getString(R.string.result_manual);
	    	}
	        dialog = new AlertDialog.Builder(this)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(R.string.result_mode)
	            .setMessage(R.string.result_message)
	            .setPositiveButton(auto, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	PlayPlayMode.resultManual=false;
		                // The choice is kept in two places: under key_resultmode in GCore_Pref
		                // (false for auto, true for manual) and in PlayPlayMode.resultManual for
		                // the running session.
		                SharedPreferences prefs = getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE);
		      		  	Editor ed = prefs.edit();
		      		  	ed.putBoolean("key_resultmode", false);
		      		  	ed.commit();
		      		  	
	                	// removeDialog drops the cached dialog, so the next
	                	// showDialog(DIALOG_RESULTMODE) rebuilds it with labels for the new mode.
	                	// Without it, the old labels would be reused. Then the confirmation dialog
	                	// opens.
	                	removeDialog(DIALOG_RESULTMODE);
	                	showDialog(DIALOG_RESULTAUTO);
	                }
	            })
	            .setNegativeButton(manual, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) 
	                {
	                	PlayPlayMode.resultManual=true;
	                	
		                SharedPreferences prefs = getSharedPreferences("GCore_Pref", Context.MODE_PRIVATE);
		      		  	Editor ed = prefs.edit();
		      		  	ed.putBoolean("key_resultmode", true);
		      		  	ed.commit();
		      		  	
	                	removeDialog(DIALOG_RESULTMODE);
	                	showDialog(DIALOG_RESULTMANUAL);
	                }
	            })
	            .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface arg0) {
					
					}
				})
	            .create();
	        break;
	    case DIALOG_RESULTAUTO:
	        // The two confirmation dialogs only show a message; OK and cancel simply dismiss them.
	        dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.selected_auto)
            .setMessage(R.string.auto_message)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) 
				{
				}
			})
            .create();
	        break;
	    case DIALOG_RESULTMANUAL:
	        dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.selected_manual)
            .setMessage(R.string.manual_message)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface arg0) 
				{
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
	
}
