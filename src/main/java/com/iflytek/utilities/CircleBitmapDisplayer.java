package com.iflytek.utilities;

/**
 * 把图片显示成圆形（头像用），即图片加载器自带的圆形显示器
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
