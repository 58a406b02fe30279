package com.mivinex.android.coupon.play;

import android.os.Bundle;
import android.view.View;

import com.mivinex.android.coupon.GCoreMapDisplay;
import com.mivinex.android.coupon.R;

/**
 * The hole-altitude screen: PlayPinDistance's screen without the
 * height spinner. D is the GPS distance to the pin or green centre, GCoreMapDisplay.GetCenterLength(),
 * in the current unit; aiming at the hole gives its height against the eye, D · tan θ, signed in
 * textView3. pin_pause holds the angle, and Back after a held reading returns RESULT_OK.
 */
public class PlayHoleAltitude extends PlayPinDistance {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_HOLEALTITUDE].toString());
		spinHeight.setVisibility(View.GONE);
	}

	/**
	 * Shows the angle in use (held or current) in textView1, D in textView2 and the height in
	 * textView3.
	 */
	@Override
	void ShowResult()
	{
		double a = held ? angleTop : angle;
		double length = GCoreMapDisplay.GetCenterLength();

		textAngle.setText(String.format("%.1f°", Math.toDegrees(a)));
		textHeld.setText(String.format("%.1f", length));
		textResult.setText(String.format("%+.1f", length * Math.tan(a)));
	}
}
