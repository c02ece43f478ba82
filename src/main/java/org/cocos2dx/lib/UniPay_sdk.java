/*
 * Starts a payment through Utils.getInstances().pay and hands its outcome back to a Lua callback.
 * setContext must run first, because the pay call and the result dialogs both use the static
 * activity. pay posts the SDK call to the main looper with a payCallback that holds the Lua id.
 * PayResult turns the flag into a result word, shows a dialog with the outcome, and then calls the
 * Lua function on the GL thread and releases it.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.unicom.dcLoader.Utils;

public class UniPay_sdk {
	static Cocos2dxActivity context;
	static int luaFunctionId;
	public static void setContext(Cocos2dxActivity context_) 
	{
		context = context_;
	}

	private static Handler mHandler = new Handler(Looper.getMainLooper());
	protected static void showPayResultOffLine(final String result){
		// The dialog is built inside a main-looper post, so it is created on the UI thread
		// whatever thread calls this. setCancelable(false) leaves the ok button as the only way to
		// close it.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(result);
				builder.setTitle("单机支付结果");
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() { 
					@Override 
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
					} 
				}); 
				builder.setCancelable(false);
				builder.create().show();
			}
		});	
	}

	static class payCallback implements Utils.UnipayPayResultListener
	{
		private final int luaFunctionId;
		private payCallback(int luaFunctionId) {
			this.luaFunctionId = luaFunctionId;
		}

		@Override
		public void PayResult(String paycode,int flag, int leftday, String msg)	{
			String result = "";
        	switch(flag){
        	case 1:
        		result = "success";
        		showPayResultOffLine("支付成功");
        		break;
        	case 2:
        		result = "fail";
        		showPayResultOffLine("支付失败");
        		break;
        	case 3:
        		result = "cancel";
        		showPayResultOffLine("支付取消");
        		break;
    		default:
    			break;
        	}
			// Copied to a final local so the GL-thread Runnable can capture it.
			final String resultStr = result;
			context.runOnGLThread(new Runnable() {   
			    @Override  
			    public void run() {    
			    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, resultStr);
	                // The function is released after this one call, so each id answers exactly one
	                // result.
	                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
			    }
			});
		}
	}

	/**
	 * Each pay hands its own id to its callback, so a second pay before the first result arrives
	 * does not take the first result.
	 */
	public static void pay(final String number, final int luaFuncId){
		luaFunctionId = luaFuncId;
		mHandler.post(new Runnable() { 
	        @Override
	        public void run() {
	        	Utils.getInstances().pay(context, number, new payCallback(luaFuncId));
	        }
	    });
	}
}
