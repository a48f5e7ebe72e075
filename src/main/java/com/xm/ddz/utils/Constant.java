/*
 * A single mutable static flag shared across the app.
 */
package com.xm.ddz.utils;

public class Constant {
	// 是否可以显示移动的计费点 (operator 1)
	public static boolean bInitMobile = false;
}
