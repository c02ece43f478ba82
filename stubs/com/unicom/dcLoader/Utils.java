// Stand-in for the Unicom carrier pay SDK. There is no billing service here: every payment
// answers unpaid (flag 2). Only the tests change the answer.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int leftday, String msg);
	}

	private static final Utils instance = new Utils();
	private static int flag = 2;

	public static Utils getInstances() {
		return instance;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		listener.PayResult(paycode, flag, 0, "");
	}
}
