/*
 * Reports whether a path names an existing file of at least one byte, and treats any exception,
 * such as a null path, as false.
 */
package com.solravik.util;

import java.io.File;

public class FileUtil {

    /**
     * 检查本地文件是否存在且大小不为0
     *
     * @param cachePath 缓存路径
     * @return 文件存在返回true，否则返回false
     */
    public static boolean isNonEmptyFile(String cachePath) {
        boolean flag = false;
        try {
            File imgFile = new File(cachePath);
            if (imgFile.exists() && imgFile.length() > 0) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

}
