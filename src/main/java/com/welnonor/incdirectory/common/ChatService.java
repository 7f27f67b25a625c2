/*
 * Posts a URL-encoded form to the chat web endpoint for one of four actions, chosen by the Action
 * of the first POST passed to execute. The reply, JSON wrapped between text markers, is parsed
 * into a Result. onPostExecute hands that Result to the IComplete callback that matches the
 * action. setOnComplete must be called before execute for any callback to fire. Reading a lokal
 * also stores the fetched messages and any new members through DBAdapter and UserList.
 */
package com.welnonor.incdirectory.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Message;
import com.welnonor.incdirectory.entities.User;
import com.welnonor.incdirectory.entities.UserList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance runs once as an AsyncTask: action and _result are written in doInBackground on a
 * worker thread and read in onPostExecute on the UI thread.
 */
public class ChatService extends AsyncTask<POST, Void, Void> {

    private String url;

    private IComplete complete;
    /**
     * Stays null when execute gets no params, and onPostExecute then calls no callback.
     */
    private Utility.Action action;
    private Result _result;

    public void setOnComplete(IComplete _event) {
        // A null listener is ignored and any earlier one is kept; with no listener at all,
        // onPostExecute only logs.
        if (_event != null) {
            complete = _event;
        }
    }

    public ChatService(Context context) {
        // Endpoint choice: the development or the production address by Config.isDevelopment, then
        // a non-empty Config.serverUrl overrides both.
        if (Config.isDevelopment) {
            url = "http://172.16.0.126/ws_chat.php";
        } else {
            url = "https://chatserver.example/inc/ws_chat.php";
        }
        if (!Utility.IsNullOrEmpty(Config.serverUrl))
            url = Config.serverUrl + "/ws_chat.php";

        // Initialises DBAdapter because parseMessages stores messages and users.
        DBAdapter.initiate(context);
    }

    @Override
    protected Void doInBackground(POST... params) {
        Log.d("MyAsyncTask", "doInBackground - ");

        // _result starts with empty defaults and keeps them when there are no params. A request
        // that throws IOException leaves them too, with the exception as ErrorMessage.
        _result = new Result();

        if (params.length > 0) {
            // Only the first POST is used; any further params are ignored.
            action = params[0].Action;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            // BasicResponseHandler returns the body as a string and throws HttpResponseException,
            // an IOException, for a status of 300 or above, so server errors land in the catch
            // blocks below.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            // Each action posts its own set of form fields, with the function field always first.
            // An Action matching none of the four sends nothing and leaves the empty Result.
            if (params[0].Action == Utility.Action.CHAT_READ_LOKAL) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(params[0].ChatFunction);
                nameValuePairs.add(params[0].Lokal);
                nameValuePairs.add(params[0].District);
                nameValuePairs.add(params[0].LastCreatedOn);

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String response = httpClient.execute(httpPost, responseHandler);

                    // Passes the request's own lokal and district values, so parsed messages are
                    // tagged with them and not with anything from the response.
                    _result = parseMessages(params[0].Lokal.getValue(), params[0].District.getValue(), response);
                } catch (IOException e) {
                    _result.ErrorMessage = e.toString();
                    e.printStackTrace();
                }
            } else if (params[0].Action == Utility.Action.REGISTER) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(params[0].ChatFunction);
                nameValuePairs.add(params[0].IMEI);
                nameValuePairs.add(params[0].Nickname);
                nameValuePairs.add(params[0].Password);
                nameValuePairs.add(params[0].Lokal);
                nameValuePairs.add(params[0].District);

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String response = httpClient.execute(httpPost, responseHandler);

                    _result = parseRegister(response);
                } catch (IOException e) {
                    _result.ErrorMessage = e.toString();
                    e.printStackTrace();
                }
            } else if (params[0].Action == Utility.Action.LOGIN) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(params[0].ChatFunction);
                nameValuePairs.add(params[0].UserId);
                nameValuePairs.add(params[0].Password);
                nameValuePairs.add(params[0].Nickname);
                nameValuePairs.add(params[0].Lokal);
                nameValuePairs.add(params[0].District);

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String response = httpClient.execute(httpPost, responseHandler);

                    _result = parseLogin(response);
                } catch (IOException e) {
                    _result.ErrorMessage = e.toString();
                    e.printStackTrace();
                }
            } else if (params[0].Action == Utility.Action.SEND_MESSAGE_LOKAL) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(params[0].ChatFunction);
                nameValuePairs.add(params[0].Lokal);
                nameValuePairs.add(params[0].District);
                nameValuePairs.add(params[0].Content);
                nameValuePairs.add(params[0].FromUserId);
                nameValuePairs.add(params[0].MessageId);

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String response = httpClient.execute(httpPost, responseHandler);

                    _result = parseSentMessage(response);
                } catch (IOException e) {
                    _result.ErrorMessage = e.toString();
                    e.printStackTrace();
                }
            }
            // Releases the client's connections after whichever branch ran.
            httpClient.getConnectionManager().shutdown();

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        Log.d("MyAsyncTask", "onPostExecute - ");

        if (complete != null) {
            if (action == Utility.Action.CHAT_READ_LOKAL) {
                complete.onReadLokal(_result.ErrorMessage, _result.Messages);
            } else if (action == Utility.Action.REGISTER) {
                complete.onRegister(_result.ErrorMessage, _result.UserId, _result.CreatedOn);
            } else if (action == Utility.Action.LOGIN) {
                complete.onLogin(_result.ErrorMessage, _result.IsOnline);
            } else if (action == Utility.Action.SEND_MESSAGE_LOKAL) {
                complete.onMessageSent(_result.ErrorMessage, _result.MessageId, _result.CreatedOn);
            }
        } else {
            Log.d("SomeClass", "task_finished event is null");
        }
    }

    /**
     * Expects "querystart" + JSON + "queryend" after trimming. For example,
     * "querystart{"status":"success"}queryend" yields {"status":"success"}. A missing end marker
     * makes indexOf return -1 and substring throw, and that text becomes the error message.
     */
    private Result parseLogin(String response) {
        Result result = new Result();

        if (response != null && response.length() > 0) {
            response = response.trim();

            String start = "querystart";
            String end = "queryend";

            try {
                // Skips the first ten characters by length without checking them, and cuts at the
                // first "queryend".
                response = response.substring(start.length(), response.indexOf(end));

                JSONTokener tokener = new JSONTokener(response);
                JSONObject finalResult = new JSONObject(tokener);

                if (finalResult != null && finalResult.length() > 0) {
                    // IsOnline is true when status equals "success", ignoring case. The server's
                    // message text is passed on as ErrorMessage even then.
                    result.IsOnline = finalResult.getString("status").equalsIgnoreCase("success");
                    result.ErrorMessage = finalResult.getString("message");

                    // A missing data object throws after IsOnline was already set, so a success
                    // status can arrive together with the exception text.
                    JSONObject data = finalResult.getJSONObject("data");
                }
            } catch (Exception e) {
                result.ErrorMessage = e.getMessage();
                e.printStackTrace();
            }
        }

        return result;
    }

    private Result parseSentMessage(String response) {
        Result result = new Result();

        if (response != null && response.length() > 0) {
            response = response.trim();

            String start = "querystart";
            String end = "queryend";

            try {
                response = response.substring(start.length(), response.indexOf(end));

                JSONTokener tokener = new JSONTokener(response);
                JSONObject finalResult = new JSONObject(tokener);

                if (finalResult != null && finalResult.length() > 0) {
                    // Success is judged only by the data fields: a missing data, messageid or
                    // createdon throws, and its message becomes the error.
                    JSONObject data = finalResult.getJSONObject("data");

                    result.MessageId = data.getString("messageid");
                    result.CreatedOn = data.getString("createdon");
                }
            } catch (Exception e) {
                result.ErrorMessage = e.getMessage();
                e.printStackTrace();
            }
        }

        return result;
    }

    private Result parseRegister(String response) {
        Result result = new Result();

        if (response != null && response.length() > 0) {
            response = response.trim();

            String start = "querystart";
            String end = "queryend";

            try {
                response = response.substring(start.length(), response.indexOf(end));

                JSONTokener tokener = new JSONTokener(response);
                JSONObject finalResult = new JSONObject(tokener);

                if (finalResult != null && finalResult.length() > 0) {
                    JSONObject data = finalResult.getJSONObject("data");

                    // Register replies use the camel-case keys userId and createdOn, unlike the
                    // lower-case keys read in the other parsers.
                    result.UserId = data.getString("userId");
                    result.CreatedOn = data.getString("createdOn");
                }
            } catch (Exception e) {
                result.ErrorMessage = e.getMessage();
                e.printStackTrace();
            }
        }

        return result;
    }

    private Result parseMessages(String lokal, String district, String response) {
        Result result = new Result();

        if (response != null && response.length() > 0) {
            response = response.trim();

            String start = "querystart";
            String end = "queryend";

            try {
                response = response.substring(start.length(), response.indexOf(end));

                JSONTokener tokener = new JSONTokener(response);
                JSONObject finalResult = new JSONObject(tokener);

                // Expects data.messages; a missing key throws into the catch.
                JSONObject data = finalResult.getJSONObject("data");

                JSONArray jsonMessages = data.getJSONArray("messages");

                // Members are read only inside this branch, so a reply with no messages stores no
                // users.
                if (jsonMessages != null && jsonMessages.length() > 0) {
                    for (int i = 0; i < jsonMessages.length(); i++) {

                        JSONObject objMessage = jsonMessages.getJSONObject(i);

                        Message item = new Message();
                        item.messageid = objMessage.getString("messageid");
                        item.content = objMessage.getString("content");
                        item.setCreatedOn(objMessage.getString("createdon"));
                        item.fromuserid = objMessage.getString("fromuserid");
                        item.lokal = lokal;
                        item.district = district;
                        // Marked with status 1, the same value ChatAdapter.updateSentMessage sets
                        // for confirmed messages.
                        item.statusid = 1;

                        // Each message is stored before it is added to the result. An exception
                        // partway through keeps the messages already stored and returned,
                        // alongside the error.
                        DBAdapter.addMessage(item);

                        result.Messages.add(item);
                    }

                    JSONArray jsonMembers = data.getJSONArray("members");

                    for (int i = 0; i < jsonMembers.length(); i++) {
                        JSONObject objMember = jsonMembers.getJSONObject(i);

                        User user = new User();
                        user.UserId = objMember.getString("userid");
                        user.Nickname = objMember.getString("nickname");
                        user.Lokal = objMember.getString("lokal");
                        user.District = objMember.getString("district");
                        // Only the string "1" counts as online.
                        user.IsOnline = "1".equals(objMember.getString("isonline"));

                        // Users already in the database are skipped, so repeated reads add each
                        // user id at most once.
                        if (DBAdapter.getUser(user.UserId) == null) {
                            DBAdapter.addUser(user);
                            UserList.addUser(user);
                        }
                    }
                }
            } catch (Exception e) {
                result.ErrorMessage = e.getMessage();
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * One callback per action, called from onPostExecute with the parsed values.
     */
    public interface IComplete {
        void onMessageSent(String errorMessage, String messageId, String createdOn);

        void onOnlineLokals(String errorMessage, ArrayList<Lokal> lokals);

        void onReadLokal(String errorMessage, ArrayList<Message> messages);

        void onRegister(String errorMessage, String userId, String createdOn);

        void onLogin(String errorMessage, boolean isOnline);
    }

    /**
     * Fields start as empty strings, false and an empty list, so callbacks get these and not null
     * when a reply is missing or parsing fails early.
     */
    private class Result {
        public String ErrorMessage = "";
        public boolean IsOnline = false;

        public String UserId = "";
        public ArrayList<Message> Messages = new ArrayList<>();

        public String MessageId = "";
        public String CreatedOn = "";

        public Result() {
        }
    }
}
