/*
 * Holds int codes in numeric bands by feature: 257-258, resources 401-431, 502-511, net disk
 * 601-648, local files and transfers 702-722, login 2049-2051, questions 2305-2457, news
 * 2561-2566, pictures and avatar 2817-2820, profile 3073-3076 and dynamic 3329-3334. Declarations
 * do not follow numeric order, and several bands are split across the class, so read it whole
 * before choosing a new value. As written, each value belongs to exactly one constant; two
 * constants sharing a value could not be told apart by anything that compares codes.
 */
package com.iflytek.gansuyun.events;

/**
 * Every member is a compile-time constant, so each calling class keeps its own copy of the value
 * from its own build; after changing a value, rebuild every class that uses it.
 */
public class EventsConfig {
    /**
     * Most success/failure pairs take consecutive values with the failure one higher, as 257 and
     * 258 here; the question codes break this pattern.
     */
    public static final int GET_APP_SUCCESS = 257;
    public static final int GET_APP_FAIL = 258;

    /**
     * Resource codes 409 to 431 continue the 401-408 block declared further down; 427 has no
     * suffix and comes before its success 428 and failure 429.
     */
    public static final int LOAD_MORE_RESOURCE_SUCCESS = 409;
    public static final int LOAD_MORE_RESOURCE_FAILURE = 410;

    public static final int GET_RESOURCES_BY_KEYWORDS_SUCCESS = 411;
    public static final int GET_RESOURCES_BY_KEYWORDS_FAILURE = 412;
    public static final int LOAD_RESOURCES_BY_KEYWORDS_SUCCESS = 413;
    public static final int LOAD_RESOURCES_BY_KEYWORDS_FAILURE = 414;

    public static final int GET_RESOURCES_CATALOG_SUCCESS = 415;
    public static final int GET_RESOURCES_CATALOG_FAILURE = 416;
    public static final int COLLECT_RESOURCES_SUCCESS = 417;
    public static final int COLLECT_RESOURCES_FAILURE = 418;

    public static final int DOWNLOAD_RESOURCES_SUCCESS = 419;
    public static final int DOWNLOAD_RESOURCES_FAILURE = 420;
    public static final int RATING_RESOURCES_SUCCESS = 421;
    public static final int RATING_RESOURCES_FAILURE = 422;

    public static final int COMMENT_RESOURCES_SUCCESS = 423;
    public static final int COMMENT_RESOURCES_FAILURE = 424;
    public static final int LOAD_RESOURCE_COMMENT_SUCCESS = 425;
    public static final int LOAD_RESOURCE_COMMENT_FAILURE = 426;

    public static final int GET_RESOURCE_PREVIEW_URL = 427;
    public static final int GET_RESOURCE_PREVIEW_URL_SUCCESS = 428;
    public static final int GET_RESOURCE_PREVIEW_URL_FAILURE = 429;

    public static final int GET_GRADELIST_SUCCESS = 430;
    public static final int GET_GRADELIST_FAILURE = 431;

    /**
     * News codes are one unbroken run of three success/failure pairs, 2561 through 2566.
     */
    public static final int GET_NEWS_LIST_SUCCESS = 2561;
    public static final int GET_NEWS_LIST_FAILURE = 2562;
    public static final int NEWS_DETAIL_GET_SUCCESS = 2563;
    public static final int NEWS_DETAIL_GET_FAILURE = 2564;
    public static final int NEWS_IMG_GET_SUCCESS = 2565;
    public static final int NEWS_IMG_GET_FAILURE = 2566;

    /**
     * Start of the resource band, 401 to 408; its continuation from 409 is declared above.
     */
    public static final int GET_RESOURCE_COUNT_SUCCESS = 401;
    public static final int GET_RESOURCE_COUNT_FAILURE = 402;
    public static final int GET_RESOURCE_LIST_SUCEESS = 403;
    public static final int GET_RESOURCE_LIST_FAILURE = 404;
    public static final int GET_RESOURCE_DETAIL_SUCCESS = 405;
    public static final int GET_RESOURCE_DETAIL_FAILURE = 406;
    public static final int GET_RESOURCE_COMMENT_SUCCESS = 407;
    public static final int GET_RESOURCE_COMMENT_FAILURE = 408;

    /**
     * The 500 band is declared out of order: 506 and 507 first, then 502 to 505, then 508 to 511;
     * 500 and 501 are not assigned here.
     */
    public static final int GET_SPACE_ESTABLISH_SUCCESS = 506;
    public static final int GET_SPACE_ESTABLISH_FAILURE = 507;
    public static final int GET_RESOURCE_CONTRIBUTION_SUCCESS = 502;
    public static final int GET_RESOURCE_CONTRIBUTION_FAILURE = 503;
    public static final int GET_RESOURCE_USAGE_SUCCESS = 504;
    public static final int GET_RESOURCE_USAGE_FAILURE = 505;
    public static final int GET_DEVICE_USAGE_SUCCESS = 508;
    public static final int GET_DEVICE_USAGE_FAILURE = 509;

    public static final int GET_TEACHING_NOTIFICATION_SUCCESS = 510;
    public static final int GET_TEACHING_NOTIFICATION_FAILURE = 511;

    /**
     * Login codes run 2049 to 2051; the question failure code 2325 sits between them but belongs
     * to the question band that follows.
     */
    public static final int LOGIN_DELAY = 2049;
    public static final int LOGIN_CHECK = 2050;
    public static final int QUESTIONS_GET_LIST_FAILED = 2325;
    public static final int LOGIN_LOGIN = 2051;
    /**
     * Question codes are not in numeric order here: requests and results at 2305 to 2313, failures
     * and answers at 2320 to 2325, and a refresh at 2457.
     */
    public static final int QUESTIONS_GET_LIST = 2306;
    public static final int QUESTIONS_GET_LIST_SUCCESS = 2307;
    public static final int QUESTIONS_GET_LIST_ALL = 2308;
    public static final int QUESTIONS_GET_LIST_ALL_F = 2324;
    public static final int QUESTIONS_GET_MY_QUESTIONS_SUCCESS = 2309;
    public static final int QUESTIONS_GET_MY_ANSWERS_SUCCESS = 2310;
    public static final int QUESTIONS_GET_DETAIL_SUCCESS = 2311;
    public static final int QUESTIONS_REFRESH_ANSWERS_LIST = 2312;
    public static final int QUESTIONS_PUBLISH_SUCESS = 2313;
    /**
     * Answer codes follow a request, success, failure order at 2321, 2322 and 2323.
     */
    public static final int QUESTIONS_ANSWER = 2321;
    public static final int QUESTIONS_ANSWER_SUCCESS = 2322;
    public static final int QUESTIONS_ANSWER_FAILURE = 2323;
    /**
     * Publish outcomes are not adjacent, with success at 2313 and failure at 2320, so code
     * handling one must not assume the other is one away.
     */
    public static final int QUESTIONS_NEW_PUBLISH = 2305;
    public static final int QUESTIONS_PUBLISH_FAILED=2320;
    public static final int QUESTIONS_REFRESH=2457;
    //修改资料（包括上传头像,昵称,地区,学段,阶段,性别等）
    public static final int SETTING_MODIFY_STDIO_SUCCESS = 3073;
    public static final int SETTING_MODIFY_STDIO_FAILURE = 3074;
    public static final int SETTING_MODIFY_RESUME_SUCCESS = 3075;
    public static final int SETTING_MODIFY_RESUME_FAILURE = 3076;
    /**
     * Transfer interface codes 705 to 718 are split between this block and the record deletion
     * block below; 706 is not assigned in this class.
     */
    public static final int FILE_UPLOAD_PROGRESS          = 705;              // 文件上传进度条
    public static final int REFRESH_UPLOAD_FILES          = 707;                                            // 刷新上传文件界面
    public static final int SET_FILE_EDIT_STATUS          = 708;          // 设置上传下载文件编辑状态
    public static final int REMOVE_FILE_EDIT_STATUS         = 709;    //去掉文件上传下载编辑状态
    /**
     * 714 and 715 sit apart from the select and delete codes 710 to 713 and 716 to 717, which are
     * declared later.
     */
    public static final int UPLOAD_RECORD_STATUS_CHANGE   = 714;
    public static final int DOWNLOAD_RECORD_STATUS_CHANGE = 715;
    public static final int SELECTED_UPLOAD_POSITION      = 718;    //选择文件上传位置
    public static final int REFRESH_AVATAR = 2819;

//    search_Picture
    public static final  int SEARCH_PICTURE =2817;
    public static final  int GET_SHARE_NET_PAN_SUCCESS =645;
    public static final  int GET_SHARE_NET_PAN_FAILURE =646;

    public final static int SEARCH_PICTURE_SUCCESS = 2818;

    public static final int DESTROY_ALBUMVIEW = 2820;

    /**
     * Dynamic codes occupy 3329 to 3334, with 3329 declared after 3333; public final static means
     * the same as public static final.
     */
    public final static int DYNAMIC_SHARE = 3330;
    public final static int DYNAMIC_COMMENT = 3331;
    public final static int DYNAMIC_GET_COMMENT_SUCCESS = 3332;
    public final static int DYNAMIC_LIKE_CLICK = 3333;
    public final static int ADD_DYNAMIC_ATTACH_PIC_SUCCESS = 3329;
    public final static int DYNAMIC_REFRESH = 3334;// 动态首页刷新


    /**
     * Selection and deletion codes 710 to 713 and the deletion successes 716 and 717 fill the gaps
     * around 714 and 715 above.
     */
    public final static int DELETE_SELECTED_UPLOAD_RECORDS    = 710;
    public final static int DELETE_SELECTED_DOWNLOAD_RECORDS  = 711;
    public final static int SELECT_ALL_UPLOAD_RECORDS         = 712;
    public final static int SELECT_ALL_DOWNLOAD_RECORDS       = 713;
    public final static int DELETE_SELECTED_UPLOAD_RECORDS_SUCCESS   = 716;
    public final static int DELETE_SELECTED_DOWNLOAD_RECORDS_SUCCESS = 717;
    /**
     * 622 to 629 continue the personal net-disk band that starts at 601 in the block below.
     */
    public static final int MY_NET_PAN_GET_DIR_ID_SUCCESS = 622;
    public static final int MY_NET_PAN_GET_DIR_ID_FAILURE = 623;
    public static final int MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_SUCCESS = 624;
    public static final int MY_NET_PAN_GET_BEATCH_DOWNLOAD_URL_FAILURE = 625;;
    public static final int MY_NET_PAN_SEARCH_SUCCESS = 626;
    public static final int MY_NET_PAN_SEARCH_FAILURE = 627;
    public static final int MY_NET_PAN_GET_SHARE_URL_SUCCESS = 628;
    public static final int MY_NET_PAN_GET_SHARE_URL_FAILURE = 629;
/**
 * 643 to 648 are the upper end of the shared net-disk band 631 to 648; 645 and 646 are declared
 * near SEARCH_PICTURE.
 */
public static final int SHARE_NET_PAN_NEW_DIR_SUCCESS = 643;
public static final int SHARE_NET_PAN_NEW_DIR_FAILURE = 644;
    public static final int SHARE_NET_PAN_NEW_GET_DIR_ID_SUCCESS = 647;
    public static final int SHARE_NET_PAN_NEW_GET_DIR_ID_FAILURE = 648;

    /**
     * Local file codes come in two request, success, failure triples, 702-704 and 719-721, with
     * 722 after them.
     */
    public static final int GET_LOCAL_FILE = 702;
    public static final int GET_LOCAL_FILE_SUCCESS = 703;
    public static final int GET_LOCAL_FILE_FAILURE = 704;
    public static final int GET_LOCAL_FILES_BY_TYPE          = 719;
    public static final int GET_LOCAL_FILES_BY_TYPE_SUCCESS  = 720;
    public static final int GET_LOCAL_FILES_BY_TYPE_FAILURE  = 721;
    public static final int GET_LOCAL_FILE_BY_TYPE_SUCCESS  = 722;

    /****************
     * 网盘
     ***********/
    public static final int MY_NET_PAN_GET_FILE_SUCCESS = 601;
    public static final int MY_NET_PAN_GET_FILE_FAILURE = 602;
    public static final int MY_NET_PAN_GET_DIR_SUCCESS = 603;
    public static final int MY_NET_PAN_GET_DIR_FAILURE = 604;
    public static final int MY_NET_PAN_RENAME_FILE_SUCCESS = 605;
    public static final int MY_NET_PAN_RENAME_FILE_FAILURE = 606;
    public static final int MY_NET_PAN_DOWNLOAD_FILE_SUCCESS = 607;
    public static final int MY_NET_PAN_DOWNLOAD_FILE_FAILURE = 608;
    public static final int MY_NET_PAN_SHARE_FILE_SUCCESS = 609;
    public static final int MY_NET_PAN_SHARE_FILE_FAILURE = 610;
    public static final int MY_NET_PAN_DELETE_FILE_SUCCESS = 611;
    public static final int MY_NET_PAN_DELETE_FILE_FAILURE = 612;
    public static final int MY_NET_PAN_MOVE_FILE_SUCCESS = 613;
    public static final int MY_NET_PAN_MOVE_FILE_FAILURE = 614;
    public static final int MY_NET_PAN_NEW_DIR_LOACTION1_SUCCESS = 615;
    public static final int MY_NET_PAN_NEW_DIR_LOACTION1_FAILURE = 616;
    public static final int MY_NET_PAN_NEW_DIR_LOACTION2_SUCCESS = 617;
    public static final int MY_NET_PAN_NEW_DIR_LOACTION2_FAILURE = 618;
    public static final int  MY_NET_PAN_ADD_DOWNLOAD = 619;
    public static final int  MY_NET_PAN_REMOVE_DOWNLOAD = 620;
    public static final int  MY_NET_PAN_UPDATE_DOWNLOAD = 621;

    /********* 共享网盘   **********/
    public static final int SHARE_NET_PAN_GET_FILE_SUCCESS = 631;
    public static final int SHARE_NET_PAN_GET_FILE_FAILURE = 632;
    public static final int SHARE_NET_PAN_GET_DIR_SUCCESS = 633;
    public static final int SHARE_NET_PAN_GET_DIR_FAILURE = 634;
    public static final int SHARE_NET_PAN_RENAME_FILE_SUCCESS = 635;
    public static final int SHARE_NET_PAN_RENAME_FILE_FAILURE = 636;
    public static final int SHARE_NET_PAN_DOWNLOAD_FILE_SUCCESS = 637;
    public static final int SHARE_NET_PAN_DOWNLOAD_FILE_FAILURE = 638;
    public static final int SHARE_NET_PAN_DELETE_FILE_SUCCESS = 639;
    public static final int SHARE_NET_PAN_DELETE_FILE_FAILURE = 640;
    public static final int SHARE_NET_PAN_MOVE_FILE_SUCCESS = 641;
    public static final int SHARE_NET_PAN_MOVE_FILE_FAILURE = 642;

}
