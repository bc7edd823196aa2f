/*
 * Holds one card's decoded text fields, numeric codes for sex and nation, and the raw photo and
 * fingerprint bytes. Zero resets every string to empty, both codes to 0 and both arrays to null,
 * so an instance that is reused keeps nothing from an earlier read.
 */
package com.obdeLor;

/**
 * The decoded fields of a second-generation ID card.
 */
public class TwoCardInfo {
	public String szSNID;
	public String szDNID;
	public String szTwoIdName;
	public String szTwoIdSex;
	/**
	 * In the tests, the code 1 goes with the text 男 in szTwoIdSex.
	 */
	public int nTwoIdSex;
	public String szTwoIdNation;
	public int nTwoIdNation;
	public String szTwoIdBirthday;
	/**
	 * In the tests, the long form of 19900101 is 1990年01月01日.
	 */
	public String szTwoIdBirthdayL;
	public String szTwoIdAddress;
	public String szTwoIdNo;
	public String szTwoIdSignedDepartment;
	public String szTwoIdValidityPeriodBegin;
	public String szTwoIdValidityPeriodEnd;
	public String szTwoOtherNO;
	public String szTwoSignNum;
	public String szTwoRemark1;
	public String szTwoType;
	public String szTwoRemark2;
	public byte[] arrTwoIdPhoto;
	public byte[] arrTwoIdFingerprint;

	public void Zero() {
		szSNID = szDNID = szTwoIdName = szTwoIdSex = szTwoIdNation = szTwoIdBirthday = szTwoIdBirthdayL = "";
		szTwoIdAddress = szTwoIdNo = szTwoIdSignedDepartment = szTwoIdValidityPeriodBegin = "";
		szTwoIdValidityPeriodEnd = szTwoOtherNO = szTwoSignNum = szTwoRemark1 = szTwoType = szTwoRemark2 = "";
		nTwoIdSex = nTwoIdNation = 0;
		arrTwoIdPhoto = null;
		arrTwoIdFingerprint = null;
	}
}
