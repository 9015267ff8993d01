package com.iflytek.im.core;

/**
 * R
 */
public final class R {

    /**
     * string
     */
    public static final class string {
        /** app_authorities */
        public static final int app_authorities = 0x7f070026;
        /** app_name */
        public static final int app_name = 0x7f07002a;
        /** core_authorities */
        public static final int core_authorities = 0x7f070043;
    }
}
