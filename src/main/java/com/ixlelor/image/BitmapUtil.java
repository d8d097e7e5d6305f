/*
 * Converts Android bitmaps between files, content Uris, JPEG or PNG bytes, Base64 strings and
 * drawables, and shrinks them for memory and size. The file and Uri decoders first read only the
 * image bounds, pick an integer inSampleSize against a 720x1280 limit, decode, and then pass the
 * result through compressImage. That chain runs compressWithLevel into compressToSize: each
 * re-encodes JPEG at falling quality until a kilobyte limit is met, then decodes the bytes into a
 * new Bitmap. EXIF rotation is separate: readExifRotation yields degrees that rotate applies. I/O
 * failures are reported through ErrorReporter and yield null or 0 rather than an exception.
 */
package com.ixlelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.tools.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap相关操作类
 */
public class BitmapUtil
{
  public static void display(String imgPath, ImageView imgView)
  {
    // Loading is handed entirely to ImageLoader2; this method adds nothing of its own.
    ImageLoader2.loadImage(imgPath, imgView);
  }

  /**
   * Bitmap转Byte数组
   *
   * @param pBitmap
   * @param pQuality int    质量（0-100）
   * @return byte[] 字节数组
   */
  public static byte[] toJpegBytes(Bitmap pBitmap, int pQuality)
  {
    byte[] bytes = null;
    // A null or recycled bitmap yields null rather than an empty array, so callers must check for
    // null.
    if ((pBitmap != null) && (!pBitmap.isRecycled()))
    {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      pBitmap.compress(Bitmap.CompressFormat.JPEG, pQuality, stream);
      IoUtils.close(stream);
      // Reading the bytes after close still works, because closing a ByteArrayOutputStream leaves
      // its buffer intact.
      bytes = stream.toByteArray();
    }
    return bytes;
  }

  /**
   * Byte数组转Bitmap
   *
   * @param pBytes 字节数组
   * @return Bitmap
   */
  public static Bitmap decodeByteArray(byte[] pBytes)
  {
    // An empty array returns null, but a null array throws NullPointerException here.
    if (pBytes.length != 0)
    {
      return BitmapFactory.decodeByteArray(pBytes, 0, pBytes.length);
    }
    return null;
  }

  /**  
  * Decode (Sampled)图像文件将尺寸减小以灵活管理内存  
  *   
  * @param pathName  
  */  
  public static Bitmap decodeSampledFile(String pathName)
  {
    // 创建BitmapFactory.Options对象  
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and outHeight,
    // so the bitmap assigned here is always replaced below.
    options.inJustDecodeBounds = true; // 设置解码选项以返回实际位图的尺寸  
    // 从指定文件系统中读取Bitmap  
    Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);  
    options.inJustDecodeBounds = false;  
  
    float maxWidth = 720;  
    float maxHeight = 1280;  
    // 取出图像的尺寸
    int w = options.outWidth;  
    int h = options.outHeight;  
    int be = 1;
    if (w > h && w > maxWidth)
    {
      // Landscape example: a 4000x3000 file gives 4000 / 720 = 5.55, truncated to 5. A square
      // image matches neither branch and keeps be = 1.
      be = (int) (options.outWidth / maxWidth);
    }
    else if (w < h && h > maxHeight)
    {
      be = (int) (options.outHeight / maxHeight);
    }
    // An unreadable file leaves outWidth and outHeight at -1, so be stays 1, the second decode
    // returns null and null is returned.
    if (be <= 0)
    {
      be = 1;
    }
    options.inSampleSize = be; // Decode bitmap with inSampleSize set  
    bitmap = BitmapFactory.decodeFile(pathName, options);

    if (bitmap != null)
    {
      bitmap=compressImage(bitmap);
    }  
    return bitmap;  
  }

  /**
  * Decode (Sampled)图像文件将尺寸减小以灵活管理内存
  *
   * @return
  */
  public static Bitmap decodeFileCompressed(String path)
  {
    // 创建BitmapFactory.Options对象
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true; // 设置解码选项以返回实际位图的尺寸
    // 从指定文件系统中读取Bitmap
    BitmapFactory.decodeFile(path, options);
    options.inJustDecodeBounds = false;

    float maxWidth = 720;
    float maxHeight = 1280;
    // 取出图像的尺寸
    int w = options.outWidth;
    int h = options.outHeight;
    int be = 1;
    if (w > h && w > maxWidth)
    {
      be = (int) (options.outWidth / maxWidth);
    }
    else if (w < h && h > maxHeight)
    {
      be = (int) (options.outHeight / maxHeight);
    }
    if (be <= 0)
    {
      be = 1;
    }
    options.inSampleSize = be; // Decode bitmap with inSampleSize set
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    // Unlike decodeSampledFile there is no null check, but compressImage returns null for a null
    // bitmap, so a failed decode still yields null.
    bitmap = compressImage(bitmap);
    return bitmap;
}
  
  /** decodeUri 将Uri转换成图像
  *   
  * @param uri The URI to the Photo
  * @param context From an Activity call, you can usually just use the 
  * activity meaning the call is from within the activity  
  * @return 解码后的图像，失败时为 null
  */
  public static Bitmap decodeUri(Context context, Uri uri)
  {
    Bitmap b = null;
    try
    {
      BitmapFactory.Options o = new BitmapFactory.Options();  
      // The stream is opened twice, once for bounds and once for pixels, because decoding consumes
      // it.
      o.inJustDecodeBounds = true;
      // RGB_565 uses two bytes per pixel instead of four, so alpha is dropped in the decoded
      // result.
      o.inPreferredConfig = Bitmap.Config.RGB_565;
        o.inSampleSize = 1;
      decode(context, uri, o);
      
      o.inJustDecodeBounds = false;  
      float maxWidth = 720;
      float maxHeight = 1280;  
      // 取出图像尺寸
      int w = o.outWidth;  
      int h = o.outHeight;  
      int be = 1;  
      if (w > h && w > maxWidth)
      {
        be = (int) (o.outWidth / maxWidth);
      }
      else if (w < h && h > maxHeight)
      {  
        be = (int) (o.outHeight / maxHeight);  
      }  
      if (be <= 0)
      {  
        be = 1;  
      }  
      // This replaces the value 1 set before the bounds pass, so only the computed factor applies
      // to the returned bitmap.
      o.inSampleSize = be; // Decode bitmap with inSampleSize set  
      b = decode(context, uri, o);

      if (b != null)
      {  
        b = compressImage(b);  
      }  
    }
    catch (FileNotFoundException e)
    {
      // A Uri that cannot be opened is reported and the method returns null.
      ErrorReporter.getInstance().reportThrowable(90061000, e, 6);
    }
    return b;  
  }

  /** Opens the Uri, decodes it with the given options and closes the stream again. */
  private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options o)
      throws FileNotFoundException
  {
    InputStream in = context.getContentResolver().openInputStream(uri);
    try
    {
      return BitmapFactory.decodeStream(in, null, o);
    }
    finally
    {
      // The finally block closes the stream whether decoding succeeds or throws.
      IoUtils.close(in);
    }
  }

  /**
   *
   * @param bitmap
   * @param width
   * @param height
   * @return
   */
  public static Bitmap scaleTo(Bitmap bitmap, int width, int height)
  {
    int w = bitmap.getWidth(); // 得到图片的宽，高
    int h = bitmap.getHeight();
    int newWidth = width;
    int newHeight = height;
    Matrix matrix = new Matrix();
    // Each axis is scaled on its own, so the aspect ratio can change: 200x100 to 100x100 gives
    // factors 0.5 and 1.0.
    float scaleWidth = (float) newWidth / w;
    float scaleHeigth = (float) newHeight / h;
    matrix.postScale(scaleWidth, scaleHeigth);
    return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
  }
  /**
   * 忽略图片的高宽比例，只设定宽度，使图片尽量保持原样
   * @param bitmap
   * @param width
   * @param height
   * @return
   */
  public static Bitmap scaleToWidth(Bitmap bitmap, double width, double height) {
		if (bitmap == null) {
			throw new NullPointerException("Bitmap can't be null");
		}
		// 处理原始图像大小
		float originalWidth = bitmap.getWidth();
		float originalHeight = bitmap.getHeight();
		// The same factor is applied to both axes, so the aspect ratio is kept: 1000x500 with
		// width 500 gives 0.5 and a 500x250 result.
		float factor = (float) width / originalWidth;// 按宽度比例缩放
		// 设置缩放系数
		Matrix matrix = new Matrix();
		matrix.preScale(factor, factor);
		// 缩放原图
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				(int) originalWidth, (int) originalHeight, matrix, true);
		// The input is recycled here, so the caller must not use the passed bitmap after this
		// returns.
		bitmap.recycle();
		return resizedBitmap;
	}
	public static Bitmap compressToSize(Bitmap bitmap, int maxSize)
  {
    if (null != bitmap)
    {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      int options = 100;
      bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
      // Integer division means up to maxSize * 1024 + 1023 bytes still passes. Quality steps 100,
      // 90, ... 10; if that is still too large, one pass at 0 is made and the loop stops whatever
      // the size.
      while (stream.toByteArray().length / 1024 > maxSize)
      {
        stream.reset();
        options -= 10;
        if (options <= 0)
        {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 0, stream);
          break;
        }
        else
        {
          bitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
        }
      }
      // The result is a new Bitmap decoded from the final JPEG bytes; the input bitmap is left as
      // it was.
      return BitmapFactory.decodeStream(new ByteArrayInputStream(stream
          .toByteArray()), null, null);
    }
    else
    {
      return null;
    }
  }

  public static Bitmap compressImage(Bitmap image)
  {
    // 1024 falls into the size >= 100 branch of compressWithLevel: 1080x1920 sampling limits and a
    // 1024 KB target.
    return compressWithLevel(image, 1024);
  }

  /**
   * 缩略图，生成固定高宽，便于显示到画布时操作方便 
   * @param original 缩略图
   * @return
   */
  public static Bitmap compressSmall(Bitmap original)
  {
    // 100 also falls into the size >= 100 branch, so this call gets the same limits as
    // compressImage.
    return compressWithLevel(original, 100);
  }


  /**
   *  图片压缩-通过某种程度的压缩质量和图像尺寸，返回 Bitmap 图像
   *  存在集中配置：
   *  1. size <= 50
   *  2. 50 < size < 75
   *  3. 75 <= size < 100
   *  4. size >= 100
   *
   *  该方法中不包含依赖 Exif 信息的 Orientation 处理，需单独进行操作
   *
   * @param image
   * @param size
   */
  public static Bitmap compressWithLevel(Bitmap image, int size)
  {
    if (null != image) {
      int requestQuality = 100;

      //原始图片压缩
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      // 首先以原始尺寸，100%质量压缩
      int quality = 100;
      image.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
      // This first pass always targets 1024 KB whatever size is passed; the level-specific limit
      // is applied later by compressToSize.
      while (byteStream.toByteArray().length / 1024 > 1024)
      {  //循环，如果压缩后图片仍然大于 1024kb，则降低质量继续压缩
        // 清空数据流重新进行压缩
        byteStream.reset();
        // 质量降低 10
        quality = quality - 10;
        if (quality <= 0)  // 质量降到 0 时以最低质量压缩
        {
          image.compress(Bitmap.CompressFormat.JPEG, 0, byteStream);
          break;
        }
        else
        {
          image.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
        }
      }

      //重新读取压缩后的图片,  以原尺寸进行读取
      ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteStream.toByteArray());


      // 先只读取图片尺寸
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;         //仅解码尺寸
      BitmapFactory.decodeStream(byteInputStream,null,options);

      // For size >= 100 only scaleHeigth is raised, giving limits of 1080 wide and 1920 high.
      options.inJustDecodeBounds = false;      //设回 false，准备真正解码

      float scaleWidth = 1080, scaleHeigth = 720;

      if (size >= 75 && size < 100)
      {
        // requestQuality is the kilobyte limit later handed to compressToSize, not a JPEG quality:
        // 700 for 75..99, 400 for 51..74, 100 for 50 and below, 1024 otherwise.
        requestQuality = 700;
        scaleWidth = 720;
        scaleHeigth = 1280;
      }
      else if (size > 50 && size < 75)
      {
        requestQuality = 400;
        scaleWidth = 480;
      }
      else if (size <= 50)
      {
        //降低色彩精度以提高速度
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        scaleHeigth = 480;
        scaleWidth = 320;
      }
      else
      {
        scaleHeigth = 1920;
        requestQuality = 1024;
      }

      //取出尺寸的最大边 )
      int w = options.outWidth;
      int h = options.outHeight;
      int be = 1;
      if (w > h && w > scaleWidth)
      {
        // Math.round is used here, not truncation: a 3000x4000 image at the 1920 height limit
        // gives 4000 / 1920 = 2.08, rounded to 2.
        be = Math.round(options.outWidth / scaleWidth);
      }
      else if (w < h && h > scaleHeigth)
      {
        be = Math.round(options.outHeight / scaleHeigth);
      }
      if (be <= 0)
      {
        be = 1;
      }

      //重新读取图片       
      options.inSampleSize = be;
      // The bounds pass consumed the first stream, so a new one over the same bytes is needed for
      // the real decode.
      byteInputStream = new ByteArrayInputStream(byteStream.toByteArray());

      //按目标大小压缩
      return compressToSize(BitmapFactory.decodeStream(byteInputStream, null, options),
          requestQuality);
    }
    else
    {
      return null;
    }
  }
  
  /**
   * @param path 图片路径
   * @return the degree to rotate the bitmap
   */
  public static int readExifRotation(String path)
  {
    if (null == path)
      return 0;
    int degree = 0;
    try
    {
      ExifInterface exif = new ExifInterface(path);
      // Missing EXIF data reads as ORIENTATION_NORMAL. Flip and transpose values are not handled
      // by the switch and also leave degree at 0.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation)
      {
      case ExifInterface.ORIENTATION_ROTATE_90:
        degree = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        degree = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        degree = 270;
        break;
      }
    }
    catch (IOException e)
    {
      // An unreadable file is reported and treated as needing no rotation.
      ErrorReporter.getInstance().reportThrowable(90061000, e, 6);
    }
    return degree;
  }

  public static Bitmap rotate(int degree, Bitmap image)
  {
    if (null == image) {
      return null;
    } else {
      Matrix matrix = new Matrix();
      matrix.postRotate(degree);
      // A new bitmap is returned and the input is not recycled. The filter flag smooths angles
      // that are not multiples of 90.
      return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),   matrix, true);
    }
  }

  
  /**
   * Base64转图片
   * @param base64String 字符串
   * @return Bitmap
   */
  public static Bitmap decodeBase64(String base64String)  
  {
    // Malformed Base64 makes Base64.decode throw IllegalArgumentException; bytes that are not an
    // image make decodeByteArray return null.
    byte[] input = Base64.decode(base64String, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(input, 0, input.length);
  }

  
  /**
   * 图片转Base64
   * @param pBitmap
   * @param pQuality int    质量（0-100）
   * @return String 字符串
   */
  public static String encodeBase64(Bitmap pBitmap, int pQuality)
  {
    String dst;
    if (pBitmap != null)
    {
      ByteArrayOutputStream outStream = null;
      try
      {
        outStream = new ByteArrayOutputStream();
        pBitmap.compress(Bitmap.CompressFormat.JPEG, pQuality, outStream);
        outStream.flush();
        outStream.close();
        dst = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
      }
      catch (IOException e)
      {
        ErrorReporter.getInstance().reportThrowable(90061000, e, 6);
        dst = null;
      }
      catch (OutOfMemoryError e)
      {
        //出现异常OutOfMemory时，压缩
        outStream = new ByteArrayOutputStream();
        // On OutOfMemoryError the bitmap is encoded again at quality 50 into a fresh stream,
        // trading quality for a smaller buffer.
        pBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
        dst = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
      }
      finally
      {
        // This runs after every outcome, including after the try block already closed the stream;
        // a second close of a ByteArrayOutputStream has no effect.
        if (outStream != null)
        {
          try
          {
            outStream.flush();
            outStream.close();
          }
          catch (IOException e) {
            ErrorReporter.getInstance().reportThrowable(90061000, e, 6);
          }
        }
      }
    }
    else
    {
      dst = null;
    }
    return dst;
  }

  public static Bitmap drawableToBitmap(Drawable drawable)
  {
    if (null == drawable) {
      return null;
    }else {
      int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
      int height = drawable.getIntrinsicHeight();
      // 生成落图
      Bitmap bitmap = Bitmap.createBitmap(width, height, (drawable.getOpacity() != PixelFormat.OPAQUE) ?  Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);   // 建立新画布

      // Without setBounds the drawable would draw into its old bounds and might not fill the new
      // bitmap.
      drawable.setBounds(0, 0, width, height);
      drawable.draw(canvas);  //将Drawable内容画到画布中
      return bitmap;
    }
  }

	/**
	 * 把 Bitmap 以 PNG 格式转换为 Base64 字符串
	 * 
	 * @param pBitmap
	 * @return Base64 字符串，pBitmap 为 null 时返回空串
	 */
	public static String encodeBase64Png(Bitmap pBitmap) {
		// Returns an empty string on null, whereas encodeBase64 returns null, so callers must
		// check each one differently.
		if (pBitmap == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * @param isRecycle
	 *            转换完后是否回收bitmap
	 * @return JPEG 字节数组
	 */
	public static byte[] toBytesRecycling(Bitmap pBitmap, boolean isRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A null bitmap throws NullPointerException here; there is no null check as in
		// toJpegBytes.
		pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (isRecycle) {
			// Recycling is done only after compress has finished, so the encoded bytes are already
			// in the stream.
			pBitmap.recycle(); // 自由选择是否进行回收
		}
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			ErrorReporter.getInstance().reportThrowable(90061000, e, 6);
		}
		return result;
	}
	
	 
	 /**
	  * Bitmap转Byte数组
	  * 
	  * @param pBitmap   bitmap
	  * @return 字节数组
	  */
	 public static byte[] toJpegBytes(Bitmap pBitmap)
	 {
	   // Same null and recycled handling as the two-argument version, at full quality.
	   return BitmapUtil.toJpegBytes(pBitmap, 100);
	 }
}
