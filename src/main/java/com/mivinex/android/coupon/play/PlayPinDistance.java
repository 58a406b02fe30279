package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

/**
 * The pin-distance screen (gcore_pindistance). The user picks the
 * flagstick height H, aims the preview centre at the top of the flag and holds that angle with
 * pin_pause, then aims at the hole: the distance H / (tan θtop − tan θnow) shows in textView3, in
 * yards when GCoreUtils.GetUnit() is 1. θ, the tilt above the horizon of a phone held upright, is
 * atan2(−z, y) of the last accelerometer event. Back after a held reading returns RESULT_OK.
 */
public class PlayPinDistance extends Activity {

	/**
	 * Current and held tilt in radians. held is true while pin_pause holds angleTop.
	 */
	double angle;
	double angleTop;
	boolean held;

	TextView textResult, textAngle, textHeld;
	Spinner spinHeight;

	private Button pausePin;
	private FrameLayout cameraPreview;
	private SurfaceView preview;
	private Camera camera;
	private SensorManager sensorManager;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A held reading is the confirm: RESULT_OK also closes the play menu.
			if(held) setResult(RESULT_OK);
			GCoreMain.startListening(PlayPlayMode.viewPlayMode);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcore_pindistance);
		setTitle(getResources().getTextArray(R.array.str_play_menu)[PlayPlayMenu.PLAY_PINDISTANCE].toString());

		cameraPreview = (FrameLayout)findViewById(R.id.camera_preview);
		textResult = (TextView)findViewById(R.id.textView3);
		textAngle = (TextView)findViewById(R.id.textView1);
		textHeld = (TextView)findViewById(R.id.textView2);

		spinHeight = (Spinner)findViewById(R.id.spin_height);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.str_heights, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinHeight.setAdapter(adapter);
		spinHeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ShowResult();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		pausePin = (Button)findViewById(R.id.pin_pause);
		pausePin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				held = !held;
				if(held) angleTop = angle;
				pausePin.setText(held ? R.string.system_resume : R.string.system_pause);
				ShowResult();
			}
		});

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		ShowResult();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		sensorManager.registerListener(sel, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

		// Without a camera, or without the permission, the screen works with no preview.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if(camera != null) {
			preview = new SurfaceView(this);
			preview.getHolder().addCallback(previewCallback);
			cameraPreview.addView(preview, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(sel);

		if(preview != null) {
			cameraPreview.removeView(preview);
			preview = null;
		}
		if(camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Shows the current angle in textView1, the held angle in textView2 and the distance in
	 * textView3 ("--" until an angle is held or while the hole is not below the top).
	 */
	void ShowResult()
	{
		textAngle.setText(String.format("%.1f°", Math.toDegrees(angle)));
		if(!held) {
			textHeld.setText("");
			textResult.setText("--");
			return;
		}
		textHeld.setText(String.format("%.1f°", Math.toDegrees(angleTop)));

		double t = Math.tan(angleTop) - Math.tan(angle);
		if(t <= 0.0) {
			textResult.setText("--");
			return;
		}
		double length = GetHeight() / t;
		if(GCoreUtils.GetUnit() == 1) length = length * GCoreUtils.METER_TO_YARD;
		textResult.setText(String.format("%.1f", length));
	}

	/**
	 * The flagstick height in metres, read from the selected str_heights item, e.g. "2.1 m" gives
	 * 2.1.
	 */
	private double GetHeight()
	{
		Object item = spinHeight.getSelectedItem();
		if(item == null) return 0.0;
		return Double.parseDouble(item.toString().replaceAll("[^0-9.]", ""));
	}

	private final SensorEventListener sel = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		public void onSensorChanged(SensorEvent event) {
			angle = Math.atan2(-event.values[2], event.values[1]);
			ShowResult();
		}
	};

	private final SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			if(camera == null) return;
			try {
				// The screen is held upright, so the back camera's landscape image is turned.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
			}
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};
}
