/*
 * Accepts file names ending in ".mp4" in any letter case, so "CLIP.MP4" passes too.
 */
package com.quanonia.wchathelper.f;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 用于过滤MP4文件的文件过滤器
 *
 */
public class Mp4Filter implements FilenameFilter
{
	public boolean accept(File dir,String filename)
	{
		if(filename.toLowerCase().endsWith(".mp4"))
		{
			return true;
		}
		return false;
	}
}
