/*
 * Fetches data from a PHP endpoint with form-encoded POSTs on a worker thread and passes the
 * parsed result to one listener. doInBackground reads only the Action of the first POST and calls
 * getSettings or download. It stores the outcome in fields that onPostExecute later hands to
 * IComplete. Replies must be framed as querystart<json>queryend: settings arrive as a JSON object,
 * and locales as an array parsed into Lokal objects with nested Schedule lists. A locales request
 * is skipped when Config.dataVersion already equals Settings.dataVersion, which an earlier
 * settings request fills in, so settings should be fetched first.
 */
package com.welnonor.incdirectory.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welnonor.incdirectory.entities.Lokal;
import com.welnonor.incdirectory.entities.Schedule;
import com.welnonor.incdirectory.entities.Settings;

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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs one request off the UI thread: DOWNLOAD_SETTINGS fetches the settings and DOWNLOAD_LOCALES
 * the locales, and the result is handed to IComplete on the UI thread.
 */
public class HttpService extends AsyncTask<POST, Void, Void> {
    /**
     * Endpoint for every request from this instance, fixed in the constructor.
     */
    private String url;
    private ArrayList<Lokal> downloads = new ArrayList<>();
    private Utility.Action action;
    private Settings settings;

    /**
     * A non-empty Config.serverUrl overrides both the development and the production address, with
     * the script name appended to it.
     */
    public HttpService(Context context){
        if(Config.isDevelopment)
            url = "http://10.0.2.2/ws_download.php";
        else
            url = "https://directory-host.example/ws_download.php";
        if (!Utility.IsNullOrEmpty(Config.serverUrl))
            url = Config.serverUrl + "/ws_download.php";
        DBAdapter.initiate(context);
    }

    /**
     * A null listener is ignored, so passing null cannot clear a listener set earlier.
     */
    public void setOnComplete(IComplete _event) {
        if (_event != null)
            this.complete = _event;
    }
    private IComplete complete;

    /**
     * Only params[0] is read. With no params, action stays null and onPostExecute calls neither
     * callback.
     */
    @Override
    protected Void doInBackground(POST... params) {
        Log.d("MyAsyncTask" , "doInBackground - ");
        if (params.length > 0) {
            action = params[0].Action;

            // Resetting here means a skipped or failed download still reports an empty list, not
            // items from a previous run.
            downloads = new ArrayList<>();
            if (params[0].Action == Utility.Action.DOWNLOAD_SETTINGS)
                settings = getSettings();

            // Runs for both actions. Config.isLatestDataVersion is only ever set to true here and
            // is never reset to false.
            boolean isLatest = false;
            if(Config.dataVersion.equalsIgnoreCase(Settings.dataVersion)){
                isLatest = true;
                Config.isLatestDataVersion = true;
            }

            if (params[0].Action == Utility.Action.DOWNLOAD_LOCALES) {
                // When the versions match, no request is made and onDownload receives the empty
                // list from above.
                if(!isLatest) {
                    downloads = download();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread, so the callbacks may touch views.
        super.onPostExecute(result);
        Log.d("MyAsyncTask" , "onPostExecute - ");
        if(this.complete != null) {
            if (action == Utility.Action.DOWNLOAD_LOCALES)
                complete.onDownload(downloads);
            else if (action == Utility.Action.DOWNLOAD_SETTINGS)
                complete.onGetUpdates(settings);
        }
        else Log.d("SomeClass" , "task_finished event is null");
    }
    public interface IComplete {
        void onGetUpdates(Settings settings);
        void onDownload(ArrayList<Lokal> lokals);
    }
    /**
     * The returned Settings is a fresh object that this method never fills. Server values go into
     * the static Settings.devMsg and Settings.dataVersion instead.
     */
    private Settings getSettings() {
        Settings result = new Settings();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        ResponseHandler<String> handler = new BasicResponseHandler();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("requestType", "download_settings"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // BasicResponseHandler throws HttpResponseException, an IOException, for status codes
            // of 300 and above, so error replies reach the catch below.
            String response = httpClient.execute(httpPost, handler);
            if(response != null && response.length() > 0) {
                response = response.trim();
                // The reply is framed as querystart<json>queryend. The JSON starts 10 characters
                // in and ends before queryend. If queryend is absent, indexOf gives -1 and
                // substring throws a runtime exception, caught below like an IO failure.
                String jsonResult = response.substring("querystart".length(),response.indexOf("queryend"));
                JSONObject finalResult = null;
                try {
                    JSONTokener tokener = new JSONTokener(jsonResult);
                    finalResult = new JSONObject(tokener);
                } catch (JSONException e) {
                    // A malformed body leaves finalResult null, and the static settings keep their
                    // old values.
                    e.printStackTrace();
                }
                if(finalResult != null && finalResult.length() > 0){
                    try {
                        // getString throws on a missing key. devmessage is read first, so a reply
                        // without dataversion still updates devMsg.
                        Settings.devMsg = finalResult.getString("devmessage");
                        Settings.dataVersion = finalResult.getString("dataversion");
                    }
                    catch (Exception e){}
                }
            }

        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // Runs after success or any caught failure. Each call builds its own client, so its
        // connections are released here.
        httpClient.getConnectionManager().shutdown();
        return result;
    }
    /**
     * Any IO failure, or a reply without the querystart/queryend framing, yields an empty list
     * instead of an error.
     */
    private ArrayList<Lokal> download() {
        ArrayList<Lokal> result = new ArrayList<>();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        ResponseHandler<String> handler = new BasicResponseHandler();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("requestType", "download_locales"));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String response = httpClient.execute(httpPost, handler);
            // A reply without querystart/queryend framing throws inside parseToLokalList and ends
            // in the catch below.
            result = parseToLokalList(response);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();
        return result;
    }
    /**
     * Uses the same framing as getSettings, but expects a JSON array with one object per locale.
     */
    private ArrayList<Lokal> parseToLokalList(String response)
    {
        ArrayList<Lokal> result = new ArrayList<>();
        if(response != null && response.length() > 0) {
            response = response.trim();
            String jsonResult = response.substring("querystart".length(),response.indexOf("queryend"));
            JSONArray finalResult = null;
            try {
                JSONTokener tokener = new JSONTokener(jsonResult);
                finalResult = new JSONArray(tokener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(finalResult != null && finalResult.length() > 0){
                // Each element is parsed on its own, so a malformed element is dropped while the
                // others are kept.
                for (int i = 0; i < finalResult.length(); i++) {
                    try {
                        JSONObject objLokal = finalResult.getJSONObject(i);
                        Lokal item = new Lokal();
                        item.id = objLokal.getInt("id");
                        item.name = objLokal.getString("name");
                        item.district = objLokal.getString("district");
                        item.address = objLokal.getString("address");
                        item.lat = objLokal.getString("lat");
                        item.lon = objLokal.getString("lon");
                        item.contact = objLokal.getString("contact");
                        // Every downloaded locale starts as a non-favourite.
                        item.fav = 0;
                        item.schedules = new ArrayList<Schedule>();
                        // Index 0 holds a placeholder because MainListAdapter draws child 0 as the
                        // detail row. For example, a locale with two schedules ends up with three
                        // entries and three child rows.
                        Schedule dummy = new Schedule();
                        item.schedules.add(dummy);
                        // getJSONArray throws when "schedules" is absent, so the whole locale is
                        // skipped by the outer catch.
                        JSONArray schedResult = objLokal.getJSONArray("schedules");
                        if(schedResult != null && schedResult.length() > 0){
                            for (int si = 0; si < schedResult.length(); si++) {
                                try {
                                    JSONObject objSched = schedResult.getJSONObject(si);
                                    Schedule sched = new Schedule();
                                    sched.day = objSched.getInt("day");
                                    sched.language = objSched.getString("language");
                                    sched.time = objSched.getString("time");
                                    sched.type = objSched.getString("type");
                                    // Links each schedule back to its locale through the locale id
                                    // parsed above.
                                    sched.lokalid = item.id;
                                    item.schedules.add(sched);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        result.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
