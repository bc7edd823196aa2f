/*
 * Robolectric tests of TestActivity and logTest. The first test checks that a button click posts
 * one message to the "TestActivity" receiver, and that the back key posts one message to
 * "onShowXX" and finishes the activity. The second test checks that logTest.log appends each line
 * to /sdcard/readCard.txt in UTF-8, ending each with CR LF.
 */
package com.torvibex.baomingyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void clickAndBackPostToTheirOwnEvents() {
        List<String> clicks = new ArrayList<>();
        List<String> closes = new ArrayList<>();
        // Both receivers are registered before the activity is built, so the size checks below
        // also prove that creating the activity posts nothing to either event.
        MyEventManager.getMyEventManager().registerReceiver("TestActivity", clicks::add);
        MyEventManager.getMyEventManager().registerReceiver("onShowXX", closes::add);
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);

        activity.findViewById(R.id.button21).performClick();
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0).matches("wo是从原生来的TestActivity 点击按钮来的数据\\d+"));
        assertTrue(closes.isEmpty());
        assertFalse(activity.isFinishing());

        // Back returns false from onKeyDown, yet it still posts the close message and finishes the
        // activity, while the click count stays at 1.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, clicks.size());
        assertEquals(1, closes.size());
        assertTrue(closes.get(0).startsWith("我要关闭了  。。。。TestActivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logAppendsEachLineWithCrLf() throws Exception {
        // The test JVM may have no /sdcard folder, so it is created here for the log file to go
        // in.
        new File("/sdcard").mkdirs();
        logTest.log("first");
        logTest.log("第二");
        // This equality holds only if readCard.txt was absent or empty before the two calls.
        assertEquals("first\r\n第二\r\n",
                new String(Files.readAllBytes(new File("/sdcard/readCard.txt").toPath()), StandardCharsets.UTF_8));
    }
}
