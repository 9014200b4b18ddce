/*
 * Orders ImageItem objects by name, descending: "b" sorts before "a". Other object types fail the
 * cast.
 */
package com.quanonia.wchathelper.f;

import com.quanonia.wchathelper.bean.ImageItem;

import java.util.Comparator;

/**
 * 按名称倒序排列的比较器
 *
 */
public class ReverseOrderComparator implements Comparator
{
	public int compare(Object o1,Object o2)
	{
		return compareItems((ImageItem)o1,(ImageItem)o2);
	}

	public int compareItems(ImageItem item1,ImageItem item2)
	{
		return item2.getName().compareTo(item1.getName());
	}
}
