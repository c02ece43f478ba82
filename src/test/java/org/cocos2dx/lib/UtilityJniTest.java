/*
 * Robolectric tests of the utility class Lua calls: startup wiring, quitting, device facts, asset
 * copying, the web notice and shake detection. The static helpers start, idle and lua are shared
 * with PayTest. start builds the activity through its whole create-to-resume setup, idle runs what
 * was posted to the main looper, and lua reads back what the stub bridge logged. Any call that
 * posts work must be followed by idle before its result is checked.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UtilityJniTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	static void idle() {
		// Runs every task posted to the main looper that is due now, without moving the fake clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the Lua bridge received, in order. */
	static List<String> lua() {
		List<String> msgs = new ArrayList<>();
		// Result calls and releases share this tag, so the list keeps their interleaving.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void startJoinsAllThreeClasses() {
		AppActivity activity = start();
		assertSame(activity, UtilityJni.mContext);
		assertSame(activity, UniPay_sdk.context);
		assertSame(activity, dx_sdk.context);
	}

	@Test
	public void quitFinishesAndExitsWithZero() {
		final AppActivity activity = start();
		assertEquals(Integer.valueOf(0), ExitTrap.status(new Runnable() {
			public void run() {
				// updateCencel(3) is expected to finish the activity and exit with status 0; the
				// trap keeps the JVM alive.
				UtilityJni.updateCencel(3);
				idle();
			}
		}));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deviceFacts() {
		AppActivity activity = start();
		assertEquals("US", UtilityJni.getLanguage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives 1 and removed storage gives 0, an int rather than a boolean.
		assertEquals(1, UtilityJni.isSDCardExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, UtilityJni.isSDCardExist());
		assertEquals("org.cocos2dx.lib", UtilityJni.getPkgName());
		// Called on an instance, unlike the static calls around it; the result must equal the
		// activity's APK path.
		assertEquals(activity.getApplicationInfo().sourceDir, new UtilityJni().getPackageResourcePath());
	}

	@Test
	public void imsiFallsBackToDeviceIdAndIsNullWithoutSim() {
		AppActivity activity = start();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// With the SIM ready and a full subscriber id, the IMSI is that id and the IMEI is the
		// device id.
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setDeviceId("356938035643809");
		phone.setSubscriberId("460001234567890");
		assertEquals("460001234567890", UtilityJni.getImsi());
		assertEquals("356938035643809", UtilityJni.getImei());
		// A five-digit subscriber id is not accepted, so getImsi is expected to fall back to the
		// device id.
		phone.setSubscriberId("46000");
		assertEquals("356938035643809", UtilityJni.getImsi());
		// With no SIM, getImsi gives null even though a device id is still set.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertNull(UtilityJni.getImsi());
	}

	@Test
	public void copyAssetsOverwritesThenDeleDataRemovesAll() throws Exception {
		start();
		File root = tmp.newFolder("game");
		File dir = new File(root, "notice");
		dir.mkdirs();
		// An old a.txt is seeded to prove the copy overwrites existing files rather than skipping
		// them.
		Files.writeString(new File(dir, "a.txt").toPath(), "old");
		UtilityJni.copyAssets("notice", dir.getPath() + "/");
		idle();
		// Progress is expected to read 100 once the copy and any posted work have finished.
		assertEquals(100, UtilityJni.getcopyPer());
		assertEquals("one\n", Files.readString(new File(dir, "a.txt").toPath()));
		assertEquals("two\n", Files.readString(new File(dir, "b.txt").toPath()));
		// deleData gets the root, one level above the copied folder, and must remove it with
		// everything under it.
		UtilityJni.deleData(root.getPath());
		assertFalse(root.exists());
	}

	@Test
	public void webNoticeOpensWithTimeAndCloses() {
		AppActivity activity = start();
		UtilityJni.CreateWeb(10, 20, 110, 220, "http://localhost/notice");
		idle();
		// CreateWeb adds its layout to the activity's content view and leaves the web view hidden
		// until OpenWeb.
		assertSame(activity.findViewById(android.R.id.content), UtilityJni.mylayout.getParent());
		assertEquals(View.INVISIBLE, UtilityJni.webview.getVisibility());
		UtilityJni.OpenWeb();
		idle();
		// OpenWeb loads the url with a time query parameter appended and shows the view; CloseWeb
		// only hides it again.
		assertTrue(shadowOf(UtilityJni.webview).getLastLoadedUrl().startsWith("http://localhost/notice?time="));
		assertEquals(View.VISIBLE, UtilityJni.webview.getVisibility());
		UtilityJni.CloseWeb();
		idle();
		assertEquals(View.INVISIBLE, UtilityJni.webview.getVisibility());
	}

	/**
	 * The Config line has Robolectric instrument the app's own package, so that clock reads in
	 * those classes follow the fake time that shake advances.
	 */
	@Test
	@Config(instrumentedPackages = "org.cocos2dx.lib")
	public void sharpShakeVibratesAndTellsLuaUntilPaused() {
		AppActivity activity = start();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Lua function 7 is the one that should receive the shake result.
		UtilityJni.ShackOnResume(7);
		// Trace: x goes 0, then 5 after 200 ms, then 40 only 100 ms later. None of these may
		// vibrate or reach Lua.
		shake(sensors, accelerometer, 200, 0);
		shake(sensors, accelerometer, 200, 5);
		shake(sensors, accelerometer, 100, 40);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, lua().size());
		// The next event, 200 ms on with x still at 40, must vibrate for 200 ms and send success
		// to function 7, then release it.
		shake(sensors, accelerometer, 200, 40);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertEquals(Arrays.asList("call 7 success", "release 7"), lua());
		// After pause, further events must not reach Lua, so the log keeps only its two earlier
		// lines.
		UtilityJni.ShackOnPause();
		shake(sensors, accelerometer, 200, 0);
		assertEquals(2, lua().size());
	}

	/** After ms, x changes to the given value. */
	private static void shake(SensorManager sensors, Sensor accelerometer, long ms, float x) {
		// Advancing the clock first makes the event arrive ms after the previous one; the final
		// idle runs anything the listener posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
		idle();
	}
}
