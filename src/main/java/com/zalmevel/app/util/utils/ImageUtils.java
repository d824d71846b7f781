/*
 * Saves and loads quick-menu icon bitmaps in the app's icon directory, downloads a bitmap from a
 * URL, and computes display sizes for chat, rich and expression images. The size helpers take an
 * image's width and height, convert fixed dp limits to px with SizeUtils.dp2px, and return a
 * two-element float array of width then height in px. The last two methods resize a Bitmap, or
 * compute a scaled height, while keeping the aspect ratio.
 */
package com.zalmevel.app.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.log.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

    /**
     * Expression size limit in dp; it is converted to px on each call, so the result follows the
     * screen density.
     */
    private static int EXPRESSION_MAX = 140;

    /**
     * 保存bitmap到本地
     *
     * @param bitmap bitmap对象
     * @param fileName 图片名
     * @return 图片完整路径
     */
    public static String saveQuickIconBitmap(Bitmap bitmap, String fileName) {
        // A null bitmap and any write failure both return an empty string, so callers should test
        // for "" rather than null.
        if (bitmap == null) {
            return "";
        }
        String fileAbsPath = "";
        OutputStream os = null;
        try {
            String root = AppFileUtils.getQuickMenuIconPath();
            File path = new File(root);
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(root, fileName);
            // FileOutputStream truncates an existing file, so saving under the same name replaces
            // the earlier icon.
            os = new FileOutputStream(file);
            // JPEG stores no alpha channel, so transparent areas of an icon are not kept; quality
            // 80 trades size for detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            fileAbsPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileAbsPath;
    }

    /**
     * 获取QuickIcon的图片
     *
     * @param fileName 图片名
     * @return bitmap
     */
    public static Bitmap getQuickIconBitmap(String fileName) {
        try {
            if (!TextUtils.isEmpty(fileName)) {
                String root = AppFileUtils.getQuickMenuIconPath();
                File file = new File(root, fileName);
                if (file.exists()) {
                    // Returns null when the name is empty, when the file is missing, or when
                    // decoding fails.
                    return BitmapFactory.decodeFile(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap fetchFavicon(String url) {
        AppLog.i("fetchFavicon", "before:" + url);
        AppLog.i("fetchFavicon", "after:" + url);
        BufferedInputStream bis = null;
        InputStream inputStream = null;
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            // Connecting and reading each time out after 10 seconds; a timeout, a malformed URL or
            // any other exception is caught and returns null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            inputStream = conn.getInputStream();
            // An 8 KB buffer wraps the raw stream; BitmapFactory returns null when the data cannot
            // be decoded as an image.
            bis = new BufferedInputStream(inputStream, 8 * 1024);
            return BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取 -> 图片爆燃主页的图片显示尺寸,此处返回的是已经被转化为px的值
     */
    public static float[] getImageScaleInBurnPreview(float oWidth, float oHeight) {
        // The width is always 230 dp in px and the height follows the ratio. A zero height gives
        // an infinite ratio and therefore a height of 0.
        float MAX = SizeUtils.dp2px(230);
        final float scale = oWidth / oHeight;
        oWidth = MAX;
        oHeight = oWidth / scale;
        return new float[] {oWidth, oHeight};
    }
    /**
     * 获取展示图片的长宽
     *
     * @param isFromFloor 正常聊天页和楼层聊天页之间的大小区别
     * @param oWidth 图片的实际宽
     * @param oHeight 图片的实际高
     */
    public static float[] getImageScaleSize(boolean isFromFloor, float oWidth, float oHeight) {
        // Floor pages divide the 280 dp limit by a smaller factor, so their images get a larger
        // cap than on the normal chat page.
        float intervalNum = isFromFloor ? 1.45f : 1.75f;
        float MAX = SizeUtils.dp2px(280) / intervalNum;
        if (oWidth > 0 && oHeight > 0) {
            float scale = oWidth / oHeight;
            // The longer side is set to MAX and the other follows the ratio, so small images are
            // enlarged as well as large ones shrunk. For example, 300x600 px with MAX 320 px gives
            // 160x320. A square image takes the else branch and becomes MAX by MAX.
            if (oHeight > oWidth) {
                // 高大于宽
                oHeight = MAX;
                oWidth = oHeight * scale;
            } else {
                // 宽大于高
                oWidth = MAX;
                oHeight = oWidth / scale;
            }
        } else {
            // A zero or negative dimension falls back to a MAX-by-MAX square.
            oWidth = MAX;
            oHeight = MAX;
        }

        return new float[] {oWidth, oHeight};
    }

    /**
     * 获取展示图片的长宽
     *
     * @param oWidth 图片的实际宽
     * @param oHeight 图片的实际高
     */
    public static float[] getRichImageScale(float oWidth, float oHeight) {
        // Same rule as the burn preview, but with a 130 dp width.
        float MAX = SizeUtils.dp2px(130);
        final float scale = oWidth / oHeight;
        oWidth = MAX;
        oHeight = oWidth / scale;
        return new float[] {oWidth, oHeight};
    }

    /**
     * 获取表情包气泡发出去之后的尺寸
     *
     * @param oWidth 图片的实际宽
     * @param oHeight 图片的实际高
     */
    public static float[] renderExpressionMsgSize(float oWidth, float oHeight) {
        float MAX = SizeUtils.dp2px(EXPRESSION_MAX);
        float intervalNum = 1.45f;
        float MIN = SizeUtils.dp2px(50);
        if (oWidth > 0 && oHeight > 0) {
            float scale = oWidth / oHeight;
            // Unlike the other scale helpers, this one only shrinks the longer side to MAX and
            // never enlarges it; the shorter side keeps the ratio.
            if (oHeight > oWidth) {
                if (oHeight > MAX) {
                    oHeight = MAX;
                }
                // 高大于宽
                oWidth = oHeight * scale;
            } else {
                // 宽大于高
                if (oWidth > MAX) {
                    oWidth = MAX;
                }
                oHeight = oWidth / scale;
            }
        } else {
            // Without valid dimensions the fallback is a square whose side is the 140 dp limit
            // divided by 1.45.
            oWidth = SizeUtils.dp2px(EXPRESSION_MAX) / intervalNum;
            oHeight = oWidth;
        }

        // 限制表情包的最小尺寸
        if (oWidth < MIN) {
            // A side below MIN is raised to MIN and the other side is scaled by the same factor,
            // then clamped into MIN..MAX, so very thin images lose their ratio. With MIN 100 px
            // and MAX 280 px, 40x400 first becomes 28x280. The width is then raised to 100 and the
            // height, scaled to 1000, is clamped to 280, giving 100x280.
            oHeight = oHeight * MIN / oWidth;
            oWidth = MIN;
            if (oHeight > MAX) {
                oHeight = MAX;
            }
            if (oHeight < MIN) {
                oHeight = MIN;
            }
        }
        // This runs after the width check, so a height left below MIN by that step is raised the
        // same way.
        if (oHeight < MIN) {
            oWidth = oWidth * MIN / oHeight;
            oHeight = MIN;
            if (oWidth > MAX) {
                oWidth = MAX;
            }
            if (oWidth < MIN) {
                oWidth = MIN;
            }
        }
        return new float[] {oWidth, oHeight};
    }

    /**
     * 获取表情图片的长宽
     * 此处的EXPRESSION_MAX=140是dp单位的
     * 此处的MAX长宽只能有一条到达,长宽比高的图片一律缩小到最大限制,然后按比例调整其他一条边
     *
     * @param oWidth 图片的实际宽
     * @param oHeight 图片的实际高
     */
    public static float[] getExpressionScaleSize(float oWidth, float oHeight) {
        float MAX = SizeUtils.dp2px(EXPRESSION_MAX);
        float intervalNum = 1.45f;
        // Any nonzero pair passes, including negatives, and the longer side is set to MAX whether
        // that enlarges or shrinks it.
        if (oWidth != 0 && oHeight != 0) {
            if (oHeight > oWidth) {
                float scale = oHeight / oWidth;
                // 高大于宽
                oHeight = MAX;
                // Here scale is height over width, so 200x400 gives a scale of 2, a height of MAX
                // and a width of MAX/2.
                oWidth = oHeight / scale;
            } else if (oWidth > oHeight) {
                float scale = oWidth / oHeight;
                // 宽大于高
                oWidth = MAX;
                oHeight = oWidth / scale;
            } else {
                // 方图
                oWidth = MAX;
                oHeight = MAX;
            }
        } else {
            // 宽或高为0时使用默认尺寸，防止计算比例时出现NaN
            oWidth = SizeUtils.dp2px(EXPRESSION_MAX) / intervalNum;
            oHeight = oWidth;
        }
        return new float[] {oWidth, oHeight};
    }

    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @param newWidth 新图的宽
     * @return 新的bitmap
     */
    public static Bitmap zoomScale(Bitmap origin, int newWidth) {
        // Both axes use the same factor, so the aspect ratio is kept; 800x600 scaled to newWidth
        // 400 gives 400x300. The true flag turns on filtering while scaling.
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * 获取指定缩放后的尺寸
     * 根据比例获取bitmap的高度
     *
     * @param originWidth 原始的宽
     * @param originHeight 原始的高
     * @param newWidth 需要缩放后的宽
     * @return 缩放后的高
     */
    public static int getOriganlScaleHeight(int originWidth, int originHeight, int newWidth) {
        float scale = ((float) originHeight) / originWidth;
        // The product is truncated toward zero: 1000x750 scaled to width 333 gives
        // 333*0.75=249.75, which is returned as 249.
        return (int) (newWidth * scale);
    }
}
