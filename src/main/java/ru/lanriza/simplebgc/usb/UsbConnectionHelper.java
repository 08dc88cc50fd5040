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
	private UsbSerialPort mPort = null;
	private UsbConnectedListener mUsbConnectedListener;

	public UsbConnectionHelper(Activity activity, UsbSerialPort port,
			UsbConnectedListener usbConnectedListener) {
		mActivity = activity;
		mPort = port;
		mUsbConnectedListener = usbConnectedListener;
	}

	/**
	 * Close errors are ignored and mPort is cleared either way, so repeated calls do nothing.
	 */
	public void disconnect() {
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
	 * Opens the port through UsbManager and reports the result to the listener, if one is set.
	 */
	public void connect() {
		UsbManager usbManager = (UsbManager) mActivity
				.getSystemService(Context.USB_SERVICE);
		UsbDeviceConnection connection = usbManager.openDevice(mPort
				.getDriver().getDevice());
		// openDevice returns null when the device cannot be opened. The listener is told, and
		// mPort stays set.
		if (connection == null) {
			LogUtils.LOGE(TAG, "Opening device failed");
			if (mUsbConnectedListener != null) {
				mUsbConnectedListener.onUSBDeviceConnectFailed();
			}
			return;
		}

		try {
			mPort.open(connection);
			if (mUsbConnectedListener != null) {
				mUsbConnectedListener.onUsbDeviceConnected(mPort);
			}
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "Error connecting up device: " + e.getMessage(), e);
			try {
				mPort.close();
			} catch (IOException e2) {
				// Ignore.
			}
			// mPort is cleared before the failure callback, so a disconnect() made from it does
			// nothing.
			mPort = null;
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
