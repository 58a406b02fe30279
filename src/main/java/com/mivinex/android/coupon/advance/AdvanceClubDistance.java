package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

/**
 * The club-distance screen: edits the user's club lengths
 * and length unit. Save writes them to GCoreUserData, GCoreUtils and the GCore_Pref keys key_c_*
 * and key_unit, which GCoreMain.onCreate reads at the next start.
 */
public class AdvanceClubDistance extends Activity
{
	/**
	 * Field ids and preference keys, indexed like GCoreUserData's CLUB_ constants (1 to 21).
	 */
	private static final int []clubField = { 0,
			R.id.et_club_d1, R.id.et_club_w3, R.id.et_club_w5, R.id.et_club_w7, R.id.et_club_w9,
			R.id.et_club_u3, R.id.et_club_u4, R.id.et_club_u5, R.id.et_club_i2, R.id.et_club_i3,
			R.id.et_club_i4, R.id.et_club_i5, R.id.et_club_i6, R.id.et_club_i7, R.id.et_club_i8,
			R.id.et_club_i9, R.id.et_club_pw, R.id.et_club_aw, R.id.et_club_sw, R.id.et_club_58,
			R.id.et_club_60 };
	private static final String []clubKey = { null,
			"key_c_d1", "key_c_w3", "key_c_w5", "key_c_w7", "key_c_w9",
			"key_c_u3", "key_c_u4", "key_c_u5", "key_c_i2", "key_c_i3",
			"key_c_i4", "key_c_i5", "key_c_i6", "key_c_i7", "key_c_i8",
			"key_c_i9", "key_c_pw", "key_c_aw", "key_c_sw", "key_c_58",
			"key_c_60" };

	private EditText []clubLength = new EditText[GCoreUserData.CLUB_MAX];
	private TextView textUnit;
	/**
	 * Unit chosen on this screen, 0 meters or 1 yards; it takes effect on Save.
	 */
	private int unit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.advance_functions_clubdistance);
		setContentView(R.layout.gcore_clubdistance);

		// A length of 0 means the club is not in the bag and shows as an empty field.
		for(int i = 1; i < GCoreUserData.CLUB_MAX; i++)
		{
			clubLength[i] = (EditText)findViewById(clubField[i]);
			clubLength[i].setCompoundDrawablesWithIntrinsicBounds(GCoreMain.drawableClub[i], 0, 0, 0);
			if(GCoreUserData.userClubLength[i] != 0)
				clubLength[i].setText(String.format("%d", GCoreUserData.userClubLength[i]));
		}

		textUnit = (TextView)findViewById(R.id.tv_meteryard);
		unit = GCoreUtils.meterYard;
		ShowUnit();

		Button button = (Button)findViewById(R.id.bt_unitmeter);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				unit = 0;
				ShowUnit();
			}
		});

		button = (Button)findViewById(R.id.bt_unityard);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				unit = 1;
				ShowUnit();
			}
		});

		button = (Button)findViewById(R.id.bt_savedistance);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SaveClubDistance();
				finish();
			}
		});
	}

	private void ShowUnit()
	{
		if(unit == 1)
			textUnit.setText(R.string.system_yard);
		else
			textUnit.setText(R.string.system_meter);
	}

	/**
	 * An empty or unreadable field is saved as 0. The lengths are kept as typed, in the chosen
	 * unit, which also becomes the display unit.
	 */
	private void SaveClubDistance()
	{
		SharedPreferences prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		for(int i = 1; i < GCoreUserData.CLUB_MAX; i++)
		{
			int length;
			try
			{
				length = Integer.parseInt(clubLength[i].getText().toString().trim());
			}
			catch (NumberFormatException e)
			{
				length = 0;
			}
			GCoreUserData.userClubLength[i] = length;
			ed.putInt(clubKey[i], length);
		}

		GCoreUtils.meterYard = GCoreUtils.unitYard = unit;
		ed.putInt("key_unit", unit);
		ed.commit();
	}
}
