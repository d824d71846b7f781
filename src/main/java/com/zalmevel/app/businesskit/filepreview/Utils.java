/*
 * Static helpers for an OFD seal-signing and preview screen: JSON parameter templates and
 * connection settings for seal signing, file and Base64 helpers, page-range parsing and checking,
 * conversion of a seal verification result into a SealInfoDetailBean, and view helpers that
 * repaint pages or select an annotation. The methods share no state apart from the public static
 * fields and the "testSettings" preferences file, which saveFilePath writes and readFilePath
 * reads. checkPageNum takes a list of the shape dealPageNum returns. Several file helpers print
 * and swallow exceptions, so failure shows up only as a null return or a missing or unchanged
 * file.
 */
package com.zalmevel.app.businesskit.filepreview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.foxitjj.sdk.AppDmUtil;
import com.foxitjj.sdk.OFDViewCtrl;
import com.foxitjj.sdk.common.OFDException;
import com.foxitjj.sdk.log.LogUtil;
import com.foxitjj.sdk.pdf.annots.Annot;
import com.foxitjj.sdk.utils.AssetsUtils;
import com.foxitjj.uiextensions.DocumentManager;
import com.foxitjj.uiextensions.fragment.bean.SealInfoDetailBean;
import com.foxitjj.uiextensions.utils.CertUtil;
import com.foxitjj.uiextensions.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static String TAG = "Utils";
    /**
     * Fixed absolute folder, not taken from Environment. copyTestImage creates it and writes the
     * stamp image into it.
     */
    public static final File cacheFilePath = new File("/storage/emulated/0/FxkpOFD/mrsdk");
    public static String signNamePng = "stamp.png";
    /**
     * Parameter template for signing without the viewer UI. It is the only template that names the
     * input and output OFD paths and an xpos/ypos position; all other keys match jsonbyui except
     * sealsigntype, which is 0 here.
     */
    public static String jsonnoui = "{\"inofd\":\"/storage/emulated/0/FxkpOFD/mrsdk/未命名.ofd\",\n" +
            "\"outofd\":\"/storage/emulated/0/FxkpOFD/mrsdk/未命名out.ofd\",\n" +
            "\"oesname\":\"pathfoxit\",\n" +
            "\"sealid\":\"394433512361722\",\n" +
            "\"passwd\":\"YOUR_SEAL_PASSWORD\",\n" +
            "\"xpos\":0.0,\n" +
            "\"ypos\":0.0,\n" +
            "\"range\":\"\",\n" +
            "\"subrange\":0,\n" +
            "\"key\":\"\",\n" +
            "\"matchcase\":true,\n" +
            "\"matchword\":false,\n" +
            "\"keyindex\":0,\n" +
            "\"sealsigntype\":0,\n" +
            "\"pagesealtype\":0,\n" +
            "\"startpage\":0,\n" +
            "\"endpage\":0,\n" +
            "\"duplexprint\":false,\n" +
            "\"firstpagepercent\":0,\n" +
            "\"pagesealdirection\":0,\n" +
            "\"pagesealcoordinates\":0}";
    /**
     * Base template for signing through the UI, with sealsigntype 2, an empty range and an empty
     * key. The three templates below differ from it only in the keys noted on each.
     */
    public static String jsonbyui = "{\"oesname\":\"pathfoxit\",\n" +
            "\"sealid\":\"394433512361722\",\n" +
            "\"passwd\":\"YOUR_SEAL_PASSWORD\",\n" +
            "\"range\":\"\",\n" +
            "\"subrange\":0,\n" +
            "\"key\":\"\",\n" +
            "\"matchcase\":true,\n" +
            "\"matchword\":false,\n" +
            "\"keyindex\":0,\n" +
            "\"sealsigntype\":2,\n" +
            "\"pagesealtype\":0,\n" +
            "\"startpage\":0,\n" +
            "\"endpage\":0,\n" +
            "\"duplexprint\":false,\n" +
            "\"firstpagepercent\":0,\n" +
            "\"pagesealdirection\":0,\n" +
            "\"pagesealcoordinates\":0}";
    /**
     * Same as jsonbyui except range is "1,3-5", the same format that dealPageNum expands to [1, 3,
     * 4, 5].
     */
    public static String jsonbyui_pages = "{\"oesname\":\"pathfoxit\",\n" +
            "\"sealid\":\"394433512361722\",\n" +
            "\"passwd\":\"YOUR_SEAL_PASSWORD\",\n" +
            "\"range\":\"1,3-5\",\n" +
            "\"subrange\":0,\n" +
            "\"key\":\"\",\n" +
            "\"matchcase\":true,\n" +
            "\"matchword\":false,\n" +
            "\"keyindex\":0,\n" +
            "\"sealsigntype\":2,\n" +
            "\"pagesealtype\":0,\n" +
            "\"startpage\":0,\n" +
            "\"endpage\":0,\n" +
            "\"duplexprint\":false,\n" +
            "\"firstpagepercent\":0,\n" +
            "\"pagesealdirection\":0,\n" +
            "\"pagesealcoordinates\":0}";
    /**
     * Same as jsonbyui except it sets a search key and flips matchcase to false and matchword to
     * true.
     */
    public static String jsonbyui_key = "{\"oesname\":\"pathfoxit\",\n" +
            "\"sealid\":\"394433512361722\",\n" +
            "\"passwd\":\"YOUR_SEAL_PASSWORD\",\n" +
            "\"range\":\"\",\n" +
            "\"subrange\":0,\n" +
            "\"key\":\"福昕OFD\",\n" +
            "\"matchcase\":false,\n" +
            "\"matchword\":true,\n" +
            "\"keyindex\":0,\n" +
            "\"sealsigntype\":2,\n" +
            "\"pagesealtype\":0,\n" +
            "\"startpage\":0,\n" +
            "\"endpage\":0,\n" +
            "\"duplexprint\":false,\n" +
            "\"firstpagepercent\":0,\n" +
            "\"pagesealdirection\":0,\n" +
            "\"pagesealcoordinates\":0}";
    /**
     * Same as jsonbyui except sealsigntype 3, startpage 1, endpage 3, firstpagepercent 50 and
     * pagesealcoordinates 4.
     */
    public static String jsonbyui_strdle = "{\"oesname\":\"pathfoxit\",\n" +
            "\"sealid\":\"394433512361722\",\n" +
            "\"passwd\":\"YOUR_SEAL_PASSWORD\",\n" +
            "\"range\":\"\",\n" +
            "\"subrange\":0,\n" +
            "\"key\":\"\",\n" +
            "\"matchcase\":true,\n" +
            "\"matchword\":false,\n" +
            "\"keyindex\":0,\n" +
            "\"sealsigntype\":3,\n" +
            "\"pagesealtype\":0,\n" +
            "\"startpage\":1,\n" +
            "\"endpage\":3,\n" +
            "\"duplexprint\":false,\n" +
            "\"firstpagepercent\":50,\n" +
            "\"pagesealdirection\":0,\n" +
            "\"pagesealcoordinates\":4}";
    /**
     * Public, non-final connection settings, so any caller can reassign them before use.
     */
    public static String sn = "YOUR_SDK_SERIAL_NUMBER";
    public static String ip = "sign-server.example";
    public static int port = 8082;
    /**
     * Preferences file name used by both saveFilePath and readFilePath; both must use the same
     * name to see the same value.
     */
    private static String TEST_SETTINGS = "testSettings";

    /**
     * Builds "<parentPath>/save/<timestamp><suffix>", creating the save folder if needed. The
     * timestamp has one-second resolution, so two calls in the same second for the same suffix
     * return the same path.
     */
    public static String getRandomFileName(String filePath, String parentPath) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date date = new Date();
        // Whatever FileUtils returns is appended unchanged after the timestamp, so it must already
        // include any separator.
        String suffixFile = FileUtils.getSuffixFile(filePath);
        File dir = new File(parentPath + "/save");
        if (!dir.exists())
            dir.mkdirs();
        String path = dir.getAbsolutePath() + "/" + sdf.format(date) + suffixFile;
        LogUtil.i("MainActivity", "getRandomFileName: " + path);
        return path;
    }

    /**
     * Expands a comma-separated page list with inclusive ranges, keeping the written order and
     * duplicates: "1,3-5,3" gives [1, 3, 4, 5, 3]. A reversed range such as "5-3" adds nothing.
     * Integer.valueOf does not trim, so "1, 2", an empty string or any empty item throws
     * NumberFormatException to the caller.
     */
    public static ArrayList<Integer> dealPageNum(String pageRange) {
        String[] split = pageRange.split(",");
        ArrayList<Integer> arr = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            String pageNumStr = split[i];
            if (pageNumStr.contains("-")) {
                String[] split1 = pageNumStr.split("-");
                // Only the first two parts of a dash item are read, so "2-4-9" is treated as 2-4.
                int startIndex = Integer.valueOf(split1[0]);
                int endIndex = Integer.valueOf(split1[1]);
                while (startIndex <= endIndex) {
                    arr.add(startIndex);
                    startIndex += 1;
                }
            } else {
                arr.add(Integer.valueOf(pageNumStr));
            }
        }
        return arr;
    }

    /**
     * 测试获取设备的高度、宽度
     *
     * @param pdfViewCtrl
     */
    public static void test(OFDViewCtrl pdfViewCtrl) {//测试
        // Only logs the values for the current page; nothing is returned or stored.
        int currentPage = pdfViewCtrl.getCurrentPage();//获取当前页码
        int displayViewHeight = pdfViewCtrl.getDisplayViewHeight();//获取设备高度
        int displayViewWidth = pdfViewCtrl.getDisplayViewWidth();//获取设备宽度
        int currentPageHeight = pdfViewCtrl.getPageViewHeight(currentPage);//获取当前页面高度
        int currentPageWidth = pdfViewCtrl. getPageViewWidth(currentPage);//获取当前页面宽度
        LogUtil.i(TAG, "currentPage:" + currentPage + ",height：" + displayViewHeight + ",width：" +displayViewWidth
                + "currentPageHeight:" + currentPageHeight + ",currentPageWidth:" + currentPageWidth);
    }

    /**
     * Returns the full display size in pixels, including system bars, from getRealMetrics. Below
     * API 17 the result is null, so callers must check for it.
     */
    public static Point getRealScreenSize(Activity context) {
        Point point = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int widthPixel = metrics.widthPixels;
            int heightPixel = metrics.heightPixels;
            Log.w(TAG, "widthPixel = " + widthPixel + ",heightPixel = " + heightPixel);
            point = new Point(widthPixel, heightPixel);
        }
        return point;
    }

    /**
     * Replaces the file at filePath with vDATA by deleting any old file first. A null array leaves
     * an existing file untouched, and an empty array leaves an empty file. Write errors propagate
     * to the caller.
     */
    public static void saveFile(String filePath, byte[] vDATA) throws Exception {
        if (vDATA != null) {
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
            FileOutputStream os = new FileOutputStream(file);
            os.write(vDATA, 0, vDATA.length);
            os.flush();
            os.close();
        }
    }

    /**
     * Copies the "Signs" asset folder to <external storage>/FxkpOFD/mrsdk/Signs and returns that
     * destination path. The root comes from Environment, not from the fixed cacheFilePath.
     */
    public static String copyEnvTestRes(Context context) {
        String path = Environment.getExternalStorageDirectory() + "/FxkpOFD/mrsdk";
        String filePath = path + "/" + "Signs";
        AssetsUtils.copyFilesFromAssets(context, "Signs", filePath);
        return filePath;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. An empty file gives an empty array; a
     * missing file or a read error gives null after the stack trace is printed.
     */
    public static byte[] File2byte(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            int numRead;
            while ((numRead = is.read(bs)) != -1) {
                os.write(bs, 0, numRead);
            }
            is.close();
            os.close();
            return os.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * base64字符串转换成文件
     *
     * @param base64
     * @param path   文件路径
     */
    public static void base64ToFile(String base64, String path, String fileName) {
        // Creates the target folder if needed; a failed mkdirs is not checked, so the later
        // FileOutputStream throws instead and that exception is swallowed below.
        File dir = new File(path);
        if (!dir.exists() && !dir.isDirectory()) {//判断文件目录是否存在
            dir.mkdirs();
        }
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            byte[] bytes = new byte[0];
            // Below API 26 android.util.Base64 decodes instead. Both decoders skip line breaks in
            // the input. Decoding runs before the file is opened, so a bad string leaves no file
            // behind.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bytes = Base64.getMimeDecoder().decode(base64);
            } else {
                bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            }
            File file = new File(path + "/" + fileName);
            // FileOutputStream truncates an existing file of the same name, so the decoded bytes
            // replace its content.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bos also closes fos; the second close on fos follows, and any IOException
            // from either is only printed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the path under "saveFilePath". commit writes synchronously, so readFilePath sees the
     * value right after this returns.
     */
    public static void saveFilePath(Context context, String filePath) {
        SharedPreferences.Editor edit = context.getSharedPreferences(TEST_SETTINGS, Context.MODE_PRIVATE).edit();
        edit.putString("saveFilePath", filePath);
        edit.commit();
    }

    public static String readFilePath(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TEST_SETTINGS, Context.MODE_PRIVATE);
        // When nothing was saved, the default is a label followed by a path, not a bare path, so
        // callers get display text in that case.
        return preferences.getString("saveFilePath", "选择的文件:/storage/emulated/0/FxkpOFD/mrsdk/Android-MRSDK开发手册.ofd");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 检查页码的合理性
     *
     * @param pageIndex
     * @param pageCount
     * @return
     */
    public static boolean checkPageNum(ArrayList<Integer> pageIndex, int pageCount) {
        // Only the upper bound is tested, so each index must be below pageCount. With pageCount 5,
        // [0, 4] passes and [2, 5] fails at 5. An empty list returns true.
        for (Integer index : pageIndex) {
            if (index >= pageCount) {
                return false;
            }
        }
        return true;
    }


    /**
     * Reads only the first element of the JSON array and returns a list with at most one bean.
     * Null or empty input gives an empty list. Any exception before result.add, such as a missing
     * "ret" or "errorMessage" key or bad Base64 (android.util.Base64 throws
     * IllegalArgumentException), also gives an empty list, because the bean is added only after
     * parsing finishes.
     */
    public static List<SealInfoDetailBean> sealVerifyResult(String resultJson){
        List<SealInfoDetailBean> result = new ArrayList<>();
        if (!TextUtils.isEmpty(resultJson)){
            try {
                JSONArray resultArr = new JSONArray(resultJson);
                JSONObject resultObj = (JSONObject) resultArr.get(0);
                SealInfoDetailBean sealInfoDetailBean = new SealInfoDetailBean();
                String ret = resultObj.getString("ret");
                sealInfoDetailBean.setRet(ret);
                // Only the exact string "success" counts as valid; any other ret value, including
                // a different case, goes to the error branch.
                if (ret.equals("success")){
                    LogUtil.d(TAG,"有效章");
                    // The "b64SealSign" value decodes to UTF-8 text with one field per line, which
                    // the loop below reads line by line.
                    byte[] b64SealSign = android.util.Base64.decode(resultObj.getString("b64SealSign"), android.util.Base64.DEFAULT);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(b64SealSign);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));
                    String lineStr = null;

                    // Certificate lines are split on every ':', and one with no value after the
                    // marker throws. That exception is caught below and drops the whole result.
                    // Other key:value lines are split at the first ':' only, so values keep any
                    // later colons, and a line like "SealName:" gives an empty value.
                    while ((lineStr = bufferedReader.readLine()) != null) {
                        // These contains tests run before the key:value switch, so certificate
                        // lines never reach it. They match anywhere in the line, not only at the
                        // start.
                        if (lineStr.contains("SealCertBase64:")) {
                            String strings[] = lineStr.split(":");
                            LogUtil.d(TAG,strings[0]+":制章人证书\n");
                            // The return value of getX509CerCate is not used here; only the raw
                            // Base64 text is stored on the bean.
                            CertUtil.getX509CerCate(android.util.Base64.decode(strings[1], android.util.Base64.DEFAULT));
                            sealInfoDetailBean.setSealCertBase64(strings[1]);

                        } else if (lineStr.contains("SignCertBase64:")) {
                            String strings[] = lineStr.split(":");
                            LogUtil.d(TAG,strings[0]+":签章人证书\n");
                            CertUtil.getX509CerCate(android.util.Base64.decode(strings[1], android.util.Base64.DEFAULT));
                            sealInfoDetailBean.setSignCertBase64(strings[1]);
                        } else if (lineStr.contains("SignCertList-")) {
                            String strings[] = lineStr.split(":");
                            LogUtil.d(TAG,strings[0]+":签章人证书列表（签章人证书是其中的一个证书）\n");
                            CertUtil.getX509CerCate(android.util.Base64.decode(strings[1], android.util.Base64.DEFAULT));
                            sealInfoDetailBean.setSignCertList(strings[1]);
                        } else {
                            LogUtil.d(TAG,lineStr+"\n");
                            if (!TextUtils.isEmpty(lineStr)  && lineStr.contains(":")) {//防止解析失败闪退，通过判断 :，确定是key：value对
                                String[] split = lineStr.split(":", 2);
                                if (split!=null && split.length>0){
                                    // Keys must match exactly, with no trimming, and unknown keys
                                    // are ignored. Since the line contains ':', a split with limit
                                    // 2 always yields two parts, so split[1] exists.
                                    switch (split[0]){
                                        case "SealVersion":
                                            sealInfoDetailBean.setSealVersion(split[1]);break;
                                        case "SealType":
                                            sealInfoDetailBean.setSealType(split[1]);break;
                                        case "SealMakeTime":
                                            sealInfoDetailBean.setSealMakeTime(split[1]);break;
                                        case "SealName":
                                            sealInfoDetailBean.setSealName(split[1]);break;
                                        case "SealID":
                                            sealInfoDetailBean.setSealID(split[1]);break;
                                        case "SignTime":
                                            sealInfoDetailBean.setSignTime(split[1]);break;
                                        case "SealValidStart":
                                            sealInfoDetailBean.setSealValidStart(split[1]);break;
                                        case "SealValidEnd":
                                            sealInfoDetailBean.setSealValidEnd(split[1]);break;
                                        default:
                                    }
                                }
                            }
                        }
                    }
                }else{
                    LogUtil.d(TAG,"无效章："+resultObj.getString("errorMessage"));
                    sealInfoDetailBean.setErrorMessage(resultObj.getString("errorMessage"));
                }
                result.add(sealInfoDetailBean);
            }catch (JSONException | IOException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Selects an annotation in the view, but only when its page is visible. If the visibility
     * check itself throws, the exception is printed and the method carries on as if the page were
     * visible.
     */
    public static void editTypeWriterCurrentAnnot(final OFDViewCtrl ofdViewCtrl,final Annot annot,int delay) {
        try {
            if (!ofdViewCtrl.isPageVisible(annot.getPage().getIndex())){
                return;
            }
        } catch (OFDException e) {
            e.printStackTrace();
        }
        try {
            // 27: typewriter annotation
            if (annot.getType() == 27) {
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RectF bbox = annot.getRect();
                            // Converts the annotation box in place, from page coordinates to
                            // page-view coordinates and then to display-view coordinates, so that
                            // its centre can be used as a touch point on the view.
                            ofdViewCtrl.convertPdfRectToPageViewRect(bbox, bbox, annot.getPage().getIndex());
                            ofdViewCtrl.convertPageViewRectToDisplayViewRect(bbox, bbox, annot.getPage().getIndex());
                            long downTime = SystemClock.uptimeMillis();
                            // Sends a single ACTION_DOWN at the box centre to the view's own touch
                            // handling; recycle returns the event to MotionEvent's pool once it is
                            // dispatched.
                            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, bbox.centerX(), bbox.centerY(), 0);
                            ofdViewCtrl.onTouchEvent(downEvent);
                            downEvent.recycle();
                        } catch (OFDException e) {
                            e.printStackTrace();
                        }
                    }
                }, delay < 200 ? 200 : delay);
            }else{
                // Other annotation types are made current directly, with no delay and no synthetic
                // touch.
                DocumentManager.getInstance().setCurrentAnnot(ofdViewCtrl, annot);
            }
        } catch (OFDException e) {
            LogUtil.exception(TAG, e);
        }
    }

    /**
     * Copies the "stamp.png" asset into cacheFilePath, creating the folder first. The destination
     * name comes from the mutable signNamePng, while the asset name is fixed.
     */
    public static String copyTestImage(Context context) {
        File path = cacheFilePath;

        if (!path.exists())
            path.mkdirs();
        String filePath = cacheFilePath + "/" + signNamePng;
        AssetsUtils.copyFilesFromAssets(context, "stamp.png", filePath);
        return filePath;
    }

    //刷新渲染页面
    public static void refreshDoc(OFDViewCtrl ofdViewCtrl) {
        // Repaints the current page and up to two pages on each side, all using one rectangle
        // sized to the current page.
        int curPageIndex = ofdViewCtrl.getCurrentPage();

        RectF pageViewRect = new RectF();
        pageViewRect.left = 0;
        pageViewRect.top = 0;
        pageViewRect.right = ofdViewCtrl.getPageViewWidth(curPageIndex);
        pageViewRect.bottom = ofdViewCtrl.getPageViewHeight(curPageIndex);
        Rect rect = new Rect();
        // roundOut gives integer bounds that enclose the float box, and inset(-10, -10) grows them
        // by 10 px on every side. For an 800x1000 page view this gives (-10, -10, 810, 1010).
        pageViewRect.roundOut(rect);
        rect.inset(-10, -10);
        ofdViewCtrl.refresh(curPageIndex, rect);

        // Neighbours are refreshed only inside 0..pageCount-1. For page 0 of 3, this refreshes
        // pages 0, 1 and 2.
        if ((curPageIndex + 1) <= ofdViewCtrl.getPageCount() - 1)
            ofdViewCtrl.refresh(curPageIndex + 1, rect);
        if ((curPageIndex + 2) <= ofdViewCtrl.getPageCount() - 1)
            ofdViewCtrl.refresh(curPageIndex + 2, rect);
        if ((curPageIndex - 2) >= 0)
            ofdViewCtrl.refresh(curPageIndex - 2, rect);
        if ((curPageIndex - 1) >= 0)
            ofdViewCtrl.refresh(curPageIndex - 1, rect);

        // Invalidates the region without the 10 px margin, then the whole view.
        ofdViewCtrl.invalidate(AppDmUtil.rectFToRect(pageViewRect));

        ofdViewCtrl.invalidate();

    }

    /**
     * 写入文件
     *
     * @param path
     * @param content
     */
    public static void writeData2File(String path, String content) {
        FileOutputStream outputStream = null;
        try {
            // Deletes and recreates the file, so the stream opened in append mode starts at offset
            // 0 and the call overwrites any old content. Content is written as UTF-8.
            File file = new File(path);
            if (file.exists()){
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(path, true);

            OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");

            BufferedWriter writer = new BufferedWriter(osw);
            writer.write(content);
            // Closing the writer closes outputStream too; the later close is a second close. Any
            // exception, including null content, is only printed.
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据文件路径读取文件，返回文件内容
     *
     * @param file    文件路径
     * @param charset 编码
     * @return 字符串内容
     */
    public static String readFile2String(File file, String charset) {
        // A null file returns null. A null or blank charset uses the platform default; an unknown
        // charset name throws UnsupportedEncodingException, an IOException, so the method returns
        // null.
        if (file == null) return null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (charset == null || charset.trim().equals(""))
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            else
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            String line;
            // readLine removes "\n", "\r\n" and "\r", and each line is given back a "\n", so line
            // endings are normalised. A final line break in the file is not kept: "a\r\nb\n"
            // becomes "a\nb". An empty file returns "".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            // drop the trailing line break
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
