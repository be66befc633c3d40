package com.valsalia.swing.util;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 列表图标渲染器
 */
public class ListIconRenderer extends JLabel implements ListCellRenderer
{
    /**
     * 图标提供者
     */
    IconProvider iconProvider = null;

    /**
     * 根据选择中与非选中两种图标构造
     * <br>当该项被选中，使用 selected 作为图标，反之则使用 unselected
     * 
     * @param selected 被选择的图标
     * @param unselected 未被选择的图标
     */
    public ListIconRenderer(ImageIcon selected,ImageIcon unselected)
    {
        // Selected rows show the selected icon and the others show the unselected one, which may
        // be null.
        this(new SelectionIconProvider(selected,unselected));
    }

    /**
     * 仅为选中状态指定图标，未选中时不显示图标
     * 
     * @param icon 选中时使用的图标
     */
    public ListIconRenderer(ImageIcon icon)
    {
        // A null unselected icon leaves unselected rows without an icon.
        this(icon,null);
    }
    
    /**
     * 根据图标集合构造，选中与非选中使用同一集合
     * 
     * @param icons 要使用的图标集合
     */
    public ListIconRenderer(ImageIcon[] icons)
    {
        // The same array serves both states, so the icon depends only on the row value or index.
        this(icons,icons);
    }
    
    /**
     * 根据选择中与非选中两个图标集合构造
     * 
     * @param selected 被选择时使用的图标集合
     * @param unselected 未被选择时使用的图标集合
     */
    public ListIconRenderer(ImageIcon[] selected,ImageIcon[] unselected)
    {
        this(new ValueArrayProvider(selected,unselected));
    }

    /**
     * 根据字符串集合构造，选中与非选中使用同一集合
     * 
     * @param urls 要使用的字符串集合
     */
    public ListIconRenderer(String[] urls)
    {
        this(urls,urls);
    }
    
    /**
     * 根据选择中与非选中两个字符串集合构造
     * 
     * @param selected 被选择时使用的字符串集合
     * @param unselected 未被选择时使用的字符串集合
     */
    public ListIconRenderer(String[] selected,String[] unselected)
    {
        this(new ValueArrayProvider(selected,unselected));
    }

    /**
     * 根据图标提供者构造
     * 
     * @param provider 图标提供者
     */
    public ListIconRenderer(IconProvider provider)
    {
        // Every other constructor ends here. A null provider is accepted, and the renderer then
        // never sets an icon.
        setIconProvider(provider);
    }

    /**
     * 设置图标提供者
     * 
     * @param provider 图标提供者
     */    
    protected void setIconProvider(IconProvider provider)
    {
        this.iconProvider = provider;
    }

    /**
     * 获取渲染组件
     */    
    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // A null value, such as an empty combo box selection, is shown as empty text.
        setText(value == null ? "" : value.toString());
        setFont(list.getFont());
        
        // index is -1 when the combo box paints its closed display cell. The list's selected index
        // is then used, and without one the icon is cleared.
        int row = index >= 0 ? index : list.getSelectedIndex();
        if(iconProvider != null && row >= 0)
        {
            // This component is reused for every row, so the icon must be set on each call with a
            // usable index.
            setIcon(iconProvider.getIcon(list,value,row,isSelected,cellHasFocus));
        }
        else if(iconProvider != null)
        {
            setIcon(null);
        }
        
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }        
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setEnabled(list.isEnabled());
        // The label must be opaque, or the selection background set above is never painted.
        setOpaque(true);
        return this;
    }
}
