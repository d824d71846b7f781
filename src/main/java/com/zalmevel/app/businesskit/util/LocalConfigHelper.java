/*
 * Reads the bundled asset time_setting.json into one string through a lazily created singleton.
 * DEFAULT_SERVER is declared alongside it for other code to use; reading the asset does not touch
 * it.
 */
package com.zalmevel.app.businesskit.util;

import android.content.res.AssetManager;

import com.zalmevel.app.businesskit.application.AppApplication;
import com.zalmevel.app.util.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LocalConfigHelper {

    public final static String FILE_NAME = "time_setting.json";

    /**
     * 默认生产环境
     */
    public final static String DEFAULT_SERVER = "https://m.server.example";

    private static LocalConfigHelper instance;

    private LocalConfigHelper() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static LocalConfigHelper getInstance() {
        if (instance == null) {
            synchronized (LocalConfigHelper.class) {
                if (instance == null) {
                    instance = new LocalConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取配置文件
     */
    public String getResult() {
        StringBuilder result = new StringBuilder();
        try {
            //从系统获得assets管理器
            AssetManager assetManager = AppApplication.getInstance().getAssets();
            //使用IO流读取json文件内容
            try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(FILE_NAME)))) {
                String line;
                // Lines are appended without separators; e.g. "{\n\"a\":1\n}" becomes "{\"a\":1}".
                // This is harmless for JSON but joins words in plain text.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
            }

            // The full asset content is logged at error level on every successful read.
            AppLog.e("ryt", result.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset yields "" rather than null. The reader is closed
            // on both paths.
            return "";
        }

        return result.toString();
    }
}
