/*
 * Application subclass that stores its own instance in a static field when constructed, so
 * sharedAppDelegate can return it from anywhere; onCreate only logs.
 */
package brilaria.com.btcg2015;

import android.app.Application;

import common.FMNDebug;

public class FMNAppDelegate  extends Application {

	private static FMNAppDelegate delegate = null;
	private String TAG = "";
	
	public FMNAppDelegate() {
		delegate = this;
		TAG = getClass().getSimpleName();
	}
	
	public static FMNAppDelegate sharedAppDelegate(){
		return delegate;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		FMNDebug.Log(TAG, "onCreate");
	}
	
}
