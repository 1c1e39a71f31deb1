/*
 * Owns the app's single websocket to the hub. connect opens it and asks for everything with
 * GET:all. Each incoming text is moved from the socket's own thread to the main thread, classified
 * by getWebsocketMessageType and parsed with JSONObjectBuilder into APILocalData; only then is it
 * broadcast, so a receiver always finds the store already updated. Callers request histories
 * through sendMessage, which drops a request while the socket is not open.
 */
package com.torvevan.smartphone.library.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The app's websocket connection to the hub. Each message from the hub is stored in APILocalData on
 * the main thread, then broadcast with the Defines action.
 */
public class APICoreCommunication {
    /** The shared preferences that hold the hub's websocket address under SETTING_HUB_ADDRESS. */
    public static final String SETTINGS = "hub_connection";
    public static final String SETTING_HUB_ADDRESS = "hub_address";
    public static final int MESSAGE_TYPE_ALL = 1;
    public static final int MESSAGE_TYPE_ATTRIBUTE_HISTORY = 17;

    private static APICoreCommunication reference;
    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    private APICoreCommunication(Context context) {
        this.context = context;
    }

    /** The one connection of the app that context belongs to. */
    public static synchronized APICoreCommunication getAPIReference(Context context) {
        // A different application context replaces the instance together with its client field, so
        // the new instance starts unconnected.
        if (reference == null || reference.context != context.getApplicationContext()) {
            reference = new APICoreCommunication(context.getApplicationContext());
        }
        return reference;
    }

    /** Opens the connection unless it is open or opening; once open it asks for the nodes and settings. */
    public void connect() {
        // isClosed is false while the handshake is still running, so a second call in that window
        // does not open a second socket.
        if (client != null && !client.isClosed()) {
            return;
        }
        String address = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(SETTING_HUB_ADDRESS, "ws://localhost:7681");
        client = new WebSocketClient(URI.create(address)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // Sent on every open, so a reconnect refreshes the nodes and settings as well.
                send("GET:all");
            }

            @Override
            public void onMessage(final String message) {
                // Keeps this class's store writes and broadcasts on the main thread, so
                // APILocalData's unsynchronized history list is not written from the socket
                // thread.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(message);
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
                Log.e("APICoreCommunication", "Websocket error", e);
            }
        };
        client.connect();
    }

    /** Sends a request, such as a history request, to the hub. */
    public void sendMessage(String message) {
        // isOpen is false while the socket is still connecting, so a request sent right after
        // connect is logged and lost, not queued; the caller must send it again later.
        if (client != null && client.isOpen()) {
            client.send(message);
        } else {
            Log.e("APICoreCommunication", "Not connected, not sent: " + message);
        }
    }

    /** MESSAGE_TYPE_ALL or MESSAGE_TYPE_ATTRIBUTE_HISTORY, or 0 for any other message. */
    public int getWebsocketMessageType(String json) {
        try {
            JSONObject message = new JSONObject(json);
            // Checked first, so a message that carries both keys counts as a history; text that is
            // not JSON falls through to 0.
            if (message.has("attribute_history")) {
                return MESSAGE_TYPE_ATTRIBUTE_HISTORY;
            }
            if (message.has("all")) {
                return MESSAGE_TYPE_ALL;
            }
        } catch (JSONException e) {
            Log.e("APICoreCommunication", "Not JSON: " + json);
        }
        return 0;
    }

    private void processMessage(String message) {
        APILocalData localData = APILocalData.getAPILocalDataReference(context);
        JSONObjectBuilder jsonObjectBuilder = new JSONObjectBuilder();
        try {
            int messageType = getWebsocketMessageType(message);
            if (messageType == MESSAGE_TYPE_ALL) {
                JSONObject all = new JSONObject(message).getJSONObject("all");
                // Nodes are stored before the settings are parsed: if the settings part throws,
                // the new nodes stay stored but no broadcast goes out.
                localData.setNodes(jsonObjectBuilder.createNodes(all.getJSONArray("nodes")));
                localData.setHomeeSettings(jsonObjectBuilder.createSettings(all.getJSONObject("settings")));
            } else if (messageType == MESSAGE_TYPE_ATTRIBUTE_HISTORY) {
                localData.addAttributeHistory(jsonObjectBuilder.createAttributeHistory(message));
            }
        } catch (JSONException e) {
            Log.e("APICoreCommunication", "Message not understood: " + message, e);
            // Receivers never hear of a message that failed to parse.
            return;
        }
        // Reached for type 0 as well, so a message of unknown type, even text that is not JSON, is
        // still broadcast with its raw text.
        Intent intent = new Intent(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER);
        intent.putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD);
        intent.putExtra(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON, message);
        context.sendBroadcast(intent);
    }
}
