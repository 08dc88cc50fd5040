package ru.lanriza.simplebgc.service;

/**
 * A live link to the board that bytes can be written to.
 */
public interface IConnectedThread {

	void write(byte[] bytes);

}
