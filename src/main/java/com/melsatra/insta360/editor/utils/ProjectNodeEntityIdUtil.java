/*
 * Builds an entity id by appending the current millisecond timestamp to the MD5 string of a file
 * path, so two calls for one path differ unless made in the same millisecond.
 */
package com.melsatra.insta360.editor.utils;

import com.melsatra.insta360.frameworks.util.MD5Util;

public class ProjectNodeEntityIdUtil {

    private ProjectNodeEntityIdUtil() {
    }

    public static String generateId(String path) {
        //文件路径做md5加密
        String encryptFilePath = MD5Util.getMD5String(path);
        //拼上当前时间戳
        long timeStamp = System.currentTimeMillis();
        return encryptFilePath + timeStamp;
    }
}
