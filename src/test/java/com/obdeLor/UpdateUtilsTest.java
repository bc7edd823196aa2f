/*
 * Checks UpdateUtils.downloadAPK against the shadowed DownloadManager. The test sets the status of
 * the latest request, broadcasts ACTION_DOWNLOAD_COMPLETE and runs the main looper so the receiver
 * acts. A successful download starts an installer activity, and a failed one shows a toast and
 * starts nothing.
 */
package com.obdeLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Downloads, lets the download end with the given status, and returns the download's id. */
    private long download(int status) {
        // A target-28 app keeps legacy external storage on a device; Robolectric's default is not.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        UpdateUtils.getInstance(app).downloadAPK("http://localhost/app.apk", "app.apk", "update");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request's id is the request count minus one, as the shadow numbers requests
        // from 0.
        long id = downloads.getRequestCount() - 1;
        shadowOf(downloads.getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Without idling, the completion receiver would not have run when the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    @Test
    public void successfulDownloadStartsTheInstaller() {
        long id = download(DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://downloads/all_downloads/" + id), install.getData());
    }

    @Test
    public void failedDownloadShowsAToast() {
        download(DownloadManager.STATUS_FAILED);
        // A failed download shows 下载更新失败 and starts no activity.
        assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
