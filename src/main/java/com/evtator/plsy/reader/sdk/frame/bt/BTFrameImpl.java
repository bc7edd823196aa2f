package com.evtator.plsy.reader.sdk.frame.bt;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.bt.BTTransferImpl;

/**
 * Bluetooth variant: the common frames over BTTransferImpl.
 */
public class BTFrameImpl extends CommonFrameImpl {
    public BTFrameImpl() {
        // All framing lives in CommonFrameImpl; only the transport differs.
        mTrans = new BTTransferImpl();
    }
}
