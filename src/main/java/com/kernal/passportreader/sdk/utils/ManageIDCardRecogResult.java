/*
 * Turns a ResultMessage from card recognition into one display string, resolving labels through
 * the Context's string resources. The success path joins each non-null field value as
 * "name:value#", adds a localized image-source label and, for result code 2011 only, six
 * feature-point coordinates. The error path checks status codes in a fixed order (authority, init,
 * image load, recognition) and reports only the first failing stage with its code, or returns an
 * empty string if none fails. Both methods are static and share no state.
 */
package com.kernal.passportreader.sdk.utils;

import android.content.Context;

import com.kernal.passportreader.sdk.R;

import kernal.idcard.android.ResultMessage;

public class ManageIDCardRecogResult {
    public static String managerSucessRecogResult(ResultMessage result, Context context) {
        String ret = "";
        String[] fieldname = result.GetFieldName;
        String[] recogresult = result.GetRecogResult;
        // The loop runs over fieldname's length, so recogresult must be at least as long; e.g.
        // names {"Name","No"} with results {"A", null} give "Name:A#".
        for (int i = 0; i < fieldname.length; i++) {
            if (recogresult[i] != null) {
                if (!ret.equals("")) {
                    ret = ret + fieldname[i] + ":" + recogresult[i] + "#";
                } else {
                    ret = fieldname[i] + ":" + recogresult[i] + "#";
                }
            }
        }
        String sourceType = "";
        // IsIDCopy values 0, 1, 2 and 4 map to labels; any other value, such as 3, leaves
        // sourceType empty, so the text ends with the label and a bare ":".
        if (result.IsIDCopy == 0) {
            sourceType = context.getString(R.string.OriginalImageSource);
        } else if (result.IsIDCopy == 1) {
            sourceType = context.getString(R.string.CopyImageSource);
        } else if (result.IsIDCopy == 2) {
            sourceType = context.getString(R.string.ColorCopyImageSource);
        } else if (result.IsIDCopy == 4) {
            sourceType = context.getString(R.string.ScreenShotImageSource);
        }
        ret = ret + context.getString(R.string.ImageSourceType) + ":" + sourceType;
        // Only code 2011 adds coordinates, and xpos and ypos must each hold at least six entries.
        if (result.ReturnRecogIDCard == 2011) {
            ret += "\n";
            ret += context.getString(R.string.FeaturePointLocation) + ":";
            for (int i = 0; i < 6; i++) {

                // The separator is skipped for the last pair, giving
                // "x0:y0---x1:y1---...---x5:y5".
                if (i == 5)
                    ret += result.xpos[i] + ":" + result.ypos[i];
                else
                    ret += result.xpos[i] + ":" + result.ypos[i] + "---";
            }
        }

        return ret;
    }

    /**
     * The else-if chain means an earlier failing stage hides every later one.
     */
    public static String managerErrorRecogResult(Context context, ResultMessage mRecogResult) {
        String ret = "";
        // -100000 gets its own message; any other nonzero authority code falls to exception1.
        if (mRecogResult.ReturnAuthority == -100000) {

            ret = context.getString(R.string.exception) + mRecogResult.ReturnAuthority;
        } else if (mRecogResult.ReturnAuthority != 0) {

            ret = context.getString(R.string.exception1)
                    + mRecogResult.ReturnAuthority;
        } else if (mRecogResult.ReturnInitIDCard != 0) {

            ret = context.getString(R.string.exception2)
                    + mRecogResult.ReturnInitIDCard;
        } else if (mRecogResult.ReturnLoadImageToMemory != 0) {
            // Load codes 3 and 1 have dedicated messages; every other nonzero load code uses
            // exception5.
            if (mRecogResult.ReturnLoadImageToMemory == 3) {
                ret = context.getString(R.string.exception3)
                        + mRecogResult.ReturnLoadImageToMemory;
            } else if (mRecogResult.ReturnLoadImageToMemory == 1) {
                ret = context.getString(R.string.exception4)
                        + mRecogResult.ReturnLoadImageToMemory;
            } else {
                ret = context.getString(R.string.exception5)
                        + mRecogResult.ReturnLoadImageToMemory;
            }
        } else if (mRecogResult.ReturnRecogIDCard <= 0) {
            // Reached only when all earlier stages returned 0; -6 omits the code from the text,
            // and a positive recognition code leaves ret empty.
            if (mRecogResult.ReturnRecogIDCard == -6) {
                ret = context.getString(R.string.exception9);
            } else {
                ret = context.getString(R.string.exception6) + mRecogResult.ReturnRecogIDCard;
            }

        }
        return ret;
    }
}
