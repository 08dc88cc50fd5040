/*
 * Carries the serial link to the board over one UsbSerialPort. start() runs a
 * SerialInputOutputManager on a single-thread executor; each chunk it reads goes through
 * mListener, which checks the packet header and hands valid packets to SProtocol.parseCmd with
 * mHandler. write() queues outgoing bytes on that manager, so start() must run before any write.
 * setupConnection() clears the version info in MyApplication and keeps retrying port settings
 * until a reply fills it in, and disconnect() stops the manager before closing the port.
 */
package ru.lanriza.simplebgc.usb;

import android.os.Handler;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.lanriza.simplebgc.app.MyApplication;
import ru.lanriza.simplebgc.protocol.SProtocol;
import ru.lanriza.simplebgc.service.ICommandPoolExecutor;
import ru.lanriza.simplebgc.service.IConnectedThread;
import ru.lanriza.simplebgc.utils.LogUtils;

/**
 * Talks to the board over a single {@link UsbSerialPort} instance and passes
 * incoming commands to the protocol parser.
 * 
 */
public class UsbSerialController implements IConnectedThread {

	private final String TAG = UsbSerialController.class.getSimpleName();

	private UsbSerialPort mPort = null;
	private Handler mHandler;
	private ICommandPoolExecutor mCmdPoolExecutor;

	/** Parity for serial connection */
	private static int parity = UsbSerialPort.PARITY_NONE;
	/** Index of array SERIAL_BAUD_RATES with selected baud */
	private static int baudIndex = 0;
	/** Possible baud rates for serial connection */
	public static int SERIAL_BAUD_RATES[] = { 115200, 57600, 38400, 19200,
			9600 };

	private final ExecutorService mExecutor = Executors
			.newSingleThreadExecutor();

	private SerialInputOutputManager mSerialIoManager;

	public UsbSerialController(UsbSerialPort port, Handler handler,
			ICommandPoolExecutor poolExecutor) {
		mPort = port;
		mHandler = handler;
		mCmdPoolExecutor = poolExecutor;
	}

	public void disconnect() {
		stopIoManager();
		if (mPort != null) {
			try {
				mPort.close();
			} catch (IOException e) {
				// Ignore.
			}
			mPort = null;
		}
	}

	/**
	 * Blocks the calling thread. It tries 5 baud rates, each with no parity and then even parity,
	 * at 8 data bits and 1 stop bit, and repeats the whole pass until version info is set; the
	 * loop conditions stop it right after the combination that got an answer.
	 */
	public void setupConnection() {
		MyApplication.setVersionInfo(null);
		// Cycle through baud rates and parities until the board answers
		while (MyApplication.getVersionInfo() == null) {
			for (int i = 0; i < SERIAL_BAUD_RATES.length
					&& MyApplication.getVersionInfo() == null; i++) {
				for (int j = 0; j < 2
						&& MyApplication.getVersionInfo() == null; j++) {
					int currParity;
					if (j == 0) {
						currParity = UsbSerialPort.PARITY_NONE;
					} else {
						currParity = UsbSerialPort.PARITY_EVEN;
					}
					try {
						mPort.setParameters(SERIAL_BAUD_RATES[i], 8, 1,
								currParity);
						mCmdPoolExecutor.scheduleCommand((byte) SProtocol.CMD_BOARD_INFO);
						mCmdPoolExecutor.scheduleCommand((byte) SProtocol.CMD_BOARD_INFO);
					} catch (IOException e) {
						LogUtils.LOGE(TAG,
								"Error setting up device: " + e.getMessage(), e);
					}
					try {
						// Each combination gets 300 ms, so one full pass over the 10 combinations
						// takes at least 3 s.
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	private void stopIoManager() {
		if (mSerialIoManager != null) {
			LogUtils.LOGI(TAG, "Stopping io manager ..");
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	private void startIoManager() {
		if (mPort != null) {
			LogUtils.LOGI(TAG, "Starting io manager ..");
			mSerialIoManager = new SerialInputOutputManager(mPort, mListener);
			mExecutor.submit(mSerialIoManager);
		}
	}

	/**
	 * The executor has one thread, so a new manager only starts running after the previous one's
	 * run returns.
	 */
	public void start() {
		stopIoManager();
		startIoManager();
	}

	private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

		@Override
		public void onRunError(Exception e) {
			LogUtils.LOGD(TAG, "Runner stopped.");
		}

		@Override
		public void onNewData(final byte[] data) {
			// Each chunk is read as one whole packet starting at index 0: the '>' marker, command
			// id, payload size, then header checksum.
			if (data != null && data.length >= 4 && data[0] == '>') {
				int cmdId = data[1] & 0xFF;
				int size = data[2] & 0xFF;
				int checksum = data[3] & 0xFF;

				// A chunk shorter than its declared payload is dropped, not kept for the next
				// chunk; for example, size 10 needs at least 14 bytes.
				if (data.length < 4 + size) {
					return;
				}

				// The header checksum is (cmdId + size) mod 256; for example, cmdId 86 and size
				// 200 give 286 % 256 = 30. Id 0 is never passed on.
				if (cmdId != 0 && (cmdId + size) % 256 == checksum) {
					SProtocol.parseCmd(cmdId, data, size, mHandler, TAG);
				}
			}
		}
	};

	@Override
	public void write(byte[] bytes) {
		mSerialIoManager.writeAsync(bytes);
	}

}
