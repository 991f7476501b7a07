/*
 * Lists and deletes the files of one directory.
 */
package com.solnelin.internbird.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件夹操作
 */
public class FileUtils {

    /** 文件夹中的文件名，按名称排序，文件夹不存在时为空列表 */
    public static List<String> getFileName(String dirPath) {
        List<String> names = new ArrayList<>();
        // listFiles returns null for a missing path or a non-directory, and that is handled as no
        // files.
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // Sorted in String order, so file10 comes before file2.
        Collections.sort(names);
        return names;
    }

    /** 删除文件夹中的文件 */
    public static void clearFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are passed to delete too, which removes a directory only if it is
                // empty.
                file.delete();
            }
        }
    }
}
