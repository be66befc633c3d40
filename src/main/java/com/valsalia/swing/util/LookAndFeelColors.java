/*
 * Loads a fixed light palette of equal-channel grays into Swing's UIManager defaults and exposes
 * three shared colors for use elsewhere. installColors stores a ColorUIResource under a long list
 * of component and system keys. It then overwrites the menu, menu item and viewport entries with
 * the three static fields. UIManager.put writes to the developer defaults, which take priority
 * over the active look and feel's table and stay in place after a look-and-feel switch. Components
 * read these keys when their UI delegate is installed, so the method must run before components
 * are built, or the existing component trees must be updated afterwards.
 */
package com.valsalia.swing.util;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * All members are static, so callers use the class without an instance, and the three colors are
 * shared by everything in the process.
 */
public class LookAndFeelColors {
	/**
	 * installColors reads this field only while it runs and stores the Color reference it finds.
	 * Assigning a new Color to the field afterwards changes nothing in the defaults until
	 * installColors is called again. The same holds for the two fields below. Being public and
	 * non-final, any code can replace them before that call.
	 */
	public static Color selectionBackground = new Color(8, 36, 107);
	/**
	 * Paired with selectionBackground for selected menu and menu item text. All three channels at
	 * 255 give white, which contrasts with the low channel values of the background above.
	 */
	public static Color selectionForeground = new Color(255, 255, 255);
	/**
	 * Unlike the equal-channel grays in installColors, its channels differ slightly. Menus, menu
	 * items and viewports therefore end up a little off the 238 gray that panels and buttons get.
	 */
	public static Color defaultBackground = new Color(214, 211, 206);

	/**
	 * Swing expects defaults to change on the event dispatch thread or before any component
	 * exists. Each put replaces the earlier value for that key, so a second call gives the same
	 * result. Calling this after another setup overrides that setup for these keys only; keys not
	 * listed keep the look and feel's values.
	 */
	public static void installColors() {
		// Each ColorUIResource here is opaque, with alpha 255, and its constructor throws
		// IllegalArgumentException for any channel outside 0 to 255. The UIResource marker lets a
		// later UI install replace the value on a component, while colors set by the application
		// as plain Color are kept.
		UIManager.put("DesktopIcon.background", new ColorUIResource(
				238, 238, 238));
		// Lowercase keys such as windowText, control and text hold the system-color layer.
		// UIDefaults keeps every key separately, so setting them does not change component keys
		// such as Label.foreground; those are set on their own below.
		UIManager.put("windowText", new ColorUIResource(51, 51,
				51));
		UIManager.put("activeCaptionBorder", new ColorUIResource(163,
				163, 163));
		UIManager.put("InternalFrame.borderColor", new ColorUIResource(
				238, 238, 238));
		UIManager.put("ScrollBar.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("ComboBox.disabledBackground", new ColorUIResource(
				238, 238, 238));
		// Inactive text-field backgrounds take the panel gray 238, while the active backgrounds
		// further down are 255. A field shown as inactive therefore blends with its container
		// instead of looking like an input box.
		UIManager.put("FormattedTextField.inactiveBackground",
				new ColorUIResource(238, 238, 238));
		// Selection in trees, tables, lists and text uses mid gray 184 with foreground 51.
		// Readability comes from the dark 51 text on a light fill, so lowering the fill toward 51
		// would hide selected text.
		UIManager.put("Tree.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("InternalFrame.inactiveTitleBackground",
				new ColorUIResource(238, 238, 238));
		UIManager.put("Table.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Label.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("ToggleButton.highlight", new ColorUIResource(255,
				255, 255));
		// Buttons and most controls share background 238. The bevel steps are highlight 255,
		// shadow 184 and darkShadow 122, and this same ramp recurs for toggles, radio buttons,
		// scroll bars, tabs, tool bars and split panes.
		UIManager.put("Button.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("FormattedTextField.caretForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("RadioButtonMenuItem.selectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("ToggleButton.shadow", new ColorUIResource(184,
				184, 184));
		// Editable text areas get background 255 and foreground 51, the strongest contrast in the
		// palette. Caret colors are also 51, so the caret matches the text it sits in.
		UIManager.put("EditorPane.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("OptionPane.errorDialog.titlePane.shadow",
				new ColorUIResource(204, 204, 204));
		UIManager.put("RadioButtonMenuItem.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("RadioButton.light", new ColorUIResource(255,
				255, 255));
		// Focus rings on buttons, toggles, check boxes, radio buttons and sliders all use 163.
		// That sits between the 184 shadow and the 122 dark shadow, so it stays visible against
		// both.
		UIManager.put("ToggleButton.focus", new ColorUIResource(163,
				163, 163));
		UIManager.put("Button.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("OptionPane.warningDialog.titlePane.background",
				new ColorUIResource(255, 255, 255));
		UIManager.put("TextArea.caretForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("CheckBox.focus", new ColorUIResource(163,
				163, 163));
		// Accelerator text and separator lines use 99, darker than disabled text at 153. They stay
		// readable next to normal labels at 51 while still looking secondary.
		UIManager.put("Separator.foreground", new ColorUIResource(99,
				99, 99));
		UIManager.put("TabbedPane.light", new ColorUIResource(238,
				238, 238));
		UIManager.put("Tree.selectionBorderColor", new ColorUIResource(
				99, 99, 99));
		UIManager.put("inactiveCaptionText", new ColorUIResource(51,
				51, 51));
		UIManager.put("ToolTip.backgroundInactive", new ColorUIResource(
				238, 238, 238));
		UIManager.put("PasswordField.caretForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("EditorPane.inactiveForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("ToolTip.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("ToolBar.dockingBackground", new ColorUIResource(238,
				238, 238));
		UIManager.put("ToggleButton.disabledText", new ColorUIResource(
				153, 153, 153));
		UIManager.put("ToggleButton.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("Slider.focus", new ColorUIResource(163, 163,
				163));
		UIManager.put("ToolBar.floatingForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("TabbedPane.background", new ColorUIResource(184,
				184, 184));
		UIManager.put("ComboBox.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("ScrollBar.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("RadioButtonMenuItem.acceleratorForeground",
				new ColorUIResource(99, 99, 99));
		// Internal frame borders use the usual ramp: highlight and light 255, shadow 184, dark
		// shadow 122. The active title background is 184 and the inactive one 238, so the focused
		// frame's title bar is the darker of the two.
		UIManager.put("InternalFrame.borderDarkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("PopupMenu.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("controlLtHighlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("CheckBoxMenuItem.background",
				new ColorUIResource(238, 238, 238));
		UIManager.put("TextPane.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("Viewport.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("FormattedTextField.background", new ColorUIResource(
				255, 255, 255));
		UIManager.put("TextField.light", new ColorUIResource(255,
				255, 255));
		UIManager.put("MenuItem.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("inactiveCaptionBorder", new ColorUIResource(184,
				184, 184));
		// Tabs use their own ramp: unselected tabs 184, the selected tab 200, and the strip behind
		// the tabs 218. The selected tab therefore sits between the unselected tabs and the empty
		// strip.
		UIManager.put("TabbedPane.tabAreaBackground", new ColorUIResource(
				218, 218, 218));
		UIManager.put("CheckBoxMenuItem.selectionBackground",
				new ColorUIResource(163, 163, 163));
		UIManager.put("Button.focus", new ColorUIResource(163,
				163, 163));
		UIManager.put("textInactiveText", new ColorUIResource(184,
				184, 184));
		UIManager.put("OptionPane.errorDialog.titlePane.background",
				new ColorUIResource(255, 255, 255));
		UIManager.put("TextField.inactiveBackground", new ColorUIResource(
				238, 238, 238));
		UIManager.put("Tree.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Menu.selectionBackground", new ColorUIResource(
				163, 163, 163));
		UIManager.put("Tree.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("InternalFrame.inactiveTitleForeground",
				new ColorUIResource(51, 51, 51));
		// control, menu and scrollbar hold the same 238 as the component backgrounds. This keeps
		// code that reads system keys directly consistent with the rest of the palette.
		UIManager.put("control", new ColorUIResource(238, 238,
				238));
		UIManager.put("SplitPane.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("textText", new ColorUIResource(51, 51,
				51));
		UIManager.put("RadioButton.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("menu", new ColorUIResource(238, 238,
				238));
		UIManager.put("EditorPane.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("SplitPane.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("OptionPane.warningDialog.titlePane.foreground",
				new ColorUIResource(102, 102, 102));
		UIManager.put("TabbedPane.selectHighlight", new ColorUIResource(
				255, 255, 255));
		UIManager.put("RadioButton.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("Menu.disabledForeground", new ColorUIResource(
				153, 153, 153));
		UIManager.put("ToggleButton.light", new ColorUIResource(255,
				255, 255));
		UIManager.put("windowBorder", new ColorUIResource(238,
				238, 238));
		UIManager.put("ToggleButton.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("OptionPane.questionDialog.border.background",
				new ColorUIResource(51, 51, 51));
		// Panel, split pane, scroll pane and option pane backgrounds all use 238. Containers thus
		// match the buttons on them, and only text inputs, lists, tables and trees stand out at
		// 255.
		UIManager.put("Panel.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("TabbedPane.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("RadioButtonMenuItem.background", new ColorUIResource(
				238, 238, 238));
		// Table grid lines use 122 over a 255 cell background. Selected rows at 184 keep the grid
		// visible, since 122 is still darker.
		UIManager.put("Table.gridColor", new ColorUIResource(122,
				122, 122));
		UIManager.put("ScrollBar.foreground", new ColorUIResource(238,
				238, 238));
		UIManager.put("TextPane.caretForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ToolBar.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("ToggleButton.select", new ColorUIResource(184,
				184, 184));
		UIManager.put("Spinner.foreground", new ColorUIResource(238,
				238, 238));
		UIManager.put("FormattedTextField.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Viewport.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("RadioButton.darkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("infoText", new ColorUIResource(51, 51,
				51));
		UIManager.put("MenuItem.acceleratorSelectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("MenuItem.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("MenuBar.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("OptionPane.errorDialog.titlePane.foreground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("Button.light", new ColorUIResource(255,
				255, 255));
		UIManager.put("menuText", new ColorUIResource(51, 51,
				51));
		UIManager.put("ToggleButton.darkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("TextPane.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("MenuItem.acceleratorForeground", new ColorUIResource(
				99, 99, 99));
		UIManager.put("TabbedPane.darkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("CheckBox.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("TextField.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("TextArea.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Panel.foreground", new ColorUIResource(51,
				51, 51));
		// Option pane title colors differ by dialog type: question titles sit on 153, error and
		// warning titles on 255. Their foregrounds and shadows vary to match, so each dialog type
		// keeps its own look.
		UIManager.put("OptionPane.questionDialog.titlePane.background",
				new ColorUIResource(153, 153, 153));
		UIManager.put("RadioButton.background", new ColorUIResource(
				238, 238, 238));
		UIManager.put("TextArea.inactiveForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Slider.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("textHighlightText", new ColorUIResource(51,
				51, 51));
		UIManager.put("SplitPane.darkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("PasswordField.foreground", new ColorUIResource(
				51, 51, 51));
		// The scroll bar thumb is 163, with highlight 184 and shadow 99, on a track of 238. The
		// thumb is darker than the track so it can be told apart, while trackHighlight at 122
		// marks the pressed track area.
		UIManager.put("ScrollBar.thumb", new ColorUIResource(163,
				163, 163));
		UIManager.put("RadioButton.select", new ColorUIResource(184,
				184, 184));
		UIManager.put("activeCaptionText", new ColorUIResource(51,
				51, 51));
		UIManager.put("MenuBar.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("OptionPane.warningDialog.titlePane.shadow",
				new ColorUIResource(204, 204, 204));
		UIManager.put("Menu.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("ScrollBar.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("CheckBox.disabledText", new ColorUIResource(
				153, 153, 153));
		UIManager.put("Spinner.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("TextPane.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ComboBox.selectionBackground", new ColorUIResource(
				163, 163, 163));
		UIManager.put("ScrollBar.track", new ColorUIResource(238,
				238, 238));
		UIManager.put("CheckBox.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("TextField.caretForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ScrollBar.thumbDarkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("List.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("OptionPane.messageForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("TextPane.inactiveForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Button.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("Menu.acceleratorForeground", new ColorUIResource(
				99, 99, 99));
		UIManager.put("TextArea.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Menu.acceleratorSelectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("TextField.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("textHighlight", new ColorUIResource(184,
				184, 184));
		// The only pure black in the palette. Every other foreground uses 51.
		UIManager.put("OptionPane.questionDialog.titlePane.foreground",
				new ColorUIResource(0, 0, 0));
		UIManager.put("TabbedPane.selected", new ColorUIResource(200,
				200, 200));
		UIManager.put("controlShadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("MenuItem.disabledForeground", new ColorUIResource(
				153, 153, 153));
		UIManager.put("MenuItem.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ColorChooser.swatchesDefaultRecentColor",
				new ColorUIResource(238, 238, 238));
		UIManager.put("ToolBar.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("OptionPane.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("controlText", new ColorUIResource(51, 51,
				51));
		UIManager.put("TextArea.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("Tree.line", new ColorUIResource(184, 184,
				184));
		UIManager.put("CheckBoxMenuItem.disabledForeground",
				new ColorUIResource(153, 153, 153));
		UIManager.put("Separator.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("TextField.darkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("Tree.textForeground", new ColorUIResource(51,
				51, 51));
		UIManager.put("ComboBox.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ToolBar.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("PasswordField.selectionBackground",
				new ColorUIResource(184, 184, 184));
		UIManager.put("Label.disabledShadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("FormattedTextField.selectionBackground",
				new ColorUIResource(184, 184, 184));
		UIManager.put("PasswordField.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("ProgressBar.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("List.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Checkbox.select", new ColorUIResource(184,
				184, 184));
		UIManager.put("MenuBar.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("ComboBox.buttonShadow", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Menu.background", new ColorUIResource(238,
				238, 238));
		// info and ToolTip.background are both 184, and infoText and ToolTip.foreground are both
		// 51. This keeps the system and component layers in agreement for tooltips.
		UIManager.put("info", new ColorUIResource(184, 184,
				184));
		UIManager.put("TextPane.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("PasswordField.inactiveBackground",
				new ColorUIResource(238, 238, 238));
		UIManager.put("controlHighlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("ScrollBar.darkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("SplitPane.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("TableHeader.background", new ColorUIResource(
				238, 238, 238));
		UIManager.put("InternalFrame.activeTitleForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("TextArea.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("TextField.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("InternalFrame.borderShadow", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Button.select", new ColorUIResource(184,
				184, 184));
		UIManager.put("MenuItem.selectionBackground", new ColorUIResource(
				163, 163, 163));
		UIManager.put("TextField.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("ScrollBar.thumbShadow", new ColorUIResource(99,
				99, 99));
		UIManager.put("ScrollBar.thumbHighlight", new ColorUIResource(
				184, 184, 184));
		UIManager.put("scrollbar", new ColorUIResource(238, 238,
				238));
		UIManager.put("window", new ColorUIResource(255, 255,
				255));
		UIManager.put("PasswordField.selectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("TextField.selectionForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("FormattedTextField.selectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("OptionPane.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("Separator.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("ComboBox.buttonBackground", new ColorUIResource(
				238, 238, 238));
		UIManager.put("Table.focusCellBackground", new ColorUIResource(
				255, 255, 255));
		UIManager.put("ColorChooser.background", new ColorUIResource(
				238, 238, 238));
		UIManager.put("ProgressBar.foreground", new ColorUIResource(
				163, 163, 163));
		UIManager.put("Table.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("Tree.hash", new ColorUIResource(184, 184,
				184));
		UIManager.put("RadioButtonMenuItem.acceleratorSelectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("TitledBorder.titleColor", new ColorUIResource(
				51, 51, 51));
		UIManager.put("inactiveCaption", new ColorUIResource(238,
				238, 238));
		UIManager.put("Slider.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("Tree.textBackground", new ColorUIResource(255,
				255, 255));
		UIManager.put("EditorPane.selectionBackground", new ColorUIResource(
				184, 184, 184));
		// Percentage text over the filled part of the bar uses selectionForeground 238 on the 163
		// fill. Over the empty part it uses selectionBackground 99 on the 238 background. Each
		// pair stays readable only while the fill is darker than the empty area.
		UIManager.put("ProgressBar.selectionForeground", new ColorUIResource(
				238, 238, 238));
		UIManager.put("Button.disabledText", new ColorUIResource(153,
				153, 153));
		UIManager.put("ToolBar.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("Label.disabledForeground", new ColorUIResource(
				153, 153, 153));
		UIManager.put("PasswordField.inactiveForeground",
				new ColorUIResource(184, 184, 184));
		UIManager.put("TabbedPane.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("TabbedPane.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("List.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("InternalFrame.borderHighlight", new ColorUIResource(
				255, 255, 255));
		UIManager.put("TableHeader.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Slider.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("RadioButtonMenuItem.disabledForeground",
				new ColorUIResource(153, 153, 153));
		UIManager.put("controlDkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("OptionPane.questionDialog.titlePane.shadow",
				new ColorUIResource(102, 102, 102));
		UIManager.put("DesktopIcon.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("InternalFrame.activeTitleBackground",
				new ColorUIResource(184, 184, 184));
		UIManager.put("CheckBoxMenuItem.acceleratorForeground",
				new ColorUIResource(99, 99, 99));
		UIManager.put("Desktop.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("Table.focusCellForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("ColorChooser.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("RadioButton.highlight", new ColorUIResource(255,
				255, 255));
		UIManager.put("OptionPane.errorDialog.border.background",
				new ColorUIResource(153, 153, 153));
		UIManager.put("ComboBox.buttonHighlight", new ColorUIResource(
				255, 255, 255));
		UIManager.put("ToolBar.light", new ColorUIResource(255,
				255, 255));
		UIManager.put("EditorPane.selectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("ComboBox.disabledForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("ScrollPane.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("FormattedTextField.inactiveForeground",
				new ColorUIResource(184, 184, 184));
		UIManager.put("CheckBoxMenuItem.acceleratorSelectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("activeCaption", new ColorUIResource(184,
				184, 184));
		UIManager.put("TextField.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("Button.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("Table.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("RadioButton.disabledText", new ColorUIResource(
				153, 153, 153));
		UIManager.put("MenuBar.shadow", new ColorUIResource(184,
				184, 184));
		UIManager.put("List.foreground", new ColorUIResource(51,
				51, 51));
		// text is the system background for text areas, at 255, while textText is its foreground
		// at 51. Swapping the two would invert text components that read the system layer.
		UIManager.put("text", new ColorUIResource(255, 255,
				255));
		UIManager.put("desktop", new ColorUIResource(255, 255,
				255));
		UIManager.put("ComboBox.buttonDarkShadow", new ColorUIResource(
				122, 122, 122));
		UIManager.put("ProgressBar.selectionBackground",
				new ColorUIResource(99, 99, 99));
		UIManager.put("Slider.foreground", new ColorUIResource(163,
				163, 163));
		UIManager.put("ToolBar.dockingForeground", new ColorUIResource(
				99, 99, 99));
		UIManager.put("ToolTip.foregroundInactive", new ColorUIResource(
				122, 122, 122));
		UIManager.put("RadioButton.focus", new ColorUIResource(163,
				163, 163));
		UIManager.put("Table.selectionBackground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("ScrollBar.trackHighlight", new ColorUIResource(
				122, 122, 122));
		UIManager.put("Label.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("OptionPane.warningDialog.border.background",
				new ColorUIResource(153, 153, 153));
		UIManager.put("TabbedPane.focus", new ColorUIResource(99,
				99, 99));
		UIManager.put("RadioButtonMenuItem.selectionBackground",
				new ColorUIResource(163, 163, 163));
		UIManager.put("ToolBar.darkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("Separator.background", new ColorUIResource(255,
				255, 255));
		UIManager.put("PopupMenu.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("CheckBoxMenuItem.foreground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("EditorPane.caretForeground", new ColorUIResource(
				51, 51, 51));
		UIManager.put("Button.darkShadow", new ColorUIResource(122,
				122, 122));
		UIManager.put("ToolTip.background", new ColorUIResource(184,
				184, 184));
		UIManager.put("CheckBoxMenuItem.selectionForeground",
				new ColorUIResource(51, 51, 51));
		UIManager.put("ToolBar.floatingBackground", new ColorUIResource(
				238, 238, 238));
		UIManager.put("ComboBox.background", new ColorUIResource(238,
				238, 238));
		UIManager.put("TextField.inactiveForeground", new ColorUIResource(
				184, 184, 184));
		UIManager.put("ScrollPane.foreground", new ColorUIResource(51,
				51, 51));
		UIManager.put("InternalFrame.borderLight", new ColorUIResource(
				255, 255, 255));
		// Last entry of the main palette. The block below rewrites several keys already set above,
		// so an edit to any of those keys here has no effect.
		UIManager.put("Tree.foreground", new ColorUIResource(51,
				51, 51));

		// Menu and viewport entries set above are replaced by the shared colors
		UIManager.put("Menu.background", defaultBackground);
		// Of the seven keys in this block, Menu.selectionForeground is new; the other six already
		// had palette values, and these puts replace them.
		UIManager.put("Menu.selectionBackground", selectionBackground);
		UIManager.put("Menu.selectionForeground", selectionForeground);
		// Viewport.background ends as defaultBackground rather than 238. A scroll pane whose view
		// does not fill it shows this tint in the empty area next to ScrollPane.background.
		UIManager.put("Viewport.background", defaultBackground);
		// These seven values are plain Color objects, not ColorUIResource. A component that copies
		// one at UI install holds a non-UIResource color, which later UI installs, including one
		// after a look-and-feel switch, leave in place.
		UIManager.put("MenuItem.background", defaultBackground);
		UIManager.put("MenuItem.selectionBackground", selectionBackground);
		// MenuItem.selectionForeground was 51 above and is now 255 in each channel. That value
		// contrasts with selectionBackground; the 51 text it replaces would be hard to read on
		// that fill.
		UIManager.put("MenuItem.selectionForeground", selectionForeground);
	}
}
