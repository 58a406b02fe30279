/*
 * Shows a program information screen with a fixed update line, the installed version, the coupon
 * key and the device ID from GCoreMain. Each field falls back to a fixed text if its lookup fails.
 * A button asks for confirmation before opening the web page in a browser.
 */
package com.mivinex.android.coupon.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivinex.android.coupon.GCoreMain;
import com.mivinex.android.coupon.R;

public class AdvanceProgramInformation extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gcore_programinformation);

        TextView text = (TextView)findViewById(R.id.et_released);
        text.setText(String.format("%s: 10 July 2015", getString(R.string.sw_updated)));

        String version = null;
        text = (TextView)findViewById(R.id.et_swversion);
        try
        {
            // Reads versionName for this app's own package; if the lookup throws
            // NameNotFoundException, a fixed version text is shown instead.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            text.setText(String.format("%s: V%s", getString(R.string.sw_version), version));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            text.setText(String.format("%s: V1.15.280.7", getString(R.string.sw_version)));
        }

        try
        {
            text = (TextView)findViewById(R.id.et_coupon);
            // If building this text throws NullPointerException, a placeholder message replaces
            // it.
            text.setText(String.format("Coupon:\n%s", GCoreMain.keyCoupon));
        }
        catch (NullPointerException e)
        {
            text.setText(String.format("Coupon:\nNo Coupon Number !"));
        }

        try
        {
            text = (TextView)findViewById(R.id.et_deviceid);
            // The same fallback applies when GetDeviceID throws NullPointerException.
            text.setText(String.format("deviceID:\n%s", GCoreMain.GetDeviceID()));
        }
        catch (NullPointerException e)
        {
            text.setText(String.format("deviceID:\nNo deviceID, try again !"));
        }

        Button button = (Button)findViewById(R.id.bt_gohome);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // There is only one dialog id, and onCreateDialog builds the same prompt whatever
                // id it gets.
                showDialog(DIALOG_GOHOME);
            }
        });
    }

    static final private int DIALOG_GOHOME = 0;
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // OK starts an ACTION_VIEW intent for a fixed web address, which the system hands to a
        // browser; Cancel or backing out only closes the prompt.
        return new AlertDialog.Builder(AdvanceProgramInformation.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.connect_homepageq)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                        startActivity(i);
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
}
