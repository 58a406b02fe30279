/*
 * Shows the slope of the green from the accelerometer as a circle whose coloured share follows the
 * Y reading, two X readings, and a slope bitmap turned by the X reading. The listener registered
 * in onCreate filters raw axes 0 and 1 into accelerationX and accelerationY, subtracts the static
 * offsets and redraws the view on each event. The adjust dialog either turns the current readings
 * into new offsets or clears them, and saves them to the GCore_Pref preferences; onCreate loads
 * the X and Y offsets back from there. The listener is unregistered on back and in onDestroy.
 */
package com.mivinex.android.coupon.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

public class PlayGreenSlope extends Activity
{
	/**
	 * Offsets shared by every instance. X and Y are subtracted on each sensor event.
	 */
	public static float adjustX = 0.0f;
	public static float adjustY = 0.0f;
	public static float adjustZ = 0.0f;
	public static float adjustZ1 = 0.0f;
	/**
	 * Filtered, offset-corrected readings. They start at 0 and settle after a few events.
	 */
	private float accelerationX;
	private float accelerationY;
	/**
	 * These two hold the latest raw values of axes 0 and 1, unfiltered. The OK button stores them
	 * as adjustZ and adjustZ1.
	 */
	private float accelerationZ;
	private float accelerationZ1;
	private ViewPlayGreenSlope viewGreenSlope;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back unregisters the listener at once; onDestroy does it for every other way out.
			sensorManager.unregisterListener(sel);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		sensorManager.unregisterListener(sel);
		super.onDestroy();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CharSequence[] list = getResources().getTextArray(R.array.str_play_menu);
		setTitle(list[PlayPlayMenu.PLAY_GREENSLOPE].toString());

		SharedPreferences settings = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
        // A default of 0 leaves readings uncorrected until the first adjust.
        adjustX = settings.getFloat("key_acceleration_x", 0.0f);
        adjustY = settings.getFloat("key_acceleration_y", 0.0f);

		viewGreenSlope = new ViewPlayGreenSlope(this);
		viewGreenSlope.setBackgroundColor(Color.WHITE);
        addContentView(viewGreenSlope, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

        {
        	LinearLayout layout = new LinearLayout(this);
        	layout.setOrientation(LinearLayout.HORIZONTAL);
        	layout.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        	Button button = new Button(this);
    		button.setBackgroundResource(R.drawable.icon_greenslope);
    		button.setText(R.string.system_adjust);
    		button.setTextColor(Color.WHITE);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showDialog(0);
				}
			});
    		layout.addView(button);
    		addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        }

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// sensorManager is set here, before onKeyDown or onDestroy use it to unregister.
		sensorManager.registerListener(sel, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		 return new AlertDialog.Builder(PlayGreenSlope.this)
		 	.setIcon(R.drawable.alert_dialog_icon)
		 	.setTitle(R.string.zero_adjustq)
		 	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int whichButton) {
		 			// The filter settles at (k*v - adj)/0.7, so 0.7 times the settled value plus the
		 			// old offset equals k*v. Example: X raw 0.5 with offset 0 settles at 5/0.7 ≈ 7.14;
		 			// the offset becomes 5 and X settles at 0.
		 			adjustX = (float)(accelerationX * 0.7 + adjustX);
		 			adjustY = (float)(accelerationY * 0.7 + adjustY);
		 			adjustZ = accelerationZ;
		 			adjustZ1 = accelerationZ1;
		 			SharedPreferences settings = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		 			SharedPreferences.Editor ed = settings.edit();
		 			ed.putFloat("key_acceleration_x", adjustX);
		 			ed.putFloat("key_acceleration_y", adjustY);
		 			ed.putFloat("key_acceleration_z", adjustZ);
		 			ed.putFloat("key_acceleration_z1", adjustZ1);
		 			ed.commit();
		 		}
		 	})
		 	.setNegativeButton(R.string.alert_dialog_clear, new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int whichButton) {
		 			// Clear zeroes all four offsets in memory and in the preferences, so raw
		 			// scaled readings are used again.
		 			adjustX = 0.0f;
		 			adjustY = 0.0f;
		 			adjustZ = 0.0f;
		 			adjustZ1 = 0.0f;
		 			SharedPreferences settings = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		 			SharedPreferences.Editor ed = settings.edit();
		 			ed.putFloat("key_acceleration_x", adjustX);
		 			ed.putFloat("key_acceleration_y", adjustY);
		 			ed.putFloat("key_acceleration_z", adjustZ);
		 			ed.putFloat("key_acceleration_z1", adjustZ1);
		 			ed.commit();
		 		}
		 	})
		 	.setOnCancelListener(new DialogInterface.OnCancelListener() {
		 		public void onCancel(DialogInterface arg0) {
		 		}
		 	})
		 	.create();
	}

	private final SensorEventListener sel = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {		
		}
		public void onSensorChanged(SensorEvent event) {
			// Each event keeps 0.3 of the old value, adds the scaled raw reading and subtracts the
			// offset. Y uses twice the X gain, so raw axis 1 at 0.5 with no offset settles at
			// 10/0.7 ≈ 14.3.
			accelerationX = (float)(accelerationX * 0.3 + 10.0f*event.values[0]-adjustX);
			accelerationY = (float)(accelerationY * 0.3 + 20.0f*event.values[1]-adjustY);
			accelerationZ = event.values[0];
			accelerationZ1 = event.values[1];

			viewGreenSlope.invalidate();
		}
	};

	private SensorManager sensorManager;

	@SuppressWarnings({ "unused", "deprecation" })
	private class ViewPlayGreenSlope extends View
	{
		public ViewPlayGreenSlope(Context context)
		{
			super(context);
		}

		@SuppressLint("DrawAllocation")
		@Override
		protected void onDraw(Canvas canvas)
		{
	        // The circle is centred mid-screen and raised 12dp. Its radius leaves a 44dp margin on
	        // each side, so it matches the oval bounds below.
	        int cx = GCoreMain.displayWidth/2;
	        int cy = GCoreMain.displayHeight/2 - (int)(12 * GCoreMain.dispDensity);
	        int sr = GCoreMain.displayWidth/2 - (int)(44 * GCoreMain.dispDensity);

	        Paint paint = new Paint();
	        paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);

			canvas.drawLine(1, cy, GCoreMain.displayWidth, cy, paint);
			canvas.drawCircle(cx, cy, sr, paint);

			paint.setStyle(Paint.Style.FILL);
			
			// This is the same square as the circle, so each filled arc drawn into it paints a
			// circular segment cut off by its chord.
			RectF oval = new RectF(44 * GCoreMain.dispDensity, (cy-sr), GCoreMain.displayWidth - 44 * GCoreMain.dispDensity, (cy+sr));
			// For positive Y the circle is filled red, then the lower half and an upper segment
			// are painted white, with angles counted clockwise from the right. Y=30 whites 210° to
			// 330°, leaving red 30° in from each end of the upper half. At 90 or more, the whole
			// upper half stays red.
			if(accelerationY > 0.0f) {
				paint.setColor(Color.RED);
				canvas.drawCircle(cx, cy, sr, paint);
				paint.setColor(Color.WHITE);
				canvas.drawArc(oval, 0, 180, false, paint);
				if(accelerationY < 90.0f) {
					canvas.drawArc(oval, 180.0f+accelerationY, 180.0f-accelerationY*2.0f, false, paint);
				}
				paint.setColor(Color.RED);	
			} else {
				// For zero or negative Y this mirrors in blue on the lower half. Y=-30 whites 30°
				// to 150°, and Y=0 whites the whole lower half, so no colour remains.
				paint.setColor(Color.BLUE);
				canvas.drawCircle(cx, cy, sr, paint);
				paint.setColor(Color.WHITE);
				canvas.drawArc(oval, 180.0f, 180.0f, false, paint);
				if(accelerationY > -90.0f)
					canvas.drawArc(oval, -accelerationY, 180.0f+accelerationY*2.0f, false, paint);
				paint.setColor(Color.BLUE);				
			}

			paint.setTextSize(42 * GCoreMain.dispDensity);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			
			// The cast truncates toward zero, so 14.3 shows 14 and -0.5 shows 0. The paint is
			// still red or blue from the branch above.
			canvas.drawText(String.format("%d", (int)accelerationY), cx, cy + 200 * GCoreMain.dispDensity,  paint);

			// Red always shows the magnitude of X and blue its negation. Red goes on the right
			// when X is positive and on the left otherwise, so X=-7.2 puts red 7 on the left and
			// blue -7 on the right.
			if(accelerationX > 0.0f) {
				paint.setColor(Color.RED);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%d", (int)(accelerationX)), GCoreMain.displayWidth - (12 * GCoreMain.dispDensity), cy + 200 * GCoreMain.dispDensity, paint);
				paint.setColor(Color.BLUE);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(String.format("%d", (int)-(accelerationX)), 12 * GCoreMain.dispDensity, cy + 200 * GCoreMain.dispDensity, paint);
			} else {
				paint.setColor(Color.RED);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(String.format("%d", (int)-(accelerationX)), 12 * GCoreMain.dispDensity, cy + 200 * GCoreMain.dispDensity, paint);
				paint.setColor(Color.BLUE);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(String.format("%d", (int)(accelerationX)), GCoreMain.displayWidth - (12 * GCoreMain.dispDensity), cy + 200 * GCoreMain.dispDensity, paint);
			}

			Bitmap bitmap = GCoreMain.GetClubBitmap(R.drawable.and_slope);
			// The rotation comes after the text, so only the bitmap turns, by accelerationX
			// degrees about the circle centre.
			canvas.rotate(accelerationX, cx, cy);
			canvas.drawBitmap(bitmap, cx - bitmap.getWidth()/2, cy - bitmap.getHeight()/2,  paint);
		}
	}
}
