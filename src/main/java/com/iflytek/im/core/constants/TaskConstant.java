package com.iflytek.im.core.constants;

public class TaskConstant {

    //the following status are regarded pending
    public static final int STATUS_PENDING = 192;

    //the following status are regarded running
    public static final int STATUS_RUNNING = 190;

    /**
     * The codes do not follow the state order: failed 180 is below running 190, and unknown error
     * 185 falls between them. Compare with equality, not ranges.
     */
    public static final int STATUS_PAUSED = 194;

    //the following are regarded done
    public static final int STATUS_SUCCESS = 200;

    //the following are regarded failed
    public static final int STATUS_FAILED = 180;

    public static final int STATUS_WAITING_FOR_NETWORK = 195;

    public static final int STATUS_UNKNOWN_ERROR = 185;

    /**
     * Bit flags 1 and 2: combine modes with | and test them with &.
     */
    public static final int MODE_DOWNLOAD = 1<<0;

    public static final int MODE_UPLOAD = 1 << 1;
}
