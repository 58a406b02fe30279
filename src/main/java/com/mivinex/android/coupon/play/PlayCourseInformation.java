package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Shows the selected course: name, hole total and position come from GCoreMain.CourseData, the
 * rest from the course .dat file. Three buttons open confirm dialogs that dial, browse or show the
 * map.
 */
public class PlayCourseInformation extends Activity {

    private static final int DIALOG_PHONE = 1;
    private static final int DIALOG_HOMEPAGE = 2;
    private static final int DIALOG_LOCATION = 3;
    private String phoneString;
    private String uriString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	CharSequence[] list = getResources().getTextArray(R.array.str_play_menu);
    	// Takes its title from entry 2 of str_play_menu, so that array needs at least three
    	// entries.
    	setTitle(list[PlayPlayMenu.PLAY_COURSEINFO].toString());
        setContentView(R.layout.gcore_courseinformation);

    	{
    		TextView ccname = (TextView)findViewById(R.id.et_ccname);
    		ccname.setText(String.format("CC: %s", GCoreMain.CourseData.clubname_kr));
    		TextView cctotal = (TextView)findViewById(R.id.et_cctotal);
    		cctotal.setText(String.format("Total: %d", GCoreMain.CourseData.max_holes));
    		TextView ccloc = (TextView)findViewById(R.id.et_ccloc);    		
    		// Prints east before north, four decimals, as raw values; the map intent below passes
    		// north first and runs both through GCoreUtils.Reverse.
    		ccloc.setText(String.format("Location: %.4f, %.4f", GCoreMain.CourseData.east, GCoreMain.CourseData.north));
    	}

		// area is split into area/100 padded to 6 digits and area%100 padded to 2, e.g. 12345678
		// gives "Course\123456\78\<clubname_en>CC". On Android the backslashes are ordinary
		// characters in one directory name, not separators.
		String dir = String.format("Course\\%06d\\%02d\\%sCC", 
				GCoreMain.CourseData.area/100, GCoreMain.CourseData.area%100, GCoreMain.CourseData.clubname_en);
		File club = GCoreMain.appContext.getDir(dir, MODE_PRIVATE);
		File name = new File(club, GCoreMain.CourseData.clubname_en + "CC.dat");
		// If the file is missing, tries the layout with area as one 8-digit segment, e.g.
		// "Course\12345678\<clubname_en>CC". That second path is not checked; a missing file ends
		// in the FileNotFoundException handler.
		if(name.exists() == false){
			dir = String.format("Course\\%08d\\%sCC", GCoreMain.CourseData.area, GCoreMain.CourseData.clubname_en);
			club = GCoreMain.appContext.getDir(dir, MODE_PRIVATE);
			name = new File(club, GCoreMain.CourseData.clubname_en + "CC.dat");
		}

    	try (BufferedReader file = new BufferedReader(new FileReader(name)))
		{
    		// Lines are read in a fixed order: header, "holes courses", one line per course, old
    		// address, address, "label phone", open header, "label date", homepage header, "label
    		// url". Token lines need at least two tokens; a line with only its label, such as a
    		// homepage line without a url, stops reading as an IO error does. If reading stops
    		// early, phoneString and uriString stay null, and the file is closed either way.
			// Course
			String string = file.readLine();

			// Hole total et_cctotal
			string = file.readLine();
    		StringTokenizer token = new StringTokenizer(string);
    		// The hole count is parsed only to step past it.
    		Integer.parseInt(token.nextToken()); // hole
    		int course_cnt = Integer.parseInt(token.nextToken()); // course
    		// Skips one line per course; a count of zero or less skips none.
    		for(int i = 0 ; i < course_cnt ; i ++){
    			string = file.readLine(); // course
    		}

    		// address
			string = file.readLine(); // oldaddress
    		TextView address = (TextView)findViewById(R.id.et_ccaddress);
    		// The address is the whole line after the old address. At end of file readLine returns
    		// null and "null" is shown.
    		address.setText(String.format("%s %s", getString(R.string.main_address), file.readLine()));

			// phone
    		string = file.readLine();
    		token = new StringTokenizer(string);
    		// Drops the label token. Only the next token is kept, so a number with spaces is cut
    		// at the first space.
    		new String(token.nextToken()); // phone
    		String temp = new String(token.nextToken()); // number
    		TextView phone= (TextView)findViewById(R.id.et_ccphone);
    		phone.setText(String.format("%s %s", getString(R.string.main_phone), temp));
    		phoneString = String.format("tel:%s", temp);
    		
    		// open
			string = file.readLine();

			string = file.readLine(); // opendate
    		token = new StringTokenizer(string);
    		new String(token.nextToken()); // open
    		TextView opened = (TextView)findViewById(R.id.et_ccopened);
    		opened.setText(String.format("%s %s", getString(R.string.main_opened), new String(token.nextToken()))); // date
    		
			// homepage
			string = file.readLine(); // homepage

			string = file.readLine();
    		token = new StringTokenizer(string);
    		new String(token.nextToken()); // homepage
    		// "HTTP:" matches below too; only the scheme is lowercased, the rest of the URL is
    		// kept as it is.
    		temp = new String(token.nextToken()); // string
    		TextView url= (TextView)findViewById(R.id.et_cchome);
    		if(temp.length() < 5){
    			uriString = String.format("http://%s", temp);
    		} else if(temp.toLowerCase().startsWith("http:") || temp.toLowerCase().startsWith("https:")){
    			uriString = Uri.parse(temp).normalizeScheme().toString();
    		} else {
    			uriString = String.format("http://%s", temp);
    		}
    		url.setText(uriString);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(NoSuchElementException e)
		{
			e.printStackTrace();
		}

		Button gophone = (Button)findViewById(R.id.bt_ccgophone);
		gophone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_PHONE);
			}
		});

		Button gohome = (Button)findViewById(R.id.bt_ccgohome);
		gohome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_HOMEPAGE);
			}
		});

		Button location = (Button)findViewById(R.id.bt_ccgoloc);
		location.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_LOCATION);
			}
		});
    }

    /**
     * Builds the three confirm dialogs. The OK listeners read phoneString and uriString at click
     * time, so they use whatever onCreate managed to set, and do nothing when it set none.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
        case DIALOG_PHONE:
    		dialog = new AlertDialog.Builder(PlayCourseInformation.this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.call_numberq)
    			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {   						
    					// No number was read from the course file: there is nothing to dial.
    					if (phoneString == null)
    						return;
    					Intent i=new Intent(Intent.ACTION_DIAL, Uri.parse(phoneString));
    					startActivity(i);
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
        case DIALOG_HOMEPAGE:
    		dialog = new AlertDialog.Builder(PlayCourseInformation.this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.connect_homepageq)
    			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {   						
    					// No homepage was read from the course file: there is nothing to open.
    					if (uriString == null)
    						return;
    					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
    					startActivity(i);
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
        case DIALOG_LOCATION:
    		dialog = new AlertDialog.Builder(PlayCourseInformation.this)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setTitle(R.string.map_locationq)
    			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {   						
    					// Latitude goes first in a geo URI, so north comes before east here. z=16
    					// is the map zoom.
    					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "geo:%f,%f?z=16", 
    							GCoreUtils.Reverse(GCoreMain.CourseData.north),GCoreUtils.Reverse(GCoreMain.CourseData.east))));
    					startActivity(i);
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
		default:
			dialog = super.onCreateDialog(id);
		}
        return dialog;
    }
}
