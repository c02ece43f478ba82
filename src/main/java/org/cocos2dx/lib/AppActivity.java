/*
 * Activity the game runs in. After the engine activity's own setup, it hands itself to the three
 * classes Lua calls into, which keep it in static fields.
 */
package org.cocos2dx.lib;

import android.os.Bundle;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Joins the Lua-called classes to this activity. Runs on the main thread, so their handlers
	 * bind to the main looper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilityJni.initJni(this);
		UniPay_sdk.setContext(this);
		dx_sdk.setContext(this);
	}
}
