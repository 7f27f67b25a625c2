/*
 * Each POST body is split on & and = and URL-decoded into a map, and answer is synchronized, so
 * the in-memory users and messages lists change one request at a time. Download requests give the
 * settings object or the locales array from the data file, and chat requests branch on the
 * function field to register, login, send or read. An unknown requestType yields a null reply,
 * sent as a bare 400 "Unknown request." with no framing, while chat errors still go out as framed
 * 200 answers. Read gives the messages of the posted lokal and district whose createdon text sorts
 * after lastCreatedOn, plus the users registered there.
 */
package com.welnonor.incdirectory.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's two web services, ws_download.php (directory data) and ws_chat.php
 * (chat), on 127.0.0.1 at a free port. Point Config.serverUrl at url(). The directory data comes
 * from a data file (stubs/locales.json); chat users and messages are kept in memory while it runs.
 * Every answer is framed as querystart...queryend.
 */
public class StubServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    public StubServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ws_download.php", exchange -> answer(exchange, true));
        server.createContext("/ws_chat.php", exchange -> answer(exchange, false));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange, boolean download) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String reply;
        try {
            reply = download ? download(form.get("requestType")) : chat(form);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (reply == null ? "Unknown request." : "querystart" + reply + "queryend").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String download(String requestType) throws JSONException {
        if ("download_settings".equals(requestType)) {
            return new JSONObject().put("devmessage", data.getString("devmessage"))
                    .put("dataversion", data.getString("dataversion")).toString();
        }
        return "download_locales".equals(requestType) ? data.getJSONArray("locales").toString() : null;
    }

    private String chat(Map<String, String> form) throws JSONException {
        String function = String.valueOf(form.get("function"));
        String lokal = form.getOrDefault("lokal", "");
        String district = form.getOrDefault("district", "");
        JSONObject reply = new JSONObject().put("status", "success").put("message", "");
        if (function.equals("register")) {
            String nickname = form.getOrDefault("nickname", "");
            if (nickname.isEmpty() || form.getOrDefault("imei", "").isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                return error("Incomplete registration.");
            }
            for (JSONObject user : users) {
                if (user.getString("nickname").equalsIgnoreCase(nickname)) {
                    return error("Nickname is already taken.");
                }
            }
            JSONObject user = new JSONObject().put("userid", UUID.randomUUID().toString()).put("nickname", nickname)
                    .put("lokal", lokal).put("district", district).put("isonline", "0");
            users.add(user);
            reply.put("data", new JSONObject().put("userId", user.getString("userid")).put("createdOn", now()));
        } else if (function.equals("login")) {
            JSONObject user = findUser(form.get("userid"));
            if (user == null) {
                return new JSONObject(error("Unknown user.")).put("data", new JSONObject()).toString();
            }
            user.put("isonline", "1");
            reply.put("data", new JSONObject().put("userid", user.getString("userid")).put("nickname", user.getString("nickname")));
        } else if (function.equals("send")) {
            if (findUser(form.get("fromuserid")) == null || form.getOrDefault("content", "").isEmpty()) {
                return error("Unknown user or empty message.");
            }
            JSONObject message = new JSONObject().put("messageid", form.get("messageid")).put("content", form.get("content"))
                    .put("createdon", now()).put("fromuserid", form.get("fromuserid"))
                    .put("lokal", lokal).put("district", district);
            messages.add(message);
            reply.put("data", new JSONObject().put("messageid", message.getString("messageid"))
                    .put("createdon", message.getString("createdon")));
        } else if (function.equals("read")) {
            String after = form.getOrDefault("lastCreatedOn", "");
            JSONArray found = new JSONArray();
            for (JSONObject message : messages) {
                if (message.getString("lokal").equals(lokal) && message.getString("district").equals(district)
                        && message.getString("createdon").compareTo(after) > 0) {
                    found.put(message);
                }
            }
            JSONArray members = new JSONArray();
            for (JSONObject user : users) {
                if (user.getString("lokal").equals(lokal) && user.getString("district").equals(district)) {
                    members.put(user);
                }
            }
            reply.put("data", new JSONObject().put("messages", found).put("members", members));
        } else {
            return error("Unknown function.");
        }
        return reply.toString();
    }

    private JSONObject findUser(String userId) throws JSONException {
        for (JSONObject user : users) {
            if (user.getString("userid").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    private static String error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message).toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
