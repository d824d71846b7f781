/*
 * Builds a watermarked copy of an image file and writes it back over that file, using small RxJava
 * Single steps that each wrap one bitmap operation. Each step reports bad input as an error
 * emission, except saving, which turns write failures into a false result. The combining method
 * chains them in a fixed order: decode the file, render the watermark view, scale it to the image
 * width, work out how many copies are needed to cover the image height, stack the copies, draw the
 * stack over the image, then save. None of the steps runs until the returned Single is subscribed.
 */
package com.zalmevel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zalmevel.app.util.file.AppFileUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ScreenshotUtil {
    /**
     * 将 view 转换成 Bitmap
     * @param view 要转换的 view
     * @param width 当前view 宽
     * @param height 当前view 高
     */
    public static Single<Bitmap> obtainBitmapFromView(View view, int width, int height) {
        // Single.create in RxJava 2 turns an exception thrown in this lambda into an error
        // emission. For example, a zero or negative width or height makes createBitmap throw, and
        // that reaches the subscriber as an error.
        return Single.create((SingleEmitter<Bitmap> emitter) -> {
            if (view == null) {
                emitter.onError(new Exception("view is null"));
                return;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view is given its bounds right before drawing, so it draws into a width by
            // height area starting at the bitmap's top-left corner.
            view.layout(0, 0, width, height);

            view.draw(canvas);
            emitter.onSuccess(bitmap);
        });
    }

    /**
     * 根据本地文件路径生成bitmap
     */
    public static Single<Bitmap> obtainBitmapFromFilePath(String filePath) {
        return Single.create((SingleEmitter<Bitmap> emitter) -> {
            if (TextUtils.isEmpty(filePath)) {
                emitter.onError(new Exception("文件地址为空"));
                return;
            }
            // decodeFile returns null for a missing or undecodable file, and RxJava 2's emitter
            // turns a null success into a NullPointerException error.
            emitter.onSuccess(BitmapFactory.decodeFile(filePath));
        });
    }

    /**
     * 获取顶部bitmap的个数
     *
     * @param bottomBitmap 底部的bitmap，一般是水印
     * @param topBitmap    顶部的bitmap，是截图
     */
    public static Single<Integer> obtainTopBitmapCount(Bitmap bottomBitmap, Bitmap topBitmap) {
        return Single.create((SingleEmitter<Integer> emitter) -> {
            if (bottomBitmap == null || topBitmap == null) {
                emitter.onError(new Exception("bitmap is null"));
                return;
            }
            int bottomBitmapHeight = bottomBitmap.getHeight();
            int topBitmapHeight = topBitmap.getHeight();
            // A top bitmap at least as tall as the bottom one already covers it, so one copy is
            // enough.
            if (topBitmapHeight >= bottomBitmapHeight) {
                emitter.onSuccess(1);
                return;
            }

            // The result is rounded up so the last copy covers any leftover height. For example, a
            // bottom height of 2500 and a top height of 600 give ceil(4.17) = 5.
            emitter.onSuccess((int) Math.ceil((double) bottomBitmapHeight / topBitmapHeight));
        });
    }

    /**
     * 多个bitmap 垂直拼接
     * @param bitmaps bitmap集合
     */
    public static Single<Bitmap> obtainBitmapWithVerticalJoint(List<Bitmap> bitmaps) {
        return Single.create((SingleEmitter<Bitmap> emitter) -> {
            if (bitmaps == null || bitmaps.isEmpty()) {
                emitter.onError(new Exception("Bitmap list is empty"));
                return;
            }

            // The canvas is as wide as the widest bitmap and as tall as all heights added
            // together. Narrower bitmaps sit at the left edge and leave the rest of their rows
            // transparent.
            int width = bitmaps.get(0).getWidth();
            int height = bitmaps.get(0).getHeight();
            //拿到新bitmap 宽高
            for (int i = 1; i < bitmaps.size(); i++) {
                if (width < bitmaps.get(i).getWidth()) {
                    width = bitmaps.get(i).getWidth();
                }
                height += bitmaps.get(i).getHeight();
            }

            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            int h = 0;
            canvas.drawBitmap(bitmaps.get(0), 0, 0, null);
            for (int i = 1; i < bitmaps.size(); i++) {
                // 每张图画在前面所有图片的高度之和处
                h += bitmaps.get(i - 1).getHeight();
                // For example, three bitmaps of height 600 land at y = 0, 600 and 1200 on a canvas
                // 1800 tall.
                canvas.drawBitmap(bitmaps.get(i), 0, h, null);
            }
            emitter.onSuccess(newBitmap);
        });
    }

    /**
     * 两个bitmap 叠加，以底部bitmap的坐标进行计算
     *
     * @param bottomBitmap 被覆盖的bitmap，一般是水印
     * @param topBitmap    覆盖的bitmap，是截图
     */
    public static Single<Bitmap> obtainBitmapWithCover(Bitmap bottomBitmap, Bitmap topBitmap) {
        return Single.create((SingleEmitter<Bitmap> emitter) -> {
            if (bottomBitmap == null || topBitmap == null) {
                emitter.onError(new Exception("bitmap is null"));
                return;
            }
            // The copy is mutable, which a Canvas needs, so the bottom bitmap passed in is left
            // unchanged.
            Bitmap newBitmap = bottomBitmap.copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(newBitmap);

            Rect dest = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());

            // The source and destination rectangles are the same size, so the top bitmap is drawn
            // 1:1 with no scaling and cut off at the bottom bitmap's width and height.
            canvas.drawBitmap(topBitmap, new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight()), dest, null);
            emitter.onSuccess(newBitmap);
        });
    }

    /**
     * 将bitmap保存到本地
     *
     * @param bitmap   位图
     * @param savePath 保存路径
     * @param fileName 文件名
     * @return 如果保存成功返回true，反之返回 false
     */
    public static Single<Boolean> saveBitmap2DataLocal(Bitmap bitmap, String savePath, String fileName) {
        return Single.create((SingleEmitter<Boolean> emitter) -> {
            // Missing arguments end as an error. Failures during the write below are caught
            // instead and reported as false.
            if (bitmap == null || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(fileName)) {
                emitter.onError(new Exception("param is null"));
                return;
            }
            try {
                File dir = new File(savePath);
                if (!dir.exists()) {
                    // The result of mkdirs is not checked. If the directory cannot be created,
                    // opening the stream fails and the outer catch emits false.
                    dir.mkdirs();
                }
                File savePngFile = new File(dir, fileName);
                FileOutputStream out = null;
                boolean compressed;
                try {
                    out = new FileOutputStream(savePngFile);
                    // The format follows the file suffix, ignoring case. Only png gives PNG, and
                    // every other suffix gives JPEG. For PNG, Android ignores the quality value of
                    // 100.
                    if ("png".equalsIgnoreCase(AppFileUtils.getSuffix(savePngFile))) {
                        compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    out.flush();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This emits compress's own result, which can be false even though no exception
                // was thrown.
                emitter.onSuccess(compressed);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onSuccess(false);
            }
        });

    }

    /**
     * 对图片加水印操作
     *
     * @param splitView         要加的水印view
     * @param splitViewWidth    水印view宽
     * @param splitViewHeight   水印view高
     * @param targetImageFile 目标文件本尊
     */
    public static Single<Boolean> combineObtainBitmapWithWatermark(View splitView, int splitViewWidth, int splitViewHeight, File targetImageFile) {
        // The AtomicReferences are used as mutable holders, because the lambdas below can only
        // capture effectively final locals and later steps need bitmaps from earlier ones. They
        // are created per call, so separate calls do not share them.
        AtomicReference<Bitmap> originalBitmapRef = new AtomicReference<>();
        AtomicReference<Bitmap> waterMarkBitmapRef = new AtomicReference<>();
        AtomicReference<Bitmap> multipleBitmapRef = new AtomicReference<>();
        // targetImageFile is read here, when the chain is built, so a null file throws immediately
        // instead of arriving as an error emission.
        return ScreenshotUtil.obtainBitmapFromFilePath(targetImageFile.getAbsolutePath())
                .flatMap(bitmap -> {
                    originalBitmapRef.set(bitmap);
                    return ScreenshotUtil.obtainBitmapFromView(splitView, splitViewWidth, splitViewHeight);
                })
                .flatMap(bitmap -> {
                    // The ratio scales the rendered watermark to the image's width while keeping
                    // its aspect ratio. For example, an image 1080 wide and a view 360x200 give a
                    // ratio of 3 and a 1080x600 watermark. Casting to int truncates, so the width
                    // can come out a pixel short.
                    double ratio = (double) originalBitmapRef.get().getWidth() / bitmap.getWidth();
                    waterMarkBitmapRef.set(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), false));
                    return ScreenshotUtil.obtainTopBitmapCount(originalBitmapRef.get(), waterMarkBitmapRef.get());
                })
                .flatMap(count -> {
                    List<Bitmap> bitmapList = new ArrayList<>();
                    // If the watermark were null the list would stay empty, and the vertical join
                    // would end the chain with an error.
                    if (waterMarkBitmapRef.get() != null) {
                        for (int i = 0; i < count; i++) {
                            bitmapList.add(waterMarkBitmapRef.get());
                        }
                    }
                    return ScreenshotUtil.obtainBitmapWithVerticalJoint(bitmapList);
                })
                .flatMap(bitmap -> {
                    multipleBitmapRef.set(bitmap);
                    // The original image is the bottom and the stacked watermark the top, so the
                    // watermark is drawn over the image. For example, five 600-tall copies make a
                    // 3000-tall strip, which is cut to a 2500-tall image.
                    return ScreenshotUtil.obtainBitmapWithCover(originalBitmapRef.get(), multipleBitmapRef.get());
                })
                .flatMap(bitmap -> ScreenshotUtil.saveBitmap2DataLocal(bitmap, targetImageFile.getParent(), targetImageFile.getName()));

    }
}
