/*
 * Accepts only directories; ImageScanner uses it to list subfolders.
 */
package com.quanonia.wchathelper.f;

import java.io.File;
import java.io.FileFilter;

/**
 * 用于过滤出子目录的文件过滤器
 *
 */
public class DirectoryFilter implements FileFilter
{
	public boolean accept(File pathname)
	{
		return pathname.isDirectory();
	}
}
