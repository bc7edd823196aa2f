package com.evtator.plsy.device.sdk;

/**
 * Maps the phone's Build.MODEL to a DeviceModel; no authorised model is listed, so every model is
 * UNKNOWN.
 */
public class DeviceInfo {
    /**
     * Build.MODEL is not read; every phone gets UNKNOWN.
     */
    public static DeviceModel getDeviceModel() {
        return DeviceModel.UNKNOWN;
    }
}
