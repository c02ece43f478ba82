// Stand-in for the cocos2d-x engine's bridge into Lua. There is no Lua state here: each call is
// logged under the tag "Cocos2dxLuaJavaBridge", so a run can read what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		// Always 0 in this stub, while the engine's native call returns what the Lua function
		// returned.
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}
}
