package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

import java.util.Calendar;

/**
 * The GPS-information screen: shows the date, time,
 * position, speed and altitude of the latest GPS fix. viewGPSInformation is GCoreMain's
 * gpsActiveView token; its listener stores each fix in location and invalidates the view, whose
 * onDraw fills the fields.
 */
public class AdvanceGPSInformation extends Activity
{
	public static View viewGPSInformation;
	/**
	 * Latest fix, or null before the first one.
	 */
	public static Location location;

	private TextView textDate;
	private TextView textTime;
	private TextView textLongitude;
	private TextView textLatitude;
	private TextView textSpeed;
	private TextView textAltitude;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			GCoreMain.stopListening();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.advance_functions_gpsinformation);
		setContentView(R.layout.gcore_gpsinformation);

		textDate = (TextView)findViewById(R.id.tv_gpsdate_v);
		textTime = (TextView)findViewById(R.id.tv_gpstime_v);
		textLongitude = (TextView)findViewById(R.id.tv_gpslong_v);
		textLatitude = (TextView)findViewById(R.id.tv_gpslati_v);
		textSpeed = (TextView)findViewById(R.id.tv_gpsspeed_v);
		textAltitude = (TextView)findViewById(R.id.tv_gpsalti_v);

		viewGPSInformation = new ViewGPSInformation(this);
		FrameLayout layout = (FrameLayout)findViewById(R.id.view_gpsinformation);
		layout.addView(viewGPSInformation, 0);
		// The last known fix, if any, is shown until the first new one arrives.
		location = GCoreMain.startListening(viewGPSInformation);
	}

	private class ViewGPSInformation extends View
	{
		public ViewGPSInformation(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);

			Location fix = location;
			if(fix == null)
			{
				textDate.setText(R.string.gps_wating);
				textTime.setText(R.string.gps_wating);
				textLongitude.setText(R.string.gps_wating);
				textLatitude.setText(R.string.gps_wating);
				textSpeed.setText(R.string.gps_wating);
				textAltitude.setText(R.string.gps_wating);
				return;
			}

			// Date and time of the fix in the local time zone.
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(fix.getTime());
			textDate.setText(String.format("%04d-%02d-%02d", time.get(Calendar.YEAR),
					time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH)));
			textTime.setText(String.format("%02d:%02d:%02d", time.get(Calendar.HOUR_OF_DAY),
					time.get(Calendar.MINUTE), time.get(Calendar.SECOND)));

			// Degrees, negative west and south.
			textLongitude.setText(String.format("%.6f", fix.getLongitude()));
			textLatitude.setText(String.format("%.6f", fix.getLatitude()));

			// Speed in km/h from m/s; fields stay empty when the fix has no value.
			if(fix.hasSpeed())
				textSpeed.setText(String.format("%.1f km/h", fix.getSpeed() * 3.6f));
			else
				textSpeed.setText("");
			if(fix.hasAltitude())
				textAltitude.setText(String.format("%.1f m", fix.getAltitude()));
			else
				textAltitude.setText("");
		}
	}
}
