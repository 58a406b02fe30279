package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

/**
 * The hole-note screen. It shows the current hole's label and the
 * note parsed into hole[h_offset].advice.comment, read only; a hole without a note shows an empty
 * note. Back returns to the menu.
 */
public class PlayHoleNote extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_HOLENOTE].toString());

		GCoreMain._course_ cp = GCoreMain.CourseData;
		GCoreMain._hole_ hp = cp.hole[cp.h_offset];

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.LTGRAY);
		scroll.setPadding(4, 8, 4, 8);

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView t = new TextView(this);
			t.setTextColor(Color.BLACK);
			t.setTextSize(22);
			t.setTypeface(Typeface.DEFAULT_BOLD);
			t.setPadding(4, 0, 0, 0);
			t.setText(GetHoleLabel(cp));
			layout.addView(t, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			t = new TextView(this);
			t.setTextColor(Color.BLACK);
			t.setTextSize(18);
			t.setPadding(4, 4, 4, 4);
			t.setBackgroundColor(0xffbcdb96);
			t.setText(hp.advice.comment == null ? "" : hp.advice.comment);
			layout.addView(t, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			scroll.addView(layout);

		addContentView(scroll, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * The label PlayPlayMode.SetHoleNumber puts on the play view: course caption, hole number
	 * (with "*" on an adjusted hole), par and handicap, e.g. "A3 P4 H7".
	 */
	private static String GetHoleLabel(GCoreMain._course_ cp) {
		GCoreMain._hole_ hp = cp.hole[cp.h_offset];
		boolean adjusted = cp.adjust.one_f > 0 && cp.h_offset == (cp.adjust.one[cp.h_offset].hole + (cp.adjust.one[cp.h_offset].course * cp.course_unit));
		return String.format("%s%d%s P%d H%d", cp.course_cap[cp.curr_course], cp.curr_hole + 1 + (cp.curr_course * cp.out_in * 9) + cp.f_second, adjusted ? "*" : "", hp.advice.par_cnt, hp.advice.handicap);
	}
}
