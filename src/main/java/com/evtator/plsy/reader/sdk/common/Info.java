package com.evtator.plsy.reader.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The decoded results handed to callers.
 */
public class Info {
    /** An ID card's text fields, as decoded from its UTF-16LE text record, and its raw photo and fingerprint. */
    public static class IDCardInfo {
        /**
         * These stay null until a parse succeeds. The parsers set them all at once, after every
         * length check.
         */
        public String name;
        public String sex;
        public String nation;
        public String birthDate;
        public String address;
        public String idNumber;
        public String issuingAuthority;
        public String validBegin;
        public String validEnd;
        public byte[] wltPhoto;
        public byte[] fingerprint;
    }

    /** The addresses appended to a card after it was issued. */
    public static class MoreAddrInfo {
        /**
         * Never null; parseMoreAddrInfo clears and refills this list.
         */
        public List<String> addresses = new ArrayList<>();
    }

    /** The SAM ID as text. */
    public static class SAMIDInfo {
        public String samId;
    }
}
