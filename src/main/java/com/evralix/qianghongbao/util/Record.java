package com.evralix.qianghongbao.util;

/**
 * One grabbed red packet, a row of DatabaseHelper's records table.
 */
public class Record {
	/**
	 * Nothing is validated. Because money is a float, 0.10 yuan is held only approximately.
	 */
	public String who;
	/** Yuan. */
	public float money;
	/** Epoch milliseconds. */
	public long timestamp;
	public boolean statusQiang;
}
