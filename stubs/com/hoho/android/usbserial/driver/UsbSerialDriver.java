/*
 * Stand-in for the USB serial driver library's driver type, which no package registry here serves.
 * Written from this project's callers: only the members that they use.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/**
 * The driver of one USB serial device.
 */
public interface UsbSerialDriver {

	UsbDevice getDevice();

}
