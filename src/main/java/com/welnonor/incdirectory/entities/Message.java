/*
 * Represents one row of "chat_message" and derives display values from it on demand. The raw
 * createdon text is parsed through Utility.ConvertToDate, and getTime and getCreatedOn each cache
 * their own result after the first call. The sender nickname is resolved lazily through UserList,
 * and isSentByMe compares the sender id with the global Settings.userId, ignoring case.
 */
package com.welnonor.incdirectory.entities;

import android.content.Context;
import android.text.format.DateUtils;

import com.welnonor.incdirectory.common.Utility;

import java.util.Date;

public class Message {
	public static String TABLE_NAME = "chat_message";
	public static String COL_MESSAGEID = "messageid";
	public static String COL_CONTENT = "content";
	public static String COL_CREATEDON = "createdon";
	public static String COL_FROMUSERID = "fromuserid";
	public static String COL_LOKAL = "lokal";
	public static String COL_DISTRICT = "district";
	public static String COL_STATUSID = "statusid";
	public static String[] All_COLS = new String[] {COL_MESSAGEID, COL_CONTENT, COL_CREATEDON, COL_FROMUSERID, COL_LOKAL, COL_DISTRICT, COL_STATUSID};

	public String messageid = "";
	public String content = "";
	private String createdon = "";
	public String lokal = "";
	public String district = "";
	public String fromuserid = "";
	public int statusid = 0;
	public int messageRowId = 0;

	/**
	 * -1 marks the timestamp as not yet computed; null plays the same role for the two fields
	 * below.
	 */
	private long _time = -1;
	private String _sender = null;
	private Date _createdOn = null;

	public String getCreatedOnVal() {
		return createdon;
	}

	public void setCreatedOn(String val) {
		createdon = val;
	}

	public long getTime() {
		if (_time == -1) {
			_time = Utility.ConvertToDate(createdon).getTime();
		}
		return _time;
	}

	public String getSender() {
		if (_sender == null) {
			User senderInfo = UserList.getUser(fromuserid);
			// If no user is found, _sender stays null and the lookup runs again on the next call.
			if (senderInfo != null) {
				_sender = senderInfo.Nickname;
			}
		}
		return _sender;
	}

	public Date getCreatedOn() {
		if (_createdOn == null) {
			_createdOn = Utility.ConvertToDate(createdon);
		}

		return _createdOn;
	}

	public boolean isSentByMe() {
		return (Settings.userId.equalsIgnoreCase(fromuserid));
	}

	public String sentOn(Context ctx) {
		return DateUtils.getRelativeDateTimeString(ctx, getTime(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
	}

	/**
	 * statusid 0 means sending, 1 sent and 2 failed; any other value makes all three checks false.
	 */
	public boolean isSent() {
		return statusid == 1;
	}

	public boolean isSending() {
		return statusid == 0;
	}

	public boolean isSendingFailed() {
		return statusid == 2;
	}
}
