/*
 * Attaches a CardReader's USB device through UsbBulkShadow with IDs 0x0400 and 0xC35A, then opens
 * a USBFrameImpl on it via the USB manager. The frame is handed to a CommonImpl, whose return
 * codes and decoded fields are printed, and the frame is closed at the end.
 */
package examples;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.common.CommonImpl;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.frame.usb.USBFrameImpl;

import devices.CardReader;
import devices.Cards;
import devices.UsbBulkShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the stand-in ID card through CommonImpl on the stand-in USB reader and prints its fields. */
@RunWith(RobolectricTestRunner.class)
public class UsbRead {
    /**
     * Authenticates, reads the base message into an IDCardInfo, decodes its WLT photo, then reads
     * the added addresses. Each call's return code is printed beside its results.
     */
    static void print(CommonImpl impl) {
        Info.IDCardInfo info = new Info.IDCardInfo();
        System.out.println("RTN_Authenticate: " + impl.RTN_Authenticate());
        System.out.println("RTN_ReadBaseMsg: " + impl.RTN_ReadBaseMsg(info));
        System.out.println("name: " + info.name + ", sex: " + info.sex + ", nation: " + info.nation + ", birth: " + info.birthDate);
        System.out.println("address: " + info.address + ", number: " + info.idNumber);
        System.out.println("authority: " + info.issuingAuthority + ", valid: " + info.validBegin + "-" + info.validEnd);
        System.out.println("photo: " + impl.RTN_DecodeWlt(info.wltPhoto));
        Info.MoreAddrInfo more = new Info.MoreAddrInfo();
        // Concatenation runs RTN_ReadNewAppMsg before more.addresses is read, so the printed list
        // is already filled.
        System.out.println("RTN_ReadNewAppMsg: " + impl.RTN_ReadNewAppMsg(more) + " " + more.addresses);
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        CardReader reader = new CardReader();
        reader.card = Cards.zhangSan();
        // The device must be attached before the frame opens it, since open is given this
        // UsbDevice.
        UsbDevice device = UsbBulkShadow.attach(context, 0x0400, 0xC35A, reader.usbDevice());
        USBFrameImpl frame = new USBFrameImpl();
        System.out.println("open: " + frame.open((UsbManager) context.getSystemService(Context.USB_SERVICE), device));
        CommonImpl impl = new CommonImpl();
        impl.setFrame(frame);
        print(impl);
        frame.close();
    }
}
