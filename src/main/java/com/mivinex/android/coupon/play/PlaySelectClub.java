/*
 * Lets the user pick one club from a grid of buttons and marks the chosen one with an "O". In
 * selectOnly mode it starts from previousClub, and OK writes the choice back there and returns
 * RESULT_OK. Otherwise it starts from GCoreUserData.club_number, and OK stores the club through
 * SetSelectedClub and updates the club button on the play screen. The button array is static and
 * is refilled on every onCreate.
 */
package com.mivinex.android.coupon.play;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.GCoreUserData;
import com.mivinex.android.coupon.R;


public class PlaySelectClub extends Activity
{
	/**
	 * Index into clubNumber of the club now marked; after onCreate, only SetSelectingClub moves
	 * it.
	 */
	private int selectingClub;
	public static int previousClub=0;
	public static Button []clubNumber=new Button[GCoreUserData.CLUB_MAX];
	public static boolean selectOnly=false;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Leaving with back clears the mark and resets previousClub to 0, so the next
			// selectOnly start marks clubNumber[0].
			clubNumber[selectingClub].setText("");
			previousClub=0;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setTitle(R.string.select_club);
        setContentView(R.layout.gcore_selectclub);
        
        if (selectOnly)
        {
        	selectingClub=previousClub;
        }
        else
        {
	        selectingClub=GCoreUserData.club_number;
        }

        clubNumber[GCoreUserData.CLUB_DRIVER]	=(Button)findViewById(R.id.bt_club_d1);
        clubNumber[GCoreUserData.CLUB_WOOD3]   =(Button)findViewById(R.id.bt_club_w3);
        clubNumber[GCoreUserData.CLUB_WOOD5]   =(Button)findViewById(R.id.bt_club_w5);
        clubNumber[GCoreUserData.CLUB_WOOD7]   =(Button)findViewById(R.id.bt_club_w7);
        clubNumber[GCoreUserData.CLUB_WOOD9]   =(Button)findViewById(R.id.bt_club_w9);
        clubNumber[GCoreUserData.CLUB_UTIL3]	=(Button)findViewById(R.id.bt_club_u3);
        clubNumber[GCoreUserData.CLUB_UTIL4] =(Button)findViewById(R.id.bt_club_u4);
        clubNumber[GCoreUserData.CLUB_UTIL5] =(Button)findViewById(R.id.bt_club_u5);
        clubNumber[GCoreUserData.CLUB_IRON2] =(Button)findViewById(R.id.bt_club_i2);
        clubNumber[GCoreUserData.CLUB_IRON3] =(Button)findViewById(R.id.bt_club_i3);
        clubNumber[GCoreUserData.CLUB_IRON4] =(Button)findViewById(R.id.bt_club_i4);
        clubNumber[GCoreUserData.CLUB_IRON5] =(Button)findViewById(R.id.bt_club_i5);
        clubNumber[GCoreUserData.CLUB_IRON6] =(Button)findViewById(R.id.bt_club_i6);
        clubNumber[GCoreUserData.CLUB_IRON7] =(Button)findViewById(R.id.bt_club_i7);
        clubNumber[GCoreUserData.CLUB_IRON8] =(Button)findViewById(R.id.bt_club_i8);
        clubNumber[GCoreUserData.CLUB_IRON9] =(Button)findViewById(R.id.bt_club_i9);
        clubNumber[GCoreUserData.CLUB_PITCHING] =(Button)findViewById(R.id.bt_club_pw);
        clubNumber[GCoreUserData.CLUB_APPROACH] =(Button)findViewById(R.id.bt_club_aw);
        clubNumber[GCoreUserData.CLUB_SAND] =(Button)findViewById(R.id.bt_club_sw);
        clubNumber[GCoreUserData.CLUB_WEDGE58]	=(Button)findViewById(R.id.bt_club_58);
        clubNumber[GCoreUserData.CLUB_WEDGE60]	=(Button)findViewById(R.id.bt_club_60);

        // Listeners are attached from index 1 upward, so every slot from 1 to CLUB_MAX-1 must hold
        // a button found above.
        for (int i=1;i<GCoreUserData.CLUB_MAX;i++)
        {
        	 clubNumber[i].setOnClickListener(new View.OnClickListener() 
             {
     				@Override
 				public void onClick(View v) 
     						{
     							SetSelectingClub((Button) v);
     						}
     				});
        }
        
        clubNumber[selectingClub].setText("O");

        Button b=(Button) findViewById(R.id.bt_selectok);
        b.setOnClickListener(new View.OnClickListener() 
        {
				public void onClick(View v) {
										if (selectOnly)
										{
											previousClub=selectingClub;
											setResult(Activity.RESULT_OK); 
										}
										else
										{
											GCoreUserData.SetSelectedClub(selectingClub);
											// PlayPlayMode.buttonSelectedClub must already exist.
											// Its background becomes the chosen club's entry in
											// GCoreMain.drawableClub.
											PlayPlayMode.buttonSelectedClub.setBackgroundResource(GCoreMain.drawableClub[selectingClub]);
										}
										finish();
									}
					});
	}

	private void SetSelectingClub(Button button)
	{
		int i=1;

		// The button is found by reference. If it matches none, i ends at CLUB_MAX and nothing changes.
		for(;i<GCoreUserData.CLUB_MAX;i++)
		{
			if (button==clubNumber[i]) break;
		}
		
		// Moves the mark. For example, with selectingClub at 2, tapping clubNumber[5] clears the
		// text on button 2 and sets "O" on button 5.
		if (i<GCoreUserData.CLUB_MAX)
		{
			clubNumber[selectingClub].setText("");
			selectingClub=i;
			clubNumber[selectingClub].setText("O");
		}
	}
}
