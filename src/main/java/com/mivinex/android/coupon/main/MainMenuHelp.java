/*
 * Builds the help screen as a scrollable vertical column framed by dark rule lines. For a Korean
 * default locale it shows one full-size help image as the background of the help layout, and
 * onDestroy later recycles that bitmap. In every other locale, or when decoding that image runs
 * out of memory, AddHelp stacks rows made by GetHelpItem, each pairing an icon with a title and a
 * help text.
 */
package com.mivinex.android.coupon.main;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

import java.util.Locale;

public class MainMenuHelp extends Activity {
	/**
	 * Holds the layout whose background is the full help image; it stays null unless the image
	 * decoded, which is what onDestroy tests before recycling.
	 */
	LinearLayout help;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( help != null ) {
			Drawable d = help.getBackground();
			if(d != null) {
				// Detaching the callback, recycling the pixels and then clearing the background
				// leave the view with no reference to a recycled bitmap.
				d.setCallback(null);
				((BitmapDrawable)d).getBitmap().recycle();
				help.setBackgroundDrawable(null);
			}
			help = null;
			System.gc();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);

		LinearLayout.LayoutParams ly;
		setTitle(R.string.main_menu_help);

		ScrollView s = new ScrollView(this);
		s.setBackgroundColor(0xffCCCCCC);
		s.setPadding(4, 8, 4, 8);

		LinearLayout l = new LinearLayout(this);
	
		l.setOrientation(LinearLayout.VERTICAL);
		
		TextView t = new TextView(this);
		t.setBackgroundColor(0xff444444);
		// Width -1 is MATCH_PARENT; the height scales with density, so at density 1.5 the top rule
		// is 3 pixels tall.
		l.addView( t, new LinearLayout.LayoutParams(-1, (int)(2 * GCoreMain.dispDensity)));


        	// Only the language code is compared, so any Korean regional variant takes the image
        	// path.
        	if(Locale.getDefault().getLanguage().equals("ko"))
        	{
        		try {
        			help = new LinearLayout(this);
        			help.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.help_main)));
        			l.addView( help );
        		}
        		catch (java.lang.OutOfMemoryError e){
        			// fall back to the itemised help when the full image does not fit in memory
        			help = null;
        			// The memory-error row goes first, above the same rows the other locales get.
        			l.addView(GetHelpItem(R.drawable.and_help, R.string.main_memory_error, R.string.main_error_string));
        			AddHelp(l);
        		}
        	}
        	else
        	{
        		AddHelp(l);
    	}
		
		t = new TextView(this);
		t.setBackgroundColor(0xff444444);
		l.addView( t, new LinearLayout.LayoutParams(-1, 8));

		s.addView( l );
		
		ly = new LinearLayout.LayoutParams(-1, -1);
		ly.setMargins(8, 2, 0, 0);
		this.addContentView( s, ly );
	}
	private void AddHelp(LinearLayout l)
	{
		l.addView(GetHelpItem(R.drawable.and_menu, R.string.main_menu_icon, R.string.main_menu_string));
		l.addView(GetHelpItem(R.drawable.and_autosearch, R.string.auto_search, R.string.main_auto_string));
		l.addView(GetHelpItem(R.drawable.and_course, R.string.select_course, R.string.main_select_string));
		l.addView(GetHelpItem(R.drawable.and_preview, R.string.preview_course, R.string.main_preview_string));
		l.addView(GetHelpItem(R.drawable.and_download, R.string.download_course, R.string.main_download_string));
		l.addView(GetHelpItem(R.drawable.and_advance, R.string.advance_functions, R.string.main_advance_string));
		l.addView(GetHelpItem(R.drawable.and_play, R.string.play_mode, R.string.main_play_string));
	}

	/**
	 * Returns one horizontal row: a 4dp spacer, a button drawn with the img resource, a 4-pixel
	 * spacer, then a vertical column holding the title, the help text and an 8dp gap. The title
	 * and help arguments are string resource ids.
	 */
	private LinearLayout GetHelpItem( int img, int title, int help)
	{
		LinearLayout v = new LinearLayout(this);
		v.setBackgroundColor(0xff444444);
		
		LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams( (int)(4 * GCoreMain.dispDensity), 36 );
		TextView t = new TextView(this);
		v.addView( t, ly );

		ly = new LinearLayout.LayoutParams( -2, -2 );
		Button b = new Button(this);
		b.setBackgroundResource(img);
		v.addView( b, ly );
		
		ly = new LinearLayout.LayoutParams( 4, 36 );
		t = new TextView(this);
		v.addView( t, ly );


		LinearLayout lc = new LinearLayout(this);
		lc.setOrientation( LinearLayout.VERTICAL);

		// The title sits in an EditText that is not focusable or clickable and shows no cursor, so
		// it keeps the edit-box frame but cannot be edited.
		EditText et = new EditText(this);
		et.setText( title );
		et.setFocusable(false);
		et.setClickable(false);
		et.setCursorVisible(false);
		et.setPadding((int)(8 * GCoreMain.dispDensity), 7, (int)(8 * GCoreMain.dispDensity), (int)(9 * GCoreMain.dispDensity));

		ly = new LinearLayout.LayoutParams( -2, (int)(36 * GCoreMain.dispDensity));
		lc.addView( et, ly );

		// The text column is fixed at 254dp wide, e.g. 381 pixels at density 1.5, and grows in
		// height to fit the wrapped text.
		ly = new LinearLayout.LayoutParams( (int)(254 * GCoreMain.dispDensity), -2);
		TextView tv = new TextView(this);
		tv.setTextColor( 0xff000000 );
		tv.setTextSize(18);
		tv.setText( getString( help ) );
		tv.setPadding(4, 0, 0, 0);
		tv.setGravity( Gravity.CENTER_VERTICAL );
		tv.setBackgroundColor( 0xffBCDB96 );
		lc.addView(tv, ly);

		ly = new LinearLayout.LayoutParams( (int)(254 * GCoreMain.dispDensity), (int)(8 * GCoreMain.dispDensity));
		t = new TextView(this);
		lc.addView( t, ly );


		v.addView( lc );
		
		return v;
	}
}
