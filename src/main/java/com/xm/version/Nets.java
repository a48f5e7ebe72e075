package com.xm.version;

/**
 * One whole frame of the version check, [int length][body], as sent or received.
 */
public class Nets {
	public byte[] data;
	public int length;

	public Nets(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
}
