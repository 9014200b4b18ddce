/*
 * Copies a single file into a directory under its own name, and makes sure StoragePaths.baseDir
 * exists when constructed.
 */
package com.quanonia.wchathelper.f;

import android.content.Context;

import com.quanonia.wchathelper.Activity.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件拷贝工具类
 *
 */
public class FileCopier 
{
    protected Context context;

    /**
     * 构造函数
     * 
     * @param context
     *            应用程序的上下文环境
     */
    public FileCopier(Context context) 
    {
        this.context = context;
        // The base directory and any missing parents are created once here, whenever a copier is
        // made.
        File file = new File(StoragePaths.baseDir);
        if (file.exists() == false) 
        {
            file.mkdirs();
        }
    }

    /**
     * 拷贝一个文件到指定目录
     * 
     * @param filePath
     *            待拷贝文件的路径
     * @param desDirectory
     *            要拷贝到的目录
     */
    public void copyFileInto(String filePath, String desDirectory)
    {
        try 
        {
            // The destination is desDirectory + "/" + the source's name, so "/a/b.jpg" into "/out"
            // writes "/out/b.jpg" and replaces any file already there.
            File file = new File(filePath);
            String fileName = file.getName();
            FileInputStream fin = new FileInputStream(file);
            // The destination directory must already exist; only baseDir is created by the
            // constructor.
            FileOutputStream fout = new FileOutputStream(desDirectory + "/"
                    + fileName);

            byte[] buffer = new byte[1024];
            int readLength = 0;
            while ((readLength = fin.read(buffer)) != -1) 
            {
                fout.write(buffer, 0, readLength);
            }

            fout.flush();
            fout.close();
            fin.close();
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }
}
