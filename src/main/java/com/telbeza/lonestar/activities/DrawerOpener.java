/*
 * Single-method callback asking an implementer to open a drawer for a view.
 */
package com.telbeza.lonestar.activities;

import android.view.View;

public interface DrawerOpener {
	void openDrawer(View v);
}
