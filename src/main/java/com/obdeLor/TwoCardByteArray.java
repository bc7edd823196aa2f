package com.obdeLor;

/**
 * The raw fields the native reader fills: the card's 256-byte UTF-16LE text record split by its
 * field widths, then photo and fingerprint; SNID and DNID are ASCII.
 */
public class TwoCardByteArray {
	public byte[] arrSNID = new byte[32];
	public byte[] arrDNID = new byte[32];
	/**
	 * Widths from here to arrTwoRemark2 add up to the 256-byte record
	 * (30+2+4+16+70+36+30+16+16+18+4+6+2+6). Changing one width shifts every later field.
	 */
	public byte[] arrTwoIdName = new byte[30];
	public byte[] arrTwoIdSex = new byte[2];
	public byte[] arrTwoIdNation = new byte[4];
	/**
	 * Two bytes per UTF-16LE character, so 16 bytes hold an 8-digit date such as 19900101.
	 */
	public byte[] arrTwoIdBirthday = new byte[16];
	public byte[] arrTwoIdAddress = new byte[70];
	public byte[] arrTwoIdNo = new byte[36];
	public byte[] arrTwoIdSignedDepartment = new byte[30];
	public byte[] arrTwoIdValidityPeriodBegin = new byte[16];
	public byte[] arrTwoIdValidityPeriodEnd = new byte[16];
	public byte[] arrTwoOtherNO = new byte[18];
	public byte[] arrTwoSignNum = new byte[4];
	public byte[] arrTwoRemark1 = new byte[6];
	public byte[] arrTwoType = new byte[2];
	public byte[] arrTwoRemark2 = new byte[6];
	public byte[] arrTwoIdPhoto = new byte[1024];
	public byte[] arrTwoIdFingerprint = new byte[1024];
	/**
	 * Count of photo bytes filled; a full read gives 1024, the whole buffer.
	 */
	public int nTwoIdPhotoLen;
}
