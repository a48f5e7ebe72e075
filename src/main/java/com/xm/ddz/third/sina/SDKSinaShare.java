package com.xm.ddz.third.sina;

/**
 * 新浪微博分享: this channel has no Sina share, like its other share hooks.
 */
public class SDKSinaShare {

	public static void initSinaSdk() {
	}
}
