/*
 * Serves icons by list position through IconProvider, picking the selected or normal array from
 * isSelected. Constructors take icon arrays directly or build them from file paths via loadIcons;
 * without a separate selected set, both fields share one array, so selecting a cell leaves its
 * icon unchanged.
 */
package com.valsalia.swing.util;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Supplies icons by list index, with an optional separate set for selected cells.
 */
class ValueArrayProvider implements IconProvider
{
    ImageIcon[] normalIcons = null;
    ImageIcon[] selectedIcons = null;

    public ValueArrayProvider(ImageIcon[] normalIcons)
    {
        this.normalIcons = normalIcons;
        this.selectedIcons = this.normalIcons;
    }

    public ValueArrayProvider(ImageIcon[] normalIcons,
                              ImageIcon[] selectedIcons)
    {
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
    }

    public ValueArrayProvider(String[] paths)
    {
        this.normalIcons = loadIcons(paths);
        this.selectedIcons = this.normalIcons;
    }

    private ImageIcon[] loadIcons(String[] paths)
    {
        // A null path array gives a null icon array, not an empty one.
        if (paths == null) {
            return null;
        }
        ImageIcon[] icons = new ImageIcon[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            icons[i] = ImageFunc.GetImageFromFile(paths[i]);
        }
        return icons;
    }

    public ValueArrayProvider(String[] paths, String[] selectedPaths)
    {
        this.normalIcons = loadIcons(paths);
        this.selectedIcons = loadIcons(selectedPaths);
    }



    @Override
    public ImageIcon getIcon(JList list, Object value, int index,
                             boolean isSelected, boolean cellHasFocus)
    {
        // An index past the end of the chosen array gives null, e.g. with three icons index 3
        // returns null; the two arrays may differ in length.
        if (isSelected) {
            if (selectedIcons.length > index) {
                return selectedIcons[index];
            }
            else {
                return null;
            }
        }
        else {
            if (normalIcons.length > index) {
                return normalIcons[index];
            }
            else {
                return null;
            }
        }
    }
}
