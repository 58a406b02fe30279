package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

/**
 * The average-distance screen: shows the average distance of
 * each club that PlaySetScore.SaveUserAverage stored, and deletes all averages on request.
 */
public class AdvanceAverageDistance extends Activity
{
	/**
	 * Field ids, indexed like GCoreUserData's CLUB_ constants (1 to 21).
	 */
	private static final int []averageField = { 0,
			R.id.et_aclub_d1, R.id.et_aclub_w3, R.id.et_aclub_w5, R.id.et_aclub_w7, R.id.et_aclub_w9,
			R.id.et_aclub_u3, R.id.et_aclub_u4, R.id.et_aclub_u5, R.id.et_aclub_i2, R.id.et_aclub_i3,
			R.id.et_aclub_i4, R.id.et_aclub_i5, R.id.et_aclub_i6, R.id.et_aclub_i7, R.id.et_aclub_i8,
			R.id.et_aclub_i9, R.id.et_aclub_pw, R.id.et_aclub_aw, R.id.et_aclub_sw, R.id.et_aclub_58,
			R.id.et_aclub_60 };

	private TextView []averageLength = new TextView[GCoreUserData.CLUB_MAX];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.advance_functions_averagedistance);
		setContentView(R.layout.gcore_averagedistance);

		for(int i = 1; i < GCoreUserData.CLUB_MAX; i++)
		{
			averageLength[i] = (TextView)findViewById(averageField[i]);
			averageLength[i].setCompoundDrawablesWithIntrinsicBounds(GCoreMain.drawableClub[i], 0, 0, 0);
		}

		// The averages are stored in meters (GCoreUserData.AverageDriving); they are shown in the
		// unit of the club lengths.
		TextView text = (TextView)findViewById(R.id.tv_meteryard);
		if(GCoreUtils.meterYard == 1)
			text.setText(R.string.system_yard);
		else
			text.setText(R.string.system_meter);

		ShowAverage();

		Button button = (Button)findViewById(R.id.bt_deletedistance);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(DIALOG_DELETE);
			}
		});
	}

	/**
	 * A club with no counted shots shows an empty field.
	 */
	private void ShowAverage()
	{
		for(int i = 1; i < GCoreUserData.CLUB_MAX; i++)
		{
			if(GCoreUserData.userAverageCount[i] == 0)
				averageLength[i].setText("");
			else if(GCoreUtils.meterYard == 1)
				averageLength[i].setText(String.format("%d", (int)(GCoreUserData.userAverageLength[i] * GCoreUtils.METER_TO_YARD + 0.5)));
			else
				averageLength[i].setText(String.format("%d", GCoreUserData.userAverageLength[i]));
		}
	}

	/**
	 * Clears the averages and counts under the keys of R.array.str_average_length and
	 * str_average_count, and in GCoreUserData.
	 */
	private void DeleteAverage()
	{
		SharedPreferences prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		CharSequence[] length = getResources().getTextArray(R.array.str_average_length);
		CharSequence[] acount = getResources().getTextArray(R.array.str_average_count);

		for(int i = 1; i < GCoreUserData.CLUB_MAX; i++)
		{
			ed.remove(length[i].toString());
			ed.remove(acount[i].toString());
			GCoreUserData.userAverageLength[i] = 0;
			GCoreUserData.userAverageCount[i] = 0;
		}
		ed.commit();
	}

	static final private int DIALOG_DELETE = 0;
	/**
	 * Only DIALOG_DELETE exists, so the id is not checked.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		return new AlertDialog.Builder(AdvanceAverageDistance.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.delete_averageq)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						DeleteAverage();
						ShowAverage();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();
	}
}
