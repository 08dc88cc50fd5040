package ru.lanriza.simplebgc.service;

/**
 * Sends commands to the board; handed in by the caller of the serial link.
 */
public interface ICommandPoolExecutor {

	void scheduleCommand(byte cmdId);

}
