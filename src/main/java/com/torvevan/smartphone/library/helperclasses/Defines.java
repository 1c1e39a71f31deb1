package com.torvevan.smartphone.library.helperclasses;

/** Names shared by the hub connection and its listeners. */
public class Defines {
    /** The broadcast action for every message from the hub. */
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER = "com.torvevan.smartphone.library.WEBSOCKET_NOTIFICATION";
    /** The extra naming the kind of the broadcast. */
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE = "message_type";
    /** That kind for a message from the hub. */
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD = "payload";
    /** The extra holding the message's JSON. */
    public static final String WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON = "payload_json";
}
