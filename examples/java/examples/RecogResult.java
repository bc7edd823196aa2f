/*
 * Builds one ResultMessage by hand and passes it to ManageIDCardRecogResult twice. The first call
 * formats it as a successful recognition; the second, after ReturnLoadImageToMemory is set,
 * formats it as an error.
 */
package examples;

import android.content.Context;

import com.kernal.passportreader.sdk.utils.ManageIDCardRecogResult;

import kernal.idcard.android.ResultMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Formats one OCR result as text, then its error text. */
@RunWith(RobolectricTestRunner.class)
public class RecogResult {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        ResultMessage result = new ResultMessage();
        result.GetFieldName = new String[] {"Name", "Sex", "Nation", "Number"};
        // Names and results pair by index, and the third result is null, so formatting meets an
        // absent value.
        result.GetRecogResult = new String[] {"Zhang San", "Male", null, "110101199001011234"};
        result.IsIDCopy = 1;
        result.ReturnRecogIDCard = 2011;
        result.xpos = new int[] {10, 20, 30, 40, 50, 60};
        result.ypos = new int[] {15, 25, 35, 45, 55, 65};
        System.out.println(ManageIDCardRecogResult.managerSucessRecogResult(result, context));
        // The same message is reused, and only this field changes before the error text is made.
        result.ReturnLoadImageToMemory = 3;
        System.out.println(ManageIDCardRecogResult.managerErrorRecogResult(context, result));
    }
}
