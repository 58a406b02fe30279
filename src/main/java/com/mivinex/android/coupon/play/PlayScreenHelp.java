/*
 * Builds the screen help page in code inside a scroll view, framed by dark gray separator bars.
 * With a Korean default locale, the page is one LinearLayout whose background is the help_map
 * bitmap. Otherwise, or when decoding that bitmap runs out of memory, AddHelp adds a header and
 * eleven icon-and-text rows built by GetHelpItem. onDestroy frees the bitmap held by that
 * background.
 */
package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

import java.util.Locale;

public class PlayScreenHelp extends Activity {
	
	/**
	 * Non-null only when the Korean image page was built; onDestroy relies on this to know that a
	 * bitmap background exists.
	 */
	LinearLayout help;
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (help!=null)
		{
			Drawable drawable = help.getBackground();
			if (drawable!=null)
			{
				// The callback is detached and the bitmap recycled before the view drops the
				// drawable, so the memory is freed at once. The cast holds because the only
				// background ever set on help is a BitmapDrawable.
				drawable.setCallback(null);
				((BitmapDrawable) drawable).getBitmap().recycle();
				help.setBackgroundDrawable(null);
			}
			help=null;

			System.gc();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.play_screen_help);

        ScrollView scroll=new ScrollView(this);
        scroll.setBackgroundColor(Color.LTGRAY);
        scroll.setPadding(4, 8, 4, 8);
        
	        LinearLayout layout=new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
	        
	        TextView t1=new TextView(this);
	        t1.setBackgroundColor(Color.DKGRAY);
	        // Bar heights scale with GCoreMain.dispDensity. For example, at density 1.5 this top
	        // bar is 6 pixels, while the bottom bar below is a fixed 8.
	        layout.addView(t1,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(4*GCoreMain.dispDensity)));

	        if (Locale.getDefault().getLanguage().equals("ko"))
	        {
	        	try
	        	{
		        	help=new LinearLayout(this);
		        	help.setBackgroundDrawable(new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.help_map)));
		        	layout.addView(help);
	        	}
	        	catch (OutOfMemoryError e)
	        	{
	        		help=null;
	        		layout.addView(GetHelpItem(R.drawable.and_help,R.string.main_memory_error,R.string.main_error_string));
	        		AddHelp(layout);
	        	}
	        }
	        else
	        {
	        	AddHelp(layout);
	        }
	        
	        TextView t=new TextView(this);
	        t.setBackgroundColor(Color.DKGRAY);
	        layout.addView(t,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 8));
			scroll.addView(layout);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(8, 2, 0, 0);
		addContentView(scroll,params); 
	
	}
	
	/**
	 * Adds a header strip (a spacer 6 density units wide, a green title 300 units wide, a 4 pixel
	 * spacer), then an 8 pixel separator, then the help rows in a fixed order.
	 */
	private void AddHelp(LinearLayout layout)
	{
		LinearLayout lt=new LinearLayout(this);
        lt.setBackgroundColor(Color.DKGRAY);
        
        TextView t=new TextView(this);
        lt.addView(t,new LinearLayout.LayoutParams((int)(GCoreMain.dispDensity*6), 36));
        
        t=new TextView(this);
        t.setTextColor(Color.BLACK);
        t.setTextSize(18);
        t.setText(R.string.screen_help_string);
        t.setPadding(4,0,0,0);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setBackgroundColor(0xffbcdb96);
        
        lt.addView(t,new LinearLayout.LayoutParams((int)(300*GCoreMain.dispDensity), LayoutParams.WRAP_CONTENT));
        
        t=new TextView(this);
        lt.addView(t,new LinearLayout.LayoutParams(4, 36));

        layout.addView(lt);
        
        t=new TextView(this);
        t.setBackgroundColor(Color.DKGRAY);
        layout.addView(t,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 8));

        layout.addView(GetHelpItem(R.drawable.and_target,R.string.target_point,R.string.target_point_string));
        layout.addView(GetHelpItem(R.drawable.and_meter,R.string.set_unit,R.string.set_unit_string));
        layout.addView(GetHelpItem(R.drawable.and_lgreen,R.string.set_green,R.string.set_green_string));

        layout.addView(GetHelpItem(R.drawable.and_club,R.string.select_club,R.string.select_club_string));
        layout.addView(GetHelpItem(R.drawable.and_scorecard,R.string.view_scorecard,R.string.scorecard_string));
        layout.addView(GetHelpItem(R.drawable.and_hole,R.string.select_hole,R.string.select_hole_string));
        
        layout.addView(GetHelpItem(R.drawable.icon_gcenter,R.string.green_range,R.string.green_range_string));
        layout.addView(GetHelpItem(R.drawable.icon_mark,R.string.set_mark,R.string.set_mark_string));
        layout.addView(GetHelpItem(R.drawable.icon_moving,R.string.moving_driving,R.string.moving_driving_string));

        layout.addView(GetHelpItem(R.drawable.icon_d1,R.string.selected_club,R.string.selected_club_string));
        layout.addView(GetHelpItem(R.drawable.icon_markcount,R.string.mark_count,R.string.mark_count_string));
	}
	
	/**
	 * Builds one help row. The left column holds a spacer, the icon as a button background and a
	 * spacer 56 pixels tall. The right column holds a title and a green text block, and its width
	 * is 298 times density minus the icon's width. For example, 298 × 1.5 = 447, minus a 48 pixel
	 * icon, gives 399.
	 */
	private LinearLayout GetHelpItem(int image,int title,int help)
	{
        LinearLayout lt=new LinearLayout(this);
        lt.setBackgroundColor(Color.DKGRAY);
        LinearLayout lt1=new LinearLayout(this);
        TextView tt=new TextView(this);
        lt1.addView(tt,new LinearLayout.LayoutParams((int)(4*GCoreMain.dispDensity),36));
 
        Button bt=new Button(this);
        bt.setBackgroundResource(image);
        lt1.addView(bt, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tt=new TextView(this);
        lt1.addView(tt, new LinearLayout.LayoutParams(4,56));
        lt.addView(lt1);
        
        // The bitmap is decoded only to read its pixel width, which narrows the right column so
        // that the two columns share a fixed total.
        Bitmap b=BitmapFactory.decodeResource(getResources(),image);
        int w=b.getWidth();

        lt1=new LinearLayout(this);
        lt1.setOrientation(LinearLayout.VERTICAL);
        tt=new TextView(this);
        // A zero-height spacer that fixes the column width.
        lt1.addView(tt, new LinearLayout.LayoutParams((int)(298*GCoreMain.dispDensity)-w,0));

        // The EditText is made non-focusable, non-clickable and cursorless, so it shows the title
        // in the edit-box style but takes no input.
        TextView t=new EditText(this);
        t.setText(title);
        t.setFocusable(false);
        t.setClickable(false);
        t.setCursorVisible(false);
        t.setPadding((int)(8*GCoreMain.dispDensity),7,(int)(8*GCoreMain.dispDensity),(int)(9*GCoreMain.dispDensity));
        lt1.addView(t, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(36*GCoreMain.dispDensity)));

        t=new TextView(this);
        t.setTextColor(Color.BLACK);
        t.setTextSize(18);
        t.setText(getString(help));
        t.setPadding(4,0,0,0);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setBackgroundColor(0xffbcdb96);
        
        lt1.addView(t,new LinearLayout.LayoutParams((int)(298*GCoreMain.dispDensity)-w, (LayoutParams.WRAP_CONTENT)));

        tt=new TextView(this);
        lt1.addView(tt, new LinearLayout.LayoutParams((int)(298*GCoreMain.dispDensity-w),8));
        
        lt.addView(lt1);
        return lt;
	}

}
