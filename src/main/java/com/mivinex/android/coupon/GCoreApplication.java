/*
 * Application subclass whose create and terminate callbacks do no work.
 */
package com.mivinex.android.coupon;

import android.app.Application;

public class GCoreApplication extends Application
{

	@Override
	public void onCreate(){
		
	}

	@Override
	public void onTerminate(){
		
	}
}
