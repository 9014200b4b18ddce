package com.quanonia.wchathelper.f;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 用于过滤图片文件的文件过滤器
 *
 */
public class ImageFileFilter implements FilenameFilter
{
	public boolean accept(File dir,String filename)
	{
		// Only the suffix is checked, in any case.
		String name=filename.toLowerCase();
		return name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")||name.endsWith(".gif");
	}
}
