package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * 被选定或非选定时的图标集合
 */
class SelectionIconProvider implements IconProvider
{
    /**
     * 被选定时的图标
     */
	ImageIcon selectedIcon = null;
    
    /**
     * 非选定时的图标
     */
	ImageIcon unselectedIcon = null;
	
    /**
     * 根据两种图标构造图标提供者
     * 
     * @param selected 被选择的图标
     * @param unselected 未被选择的图标
     */
    public SelectionIconProvider(ImageIcon selected,ImageIcon unselected)
    {
		// Either icon may be null, and null is then returned for that state.
		selectedIcon = selected;
		unselectedIcon = unselected;		
	}

    /**
     * 仅为选中状态指定图标构造图标提供者
     * 
     * @param icon 选中时使用的图标
     */
	public SelectionIconProvider(ImageIcon icon)
    {
		this(icon,null);
	}
        
	/**
	 * 获取图标
	 * @param list 发起方
	 * @param value 当前值
	 * @param index 位于列表哪个位置
	 * @param isSelected 是否被选中
	 * @param cellHasFocus 是否拥有焦点
	 * @return 根据选中状态确定的图标
	 */
    public ImageIcon getIcon(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
		// The returned icon depends only on isSelected. The value, index and focus are ignored.
		if(isSelected)
		{
			return selectedIcon;
		}
		else
		{
			return unselectedIcon;
		}
	}
}
