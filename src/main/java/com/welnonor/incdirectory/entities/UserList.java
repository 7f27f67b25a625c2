/*
 * Caches User objects in a static list, which is searched first by a case-insensitive id match
 * before falling back to DBAdapter.getUser.
 */
package com.welnonor.incdirectory.entities;

import com.welnonor.incdirectory.common.DBAdapter;

import java.util.ArrayList;

public class UserList {
	public static ArrayList<User> Users = new ArrayList<User>();

	public static User getUser(String userId) {
		int noOfUsers = Users.size();
		for (int i = 0; i < noOfUsers; i++) {
			if (Users.get(i).UserId.equalsIgnoreCase(userId)) {
				return Users.get(i);
			}
		}
		// following code will execute when user not found in list
		User user = DBAdapter.getUser(userId);
		// A null result is not cached, so a missing id queries the database again on each call.
		if (user != null) {
			addUser(user);
		}
		return user;
	}

	public static void addUser(User user) {
		Users.add(user);
	}
}
