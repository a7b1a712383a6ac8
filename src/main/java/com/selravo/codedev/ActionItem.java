/*
 * Holds the title and icon that QuickAction.show turns into one row of its popup menu.
 */
package com.selravo.codedev;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: a title and an icon.
 */
public class ActionItem {

	String title;
	Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
