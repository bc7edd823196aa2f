package com.evtator.plsy.device.sdk;

/**
 * The phone models a reader is authorised on; none is known here.
 */
public enum DeviceModel {
    /**
     * The only value, so any switch on the model sees just this case.
     */
    UNKNOWN
}
