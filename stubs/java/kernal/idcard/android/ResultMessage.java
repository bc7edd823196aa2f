package kernal.idcard.android;

/**
 * Replacement for the OCR engine's result type, which no registry serves: only the fields that
 * ManageIDCardRecogResult reads.
 */
public class ResultMessage {
    public String[] GetFieldName;
    public String[] GetRecogResult;
    public int IsIDCopy;
    public int[] xpos;
    public int[] ypos;
    public int ReturnAuthority;
    public int ReturnInitIDCard;
    public int ReturnLoadImageToMemory;
    public int ReturnRecogIDCard;
}
