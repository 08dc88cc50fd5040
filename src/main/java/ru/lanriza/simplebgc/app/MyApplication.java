package ru.lanriza.simplebgc.app;

import android.app.Application;

import ru.lanriza.simplebgc.protocol.VersionInfo;

public class MyApplication extends Application {

	/** Set by the serial reader thread, polled by the connection setup. */
	private static volatile VersionInfo sVersionInfo;

	public static VersionInfo getVersionInfo() {
		return sVersionInfo;
	}

	public static void setVersionInfo(VersionInfo versionInfo) {
		sVersionInfo = versionInfo;
	}

}
