/*
 * Attaches popup menus to components and writes shared menu colours into the Swing UI defaults,
 * which only reach menus whose UI is installed afterwards.
 */
package com.valsalia.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class MenuUtil
{
    public static void addPopupMenu(JComponent component, JPopupMenu menu)
    {
        component.addMouseListener(new MouseAdapter()
                                   {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                // The popup trigger comes on mouse press on some platforms and on release on
                // others, so both handlers test it; dropping either handler loses the menu on one
                // set of platforms.
                if (evt.isPopupTrigger()) {
                    menu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt)
            {
                if (evt.isPopupTrigger()) {
                    menu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
    }








    public static void installMenuColors()
    {
        UIManager.put("Menu.background", LookAndFeelColors.defaultBackground);
        UIManager.put("Menu.selectionBackground",
                      LookAndFeelColors.selectionBackground);
        UIManager.put("Menu.selectionForeground",
                      LookAndFeelColors.selectionForeground);
    }



}
