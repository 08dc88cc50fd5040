/*
 * Stand-in for the gimbal controller board, a device, on the far side of its USB serial port.
 * It speaks the board's framing: it answers board-info requests with its versions and confirms
 * every other command.
 */
package board;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The board's port and driver in one. It hears only while the port is set to its own baud rate and
 * parity; each read returns at most one queued answer frame.
 */
public class BoardStandIn implements UsbSerialPort, UsbSerialDriver {

	public static final int CMD_BOARD_INFO = 86;
	public static final int CMD_CONFIRM = 67;

	private final UsbDevice mDevice;
	private final int mBaudRate;
	private final int mParity;
	private final int mBoardVersion;
	private final int mFirmwareVersion;
	private final BlockingQueue<byte[]> mAnswers = new LinkedBlockingQueue<byte[]>();
	private volatile boolean mOpen;
	private volatile int mPortBaudRate;
	private volatile int mPortParity;

	public BoardStandIn(UsbDevice device, int baudRate, int parity,
			int boardVersion, int firmwareVersion) {
		mDevice = device;
		mBaudRate = baudRate;
		mParity = parity;
		mBoardVersion = boardVersion;
		mFirmwareVersion = firmwareVersion;
	}

	/**
	 * A frame: '>', the command id, the payload size, (id + size) % 256, the payload, then the sum
	 * of the payload bytes % 256.
	 */
	public static byte[] frame(int cmdId, byte... payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = '>';
		frame[1] = (byte) cmdId;
		frame[2] = (byte) payload.length;
		frame[3] = (byte) (cmdId + payload.length);
		int sum = 0;
		for (int i = 0; i < payload.length; i++) {
			frame[4 + i] = payload[i];
			sum += payload[i] & 0xFF;
		}
		frame[frame.length - 1] = (byte) sum;
		return frame;
	}

	@Override
	public UsbSerialDriver getDriver() {
		return this;
	}

	@Override
	public UsbDevice getDevice() {
		return mDevice;
	}

	@Override
	public void open(UsbDeviceConnection connection) throws IOException {
		if (mOpen) {
			throw new IOException("Already open");
		}
		mOpen = true;
	}

	@Override
	public void close() throws IOException {
		checkOpen();
		mOpen = false;
		mAnswers.clear();
	}

	@Override
	public void setParameters(int baudRate, int dataBits, int stopBits,
			int parity) throws IOException {
		checkOpen();
		mPortBaudRate = baudRate;
		mPortParity = parity;
	}

	@Override
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		checkOpen();
		byte[] answer;
		try {
			answer = mAnswers.poll(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
		if (answer == null) {
			return 0;
		}
		int len = Math.min(answer.length, dest.length);
		System.arraycopy(answer, 0, dest, 0, len);
		return len;
	}

	/**
	 * Answers each well-formed frame in src, in order, while the port's setting is the board's;
	 * bytes sent at another setting are lost.
	 */
	@Override
	public int write(byte[] src, int timeoutMillis) throws IOException {
		checkOpen();
		if (mPortBaudRate != mBaudRate || mPortParity != mParity) {
			return src.length;
		}
		int pos = 0;
		while (pos + 5 <= src.length && src[pos] == '>') {
			int cmdId = src[pos + 1] & 0xFF;
			int size = src[pos + 2] & 0xFF;
			int end = pos + 4 + size;
			if ((cmdId + size) % 256 != (src[pos + 3] & 0xFF)
					|| end >= src.length) {
				break;
			}
			int sum = 0;
			for (int i = pos + 4; i < end; i++) {
				sum += src[i] & 0xFF;
			}
			if (sum % 256 != (src[end] & 0xFF)) {
				break;
			}
			if (cmdId == CMD_BOARD_INFO) {
				mAnswers.add(frame(CMD_BOARD_INFO, (byte) mBoardVersion,
						(byte) mFirmwareVersion, (byte) (mFirmwareVersion >> 8)));
			} else {
				mAnswers.add(frame(CMD_CONFIRM, (byte) cmdId));
			}
			pos = end + 1;
		}
		return src.length;
	}

	private void checkOpen() throws IOException {
		if (!mOpen) {
			throw new IOException("Not open");
		}
	}

}
