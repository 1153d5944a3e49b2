/*
 * Keeps one process-wide User behind synchronized static accessors, and makes a new empty User on
 * the first read if none has been set or the value was set to null.
 */
package com.telbeza.lonestar.callback;

import android.content.Context;

import com.telbeza.lonestar.repository.models.User;

public class CurrentUserHolder {
	private static User currentUser;

	public static synchronized User getCurrentUser(Context context) {

		if (currentUser == null) {
			currentUser = new User();
		}

		return currentUser;
	}

	public static synchronized void setCurrentUser(User currentUser) {
		CurrentUserHolder.currentUser = currentUser;
	}
}
