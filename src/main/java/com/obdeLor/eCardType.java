package com.obdeLor;

/**
 * Card type; eUnKwon asks the reader to detect it.
 */
public enum eCardType {
	eUnKwon,
	/**
	 * The only concrete type; a read asked with eUnKwon reports this one.
	 */
	eTwoGeneralCard
}
