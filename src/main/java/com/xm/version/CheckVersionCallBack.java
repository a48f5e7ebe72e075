package com.xm.version;

/**
 * Called on the socket's thread, not the UI thread.
 */
public interface CheckVersionCallBack {
	void ReceivDataFinishCallBack();

	/** socketErr is negative: XmSocketClient.ERR_CONNECT or ERR_IO. */
	void SocketErro(int socketErr);
}
