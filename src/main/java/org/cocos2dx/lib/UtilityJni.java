/*
 * Static helpers for device and storage queries, recursive asset copying with polled progress,
 * file deletion, an overlay web view and shake detection. initJni must run first, since most
 * helpers read mContext and the services it fetches. Work on views, the activity or the asset copy
 * is queued on mProcessHandler, so it runs in arrival order on that handler's thread. A detected
 * shake also goes through that handler to call, on the GL thread, the Lua function stored by
 * ShackOnResume.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class UtilityJni {
	static Context mContext = null;
	static int copy_curper = 0;
	static int curnum = 0;
	static int partnum = 0;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * initialises this class. ID_COPYASSETS is a compile-time constant 0, which lets it serve as a
	 * case label although it is declared further down.
	 */
	private static Handler mProcessHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				quit();
			}
				break;
			case 6:
				// The current time in milliseconds is added as a query, so each open requests a
				// different URL.
				webview.loadUrl(strUrlNotice+"?time="+System.currentTimeMillis());
				webview.setVisibility(View.VISIBLE);
				break;
			case 5:
				webview.setVisibility(View.INVISIBLE);
				break;
			case ID_COPYASSETS: {
				// The copy runs synchronously on this handler's thread. A poller of getcopyPer
				// therefore sees 0 to 99 while it runs, and 100 only after CopyAssets returns.
				copy_curper = 0;
				curnum = 0;
				partnum = 0;
				Bundle b = msg.getData();

				String asset = b.getString("assetDir");
				String dir = b.getString("dir");

				CopyAssets(asset, dir);

				copy_curper = 100;
			}
			break;
			case 7:
				((Cocos2dxActivity)mContext).runOnGLThread(new Runnable() {   
				    @Override  
				    public void run() {    
				    	// founction is read when this runs, so it holds the id that ShackOnResume
				    	// stored last. Releasing it after one call means each stored id reports a
				    	// single shake.
				    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(founction, "success");
		                Cocos2dxLuaJavaBridge.releaseLuaFunction(founction);
				    }
				});
			}
		}
	};

	public static void updateCencel(int id) {
		Message msg = mProcessHandler.obtainMessage();
		msg.what = 1;
		mProcessHandler.sendMessage(msg);
	}

	public static void quit() {
		((Cocos2dxActivity) mContext).finish();
		System.exit(0);
	}

	public static String getLanguage() {
		// Returns the default locale's country code, such as "US" for en_US, not a language code.
		return Locale.getDefault().getCountry();
	}

	public static int isSDCardExist() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return 1;
		}
		return 0;
	}

	
	public static String getPkgName(){
		Log.i("JNIMsg", "==========getPkgName==========");
		String PkgName = null;
		if (mContext != null) {
			PkgName = mContext.getPackageName();
			Log.i("JNIMsg", PkgName);
		}
		return PkgName;
	}
	
	
	public String getPackageResourcePath(){
		Log.i("JNIMsg", "==========getPackageResourcePath==========");
		String ResourcePath = null;
		if (mContext != null) {
			ResourcePath = mContext.getPackageResourcePath();
			Log.i("JNIMsg", ResourcePath);
		}
		return ResourcePath;
	}
	
	public static String getImsi() {
		String IMSI = null;
		if (mContext != null) {
			TelephonyManager gTeleManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String IMEI = new String();
			// Returns null when there is no context or the SIM is not ready. A subscriber id that
			// is null or shorter than 15 characters is replaced by the device id, so a
			// 14-character id yields the device id.
			if (gTeleManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				IMSI = gTeleManager.getSubscriberId();
				IMEI = gTeleManager.getDeviceId();
				if (IMSI == null) {
					IMSI = IMEI;
				} else {
					if (IMSI.length() < 15) {
						IMSI = IMEI;
					}
				}
			}
		}
		return IMSI;
	}
	
	public static String getImei() {
		String IMEI = null;
		if (mContext != null) {
			TelephonyManager gTeleManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = gTeleManager.getDeviceId();
		}
		return IMEI;
	}	

	static void CopyAssets(String assetDir, String dir) {
		String[] files;
		try {
			// A listing failure ends this level silently and leaves the progress counters as they
			// were.
			files = mContext.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
		}

		for (int i = 0; i < files.length; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				String fileName = files[i];
				// a name without '.' is treated as a folder
				if (!fileName.contains(".")) {
					if (0 == assetDir.length()) {
						// Subfolder targets are built as dir + fileName + "/", so dir must end
						// with a separator. The empty root assetDir is joined without a leading
						// slash.
						CopyAssets(fileName, dir + fileName + "/");
					} else {
						CopyAssets(assetDir + "/" + fileName, dir + fileName
								+ "/");
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				if (outFile.exists())
					outFile.delete();
				if (0 != assetDir.length())
					in = mContext.getResources().getAssets()
							.open(assetDir + "/" + fileName);
				else
					in = mContext.getResources().getAssets().open(fileName);
				out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				partnum++;
				// The static counters span every recursion level. Progress moves once per 11
				// files: curnum grows by 11 and percent = curnum*100/700, capped at 99. So 77
				// files give 11 and 693 give 99, and fewer than 11 files never move it before the
				// final 100.
				if(partnum>10){
					curnum += partnum;
					partnum = 0;
					int tempper=(curnum*100)/700;
					if(tempper>99)
						copy_curper=99;
					else
						copy_curper=tempper;
					Log.i("pernum", "====num:"+curnum+" temp:"+tempper+" copy:"+copy_curper);
				}
			} catch (FileNotFoundException fnfe1) {
				fnfe1.printStackTrace();
			} catch (java.io.IOException ioe) {
				ioe.printStackTrace();
			} finally {
				// closed on error too, so a failing file leaves no stream open
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (java.io.IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only queues the copy, so callers poll getcopyPer for completion rather than waiting on this
	 * call.
	 */
	public static void copyAssets(String assetDir, String dir) {
		Message msg = mProcessHandler.obtainMessage();
		msg.what = ID_COPYASSETS;
		Bundle b = new Bundle();
		b.putString("assetDir", assetDir);
		b.putString("dir", dir);
		msg.setData(b);

		mProcessHandler.sendMessage(msg);
	}

	public static int getcopyPer() {
		Log.i("pernum", "====getcopyPer copy:"+copy_curper);
		return copy_curper;
	}

	public static void DeleteFile(File file) {
		// Deletes depth first, children before their directory, since File.delete removes only
		// empty directories. A missing path does nothing, and failed deletes go unreported.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (File f : files) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

	public static void deleData(String fpath) {
		File file = new File(fpath);
		DeleteFile(file);
	}

	//--------------------------------------------------------shack--
	public static SensorManager sensorManager;
	public static Vibrator vibrator;
	public static final String TAG = "TestSensorActivity";
	/**
	 * Minimum scaled speed from onSensorChanged that counts as a shake; samples closer than
	 * UPTATE_INTERVAL_TIME ms to the last accepted one are dropped.
	 */
	private static final int SPEED_SHRESHOLD = 1000;
	private static final int UPTATE_INTERVAL_TIME = 200;
	public static long lastUpdateTime;
	public static float lastX;
	public static float lastY;
	public static float lastZ;

	public static WebView webview ;
	private static final int ID_COPYASSETS = 0;

	public static void initJni(Context con){
		// ShackOnResume and the sensor listener rely on the sensor manager and vibrator fetched
		// here.
		mContext = con;

		sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static String strUrlNotice;
	public static FrameLayout mylayout;
	public static ViewGroup.LayoutParams framelayout_params;
	
	/**
	 * Places a hidden web view between the corners (fPosX, fPosY) and (fPosBX, fPosBY), in pixels
	 * from the top left, over the game. OpenWeb loads strUrl into it.
	 */
	public static void CreateWeb(float fPosX,float fPosY,float fPosBX,float fPosBY,String strUrl){
		strUrlNotice = strUrl;
		// Size is the corner difference truncated to int. Corners (10, 20) and (310, 220) give a
		// 300 by 200 view at margins 10 and 20.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(fPosBX-fPosX), (int)(fPosBY-fPosY));
		params.leftMargin = (int)fPosX;
		params.topMargin = (int)fPosY;
		// Posted to the same handler that OpenWeb and CloseWeb message, so an open sent afterwards
		// finds the view in place. Each call adds a new layout and replaces the static references.
		mProcessHandler.post(new Runnable() {
			public void run() {
				webview = new WebView(mContext);
				webview.setVisibility(View.INVISIBLE);
				mylayout = new FrameLayout(mContext);
				mylayout.addView(webview, params);
				framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				((Cocos2dxActivity)mContext).addContentView(mylayout, framelayout_params);
			}
		});
	}
	 
	 public static void CloseWeb(){
		 Message msg = new Message();
		 msg.what = 5;
		 mProcessHandler.sendMessage(msg);
	 }
	 
	 public static void OpenWeb(){
		 Message msg = new Message();
		 msg.what = 6;
		 mProcessHandler.sendMessage(msg);
	 }
	 

	 public static int founction;
	public static void ShackOnResume(int luaFunctionId){
		if(sensorManager!=null){
			sensorManager.registerListener(sensorEventListener, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		}
		founction = luaFunctionId;
	}
	
	public static void ShackOnPause(){
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}
	
	public static SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			if(timeInterval < UPTATE_INTERVAL_TIME){
				return;
			}
			lastUpdateTime = currentUpdateTime;
				
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			// The first accepted sample compares against zeros, but its interval is the whole
			// epoch time. Its speed is therefore near zero, and it only sets the baseline.
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			
			lastX = x;
			lastY = y;
			lastZ = z;
			
			// Two samples 200 ms apart that differ by (12, 16, 0) have magnitude 20, giving
			// 20/200*10000 = 1000, just enough to trigger.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
			if(speed >= SPEED_SHRESHOLD){
				vibrator.vibrate(200);
				
				Message msg = new Message();
				msg.what = 7;
				mProcessHandler.sendMessage(msg);
			}
			
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	//--------------------------------------------------------shack end--

}
