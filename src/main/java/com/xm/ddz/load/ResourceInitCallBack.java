package com.xm.ddz.load;

/**
 * Told when the resource init that the application starts has finished.
 */
public interface ResourceInitCallBack {
	void initFinish();
}
