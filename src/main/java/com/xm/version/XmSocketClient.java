/*
 * Runs the version check's exchange on one background thread. After connecting, the loop waits up
 * to 200 ms at a time for a queued frame, writes it, and blocks for the reply before taking the
 * next. SendMsg may come before or after StartThread, since frames wait in the queue. StopThread
 * only ends the loop at its next check. A failure while the client is still running closes the
 * socket and reports through SocketErro.
 */
package com.xm.version;

import com.xm.ddz.load.ConnectCfg;
import com.xm.ddz.log.XMLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The version check's connection to the connect config's dns address. Its thread connects, sends
 * each queued frame, reads one whole reply frame into GetRecVec() and calls back; a failure calls
 * SocketErro with a negative code.
 */
public class XmSocketClient {

	public static final int ERR_CONNECT = -1;
	public static final int ERR_IO = -2;

	private final CheckVersionCallBack mCallBack;
	private final Vector<Nets> mRecVec = new Vector<Nets>();
	private final LinkedBlockingQueue<Nets> mSendQueue = new LinkedBlockingQueue<Nets>();
	private volatile boolean mRunning = false;
	private Socket mSocket;

	public XmSocketClient(CheckVersionCallBack callBack) {
		mCallBack = callBack;
	}

	public void StartThread() {
		mRunning = true;
		new Thread(new Runnable() {
			public void run() {
				work();
			}
		}, "XmSocketClient").start();
	}

	public void StopThread() {
		mRunning = false;
	}

	public void SendMsg(byte[] data, int length) {
		mSendQueue.add(new Nets(Arrays.copyOf(data, length), length));
	}

	public Vector<Nets> GetRecVec() {
		return mRecVec;
	}

	public void CloseSocket() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			XMLog.Add(e.toString());
		}
	}

	private void work() {
		// Starts as ERR_CONNECT and becomes ERR_IO once connected, so SocketErro tells which phase
		// failed; a bad port number also counts as a connect failure.
		int err = ERR_CONNECT;
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(ConnectCfg.getDnsip(), Integer.parseInt(ConnectCfg.getDnsport())), 5000);
			mSocket.setSoTimeout(10000);
			err = ERR_IO;
			OutputStream out = mSocket.getOutputStream();
			DataInputStream in = new DataInputStream(mSocket.getInputStream());
			while (mRunning) {
				Nets msg = mSendQueue.poll(200, TimeUnit.MILLISECONDS);
				if (msg == null) {
					continue;
				}
				out.write(msg.data, 0, msg.length);
				out.flush();
				int length = in.readInt();
				// Rebuilds the whole frame with its prefix, e.g. length 12 gives a 16-byte array:
				// a 4-byte big-endian length, then 12 body bytes, as CheckVersion's decoder
				// expects.
				byte[] frame = new byte[4 + length];
				ByteBuffer.wrap(frame).putInt(length);
				in.readFully(frame, 4, length);
				mRecVec.add(new Nets(frame, frame.length));
				mCallBack.ReceivDataFinishCallBack();
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			// After StopThread, an exception such as a read failing on a closed socket is dropped
			// silently.
			if (mRunning) {
				XMLog.Add("XmSocketClient: " + e);
				mRunning = false;
				CloseSocket();
				mCallBack.SocketErro(err);
			}
		}
	}
}
