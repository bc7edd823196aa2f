/*
 * Binds the common frame logic to SerialTransferImpl by setting the inherited mTrans at
 * construction.
 */
package com.evtator.plsy.reader.sdk.frame.serial;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.serial.SerialTransferImpl;

/**
 * Serial variant: the common frames over SerialTransferImpl.
 */
public class SerialFrameImpl extends CommonFrameImpl {
    public SerialFrameImpl() {
        mTrans = new SerialTransferImpl();
    }
}
