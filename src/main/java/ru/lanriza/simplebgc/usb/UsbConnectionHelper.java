package ru.lanriza.simplebgc.usb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

import ru.lanriza.simplebgc.utils.LogUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class UsbConnectionHelper {

	private static final String TAG = UsbConnectionHelper.class
			.getSimpleName();

	private Activity mActivity;
	private UsbSerialPort sPort = null;
	private UsbConnectedListener mUsbConnectedListener;

	public UsbConnectionHelper(Activity activity, UsbSerialPort port,
			UsbConnectedListener usbConnectedListener) {
		mActivity = activity;
		sPort = port;
		mUsbConnectedListener = usbConnectedListener;
	}

	/**
	 * Close errors are ignored and sPort is cleared either way, so repeated calls do nothing.
	 */
	public void disconnect() {
		if (sPort != null) {
			try {
				sPort.close();
			} catch (IOException e) {
				// Ignore.
			}
			sPort = null;
		}
	}

	/**
	 * Opens the port through UsbManager and reports the result to the listener, if one is set.
	 */
	public void connect() {
		UsbManager usbManager = (UsbManager) mActivity
				.getSystemService(Context.USB_SERVICE);
		UsbDeviceConnection connection = usbManager.openDevice(sPort
				.getDriver().getDevice());
		// openDevice returns null when the device cannot be opened. The listener is told, and
		// sPort stays set.
		if (connection == null) {
			LogUtils.LOGE(TAG, "Opening device failed");
			if (mUsbConnectedListener != null) {
				mUsbConnectedListener.onUSBDeviceConnectFailed();
			}
			return;
		}

		try {
			sPort.open(connection);
			if (mUsbConnectedListener != null) {
				mUsbConnectedListener.onUsbDeviceConnected(sPort);
			}
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "Error connecting up device: " + e.getMessage(), e);
			try {
				sPort.close();
			} catch (IOException e2) {
				// Ignore.
			}
			// sPort is cleared before the failure callback, so a disconnect() made from it does
			// nothing.
			sPort = null;
			if (mUsbConnectedListener != null) {
				mUsbConnectedListener.onUSBDeviceConnectFailed();
			}
			return;
		}
	}

	public interface UsbConnectedListener {
		public void onUsbDeviceConnected(UsbSerialPort port);

		public void onUSBDeviceConnectFailed();
	}

}
