/*
 * Holds the server endpoints the app calls as string constants, grouped by feature: apps and
 * updates, news, online questions, feeds, users and follows, the resource library, the resource
 * radar and the network disk. Almost all are a path appended to BaseUrl. Callers pass them to the
 * HTTP client and add request parameters separately, as the follow adapter does with DO_FOLLOW_URL
 * and UN_FOLLOW_URL.
 */
package com.iflytek.gansuyun.common;

/**
 * @功能：URL常量类
 */
public class UrlConfig {
    /**
     * Root of every endpoint here except converUnameUrl; it ends with a slash and includes a port,
     * so each path below is appended without a leading slash.
     */
    public static final String BaseUrl = "http://portal.example:9101/";
    /**
     * Host with no port and no trailing slash; only converUnameUrl is built on it, which is why
     * that path starts with a slash.
     */
    public static final String preUrl = "http://portal.example";
    /**
     * Each constant is a compile-time constant expression, so the compiler copies its value into
     * every class that uses it, and changing BaseUrl takes effect only once those classes are
     * recompiled.
     */
    public static final String GET_APP = BaseUrl + "EduSNS/getAppList";// 应用
    public static final String CHECK_URL = BaseUrl + "configure/getVersion";// 更新
    // 新闻资讯
    public static final String NEWS_GET_LIST = BaseUrl + "EResourceCloud/getNews";
    // 在线答疑
    public static final String QUESTIONS_GET_LIST = BaseUrl + "onlineAnswer/getAllQuestionList";
    /**
     * The online question endpoints are plain paths, and the client adds its own parameters to
     * them.
     */
    public static final String QUESTIONS_DETAIL = BaseUrl + "onlineAnswer/getQuestionById";
    public static final String QUESTIONS_REPLY = BaseUrl + "onlineAnswer/answer";
    /**
     * Unlike its neighbours, this path already carries a query string naming app, module and
     * action, so any further parameters follow that query.
     */
    public static final String QUESTIONS_SUPPORT = BaseUrl + "SNS/index.php?app=mobileapi&mod=OnlineAnswer&act=addAgree";// 赞一个
    public static final String QUESTIONS_DELETE = BaseUrl + "onlineAnswer/deleteAnswerByAid";
    public static final String QUESTIONS_MY_QUESTIONS = BaseUrl + "onlineAnswer/getQuestionListByUid";
    public static final String NEWS_DETAIL = BaseUrl + "EResourceCloud/getNewsById";
    public static final String NEWS_IMG = BaseUrl + "EResourceCloud/getNewsImage";// 新闻详情中的图片
    public static final String QUESTIONS_ADOPT = BaseUrl + "onlineAnswer/adoptAnswer";// 采纳答案
    public static final String QUESTIONS_PUBLISH = BaseUrl + "onlineAnswer/publishQuestion";// 发布问答
    // 动态
    public static final String GET_DYNAMIC_COMMENT = BaseUrl + "EduSNS/getCommentList?app=public&table=feed";// 获取评论列表
    /**
     * The two feed endpoints differ only in path; which one is called depends on whether the feed
     * is the user's own or another user's.
     */
    public static final String GET_SELF_FEED_URL = BaseUrl + "EduSNS/getSelfFeedList"; // 获取自己的动态
    public static final String GET_USER_FEED_URL = BaseUrl + "EduSNS/getFeedList"; // 获取其他人的动态
    public static final String DYNAMIC_ADD_COMMENT = BaseUrl + "EduSNS/addComment";// 添加评论
    public static final String DYNAMIC_LIKE = BaseUrl + "EduSNS/addDigg";
    public static final String ADD_DYNAMIC = BaseUrl + "EduSNS/sendFeed";
    public static final String SHARE_DYNAMIC = BaseUrl + "EduSNS/shareFeed";
    public static final String ADD_DYNAMIC_PIC = BaseUrl + "EduSNS/save";
    /**
     * The only constant built on preUrl rather than BaseUrl, so with no port given it goes to the
     * default HTTP port.
     */
    public static final String converUnameUrl = preUrl + "/cloud/index.php?app=changyan&mod=Homepage&act=getUserCycoreLogin";
    // 好友列表

    public static final String SUBJECT_GRADE = BaseUrl + "EduSNS/getGradeSubjectList";// 获取学科，年级，版本
    /**
     * Ends with a question mark, unlike the other user endpoints, so whatever query text is used
     * must follow it directly.
     */
    public static final String loginUIL = BaseUrl + "EduSNS/login?";// 登陆
    public static final String GET_USER_INFO_URL = BaseUrl + "EduSNS/getUserInfo";// 获取自己或者别人的信息uid=
    public static final String GET_FOLLOWING_LIST_URL = BaseUrl + "EduSNS/getMyFollowing";// 我关注的
    public static final String GET_FOLLOWER_LIST_URL = BaseUrl + "EduSNS/getFollower";// 关注我的
    /**
     * Called by the follow adapter with fid and uid parameters, and its JSON reply must hold a
     * boolean status and a message.
     */
    public static final String DO_FOLLOW_URL = BaseUrl + "EduSNS/doFollow";// 加关注
    /**
     * Called the same way as DO_FOLLOW_URL, with the same fid and uid and the same kind of reply.
     */
    public static final String UN_FOLLOW_URL = BaseUrl + "EduSNS/unFollow";// 取消关注
    public static final String MODIFY_PASSWORD = BaseUrl + "EduSNS/doModifyPassword";// 修改密码
    public static final String MODIFY_INFO = BaseUrl + "EduSNS/doSaveProfile";// 修改个人资料
    public static final String UPLOAD_HEAD = BaseUrl + "EduSNS/doSaveAvatar";// 上传头像

    // 资源库
    public static final String GET_RESOURCE_LIST = BaseUrl + "resorceCenter/searchByCondition";// 根据类别名称或资源名称获取资源列表
    /**
     * Has the same path as GET_RESOURCES_BY_KEYWORDS, so both names reach one endpoint.
     */
    public static final String GET_RESOURCE_LIST_NEW = BaseUrl + "resorceCenter/keySearch";
    public static final String GET_RESOURCE_GRADELIST = BaseUrl + "resorceCenter/getGradeTreeList";// 获取年级树列表
    public static final String GET_RESOURCES_CATALOG = BaseUrl + "resorceCenter/initNavs";// 根据年级，学科为获取资源的栏目
    public static final String GET_RESOURCES_BY_KEYWORDS = BaseUrl + "resorceCenter/keySearch";// 根据关键字搜索
    public static final String GET_RESOURCE_COMMENT = BaseUrl + "resorceCenter/getComment";// 获取评论
    public static final String GET_RESOURCE_DETAIL = BaseUrl + "resorceCenter/preview";// 获取资源详情
    public static final String GET_RESOURCE_COUNT = BaseUrl + "resorceCenter/getResourceCount";// 获取统计的资源条数
    public static final String RESOURCE_COMMENT = BaseUrl + "resorceCenter/comment";// 添加评论
    public static final String RESOURCE_RATING = BaseUrl + "resorceCenter/addScore";// 资源评分
    public static final String RESOURCE_COLLECT = BaseUrl + "resorceCenter/collect";// 收藏
    public static final String RESOURCE_PREVIEW_URL = BaseUrl + "resorceCenter/previewing";// 在线预览

    // 资源雷达
    public static final String RESOURCE_CONTRIBUTION_URL = BaseUrl
            + "Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getUGCCityData";// 资源贡献
    /**
     * Split over two lines but still a single constant; the radar entries put module, controller
     * and action in a fixed query string.
     */
    public static final String SPACE_ESTABLISH_URL = BaseUrl
            + "Admin.RRTTrack/index.php?m=Home&c=Space&a=getMTeacher";// 空间开通率
    public static final String RESOURCE_USAGE_URL = BaseUrl
            + "Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getDownCountInArea";// 资源使用率
    /**
     * Fixes searchType and province in its own query, so every request to it asks for the same
     * region.
     */
    public static final String DEVICE_USAGE_URL = BaseUrl
            + "Admin.RRTTrack/index.php?m=Home&c=Home&a=getpreview&searchType=1&province=安徽省";// 硬件设备使用率
    /**
     * Built on a track path, unlike the other radar entries, which use Admin.RRTTrack.
     */
    public static final String TEACHING_NOTIFICATION_URL = BaseUrl + "track/index.php?m=Home&c=ResourceRadar&a=topList";// 教学通告
    // 网盘
    public static final String GET_DIR_LIST = BaseUrl + "pan/getDirList";// 获取磁盘默认目录列表
    /**
     * The network-disk endpoints are all plain paths under pan/, with the target directory or file
     * given by request parameters.
     */
    public static final String GET_FILE_LIST = BaseUrl + "pan/getFileList";// 获取文件列表
    public static final String GET_DIR_ID = BaseUrl + "pan/getDirId";// 获取下级目录的id
    public static final String NEW_DIR = BaseUrl + "pan/createPanDir";// 创建目录
    public static final String SEARCH_FILE = BaseUrl + "pan/search";// 文件搜索
    public static final String BATCH_DELETE_FILES = BaseUrl + "pan/batchDeletFiles";// 批量删除文件
    public static final String BATCH_DELETE_DIRS = BaseUrl + "pan/batchDeletDirs";// 批量删除目录
    public static final String RENAME_DIR_NAME = BaseUrl + "pan/renamePanDir";// 修改目录名
    public static final String RENAME_FILE_NAME = BaseUrl + "pan/updateFileName";// 更新文件名
    public static final String MOVE_FILE = BaseUrl + "pan/move";// 移动文件
    public static final String SHARE_FILE = BaseUrl + "pan/shareFile";// 分享文件
    public static final String BATCH_GET_DOWNLOAD_URL = BaseUrl + "pan/getDowloadUrls";// 下载网盘中文件
    /**
     * The comments on these last three mark the upload steps: a check for an existing file,
     * pre-upload information and a notice to the server after a successful upload.
     */
    public static final String CHECK_UPLOAD_FILE_EXIST_URL = BaseUrl + "pan/checkMd5";// 校验上传文件是否已经存在
    public static final String AFTER_UPLOAD_URL = BaseUrl + "pan/afterUpload";//上传成功后通知服务器
    public static final String GET_UPLOAD_INFO_URL = BaseUrl + "pan/getBeforeInfo";//获取上传前的基本信息
    //分享到班级
    public static final String GET_SHARE_NET_DISK_LIST = BaseUrl
            + "pan/getSharedDisksByUid";//根据ID获取分享到班级的资源列表
    public static final String GET_SHARE_FILE_URL = BaseUrl
            + "pan/shareFileUrl";//获取分享到班级的文件下载地址
}
