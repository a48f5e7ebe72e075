package com.xm.ddz.utils;

import android.telephony.SignalStrength;

/**
 * The mobile signal as a level from 0 (none or unknown) to 4 (great), from the GSM strength in
 * asu (0 to 31, 99 unknown).
 */
public class XMSignalStrenth {

	private final SignalStrength mSignalStrength;

	public XMSignalStrenth(SignalStrength signalStrength) {
		mSignalStrength = signalStrength;
	}

	public int getLevel() {
		int asu = mSignalStrength.getGsmSignalStrength();
		if (asu <= 2 || asu == 99) {
			return 0;
		} else if (asu >= 12) {
			return 4;
		} else if (asu >= 8) {
			return 3;
		} else if (asu >= 5) {
			return 2;
		}
		return 1;
	}
}
