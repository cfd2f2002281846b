/*
 * Game activity built on Cocos2dxActivity that loads the native libraries, wires itself into
 * JalbeRaJNIHelper and starts the SDKs in onCreate. Each lifecycle callback calls the superclass
 * first, then forwards the same event to the SsjjFNSDK singleton and logs when done. onResume and
 * onPause also notify the analytics agent.
 */
package org.jalbera.zmxy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import net.openudid.android.OpenUDID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.jalbera.lib.JalbeRaJNIHelper;

public class zmxy extends Cocos2dxActivity {
	
	/**
	 * Runs once when the class is initialized, so both libraries are loaded, in this order, before
	 * onCreate.
	 */
	static
	{
		System.loadLibrary("tersafe2");
		System.loadLibrary("game");
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate, so mGLSurfaceView has been set up by the base activity before
		// it is handed over.
		JalbeRaJNIHelper.setContext(this);
		JalbeRaJNIHelper.setActivity(this);
		JalbeRaJNIHelper.setGLSurfaceView(this.mGLSurfaceView);
		JalbeRaJNIHelper.initHummingbirdSDK();
		JalbeRaJNIHelper.initApkGuardInfo();

		//init openudid.
		OpenUDID.syncContext(getApplicationContext());
		
		//init umeng statics
		UMGameAgent.setDebugMode(true);
		// Analytics starts with debug mode on, then fetches its online configuration.
		UMGameAgent.init(this);
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		
		Log.e("HUMMING_BIRD", "onCreate END");
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
		 SsjjFNSDK.getInstance().onResume();
		 Log.e("HUMMING_BIRD", "onResume END");     
		 
		 //umeng
		 MobclickAgent.onResume(this);
		 
		 Log.e("HUMMING_BIRD", "XGPushManager onResume END");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SsjjFNSDK.getInstance().onPause();
		Log.e("HUMMING_BIRD", "onPause END");    
		
		//umeng
		MobclickAgent.onPause(this);
		Log.e("HUMMING_BIRD", "XGPushManager onPause END");
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		SsjjFNSDK.getInstance().onDestroy();
		Log.e("HUMMING_BIRD", "onDestroy END");  
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates; no SDK is told about configuration changes.
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SsjjFNSDK.getInstance().onNewIntent(intent);
		Log.e("HUMMING_BIRD", "onNewIntent END");  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded unfiltered to the SDK after the base activity has handled it.
		SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		Log.e("HUMMING_BIRD", "onActivityResult END");  
		
	}
	@Override
	protected void onStart() {
		super.onStart();
        SsjjFNSDK.getInstance().onStart();
        Log.e("HUMMING_BIRD", "onStart END");  	
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		SsjjFNSDK.getInstance().onRestart();
		Log.e("HUMMING_BIRD", "onRestart END");
	}
	@Override
	protected void onStop() {
		super.onStop();
		SsjjFNSDK.getInstance().onStop();
		Log.e("HUMMING_BIRD", "onStop END");
	}

}
