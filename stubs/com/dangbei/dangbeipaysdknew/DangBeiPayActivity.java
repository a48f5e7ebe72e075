/*
 * Stand-in for the channel's billing screen (no billing service here): it answers unpaid
 * (RESULT_CANCELED). Only a test's own call to setAnswerPaid makes it answer paid.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DangBeiPayActivity extends Activity {

	private static boolean sAnswerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Log.i("DangBeiPayActivity", "PID " + in.getStringExtra("PID") + " order " + in.getStringExtra("order")
				+ " extra " + in.getStringExtra("extra"));
		if (sAnswerPaid) {
			Intent result = new Intent();
			result.putExtra("back", 1);
			result.putExtra("Out_trade_no", in.getStringExtra("order"));
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
