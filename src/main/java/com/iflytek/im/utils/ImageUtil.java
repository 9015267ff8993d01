/*
 * Saves, scales, compresses and converts bitmaps for an app folder on device storage. An instance
 * builds three paths at construction (a root folder, a per-day folder below it and a fixed image
 * file in the root), and the instance save methods create missing folders before writing. The
 * three save methods share one pattern: shrink the bitmap so its longer side is at most
 * SysCode.MAXWIDTH, write only when external storage is mounted, recycle the scaled copy, and
 * return the written path, an empty string on failure, or null for a null bitmap. On the read
 * side, getImage samples a file down toward 640x480 and then lowers JPEG quality until the data is
 * near 100 KB, and two methods convert between Base64 strings and bitmaps.
 */
package com.iflytek.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.im.core.util.CoreConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 类说明:图片保存，压缩，缩放等方法
 */
@SuppressLint("SimpleDateFormat")
public class ImageUtil {
	/**
	 * Storage directory plus the ROOT_FILE folder, always ending in a separator, so relative paths
	 * can be appended directly, as saveNewPictureFromWeb does.
	 */
	private String rootPath;
	private String catchImage;
	/**
	 * rootPath plus the value of DateUtils.getDate() and a separator; savePicture and
	 * saveNewRecord use it, and setTodayRootPath can replace it.
	 */
	private String todayRootPath;

	/**
	 * Bounds used only by getImage when it picks a sample size; the save methods cap the long side
	 * with SysCode.MAXWIDTH instead.
	 */
	private static final int MAXWIDTH = 640;
	private static final int MAXHEIGHT = 480;

	public ImageUtil(Context context) {
		// init must run first so that rootPath is set; only the root folder is made here, and
		// mkdir creates a single level, so this relies on the storage directory already existing.
		init(context);

		File rootFile = new File(this.rootPath);
		if (!rootFile.exists()) {
			if (rootFile.mkdir()) {
			}
		}
	}

	private void init(Context context) {
		// With a storage directory S this yields S/iFlytek_IM/, S/iFlytek_IM/<date>/ and
		// S/iFlytek_IM/image.jpg.
		this.rootPath = getSDPath(context) + File.separator + SysCode.ROOT_FILE
				+ File.separator;
		this.todayRootPath = this.rootPath + DateUtils.getDate()+File.separator;
		this.catchImage = this.rootPath + SysCode.IMAGE_FIlE;
	}

	/**
	 * 根据日期创建今天的文件夹
	 */
	public void setImageFile() {
		// The mkdir result is ignored, so if the root folder is missing, today's folder is
		// silently left uncreated.
		File todayRootFile = new File(this.todayRootPath);
		if (!todayRootFile.exists()) {
			if (todayRootFile.mkdir()) {
			}
		}
	}

	/**
	 * 获取SD卡的路径
	 * 
	 * @return
	 */
	public String getSDPath(Context context) {
		File sdDir = null;
		// When external storage is not mounted, the paths fall back to the app's internal files
		// directory, but the save methods check the mount state separately and write nothing in
		// that case.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			System.out.println("ExternalStorageDirectory " + sdDir);
		} else {

			sdDir = context.getFilesDir();// getFilesDir()方法用于获取/data/data//files目录
			System.out.println("FilesDir " + sdDir);
		}
		return sdDir.toString();
	}

	public String getRootPath() {
		return rootPath;
	}

	public String getCatchImage() {
		return this.catchImage;
	}

	public String getTodayRootPath() {
		return this.todayRootPath;
	}

	public void setTodayRootPath(String todayRootPath) {
		this.todayRootPath = todayRootPath;
	}

	/**
	 * 创建根目录和今天的文件夹，SD卡可用时返回今天的文件夹路径，否则返回null
	 * 
	 * @return
	 */
	public String saveNewRecord() {
		// The root is made before today's folder because mkdir creates only one level; the folders
		// are attempted even when storage is unmounted, but then null is returned instead of the
		// path.
		File rootFile = new File(this.rootPath);
		if (!rootFile.exists()) {
			if (rootFile.mkdir()) {
			}
		}
		File todayRootFile = new File(this.todayRootPath);
		if (!todayRootFile.exists()) {
			if (todayRootFile.mkdir()) {
			}
		}
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d("TestFile",
					"SD card is not avaiable/writeable right now.");
			return null;
		}
		return this.todayRootPath;
	}

	public static String getNowTime() {

		Date date = new Date();
		// Second-resolution timestamp, so two calls within the same second give the same string.
		SimpleDateFormat dateFormat = new SimpleDateFormat(SysCode.DEAFULTFORMAT);
		String strDate = dateFormat.format(date);
		return strDate;
	}
	
	/**
	 * Create an empty picture for the input of camera
	 * @return
	 */
	public static File createPictureFile() {
		
		// Only the parent folders are created, not the file itself, and two calls in the same
		// second return the same path.
		String name = getNowTime() + SysCode.IMAGE_FORMAT;
		String pictureFilePath = CoreConfig.getImageDir() + name;
		File file = new File(pictureFilePath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * Static variant whose localPath is a full file path; only the CoreConfig image folder is made
	 * (one level), so if localPath's folder is missing, the FileOutputStream fails, the exception
	 * is caught and "" is returned.
	 */
	public static String saveNewPicture(Bitmap bitmap, String localPath) {
		if (bitmap == null) {
			return null;
		}

		String realPath = "";
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		// Height over width, with 1.0 for a zero dimension so no division by a zero width happens.
		// A 2048x1536 bitmap gives 0.75 and becomes 1024x768; a 1536x2048 one becomes
		// ceil(1024/1.333)=768 by 1024; a square one takes the else branch.
		Double whRate = (originWidth == 0 || originHeight == 0) ? 1.0 : (double) originHeight / originWidth;
		// Stays null when no side exceeds the cap, and then the original bitmap is written
		// unscaled.
		Bitmap nweBitmap = null;
		if (originWidth > originHeight) {
			if (originWidth > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, SysCode.MAXWIDTH, (int) Math.ceil(whRate * SysCode.MAXWIDTH), true);
			}
		}
		else {
			if (originHeight > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(SysCode.MAXWIDTH / whRate), SysCode.MAXWIDTH, true);
			}
		}
			
		File rootFile = new File(CoreConfig.getImageDir());
		if (!rootFile.exists()) {
			if (rootFile.mkdir()) {
			}
		}
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d("TestFile",
					"SD card is not avaiable/writeable right now.");
		} else {
			// localPath is used as the full file path. "" is returned when storage is not mounted
			// or the write fails.
			realPath = localPath;
			FileOutputStream fos = null;
			boolean saved = false;
			try {
				
				fos = new FileOutputStream(realPath);
				bitmap.getByteCount();
				if (nweBitmap != null) {
					// Always JPEG at quality 80, whatever extension localPath has.
					saved = nweBitmap.compress(CompressFormat.JPEG, 80, fos);	
				} else {
					saved = bitmap.compress(CompressFormat.JPEG, 80, fos);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!saved) {
				realPath = "";
			}
			// Only the scaled copy is recycled; the caller's bitmap is left intact and remains the
			// caller's to manage.
			if (nweBitmap != null) {
				if (!nweBitmap.isRecycled()) {
					nweBitmap.recycle();// 回收图片所占的内存
				}
			}
			
		}
		
		return realPath;
	}
	
	/**
	 * Check if the device has the camera component
	 * @param context
	 * @return
	 */
	public static boolean hasCarema(Context context){
		PackageManager pm = context.getPackageManager();
		boolean hasCarema = false;
        // Either a back or a front camera counts; otherwise a toast is shown before false is
        // returned.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
        	hasCarema = true;
        } else {
        	BaseToast.showToastNotRepeat(context, "no camera found", 2000);
        }
        return hasCarema;
	}

	/**
	 * Scales like saveNewPicture but writes into today's folder after creating the root and day
	 * folders; localPath is a bare name, blank gives <yyyy_MM_dd_HH_mm_ss>_<four digits>, and .jpg
	 * is always appended.
	 */
	public String savePicture(Bitmap bitmap, String localPath) {
		if (bitmap == null) {
			return null;
		}

		String realPath = "";
		
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		Double whRate = (originWidth == 0 || originHeight == 0) ? 1.0 : (double) originHeight / originWidth;
		Bitmap nweBitmap = null;
		if (originWidth > originHeight) {
			if (originWidth > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, SysCode.MAXWIDTH, (int) Math.ceil(whRate * SysCode.MAXWIDTH), true);
			}
		}
		else {
			if (originHeight > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(SysCode.MAXWIDTH / whRate), SysCode.MAXWIDTH, true);
			}
		}
		
		File rootFile = new File(this.rootPath);
		if (!rootFile.exists()) {
			if (rootFile.mkdir()) {
			}
		}
		File todayRootFile = new File(this.todayRootPath);
		if (!todayRootFile.exists()) {
			if (todayRootFile.mkdir()) {
			}
		}
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d("TestFile",
					"SD card is not avaiable/writeable right now.");
		} else {
			String name;
			if (StringUtils.isBlank(localPath)) {

				SimpleDateFormat formatter = new SimpleDateFormat(
						SysCode.DATE_FORMAT);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				// The random four-digit suffix keeps two saves within the same second from usually
				// sharing a name.
				name = str + "_" + getRandom();
			} else {
				name = localPath;
			}
			realPath = todayRootPath + File.separator + name
					+ SysCode.IMAGE_FORMAT;
			FileOutputStream fos = null;
			boolean saved = false;
			try {
				
				fos = new FileOutputStream(realPath);
				bitmap.getByteCount();
				if (nweBitmap != null) {
					saved = nweBitmap.compress(CompressFormat.JPEG, 80, fos);
				} else {
					saved = bitmap.compress(CompressFormat.JPEG, 80, fos);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!saved) {
				realPath = "";
			}
			if (nweBitmap != null) {
				if (!nweBitmap.isRecycled()) {
					nweBitmap.recycle();// 回收图片所占的内存
				}
			}
		}
		return realPath;
	}
    
	/**
	 * 保存网络获取的图片到根目录下指定的相对路径
	 *  @param bitmap
	 *            bitmap
	 * @param localPath
	 *            相对于根目录的保存路径
	 * @return
	 */
	public String saveNewPictureFromWeb(Bitmap bitmap, String localPath) {
		if (bitmap == null) {
			return null;
		}
		String realPath = "";
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();
		Double whRate = (originWidth == 0 || originHeight == 0) ? 1.0 : (double) originHeight / originWidth;
		Bitmap nweBitmap = null;
		if (originWidth > originHeight) {
			if (originWidth > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, SysCode.MAXWIDTH, (int) Math.ceil(whRate * SysCode.MAXWIDTH), true);
			}
		}
		else {
			if (originHeight > SysCode.MAXWIDTH) {
				nweBitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(SysCode.MAXWIDTH / whRate), SysCode.MAXWIDTH, true);
			}
		}

		// No separator is added because rootPath already ends with one: "avatar/b.png" becomes
		// S/iFlytek_IM/avatar/b.png.
		localPath = String.format("%s%s", this.rootPath, localPath);
		File rootFile = new File(localPath);
		File localFile = rootFile.getParentFile();
		if (!localFile.exists()) {
			if (localFile.mkdirs()) {
			}
		}
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d("TestFile",
					"SD card is not avaiable/writeable right now.");
		} else {
			String name;
			if (StringUtils.isNotBlank(localPath)) {
				name = localPath;
			} else {
				name = "";
			}
			realPath = name;
			FileOutputStream fos = null;
			boolean saved = false;
			try {
				fos = new FileOutputStream(realPath);
				bitmap.getByteCount();
				CompressFormat compressFormat;
				// Only a .png ending in any letter case selects PNG, a lossless format for which
				// the quality value has no effect; every other name is written as JPEG at quality
				// 80.
				if(localPath.toLowerCase().endsWith(".png"))
					compressFormat = CompressFormat.PNG;
				else
					compressFormat = CompressFormat.JPEG;
				if (nweBitmap != null) {
					saved = nweBitmap.compress(compressFormat, 80, fos);
				} else {
					saved = bitmap.compress(compressFormat, 80, fos);
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (!saved) {
				realPath = "";
			}
			if (nweBitmap != null) {
				if (!nweBitmap.isRecycled()) {
					nweBitmap.recycle();// 回收图片所占的内存
				}
			}

		}
		return realPath;
	}

	// base64=>bitmap
	public Bitmap getBMFromBase64(String base64Str) {

		byte[] bitmapArray = null;
		// Base64.decode throws IllegalArgumentException for malformed input, and this method does
		// not catch it.
		bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills options with the image size and returns no pixels; the
		// second pass samples by a fixed 3 regardless of that size.
		Bitmap bitmapResize = BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length, options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = 3;
		bitmapResize = BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length, options);
		return bitmapResize;
	}

	/**
	 * Returns 1 when the source fits; otherwise it returns the smaller of the rounded ratios. A
	 * 2000x1500 source with a 640x480 target gives round(3.125)=3 for both, so 3; a 1000x300
	 * source gives a width ratio of 2 and a height ratio of 1, so 1. The options must come from a
	 * bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public int getRandom() {
		Random random = new Random();
		// nextInt(8999) yields 0 to 8998, so the result lies between 1000 and 9998 and always has
		// four digits.
		return random.nextInt(8999) + 1000;
	}

	public Bitmap getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		// The factor comes from the longer side only: a 3264x2448 photo gives (int)(3264/640)=5, a
		// 2448x3264 one gives (int)(3264/480)=6, and a square image matches neither branch and is
		// decoded at full size.
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = MAXHEIGHT;// 这里设置高度为480f
		float ww = MAXWIDTH;// 这里设置宽度为640f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// Null when the file is missing or is not an image, in which case no quality pass is
		// attempted.
		if (bitmap == null) {
			return null;
		}

		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}

	/**
	 * Re-encodes as JPEG, lowering quality by 10 each round until os/1024 is 100 or less, i.e.
	 * below 103424 bytes. The first round re-encodes at 100 again; after the round at quality 10,
	 * options reaches 0 and os is set to 1014, whose integer division by 1024 is 0, so the loop
	 * ends. The result is decoded from the compressed bytes, so the pixel size is unchanged.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		int os = baos.toByteArray().length;
		while (os / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
			os = baos.toByteArray().length;
			if (options <= 0) {
				os = 1014;// 质量已降到最低，结束循环
			}
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 将图片转换成Base64编码的字符串
	 * 
	 * @param imgPath
	 * @return
	 */
	public String imgToBase64(String imgPath) {
		
		// The file is decoded at full size and re-encoded as JPEG at quality 100, so the string
		// encodes those new bytes, not the file's own; Base64.DEFAULT inserts line breaks. Null is
		// returned for a blank path, an unreadable image or an exception while encoding.
		Bitmap bitmap = null;
		if (StringUtils.isNotBlank(imgPath)) {
			bitmap = ImageUtil.readBitmap(imgPath);
		}
		String result = null;
		if(bitmap != null) {
			
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

				byte[] imgBytes = out.toByteArray();
				result = Base64.encodeToString(imgBytes, Base64.DEFAULT);
			} catch (Exception e) {
				
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 从指定路径读取图片，读取失败返回null
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 读取到的图片
	 */
	private static Bitmap readBitmap(String path) {
		// decodeFile returns null for a missing or undecodable file, and any Exception is
		// swallowed, so callers get null rather than an exception in those cases.
		Bitmap readBitmap = null;
		try {
			readBitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}
		return readBitmap;
	}

}
