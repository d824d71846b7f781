package com.zalmevel.app.imlib.provider;

import com.zalmevel.app.imlib.callback.UploadCallback;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;

import java.io.File;

/**
 * Uploads the file of a message to the file server and reports progress and the file id.
 */
public interface IUploadClient {

    void upload(ChatTarget target, File file, FileDownLoadConfig.DownLoadPermissionType permissionType,
            SecretConfigResult.SecretConfigData secretConfigData, String desc, UploadCallback callback,
            String cliMsgId);
}
