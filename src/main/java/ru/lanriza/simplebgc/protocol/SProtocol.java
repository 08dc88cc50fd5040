package ru.lanriza.simplebgc.protocol;

import android.os.Handler;

import java.util.Arrays;

import ru.lanriza.simplebgc.app.MyApplication;
import ru.lanriza.simplebgc.utils.LogUtils;

/**
 * Decodes the commands that the board sends.
 */
public class SProtocol {

	public static final int CMD_BOARD_INFO = 86;

	/**
	 * Posts the command to the handler, with its command id as what: the board-info reply as a
	 * {@link VersionInfo}, which also becomes the app's version info, any other command as a copy
	 * of its payload.
	 * 
	 * @param data
	 *            the whole frame; its payload is the size bytes from index 4
	 */
	public static void parseCmd(int cmdId, byte[] data, int size,
			Handler handler, String tag) {
		LogUtils.LOGD(tag, "Command " + cmdId + ", " + size + " bytes");
		Object obj;
		if (cmdId == CMD_BOARD_INFO) {
			// Board version, then the firmware version as two bytes, low byte first
			VersionInfo versionInfo = new VersionInfo(data[4] & 0xFF,
					(data[5] & 0xFF) | (data[6] & 0xFF) << 8);
			MyApplication.setVersionInfo(versionInfo);
			obj = versionInfo;
		} else {
			obj = Arrays.copyOfRange(data, 4, 4 + size);
		}
		handler.obtainMessage(cmdId, obj).sendToTarget();
	}

}
