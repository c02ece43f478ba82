/*
 * Robolectric tests of the Unicom and Telecom pay paths and the Telecom extras, run against the
 * stub SDKs. Reflection flips the stubs' answers, and results are read back from what the stub
 * bridge and the stub Telecom SDK log. Each test first starts the activity so the pay classes hold
 * a context. It then idles the main looper so posted work finishes before anything is checked. The
 * After method resets both answers to unpaid because those fields are static and would otherwise
 * carry into the next test.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.UtilityJniTest.idle;
import static org.cocos2dx.lib.UtilityJniTest.lua;
import static org.cocos2dx.lib.UtilityJniTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import cn.egame.terminal.paysdk.EgamePay;
import com.unicom.dcLoader.Utils;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/** Sets what a pay stand-in answers; only tests do this. */
	private static void answer(Class<?> sdk, String field, int value) throws Exception {
		Field f = sdk.getDeclaredField(field);
		// The fields are private static, so access must be opened and null is given as the target.
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@After
	public void unpaid() throws Exception {
		answer(Utils.class, "flag", 2);
		answer(EgamePay.class, "answer", 2);
	}

	/**
	 * Expected bridge log for one payment: the result is sent to Lua function luaId, then that
	 * function is released.
	 */
	private static List<String> sent(int luaId, String result) {
		return Arrays.asList("call " + luaId + " " + result, "release " + luaId);
	}

	/** Pays through Unicom; returns the message of the dialog shown, or null. */
	private static String unicomPay(int luaId) {
		// Clearing the logs and the dialog record first means the checks below see only this
		// payment.
		ShadowLog.clear();
		ShadowAlertDialog.reset();
		UniPay_sdk.pay("001", luaId);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void unicomResultShownAndSentToLua() throws Exception {
		start();
		// With the default flag 2, the player sees the failure dialog and Lua gets fail.
		assertEquals("支付失败", unicomPay(4));
		assertEquals(sent(4, "fail"), lua());
		ShadowLog.clear();
		// Two payments made before a single idle must each reach Lua, in call order, each release
		// following its own call.
		UniPay_sdk.pay("001", 8);
		UniPay_sdk.pay("001", 9);
		idle();
		assertEquals(Arrays.asList("call 8 fail", "release 8", "call 9 fail", "release 9"), lua());
		answer(Utils.class, "flag", 1);
		assertEquals("支付成功", unicomPay(5));
		assertEquals(sent(5, "success"), lua());
		answer(Utils.class, "flag", 3);
		assertEquals("支付取消", unicomPay(6));
		assertEquals(sent(6, "cancel"), lua());
		// A flag outside 1 to 3 is expected to show no dialog and to send Lua an empty string.
		answer(Utils.class, "flag", 9);
		assertNull(unicomPay(7));
		assertEquals(sent(7, ""), lua());
	}

	private static void telecomPay(int luaId) {
		ShadowLog.clear();
		dx_sdk.onPay("6", "gold", luaId);
		idle();
	}

	@Test
	public void telecomPaysToolsAliasAndSendsResultToLua() throws Exception {
		start();
		telecomPay(4);
		// The stub logs the params map, so the first argument is expected to arrive as the map's
		// single toolsAlias entry.
		assertEquals("pay {toolsAlias=6}", ShadowLog.getLogsForTag("EgamePay").get(0).msg);
		assertEquals(sent(4, "fail"), lua());
		ShadowLog.clear();
		dx_sdk.onPay("6", "gold", 8);
		dx_sdk.onPay("8", "gem", 9);
		idle();
		// Only the first of the two logged payments is checked here.
		assertEquals("pay {toolsAlias=6}", ShadowLog.getLogsForTag("EgamePay").get(0).msg);
		assertEquals(Arrays.asList("call 8 fail", "release 8", "call 9 fail", "release 9"), lua());
		answer(EgamePay.class, "answer", 1);
		telecomPay(5);
		assertEquals(sent(5, "success"), lua());
		answer(EgamePay.class, "answer", 3);
		telecomPay(6);
		assertEquals(sent(6, "cancel"), lua());
	}

	@Test
	public void moreGamesReachedWithTheActivity() {
		start();
		dx_sdk.moreGame();
		idle();
		assertEquals("moreGame org.cocos2dx.lib", ShadowLog.getLogsForTag("EgamePay").get(0).msg);
	}

	@Test
	public void logoutCancelKeepsGameAndConfirmExits() {
		final AppActivity activity = start();
		dx_sdk.logout();
		// Cancel in the exit dialog must leave the activity running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		dx_sdk.logout();
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirm is expected to finish the activity and call System.exit(0), which is trapped so
		// the test run survives.
		assertEquals(Integer.valueOf(0), ExitTrap.status(new Runnable() {
			public void run() {
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
		}));
		assertTrue(activity.isFinishing());
	}
}
