/*
 * Stand-in for the USB serial driver library's I/O manager, which no package registry here serves.
 * Written from this project's callers: only the members that they use.
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a port's I/O on the thread that runs it: writes what {@link #writeAsync(byte[])} queued and
 * hands what it reads to the listener, until {@link #stop()} or an I/O error.
 */
public class SerialInputOutputManager implements Runnable {

	private static final int READ_WAIT_MILLIS = 50;
	private static final int BUFFER_SIZE = 4096;

	private final UsbSerialPort mPort;
	private final Listener mListener;
	private final Queue<byte[]> mWriteQueue = new ConcurrentLinkedQueue<byte[]>();
	private volatile boolean mRunning = true;

	public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
		mPort = port;
		mListener = listener;
	}

	public void writeAsync(byte[] data) {
		mWriteQueue.add(data);
	}

	public void stop() {
		mRunning = false;
	}

	@Override
	public void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			while (mRunning) {
				byte[] out;
				while ((out = mWriteQueue.poll()) != null) {
					mPort.write(out, READ_WAIT_MILLIS);
				}
				int len = mPort.read(buffer, READ_WAIT_MILLIS);
				if (len > 0 && mRunning) {
					mListener.onNewData(Arrays.copyOf(buffer, len));
				}
			}
		} catch (IOException e) {
			mListener.onRunError(e);
		}
	}

	public interface Listener {

		void onNewData(byte[] data);

		void onRunError(Exception e);

	}

}
