/*
 * Accepts directories whose name is longer than 20 characters and does not contain lowercase
 * "temp".
 */
package com.quanonia.wchathelper.f;

import java.io.File;
import java.io.FileFilter;

/**
 * 用于过滤出微信用户目录的文件过滤器
 *
 */
public class UserDirFilter implements FileFilter
{
	public boolean accept(File pathname)
	{
		if(pathname.isDirectory())
		{
			String name=pathname.getName();
			if(name.length()>20&&!name.contains("temp"))
			{
				return true;
			}
		}
		return false;
	}
}
