package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Maps list cell values to icons.
 */
public interface IconProvider
{
    ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus);
}
