/*
 * Records up to seven position marks with their times in a ring buffer. It shows the distance from
 * the newest mark to the current position, and the distance between each pair of consecutive
 * marks. Each mark press moves the write index backward, so the newest mark sits at measureIndex
 * and older ones follow at higher indices, modulo seven. UpdateMeasureList redraws every row from
 * that buffer after a mark, after a unit change, and whenever any message reaches the static
 * mGpsHandler. onCreate builds the view and handler, and listening through GCoreMain stops on quit
 * or destroy.
 */
package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUtils;
import com.mivinex.android.coupon.R;

public class AdvanceMeasureDistance extends Activity
{
    /**
     * Seven slots: row 0 is the live distance from the newest mark, and rows 1 to 6 are the six
     * gaps between seven consecutive marks.
     */
    private static final int MAX_MEASURE_POINT = 7;

    /**
     * Static so other code can reach the view handed to GCoreMain.startListening; set back to null
     * in onDestroy.
     */
    public static ViewMeasureDistance viewMeasureDistance;

    private TextView []drivingValue = new TextView[MAX_MEASURE_POINT];
    private TextView []drivingTime = new TextView[MAX_MEASURE_POINT];

    /**
     * x holds longitude and y latitude; a slot at exactly (0,0) counts as empty in
     * UpdateMeasureList.
     */
    private GCoreMain._data_ []measureMark = new GCoreMain._data_[MAX_MEASURE_POINT];
    private GCoreMain.tSYSTEMTIME []measureTime = new GCoreMain.tSYSTEMTIME[MAX_MEASURE_POINT];
    /**
     * Slot of the newest mark; stays at MAX_MEASURE_POINT until the first press, which
     * UpdateMeasureList reads as nothing marked yet.
     */
    private int measureIndex;

    /**
     * Any message posted here triggers a full redraw; its contents are ignored.
     */
    public static Handler mGpsHandler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = true;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back does not close the screen; it asks for confirmation and returns true so the
                // default handling is skipped.
                showDialog(DIALOG_WARNQUIT);
                break;

            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcore_measuredistance);

        viewMeasureDistance = new ViewMeasureDistance(this);
        // The view must exist before this call because startListening receives it.
        GCoreMain.startListening(viewMeasureDistance);

        LinearLayout layouttop = (LinearLayout)findViewById(R.id.recording_layouttop);
        // The top area is 68 dp plus 40% of the screen height left over after 430 dp; at density 2
        // and a 1000 px screen that is 136 + (1000 - 860) * 0.4 = 192 px, and a screen shorter
        // than 430 dp makes it smaller than 68 dp.
        layouttop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int)((68 * GCoreMain.dispDensity) + ((GCoreMain.displayHeight - (430 * GCoreMain.dispDensity)) * 0.4))));

        drivingValue[0] = (TextView)findViewById(R.id.tv_mdmoving);
        drivingTime[0] = (TextView)findViewById(R.id.tv_mdmoving_t);
        drivingValue[1] = (TextView)findViewById(R.id.tv_mddriving1);
        drivingTime[1] = (TextView)findViewById(R.id.tv_mddriving1_t);
        drivingValue[2] = (TextView)findViewById(R.id.tv_mddriving2);
        drivingTime[2] = (TextView)findViewById(R.id.tv_mddriving2_t);
        drivingValue[3] = (TextView)findViewById(R.id.tv_mddriving3);
        drivingTime[3] = (TextView)findViewById(R.id.tv_mddriving3_t);
        drivingValue[4] = (TextView)findViewById(R.id.tv_mddriving4);
        drivingTime[4] = (TextView)findViewById(R.id.tv_mddriving4_t);
        drivingValue[5] = (TextView)findViewById(R.id.tv_mddriving5);
        drivingTime[5] = (TextView)findViewById(R.id.tv_mddriving5_t);
        drivingValue[6] = (TextView)findViewById(R.id.tv_mddriving6);
        drivingTime[6] = (TextView)findViewById(R.id.tv_mddriving6_t);

        for(int i = 0; i < MAX_MEASURE_POINT; i++)
        {
            // New objects start at zero coordinates, so every slot reads as empty until it is
            // marked.
            measureMark[i] = new GCoreMain._data_();
            measureTime[i] = new GCoreMain.tSYSTEMTIME();
        }
        measureIndex = MAX_MEASURE_POINT;

        Button mark = (Button)findViewById(R.id.bt_mdmark);
        mark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes go backward and wrap, so the first press fills slot 6, then 5 down to 0,
                // then 6 again, which overwrites the oldest mark; after three presses, newest is 4
                // and older marks are 5 and 6.
                measureIndex--;
                if(measureIndex < 0)
                    measureIndex = MAX_MEASURE_POINT - 1;

                // Time and position are taken together, so a slot's time always belongs to its
                // coordinates.
                GCoreMain.GetSystemTime(measureTime[measureIndex]);
                measureMark[measureIndex].x = GCoreMain.getLongitude();
                measureMark[measureIndex].y = GCoreMain.getLatitude();

                UpdateMeasureList();
            }
        });

        final Button unit = (Button)findViewById(R.id.bt_mdunit);
        if(GCoreUtils.GetUnit() == 1)
            unit.setBackgroundResource(R.drawable.and_yard);
        else
            unit.setBackgroundResource(R.drawable.and_meter);

        unit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SetUnit toggles the setting, the icon follows the new GetUnit value (1 gives the
                // yard image, anything else the metre one), and the rows are recomputed.
                GCoreUtils.SetUnit();
                if(GCoreUtils.GetUnit() == 1)
                    unit.setBackgroundResource(R.drawable.and_yard);
                else
                    unit.setBackgroundResource(R.drawable.and_meter);
                UpdateMeasureList();
            }
        });

        mGpsHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                UpdateMeasureList();
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        // Rotation, a system kill or a finish from elsewhere skips the quit dialog's OK, so
        // listening stops here too, and the static fields let go of this screen.
        GCoreMain.stopListening();
        viewMeasureDistance = null;
        mGpsHandler = null;
        super.onDestroy();
    }

    /**
     * Does nothing until the first mark exists.
     */
    public void UpdateMeasureList()
    {
        String strText;
        GCoreMain.tSYSTEMTIME curTime = new GCoreMain.tSYSTEMTIME();

        if(measureIndex < MAX_MEASURE_POINT)
        {
            // A newest mark at (0,0) shows 0 instead of a distance to the current position.
            if((measureMark[measureIndex].x == 0.0) && (measureMark[measureIndex].y == 0.0))
                strText = "0";
            else
                strText = String.format("%d", (int)(GCoreUtils.GetLength(measureMark[measureIndex].x, measureMark[measureIndex].y,
                        GCoreMain.getLongitude(), GCoreMain.getLatitude()) + 0.5));
            drivingValue[0].setText(strText);

            // Row 0 shows the current time, not the time of the mark.
            GCoreMain.GetSystemTime(curTime);
            strText = String.format("%02d:%02d:%02d", curTime.wHour, curTime.wMinute, curTime.wSecond);
            drivingTime[0].setText(strText);

            // Walks six pairs from newest to oldest; with measureIndex 4, i runs 4 to 9 and gives
            // pairs (4,5), (5,6), (6,0), (0,1), (1,2), (2,3). A pair is shown only when both ends
            // are marked; otherwise that row keeps its earlier text.
            for(int i = measureIndex; i < measureIndex + MAX_MEASURE_POINT - 1; i++)
            {
                int prv = i  % MAX_MEASURE_POINT;
                int nxt = (i + 1) % MAX_MEASURE_POINT;
                if(((measureMark[nxt].x != 0.0) || (measureMark[nxt].y != 0.0)) &&
                        ((measureMark[prv].x != 0.0) || (measureMark[prv].y != 0.0)))
                {
                    strText = String.format("%d", (int)(GCoreUtils.GetLength(measureMark[prv].x, measureMark[prv].y,
                            measureMark[nxt].x, measureMark[nxt].y) + 0.5));
                    // i - measureIndex + 1 maps each pair to rows 1 to 6 wherever the buffer
                    // starts; the time shown is that of the older mark of the pair.
                    drivingValue[i - measureIndex + 1].setText(strText);
                    strText = String.format("%02d:%02d:%02d", measureTime[nxt].wHour, measureTime[nxt].wMinute, measureTime[nxt].wSecond);
                    drivingTime[i - measureIndex + 1].setText(strText);
                }
            }
        }
    }

    static final private int DIALOG_WARNQUIT = 0;
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The id is ignored, so every dialog request builds this quit prompt; OK stops listening
        // and finishes, while Cancel or backing out leaves measuring running.
        return new AlertDialog.Builder(AdvanceMeasureDistance.this)
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.quit_measureq)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                GCoreMain.stopListening();
                AdvanceMeasureDistance.this.finish();
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        })
        .setOnCancelListener(
                new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {}
                })
        .create();
    }


    /**
     * Draws nothing; in the shown code its only role is to be the object passed to startListening.
     */
    public class ViewMeasureDistance extends View {
        public ViewMeasureDistance(Context context) {
            super(context);
        }
        @Override
        protected void onDraw(Canvas canvas) {
        }
    }

}
