/*
 * Holds the string tags for card kinds and maps a file extension to one of them. getFileType
 * compares its argument with fixed lowercase extensions using exact String.equals and returns the
 * matching tag, or the empty string when nothing matches. Ten of the tags can come out of that
 * mapping; the rest, such as layout, gallery or exercise, are never returned by it.
 */
package com.iflytek.utilities.scansdcard;

public class CardType {
	
	/** <span class="brackets">ICW卡</span> */
	public static final String CARD_TYPE_ICW = "icw";
	/** <span class="brackets">ICP卡</span> */
	public static final String CARD_TYPE_ICP = "icp";
	/** <span class="brackets">手术第三方交互卡</span> */
	public static final String CARD_TYPE_PROC3RD = "proc3rd";
	/** <span class="brackets">测验卡</span> */
	public static final String CARD_TYPE_EVALUATE = "evaluate";
	
	/** <span class="brackets">布局卡</span> */
	public static final String CARD_TYPE_LAYOUT = "layout";
	/** <span class="brackets">在线资源卡</span> */
	public static final String CARD_TYPE_ONLINERES = "onlineres";
	/** <span class="brackets">教学笔记卡</span> */
	public static final String CARD_TYPE_NOTE = "note";
	/** <span class="brackets">翻页模式卡</span> */
	public static final String CARD_TYPE_PPT = "ppt";
	/** <span class="brackets">电子表格模式卡</span> */
	public static final String CARD_TYPE_EXCEL = "excel";
	/** <span class="brackets">文档模式卡</span> */
	public static final String CARD_TYPE_DOC = "doc";
	/** <span class="brackets">相册模式卡</span> */
	public static final String CARD_TYPE_GALLERY = "gallery";
	/** <span class="brackets">练习题卡</span> */
	public static final String CARD_TYPE_EXERCISE = "exercise";
	/** <span class="brackets">文件模式卡</span> */
	public static final String CARD_TYPE_FILE = "file";
	/** <span class="brackets">Flash卡</span> */
	public static final String CARD_TYPE_FLASH = "flash";
	/** <span class="brackets">图片模式卡</span> */
	public static final String CARD_TYPE_IMG = "img";
	/** <span class="brackets">语音批注卡</span> */
	public static final String CARD_TYPE_AUDIO = "audio";
	/** <span class="brackets">视频播放卡</span> */
	public static final String CARD_TYPE_VIDEO = "video";
	
	/**
	 * 根据文件类型判断卡类型
	 * @param filetype 文件类型，一般是文件的后缀名
	 * @return 卡的类型
	 */
	public static String getFileType(String filetype) {
		// A null extension returns the empty string, the same value an unknown extension gets, so
		// callers cannot tell the two cases apart.
		if (filetype == null) {
			return "";
		}
		// Matching is exact, case-sensitive and expects no leading dot: "mp3" gives "audio", while
		// "MP3" or ".mp3" fail every test and end with the empty string.
		if ("mp3".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("wma".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("wav".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("ape".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("ogg".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("mid".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		if ("midi".equals(filetype)) {
			return CardType.CARD_TYPE_AUDIO;
		}
		
		
		// Video extensions: "mkv", for example, fails every audio check and returns "video" here.
		// Both "mpeg" and "mpeg4" are listed because equals never matches on a prefix.
		if ("mp4".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("3gp".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("asf".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("avi".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("rmvb".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("mpeg".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("wmv".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("rm".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("mpeg4".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("mov".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("flv".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("vob".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		if ("mkv".equals(filetype)) {
			return CardType.CARD_TYPE_VIDEO;
		}
		
		
		// Image formats: "jpg" and "jpeg" are separate entries for the same reason.
		if ("jpg".equals(filetype)) {
			return CardType.CARD_TYPE_IMG;
		}
		if ("jpeg".equals(filetype)) {
			return CardType.CARD_TYPE_IMG;
		}
		if ("bmp".equals(filetype)) {
			return CardType.CARD_TYPE_IMG;
		}
		if ("png".equals(filetype)) {
			return CardType.CARD_TYPE_IMG;
		}
		if ("gif".equals(filetype)) {
			return CardType.CARD_TYPE_IMG;
		}
		
		// Word documents map to the doc card, whose tag value is the same string as the "doc"
		// extension.
		if ("doc".equals(filetype)) {
			return CardType.CARD_TYPE_DOC;
		}
		if ("docx".equals(filetype)) {
			return CardType.CARD_TYPE_DOC;
		}
		
		// Slide decks, including the pps and ppsx variants, all map to the ppt card.
		if ("ppt".equals(filetype)) {
			return CardType.CARD_TYPE_PPT;
		}
		if ("pptx".equals(filetype)) {
			return CardType.CARD_TYPE_PPT;
		}
		if ("pps".equals(filetype)) {
			return CardType.CARD_TYPE_PPT;
		}
		if ("ppsx".equals(filetype)) {
			return CardType.CARD_TYPE_PPT;
		}
		
		
		// Both spreadsheet extensions map to the excel card.
		if ("xls".equals(filetype)) {
			return CardType.CARD_TYPE_EXCEL;
		}
		if ("xlsx".equals(filetype)) {
			return CardType.CARD_TYPE_EXCEL;
		}
		
		
		// From here on the constants are written without the class name; inside this class they
		// resolve to the same fields.
		if ("swf".equals(filetype)) {
			return CARD_TYPE_FLASH;
		}
		// Plain text and rich text both go to the note card.
		if ("txt".equals(filetype)) {
			return CARD_TYPE_NOTE;
		}
		if ("rtf".equals(filetype)) {
			return CARD_TYPE_NOTE;
		}
		// icw and icp files map to tags whose values equal their extensions.
		if ("icw".equals(filetype)) {
			return CARD_TYPE_ICW;
		}
		if ("icp".equals(filetype)) {
			return CARD_TYPE_ICP;
		}
		// Anything unmatched, including the empty string, yields the empty string rather than
		// null.
		return "";
	}
	
}
