/*
 * Stand-in for the USB serial driver library's port type, which no package registry here serves.
 * Written from this project's callers: only the members that they use.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB serial device.
 */
public interface UsbSerialPort {

	int PARITY_NONE = 0;
	int PARITY_EVEN = 2;

	UsbSerialDriver getDriver();

	void open(UsbDeviceConnection connection) throws IOException;

	void close() throws IOException;

	void setParameters(int baudRate, int dataBits, int stopBits, int parity)
			throws IOException;

	/**
	 * Waits up to timeoutMillis for data; returns the number of bytes put into dest, 0 if none
	 * came.
	 */
	int read(byte[] dest, int timeoutMillis) throws IOException;

	/**
	 * Returns the number of bytes written.
	 */
	int write(byte[] src, int timeoutMillis) throws IOException;

}
