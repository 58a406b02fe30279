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

/**
 * The play-menu help, built like PlayScreenHelp. Korean locales get
 * the single image help_play. Other locales, or an image that cannot be decoded, get one row per
 * play-menu entry with its icon, its str_play_menu title and its help text.
 */
public class PlayMenuHelp extends Activity {

	/**
	 * Icon and help text of each play-menu entry, in str_play_menu order (the two help entries
	 * have no row).
	 */
	private static final int[] helpIcon = {
		R.drawable.icon_delmark, R.drawable.icon_holenote, R.drawable.icon_courseinfo, R.drawable.icon_greenslope,
		R.drawable.icon_getdist, R.drawable.icon_getaltitude, R.drawable.icon_holeadjust, R.drawable.icon_setpin,
		R.drawable.icon_deladjust, R.drawable.icon_resetpin, R.drawable.icon_result };
	private static final int[] helpText = {
		R.string.delete_mark_string, R.string.hole_note_string, R.string.course_info_string, R.string.green_slope_string,
		R.string.get_dist_string, R.string.get_altitude_string, R.string.hole_adjust_string, R.string.set_pin_string,
		R.string.delete_adjust_string, R.string.reset_pin_string, R.string.result_string };

	/**
	 * help is non-null only when the Korean image loaded. onDestroy frees its bitmap.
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
		setTitle(R.string.play_menu_help);

		ScrollView scroll=new ScrollView(this);
		scroll.setBackgroundColor(Color.LTGRAY);
		scroll.setPadding(4, 8, 4, 8);

			LinearLayout layout=new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView t1=new TextView(this);
			t1.setBackgroundColor(Color.DKGRAY);
			layout.addView(t1,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(4*GCoreMain.dispDensity)));

			if (Locale.getDefault().getLanguage().equals("ko"))
			{
				try
				{
					// A resource that does not decode gives null; it falls back to the rows, so
					// onDestroy only ever sees a real bitmap.
					Bitmap b=BitmapFactory.decodeResource(getResources(),R.drawable.help_play);
					if (b!=null)
					{
						help=new LinearLayout(this);
						help.setBackgroundDrawable(new BitmapDrawable(this.getResources(), b));
						layout.addView(help);
					}
					else
						AddHelp(layout);
				}
				catch (OutOfMemoryError e)
				{
					help=null;
					layout.addView(GetHelpItem(R.drawable.and_help,getString(R.string.main_memory_error),R.string.main_error_string));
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
	 * One row per play-menu entry that has a help text, titled from str_play_menu.
	 */
	private void AddHelp(LinearLayout layout)
	{
		CharSequence [] list=getResources().getTextArray(R.array.str_play_menu);
		for (int i=0;i<helpText.length;i++)
			layout.addView(GetHelpItem(helpIcon[i],list[i],helpText[i]));
	}

	/**
	 * One help row as in PlayScreenHelp: the icon, then a title box and the help text, 298 dp
	 * minus the icon width wide.
	 */
	private LinearLayout GetHelpItem(int image,CharSequence title,int help)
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

		Bitmap b=BitmapFactory.decodeResource(getResources(),image);
		int w=(b==null) ? 0 : b.getWidth();

		lt1=new LinearLayout(this);
		lt1.setOrientation(LinearLayout.VERTICAL);

		// A non-editable EditText serves as the framed title label.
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
		lt1.addView(t,new LinearLayout.LayoutParams((int)(298*GCoreMain.dispDensity)-w, LayoutParams.WRAP_CONTENT));

		tt=new TextView(this);
		lt1.addView(tt, new LinearLayout.LayoutParams((int)(298*GCoreMain.dispDensity-w),8));

		lt.addView(lt1);
		return lt;
	}
}
