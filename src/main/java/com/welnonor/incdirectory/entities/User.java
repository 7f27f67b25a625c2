/*
 * Holds one chat participant from the "chat_user" table, with its column names; UserList caches
 * these objects and Message reads Nickname to show a sender.
 */
package com.welnonor.incdirectory.entities;

public class User {
	public static String TABLE_NAME = "chat_user";
	public static String COL_UserId = "userid";
	public static String COL_Nickname = "nickname";
	public static String COL_Lokal = "lokal";
	public static String COL_District = "district";
	public static String COL_ISONLINE = "isonline";
	public static String[] All_COLS = new String[] {COL_UserId, COL_Nickname, COL_Lokal, COL_District, COL_ISONLINE};

	public String UserId = "";
	public String Nickname = "";
	public String Lokal = "";
	public String District = "";
	public boolean IsOnline = false;
}
