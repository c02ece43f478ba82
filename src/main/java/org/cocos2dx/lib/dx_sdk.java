/*
 * Routes EgamePay payments, the more-games page and the exit prompt, and returns payment outcomes
 * to Lua callbacks. setContext must run first: it stores the activity and builds mHandle on the
 * calling thread. onPay and moreGame only queue messages for that handler. A queued payment
 * reaches Pay, whose listener calls the Lua function on the GL thread with success, fail or
 * cancel.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

public class dx_sdk 
{
	static Cocos2dxActivity context;
	public void onCreate(Bundle savedInstanceState) 
	{
	}

	public static void setContext(Cocos2dxActivity context_) 
	{
		context = context_;
		initHandler();
	}

	private static void displayMsg(String message)
	{
	}
	
	private static  payInfo m_info;
	private static Handler mHandle;
	/**
	 * Binds to the calling thread's looper, so setContext must run on a thread that has one.
	 */
	public static void initHandler(){
		m_info = new payInfo();
		mHandle = new Handler(){
			public void handleMessage(Message msg) {
				
				// arg1 picks the action: 2 opens more games, 3 pays with the payInfo carried in
				// obj, and 1 does nothing.
				if(msg.arg1 == 1){
				}else if (msg.arg1 == 2){
					EgamePay.moreGame(context);
				}else if (msg.arg1 == 3){
					payInfo info = (payInfo)msg.obj;
					HashMap payParams = new HashMap();
					// The SDK request carries only the money value, under the key "toolsAlias".
					payParams.put("toolsAlias", info.getMoney());
					Pay(payParams,info.getFuncId());
				}
			};
		};
	}
	
	public static void logout(){
		
		// Only exit() ends the game, by finishing the activity and then the whole process. cancel
		// leaves it running.
		EgamePay.exit(context, new EgameExitListener() {
			@Override
	        public void exit() {
				
				context.finish();
				System.exit(0);
			}

			@Override
			public void cancel() {
				
			}
	    });
	}
	
	public static void moreGame(){
		Message msg = mHandle.obtainMessage();
		msg.arg1 = 2;
		mHandle.sendMessage(msg);
		
	}
	
	private static void Pay(HashMap payParams,final int luaFunctionId){
		EgamePay.pay(context, payParams, new EgamePayListener() {
			@Override
	        public void paySuccess(Map params) {
				context.runOnGLThread(new Runnable() {   
					    @Override  
					    public void run() {    
					    	// Each outcome releases the Lua function after its one call, so a
					    	// luaFunctionId serves a single payment.
					    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "success");
		    				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
					    }
					});
			}

			@Override
			public void payFailed(Map params, int errorInt) {
				// The dialog is built before the fail result is queued and shown after it, with no
				// title or message set.
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				context.runOnGLThread(new Runnable() {   
				    @Override  
				    public void run() {    
				    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "fail");
        				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				    }
				});
				dialog.show();
			}

			@Override
			public void payCancel(Map params) {
				context.runOnGLThread(new Runnable() {   
				    @Override  
				    public void run() {    
				    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "cancel");
        				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				    }
				});
			}
	    });
	}

	
	/**
	 * Each call sends a payInfo of its own, so a second call before the first message is handled
	 * leaves the first payment's money and id alone.
	 */
	public static void onPay(String money,String desc,int luaFunctionId){
 		
		m_info = new payInfo();
		m_info.setMoney(money);
		m_info.setFuncId(luaFunctionId);
		m_info.setDesc(desc);
		Message msg = mHandle.obtainMessage();
		msg.arg1 = 3;
		msg.obj = m_info;
		mHandle.sendMessage(msg);
	}
}
