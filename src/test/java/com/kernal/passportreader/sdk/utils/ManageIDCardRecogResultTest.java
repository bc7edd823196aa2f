/*
 * Checks the two text builders of ManageIDCardRecogResult against hand-built ResultMessage values.
 * The expected strings are those the test context resolves. The success text and the error text
 * are checked separately, each over the cases that pick a different wording.
 */
package com.kernal.passportreader.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import kernal.idcard.android.ResultMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageIDCardRecogResultTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a result with three fields whose middle value is null. The output joins name:value
     * pairs with '#' and skips the null Sex. IsIDCopy picks the source label: 0 original, 1 copy,
     * 2 color copy, 4 screenshot, and 3 leaves it empty. Code 2011 adds a line of feature points
     * that pairs xpos[i] with ypos[i], joined by "---".
     */
    private String success(int isIdCopy, int code) {
        ResultMessage m = new ResultMessage();
        m.GetFieldName = new String[] {"Name", "Sex", "Number"};
        m.GetRecogResult = new String[] {"Zhang", null, "110"};
        m.IsIDCopy = isIdCopy;
        m.ReturnRecogIDCard = code;
        m.xpos = new int[] {1, 2, 3, 4, 5, 6};
        m.ypos = new int[] {7, 8, 9, 10, 11, 12};
        return ManageIDCardRecogResult.managerSucessRecogResult(m, context);
    }

    @Test
    public void successTextSkipsNullsAndLabelsTheSource() {
        assertEquals("Name:Zhang#Number:110#Image source:Original image", success(0, 1));
        assertEquals("Name:Zhang#Number:110#Image source:Copy", success(1, 1));
        assertEquals("Name:Zhang#Number:110#Image source:Color copy", success(2, 1));
        assertEquals("Name:Zhang#Number:110#Image source:Screenshot", success(4, 1));
        assertEquals("Name:Zhang#Number:110#Image source:", success(3, 1));
        assertEquals("Name:Zhang#Number:110#Image source:Original image\n"
                + "Feature points:1:7---2:8---3:9---4:10---5:11---6:12", success(0, 2011));
    }

    /**
     * Stages are checked in order: authority, init, load, recognition. Authority and init pass at
     * 0, and load passes at 0. Authority -100000 has its own wording, and other authority codes
     * get a generic one. Load 3 and 1 name the cause, and 5 does not. Recognition -6 means an
     * unclear image, 0 gives a generic failure, and 1 gives an empty string.
     */
    private String error(int authority, int init, int load, int recog) {
        ResultMessage m = new ResultMessage();
        m.ReturnAuthority = authority;
        m.ReturnInitIDCard = init;
        m.ReturnLoadImageToMemory = load;
        m.ReturnRecogIDCard = recog;
        return ManageIDCardRecogResult.managerErrorRecogResult(context, m);
    }

    @Test
    public void errorTextReportsTheFirstFailingStage() {
        assertEquals("Recognition is not authorized, code: -100000", error(-100000, 1, 1, -6));
        assertEquals("Authorization failed, code: -3", error(-3, 1, 1, -6));
        assertEquals("Recognition engine init failed, code: 2", error(0, 2, 1, -6));
        assertEquals("Image load failed, unsupported image format, code: 3", error(0, 0, 3, -6));
        assertEquals("Image load failed, image not found, code: 1", error(0, 0, 1, -6));
        assertEquals("Image load failed, code: 5", error(0, 0, 5, -6));
        assertEquals("Recognition failed: the image is not clear enough", error(0, 0, 0, -6));
        assertEquals("Recognition failed, code: 0", error(0, 0, 0, 0));
        assertEquals("", error(0, 0, 0, 1));
    }
}
