package com.quanonia.wchathelper.f;

import java.util.Comparator;

/**
 * 按名称倒序排列的比较器
 *
 */
public class ReverseOrderComparator implements Comparator
{
	/**
	 * This is a raw Comparator. Both arguments must be ImageItem, or the cast throws
	 * ClassCastException.
	 */
	public int compare(Object o1,Object o2)
	{
		return compareItems((com.quanonia.wchathelper.bean.ImageItem)o1,(com.quanonia.wchathelper.bean.ImageItem)o2);
	}

	public int compareItems(com.quanonia.wchathelper.bean.ImageItem item1,com.quanonia.wchathelper.bean.ImageItem item2)
	{
		// The arguments are swapped to give descending name order, so "b" sorts before "a".
		return item2.getName().compareTo(item1.getName());
	}
}
