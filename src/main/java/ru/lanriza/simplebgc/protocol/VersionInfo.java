package ru.lanriza.simplebgc.protocol;

/**
 * The board's answer to the board-info command.
 */
public class VersionInfo {

	public final int boardVersion;
	public final int firmwareVersion;

	public VersionInfo(int boardVersion, int firmwareVersion) {
		this.boardVersion = boardVersion;
		this.firmwareVersion = firmwareVersion;
	}

}
