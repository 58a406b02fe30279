/*
 * Builds a scrollable help page entirely in code, with thin dark dividers above and below. On a
 * Korean locale it shows one large bitmap as the background of the help layout. If decoding that
 * bitmap runs out of memory, it shows an error row and then the same per-feature rows every other
 * locale gets, each built by GetHelpItem. The help field is non-null only when the bitmap was
 * loaded, which tells onDestroy whether there is a bitmap to free.
 */
package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

public class AdvanceMenuHelp extends Activity
{
    /**
     * Layout carrying the large help bitmap, or null when the text rows are used instead.
     */
    LinearLayout help;

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Only the image path leaves anything here to release.
        if(help != null)
        {
            Drawable bkG = help.getBackground();
            if(bkG != null)
            {
                bkG.setCallback(null);

                // The only background set on help in onCreate is a BitmapDrawable, so this cast
                // holds for it.
                BitmapDrawable bitmapDrawable = (BitmapDrawable)bkG;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Recycling frees the pixel memory at once instead of waiting for the collector;
                // the background is then cleared so the layout no longer points at a recycled
                // bitmap.
                bitmap.recycle();

                help.setBackgroundDrawable(null);
            }
            help = null;

            System.gc();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.advance_menu_help);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.LTGRAY);
        scroll.setPadding(4,8,4,8);

        help = null;

        LinearLayout vl = new LinearLayout(this); 
        vl.setOrientation(LinearLayout.VERTICAL); 

        TextView dummyText = new TextView(this);
        dummyText.setBackgroundColor(Color.DKGRAY);
        // Top divider, 2 dp high in dark grey; the bottom divider is a fixed 8 px.
        vl.addView(dummyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(2 * GCoreMain.dispDensity)));
        // Only the language code "ko" takes the single-image path.
        if(Locale.getDefault().getLanguage().equals("ko"))
        {
            try
            {
                help = new LinearLayout(this);
                help.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.help_advance)));
                vl.addView(help);
            }
            catch (OutOfMemoryError e)
            {
                // Reset to null so onDestroy does not try to recycle a bitmap that was never set.
                help = null;
                vl.addView(GetHelpItem(R.drawable.and_help, R.string.main_memory_error, R.string.main_error_string));
                AddHelp(vl);
            }
        }
        else
            AddHelp(vl);

        dummyText = new TextView(this); 
        dummyText.setBackgroundColor(Color.DKGRAY);
        vl.addView(dummyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 8));

        scroll.addView(vl); 
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
        // Margins are raw pixels, not scaled by density.
        ll.setMargins(8, 2, 0, 0); 
        addContentView(scroll, ll); 
    }

    private void AddHelp(LinearLayout vl)
    {
        vl.addView(GetHelpItem(R.drawable.icon_myclub, R.string.advance_functions_clubdistance, R.string.club_cistance_string));
        vl.addView(GetHelpItem(R.drawable.icon_average, R.string.advance_functions_averagedistance, R.string.average_distance_string));
        vl.addView(GetHelpItem(R.drawable.icon_viewrecord, R.string.advance_functions_viewrecord, R.string.view_record_string));
        vl.addView(GetHelpItem(R.drawable.icon_mycourse, R.string.advance_functions_courserecording, R.string.course_recording_string));
        vl.addView(GetHelpItem(R.drawable.icon_measure, R.string.advance_functions_measuredistance, R.string.measure_distance_string));
        vl.addView(GetHelpItem(R.drawable.icon_gpsinfo, R.string.advance_functions_gpsinformation, R.string.gps_information_string));
        vl.addView(GetHelpItem(R.drawable.icon_sysinfo, R.string.advance_functions_programinformation, R.string.program_information_string));
    }

    /**
     * Builds one row: a 4 dp spacer, the icon as a button background, a 4 px spacer, then a column
     * holding the title, the help text and an 8 dp bottom gap.
     */
    private LinearLayout GetHelpItem(final int iconId, final int titleId, final int helpId)
    {
        final TextView textTitle, textHelp;
        LinearLayout vl1;

        LinearLayout hl = new LinearLayout(this);
        hl.setBackgroundColor(Color.DKGRAY);

        TextView dummyText = new TextView(this);
        hl.addView(dummyText, new LinearLayout.LayoutParams((int)(4 * GCoreMain.dispDensity), 36));

        Button mhi = new Button(this);
        mhi.setBackgroundResource(iconId);
        hl.addView(mhi, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dummyText = new TextView(this);
        hl.addView(dummyText, new LinearLayout.LayoutParams(4, 36));

        vl1 = new LinearLayout(this); 
        vl1.setOrientation(LinearLayout.VERTICAL); 

        // An EditText that cannot take focus, clicks or a cursor, so it only shows text in an
        // input-box style.
        textTitle = new EditText(this);
        textTitle.setFocusable(false);
        textTitle.setClickable(false);
        textTitle.setCursorVisible(false);
        textTitle.setPadding((int)(8 * GCoreMain.dispDensity), 7, (int)(8 * GCoreMain.dispDensity), (int)(9 * GCoreMain.dispDensity));
        // The title resource must contain a "/", and only the part after the first one is shown,
        // so "A/B" shows "B"; a string with no "/" makes title[1] throw
        // ArrayIndexOutOfBoundsException.
        String []title = getString(titleId).split("/");
        textTitle.setText(title[1]);

        vl1.addView(textTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(36 * GCoreMain.dispDensity)));

        textHelp = new TextView(this);
        textHelp.setTextColor(Color.BLACK);
        textHelp.setTextSize(18);
        textHelp.setText(getString(helpId));
        textHelp.setPadding(4, 0, 0, 0);
        textHelp.setGravity(Gravity.CENTER_VERTICAL);
        textHelp.setBackgroundColor(0xFFBCDB96);
        // The help text is held to a fixed width of 254 dp, so long text wraps within that width.
        vl1.addView(textHelp, new LinearLayout.LayoutParams((int)(254 * GCoreMain.dispDensity), LinearLayout.LayoutParams.WRAP_CONTENT));

        dummyText = new TextView(this);
        vl1.addView(dummyText, new LinearLayout.LayoutParams((int)(254 * GCoreMain.dispDensity), (int)(8 * GCoreMain.dispDensity)));

        hl.addView(vl1); 
        return hl;
    }
}
