package com.evtator.plsy.reader.sdk.common;

/**
 * How a reader is authorised when it is opened: by the phone's device model, or by the reader's
 * MCU version.
 */
public enum AuthWay {
    /**
     * Common.authWay starts at BY_MCUVERSION, not this value.
     */
    BY_DEVMODEL,
    BY_MCUVERSION
}
