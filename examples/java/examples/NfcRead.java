/*
 * Reads an ID card through OTGReadCardAPI over NFC under Robolectric. The NFC feature and adapter
 * are switched on first, and a callback prints the API's user info and progress. One server entry
 * is set, and the card's NFC intent is passed to NfcReadCard. The fields of the resulting
 * TwoCardInfo are then printed.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.obdeLor.ActiveCallBack;
import com.obdeLor.OTGReadCardAPI;
import com.obdeLor.Serverinfo;
import com.obdeLor.TwoCardInfo;
import com.obdeLor.eCardType;

import devices.Cards;
import devices.IdCard;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads the stand-in ID card over NFC through OTGReadCardAPI and prints its fields. */
@RunWith(RobolectricTestRunner.class)
public class NfcRead {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The feature must be set before the adapter is fetched on the next line, because
        // getDefaultAdapter gives null when the package manager lacks FEATURE_NFC.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        IdCard card = Cards.zhangSan();

        OTGReadCardAPI api = new OTGReadCardAPI(context, new ActiveCallBack() {
            @Override public void setUserInfo(String info) { System.out.println("user info: " + info); }
            @Override public void readProgress(int value) { System.out.println("progress: " + value); }
            // Open failures are ignored here, so a failed open shows up only through the return
            // code printed below.
            @Override public void DeviceOpenFailed(boolean nfc, boolean usb) { }
        }, false);
        Serverinfo server = new Serverinfo();
        server.szIP = "localhost";
        server.nPort = 8080;
        ArrayList<Serverinfo> servers = new ArrayList<>();
        servers.add(server);
        // The list holds a single entry for port 8080 on localhost, and the second list is passed
        // empty.
        api.setServerInfo(servers, new ArrayList<>(), true);
        // Every string argument is empty and the card type is left at eUnKwon; only the intent
        // carries the card.
        int ret = api.NfcReadCard("", "", card.nfcIntent(), eCardType.eUnKwon, "", true);
        System.out.printf("NfcReadCard: 0x%X%n", ret);
        TwoCardInfo info = api.GetTwoCardInfo();
        System.out.println("name: " + info.szTwoIdName + ", sex: " + info.szTwoIdSex + ", nation: " + info.szTwoIdNation
                + ", birthday: " + info.szTwoIdBirthdayL);
        System.out.println("address: " + info.szTwoIdAddress + ", number: " + info.szTwoIdNo);
        System.out.println("authority: " + info.szTwoIdSignedDepartment + ", valid: " + info.szTwoIdValidityPeriodBegin
                + "-" + info.szTwoIdValidityPeriodEnd);
        // The photo is shown only by its byte count.
        System.out.println("SN: " + info.szSNID + ", DN: " + info.szDNID + ", photo bytes: " + info.arrTwoIdPhoto.length);
    }
}
