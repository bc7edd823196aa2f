package com.obdeLor;

/**
 * One server address handed to the native reader.
 */
public class Serverinfo {
	/**
	 * Host the native reader connects to; localhost in the tests.
	 */
	public String szIP;
	/**
	 * Port paired with szIP; no range check is made here.
	 */
	public int nPort;
}
