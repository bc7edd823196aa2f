/*
 * Reads the card through OTGReadCardAPI, once from an NFC intent and once from an attached OTG USB
 * reader. Each read checks TwoCardInfo, TwoCardByteArray, the progress and user-info callbacks and
 * the card type. The callback only records values into lists for the assertions. api(nfc) switches
 * the shadowed NFC adapter on or off and registers one server. The tests pair NFC on with a card
 * intent, and NFC off with either a USB reader or nothing attached.
 */
package com.obdeLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import devices.Cards;
import devices.IdCard;
import devices.UsbBulkShadow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OTGReadCardAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();
    private final List<String> userInfo = new ArrayList<>();
    private final ActiveCallBack callBack = new ActiveCallBack() {
        @Override public void setUserInfo(String info) { userInfo.add(info); }
        @Override public void readProgress(int value) { progress.add(value); }
        @Override public void DeviceOpenFailed(boolean bUsbDevice, boolean bUsbPermissionError) { }
    };

    /**
     * The NFC feature is declared first, because NfcAdapter.getDefaultAdapter returns null on a
     * device without it.
     */
    private OTGReadCardAPI api(boolean nfc) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(nfc);
        OTGReadCardAPI api = new OTGReadCardAPI(context, callBack, false);
        Serverinfo server = new Serverinfo();
        server.szIP = "localhost";
        server.nPort = 8080;
        api.setServerInfo(new ArrayList<>(List.of(server)), new ArrayList<>(), true);
        return api;
    }

    @After
    public void detach() {
        UsbBulkShadow.detach();
    }

    /**
     * Sex and nation come both as text and as number (1 and 男, 3 and 回), and the birthday also
     * comes in long form. The raw name field equals the first 30 bytes of the card's text record,
     * and the raw end date decodes as UTF-16LE. A read reports progress 10, 40, 70 and 100, plus
     * one message carrying the serial, the channel and a number.
     */
    private void assertCardRead(OTGReadCardAPI api, IdCard card, String via) {
        TwoCardInfo info = api.GetTwoCardInfo();
        assertEquals("张三", info.szTwoIdName);
        assertEquals("男", info.szTwoIdSex);
        assertEquals(1, info.nTwoIdSex);
        assertEquals("回", info.szTwoIdNation);
        assertEquals(3, info.nTwoIdNation);
        assertEquals("19900101", info.szTwoIdBirthday);
        assertEquals("1990年01月01日", info.szTwoIdBirthdayL);
        assertEquals("北京市东城区景山前街4号", info.szTwoIdAddress);
        assertEquals("11010119900101123X", info.szTwoIdNo);
        assertEquals("北京市公安局东城分局", info.szTwoIdSignedDepartment);
        assertEquals("20200101", info.szTwoIdValidityPeriodBegin);
        assertEquals("20400101", info.szTwoIdValidityPeriodEnd);
        assertEquals("123456789ABCDEF0", info.szSNID);
        assertEquals("DN0123456789", info.szDNID);
        assertArrayEquals(card.photo, info.arrTwoIdPhoto);
        assertArrayEquals(card.fingerprint, info.arrTwoIdFingerprint);

        TwoCardByteArray raw = api.GetTwoCardArrayInfo();
        assertEquals(1024, raw.nTwoIdPhotoLen);
        assertArrayEquals(Arrays.copyOfRange(card.textRecord(), 0, 30), raw.arrTwoIdName);
        assertEquals("20400101", new String(raw.arrTwoIdValidityPeriodEnd, StandardCharsets.UTF_16LE));

        assertEquals(List.of(10, 40, 70, 100), progress);
        assertEquals(1, userInfo.size());
        assertTrue(userInfo.get(0), userInfo.get(0).matches("card 123456789ABCDEF0 read over " + via + ":\\d+"));
        assertEquals(eCardType.eTwoGeneralCard, api.GetCardType());
    }

    @Test
    public void readsTheCardOverNfc() {
        IdCard card = Cards.zhangSan();
        OTGReadCardAPI api = api(true);
        // 0x5A means success. eUnKwon lets the read find the type, which GetCardType then reports
        // as eTwoGeneralCard.
        assertEquals(0x5A, api.NfcReadCard("", "", card.nfcIntent(), eCardType.eUnKwon, "", true));
        assertCardRead(api, card, "NFC");
    }

    @Test
    public void readsTheCardOverTheOtgReader() {
        IdCard card = Cards.zhangSan();
        UsbBulkShadow.attach(context, 1306, 20763, card.otgReader());
        OTGReadCardAPI api = api(false);
        assertEquals(0x5A, api.NfcReadCard("", "", null, eCardType.eUnKwon, "", true));
        assertCardRead(api, card, "OTG");
    }

    @Test
    public void failedReadsReportTheEngineError() {
        // With NFC off and nothing attached, the read returns 0x29. An absent card over NFC also
        // returns 0x29, sets error code -1 with its message and reports no progress.
        assertEquals(0x29, api(false).NfcReadCard("", "", null, eCardType.eTwoGeneralCard, "", true));

        IdCard card = Cards.zhangSan();
        card.present = false;
        OTGReadCardAPI api = api(true);
        assertEquals(0x29, api.NfcReadCard("", "", card.nfcIntent(), eCardType.eTwoGeneralCard, "", true));
        assertEquals(-1, api.GetErrorCode());
        assertEquals("no card answered", api.GetErrorInfo());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void readsSerialNumbersOverNfc() {
        IdCard card = Cards.zhangSan();
        OTGReadCardAPI api = api(true);
        // Both serial calls return the same 16 hex digits, and an absent card gives an empty
        // string.
        assertEquals("123456789ABCDEF0", api.getTwoCardSN(card.nfcIntent()));
        assertEquals("123456789ABCDEF0", api.getACardSN(card.nfcIntent()));
        card.present = false;
        assertEquals("", api.getTwoCardSN(card.nfcIntent()));
    }

    @Test
    public void licenceCallsAreRefused() {
        IdCard card = Cards.zhangSan();
        OTGReadCardAPI api = api(true);
        assertEquals(0x5A, api.NfcReadCard("", "", card.nfcIntent(), eCardType.eUnKwon, "", true));
        // Every licence and key call is refused with an empty string, a negative value, 0 or
        // false. retEpassportDeviceAuth leaves a negative error code whose text holds
        // "getSerialNo=".
        assertEquals("", api.FindLogonAppKey("localhost", "app"));
        assertTrue(api.GetVerificationCode("dev") < 0);
        assertEquals("", api.GetLogonAppKey("localhost", "app", "code"));
        assertEquals(0, api.GetAppKeyUseNum("localhost", "app"));
        assertFalse(api.getEpassportDeviceAuth("localhost", "app"));
        api.retEpassportDeviceAuth(true);
        assertTrue(api.GetErrorCode() < 0);
        assertTrue(api.GetErrorInfo(), api.GetErrorInfo().contains("getSerialNo="));
        assertEquals("V1.0.0", api.GetVersion());
    }
}
