/*
 * Runs the library once the way an app would and prints what it sees instead of asserting. It
 * nests the widgets in a scroll view, loads and fills the progress fields, and draws the axis
 * view. It then connects to a BoardStandIn at 38400 baud, even parity, board version 3 and
 * firmware 2610. The class itself is the connect listener and the command executor, so the serial
 * part continues in onUsbDeviceConnected.
 */
package ru.lanriza.simplebgc.example;

import android.app.Activity;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

import board.BoardStandIn;
import ru.lanriza.simplebgc.app.MyApplication;
import ru.lanriza.simplebgc.protocol.VersionInfo;
import ru.lanriza.simplebgc.service.ICommandPoolExecutor;
import ru.lanriza.simplebgc.usb.UsbConnectionHelper;
import ru.lanriza.simplebgc.usb.UsbSerialController;
import ru.lanriza.simplebgc.widget.AxisValueTextView;
import ru.lanriza.simplebgc.widget.CustomFadingEdgeScrollView;
import ru.lanriza.simplebgc.widget.EditTextProgress;
import ru.lanriza.simplebgc.widget.EditTextProgressTable;
import ru.lanriza.simplebgc.widget.FocusAwaredEditText;

/**
 * The library used as an app uses it, under Robolectric: mvn -B -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample implements UsbConnectionHelper.UsbConnectedListener,
		ICommandPoolExecutor {

	private UsbSerialController mController;
	/**
	 * Bound to the main looper, so under Robolectric its messages run only when that looper is
	 * idled; any payload that is not a byte array is printed as the board-info reply.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
		System.out.println("Handler: command " + msg.what + ", "
				+ (msg.obj instanceof byte[] ? Arrays.toString((byte[]) msg.obj) : "board info"));
		return true;
	});

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomFadingEdgeScrollView scroll = new CustomFadingEdgeScrollView(activity);
		RelativeLayout layout = new RelativeLayout(activity);
		EditTextProgress speed = new EditTextProgress(activity);
		TableRow row = new TableRow(activity);
		EditTextProgressTable gain = new EditTextProgressTable(activity);
		FocusAwaredEditText name = new FocusAwaredEditText(activity);
		AxisValueTextView axis = new AxisValueTextView(activity);
		row.addView(gain);
		for (View view : new View[] { speed, row, name, axis }) {
			layout.addView(view);
		}
		scroll.addView(layout);
		activity.setContentView(scroll);

		speed.showProgress(true);
		gain.showProgress(true);
		// Printed while loading: the row's first child shows whether the table field was swapped
		// out of its row.
		System.out.println("Loading: field enabled " + speed.isEnabled() + ", row holds "
				+ row.getChildAt(0).getClass().getSimpleName());
		speed.setText("120");
		gain.setText("15");
		name.setText("Camera 1");
		System.out.println("Loaded: " + speed.getText() + " enabled " + speed.isEnabled() + ", "
				+ gain.getText() + " back in its row " + (row.getChildAt(0) == gain) + ", " + name.getText());
		axis.setStaticText("Pitch:");
		axis.setValueText("12.5");
		// Given a 200 by 40 frame first so the view knows its size when drawn.
		axis.layout(0, 0, 200, 40);
		Canvas canvas = new Canvas();
		axis.draw(canvas);
		System.out.println("Axis view draws: " + Shadows.shadowOf(canvas).getDrawnTextEvent(0).text);

		BoardStandIn board = new BoardStandIn(Shadow.newInstanceOf(UsbDevice.class), 38400,
				UsbSerialPort.PARITY_EVEN, 3, 2610);
		new UsbConnectionHelper(activity, board, this).connect();
	}

	@Override
	public void onUsbDeviceConnected(UsbSerialPort port) {
		mController = new UsbSerialController(port, mHandler, this);
		mController.start();
		mController.setupConnection();
		// Read right after setupConnection, which is expected to have stored the board's versions
		// by then.
		VersionInfo info = MyApplication.getVersionInfo();
		System.out.println("Board version " + info.boardVersion + ", firmware " + info.firmwareVersion);
		// BoardStandIn confirms command 82; the sleep lets the reader thread receive the confirm,
		// and idling the main looper then delivers the queued handler messages so they print.
		scheduleCommand((byte) 82);
		SystemClock.sleep(300);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		mController.disconnect();
	}

	@Override
	public void onUSBDeviceConnectFailed() {
		System.out.println("Board failed to connect");
	}

	@Override
	public void scheduleCommand(byte cmdId) {
		// Frames the command with an empty payload, five bytes in all, and writes it through the
		// controller.
		mController.write(BoardStandIn.frame(cmdId));
	}

}
