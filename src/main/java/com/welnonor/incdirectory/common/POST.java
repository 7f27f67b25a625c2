/*
 * Collects named form pairs and an Action for one request, filled in by one of four builder
 * methods. Register hashes the password and IMEI with Utility.hash before storing them. Login
 * copies nickname, lokal and district from the static Settings at call time. HttpService, as
 * shown, reads only Action from a POST.
 */
package com.welnonor.incdirectory.common;

import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.Settings;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the parameters for one request. Each builder method sets Action and its own pairs. Pairs
 * it does not touch keep null values, and ChatFunction keeps an empty name until a builder sets
 * "function".
 */
public class POST {
    public Utility.Action Action;
    public BasicNameValuePair ChatFunction = new BasicNameValuePair("", null);
    public BasicNameValuePair IMEI = new BasicNameValuePair("imei", null);
    public BasicNameValuePair Nickname = new BasicNameValuePair("nickname", null);
    public BasicNameValuePair Password = new BasicNameValuePair("password", null);
    public BasicNameValuePair UserId = new BasicNameValuePair("userid", null);
    public BasicNameValuePair MessageId = new BasicNameValuePair("messageid", null);
    public BasicNameValuePair FromUserId = new BasicNameValuePair("fromuserid", null);
    public BasicNameValuePair Lokal = new BasicNameValuePair("lokal", null);
    public BasicNameValuePair District = new BasicNameValuePair("district", null);
    public BasicNameValuePair Content = new BasicNameValuePair("content", null);
    public BasicNameValuePair LastCreatedOn = new BasicNameValuePair("lastCreatedOn", null);
    /**
     * Copies the message fields as given. Calling a second builder on the same POST leaves any
     * pairs set by the first that the second does not replace.
     */
    public void Send(Message message) {
        Action = Utility.Action.SEND_MESSAGE_LOKAL;
        ChatFunction = new BasicNameValuePair("function" , "send");
        MessageId = new BasicNameValuePair("messageid" , message.messageid );
        Lokal = new BasicNameValuePair("lokal" , message.lokal );
        District = new BasicNameValuePair("district" , message.district );
        Content = new BasicNameValuePair("content" , message.content );
        FromUserId = new BasicNameValuePair("fromuserid" , message.fromuserid );
    }
    /**
     * lastCreatedOn is passed through as given, with no parsing or formatting.
     */
    public void ReadLokal(String lokalName, String district, String lastCreatedOn) {
        Action = Utility.Action.CHAT_READ_LOKAL;
        ChatFunction = new BasicNameValuePair("function" , "read");
        Lokal = new BasicNameValuePair("lokal" , lokalName);
        District = new BasicNameValuePair("district" , district);
        LastCreatedOn = new BasicNameValuePair("lastCreatedOn" , lastCreatedOn);
    }
    /**
     * Only the hashes reach the pairs; the plain password and IMEI are not stored in this object.
     */
    public void Register(String nickname, String password, String imei, String lokal, String district) {
        String encryptedPassword = Utility.hash(password);
        String encryptedIMEI = Utility.hash(imei);
        Action = Utility.Action.REGISTER;
        ChatFunction = new BasicNameValuePair("function", "register");
        IMEI = new BasicNameValuePair("imei", encryptedIMEI);
        Nickname = new BasicNameValuePair("nickname", nickname);
        Password = new BasicNameValuePair("password", encryptedPassword);
        Lokal = new BasicNameValuePair("lokal", lokal);
        District = new BasicNameValuePair("district", district);
    }
    /**
     * The Settings values are read now, so later changes to Settings do not affect this POST.
     */
    public void Login(String userId) {
        Action = Utility.Action.LOGIN;
        ChatFunction = new BasicNameValuePair("function", "login");
        UserId = new BasicNameValuePair("userid", userId);
        Nickname = new BasicNameValuePair("nickname", Settings.nickname);
        Lokal = new BasicNameValuePair("lokal", Settings.lokal);
        District = new BasicNameValuePair("district", Settings.district);
    }
}
