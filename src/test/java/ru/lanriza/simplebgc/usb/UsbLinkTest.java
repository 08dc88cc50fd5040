/*
 * Tests the USB link against BoardStandIn. This class is both the connect listener, which builds
 * and starts a controller on each opened port, and the executor that the controller sends commands
 * through. Handler messages arrive on a separate HandlerThread and are copied into a blocking
 * queue, so tests wait on it with timeouts. setUp clears the shared version info so one test's
 * value cannot satisfy another's assertion; tearDown disconnects any controller and stops the
 * thread.
 */
package ru.lanriza.simplebgc.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import board.BoardStandIn;
import ru.lanriza.simplebgc.app.MyApplication;
import ru.lanriza.simplebgc.protocol.VersionInfo;
import ru.lanriza.simplebgc.service.ICommandPoolExecutor;

/**
 * The link as an app joins it: connect, and in onUsbDeviceConnected a controller that writes the
 * request frames of its commands through itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest implements UsbConnectionHelper.UsbConnectedListener,
		ICommandPoolExecutor {

	private Activity mActivity;
	private UsbDevice mDevice;
	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private final BlockingQueue<Message> mMessages = new LinkedBlockingQueue<Message>();
	private UsbSerialPort mConnectedPort;
	private UsbSerialController mController;
	private int mFailures;

	@Before
	public void setUp() {
		MyApplication.setVersionInfo(null);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mDevice = Shadow.newInstanceOf(UsbDevice.class);
		mHandlerThread = new HandlerThread("ui");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper(), msg -> {
			// Copied because the looper recycles the original message once the handler returns.
			mMessages.add(Message.obtain(msg));
			return true;
		});
	}

	@After
	public void tearDown() {
		if (mController != null) {
			mController.disconnect();
		}
		mHandlerThread.quit();
	}

	@Override
	public void onUsbDeviceConnected(UsbSerialPort port) {
		mConnectedPort = port;
		mController = new UsbSerialController(port, mHandler, this);
		mController.start();
	}

	@Override
	public void onUSBDeviceConnectFailed() {
		mFailures++;
	}

	@Override
	public void scheduleCommand(byte cmdId) {
		mController.write(BoardStandIn.frame(cmdId));
	}

	private UsbConnectionHelper connect(UsbSerialPort port) {
		UsbConnectionHelper helper = new UsbConnectionHelper(mActivity, port, this);
		helper.connect();
		return helper;
	}

	private BoardStandIn board(int baudRate, int parity) {
		return new BoardStandIn(mDevice, baudRate, parity, 3, 0x0A32);
	}

	/** The next message with this what, skipping others; null if none comes. */
	private Message nextMessage(int what) throws InterruptedException {
		Message msg;
		// Each poll waits up to two seconds afresh, so skipped messages extend the wait and only a
		// two-second gap ends it with null.
		do {
			msg = mMessages.poll(2, TimeUnit.SECONDS);
		} while (msg != null && msg.what != what);
		return msg;
	}

	@Test
	public void connectHandsOpenedPortToListenerAndAnOpenPortFails() {
		BoardStandIn board = board(115200, UsbSerialPort.PARITY_NONE);
		connect(board);
		assertSame(board, mConnectedPort);
		assertEquals(0, mFailures);

		// BoardStandIn.open throws while the port is already open, so reconnecting the same port
		// is expected to count one failure.
		connect(board);
		assertEquals(1, mFailures);
	}

	/** A UsbManager that cannot open any device. */
	@Implements(UsbManager.class)
	public static class ShadowRefusingUsbManager extends ShadowUsbManager {

		@Implementation
		@Override
		protected UsbDeviceConnection openDevice(UsbDevice device) {
			return null;
		}

	}

	@Test
	@Config(shadows = ShadowRefusingUsbManager.class)
	public void aDeviceThatDoesNotOpenReportsFailure() {
		connect(board(115200, UsbSerialPort.PARITY_NONE));
		assertNull(mConnectedPort);
		assertEquals(1, mFailures);
	}

	@Test
	public void disconnectClosesThePortAndRepeatsHarmlessly() {
		BoardStandIn board = board(115200, UsbSerialPort.PARITY_NONE);
		UsbConnectionHelper helper = connect(board);
		helper.disconnect();
		helper.disconnect();
		// Cleared so the next assertSame proves a fresh connect; reopening succeeds only if
		// disconnect closed the port.
		mConnectedPort = null;
		connect(board);
		assertSame(board, mConnectedPort);
		assertEquals(0, mFailures);
	}

	@Test
	public void setupConnectionEndsAtTheBoardsSetting() throws Exception {
		// The board hears only 38400 baud with even parity, so setupConnection must settle there
		// for the versions to come back.
		connect(board(38400, UsbSerialPort.PARITY_EVEN));
		mController.setupConnection();
		VersionInfo info = MyApplication.getVersionInfo();
		assertEquals(3, info.boardVersion);
		assertEquals(0x0A32, info.firmwareVersion);
		mController.disconnect();

		// Answered at the first setting tried: the port stays there.
		mMessages.clear();
		connect(board(115200, UsbSerialPort.PARITY_NONE));
		mController.setupConnection();
		// Two answers to the search's requests, then one to this request
		scheduleCommand((byte) BoardStandIn.CMD_BOARD_INFO);
		// If the search had left the port off the board's setting, the third request would go
		// unanswered and nextMessage would return null.
		for (int i = 0; i < 3; i++) {
			assertNotNull(nextMessage(BoardStandIn.CMD_BOARD_INFO));
		}
	}

	@Test
	public void writeBringsTheBoardsConfirm() throws Exception {
		connect(board(115200, UsbSerialPort.PARITY_NONE));
		mController.setupConnection();
		// Command 42 is not board-info, so the board answers with a confirm frame whose one-byte
		// payload is 42.
		mController.write(BoardStandIn.frame(42, (byte) 7));
		Message msg = nextMessage(BoardStandIn.CMD_CONFIRM);
		assertArrayEquals(new byte[] { 42 }, (byte[]) msg.obj);
	}

	@Test
	public void onlyWholeCheckedFramesWithAnIdReachTheHandler() throws Exception {
		ScriptedPort port = new ScriptedPort();
		connect(port);
		byte[] badChecksum = BoardStandIn.frame(10, (byte) 1);
		// Byte 3 is the header check, (id + size) % 256: here 10 + 1 = 11, bumped to 12 so the
		// frame fails it.
		badChecksum[3]++;
		byte[] payload = new byte[200];
		Arrays.fill(payload, (byte) 5);
		port.mReads.add(badChecksum);
		// Id 0 is expected to be dropped even though the frame is well formed.
		port.mReads.add(BoardStandIn.frame(0, (byte) 1));
		// Six of the eight bytes keep the header and two of three payload bytes, so the frame is
		// cut short.
		port.mReads.add(Arrays.copyOf(BoardStandIn.frame(11, (byte) 1, (byte) 2, (byte) 3), 6));
		// A size of 200 still fits the size byte read unsigned; its header check is (200 + 200) %
		// 256 = 144.
		port.mReads.add(BoardStandIn.frame(200, payload));

		Message msg = mMessages.poll(2, TimeUnit.SECONDS);
		assertEquals(200, msg.what);
		assertArrayEquals(payload, (byte[]) msg.obj);
		// Silence afterwards shows that none of the three bad frames produced a message.
		assertNull(mMessages.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void nothingArrivesAfterDisconnect() throws Exception {
		ScriptedPort port = new ScriptedPort();
		connect(port);
		mController.disconnect();
		// Queued only after disconnect, so any message within 300 ms would mean reading continued
		// past it.
		port.mReads.add(BoardStandIn.frame(42, (byte) 1));
		assertNull(mMessages.poll(300, TimeUnit.MILLISECONDS));
	}

	/** A port whose reads return the frames put into mReads, one a read. */
	private class ScriptedPort extends BoardStandIn {

		final BlockingQueue<byte[]> mReads = new LinkedBlockingQueue<byte[]>();

		ScriptedPort() {
			super(mDevice, 0, UsbSerialPort.PARITY_NONE, 0, 0);
		}

		/**
		 * Unlike BoardStandIn, ignores the port setting and open state, returning each queued
		 * frame whole in one read; a timeout or interrupt reads as no data.
		 */
		@Override
		public int read(byte[] dest, int timeoutMillis) {
			try {
				byte[] frame = mReads.poll(timeoutMillis, TimeUnit.MILLISECONDS);
				if (frame == null) {
					return 0;
				}
				System.arraycopy(frame, 0, dest, 0, frame.length);
				return frame.length;
			} catch (InterruptedException e) {
				return 0;
			}
		}

	}

}
