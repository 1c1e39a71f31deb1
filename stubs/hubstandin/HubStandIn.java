// Stand-in for the hub, a server that commands other machines and is not rebuilt here: a small
// websocket server on this machine. "GET:all" gets the nodes and settings of a JSON file; a history
// request gets one sample an hour from from to till, none later than now, each the value that a day
// profile (a CSV: the hour, then a column for each attribute type) gives for that hour in the hub's
// time zone. Run: HubStandIn [port [nodes.json [profile.csv]]].
package hubstandin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HubStandIn extends WebSocketServer {
    private static final Pattern HISTORY_REQUEST = Pattern.compile("GET:nodes/(\\d+)/attributes/(\\d+)/history\\?from=(\\d+)&till=(\\d+)");
    private final String all;
    private final TimeZone timeZone;
    /** Attribute ID to attribute type. */
    private final Map<Integer, Integer> attributeTypes = new HashMap<>();
    /** Attribute type to its value at each hour of the day. */
    private final Map<Integer, double[]> profile = new HashMap<>();

    public HubStandIn(int port, String nodesFile, String profileFile) throws IOException, JSONException {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
        JSONObject hubData = new JSONObject(new String(Files.readAllBytes(Paths.get(nodesFile)), StandardCharsets.UTF_8));
        all = new JSONObject().put("all", hubData).toString();
        timeZone = TimeZone.getTimeZone(URLDecoder.decode(hubData.getJSONObject("settings").getString("time_zone"), StandardCharsets.UTF_8));
        JSONArray nodes = hubData.getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONArray attributes = nodes.getJSONObject(i).getJSONArray("attributes");
            for (int j = 0; j < attributes.length(); j++) {
                attributeTypes.put(attributes.getJSONObject(j).getInt("id"), attributes.getJSONObject(j).getInt("type"));
            }
        }
        List<String> rows = Files.readAllLines(Paths.get(profileFile));
        String[] types = rows.get(0).split(",");
        for (int column = 1; column < types.length; column++) {
            double[] hourly = new double[24];
            for (int hour = 0; hour < 24; hour++) {
                hourly[hour] = Double.parseDouble(rows.get(hour + 1).split(",")[column]);
            }
            profile.put(Integer.parseInt(types[column]), hourly);
        }
    }

    public static void main(String[] args) throws Exception {
        new HubStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 7681,
                args.length > 1 ? args[1] : "stubs/hubstandin/nodes.json",
                args.length > 2 ? args[2] : "stubs/hubstandin/profile.csv").start();
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        Matcher request = HISTORY_REQUEST.matcher(message);
        if (message.equals("GET:all")) {
            connection.send(all);
        } else if (request.matches()) {
            connection.send(history(Integer.parseInt(request.group(1)), Integer.parseInt(request.group(2)), Long.parseLong(request.group(3)), Long.parseLong(request.group(4))));
        }
    }

    private String history(int nodeID, int attributeID, long from, long till) {
        double[] hourly = profile.get(attributeTypes.get(attributeID));
        JSONArray samples = new JSONArray();
        Calendar calendar = Calendar.getInstance(timeZone);
        long latest = Math.min(till, System.currentTimeMillis() / 1000);
        try {
            for (long time = from; time <= latest; time += 3600) {
                calendar.setTimeInMillis(time * 1000);
                samples.put(new JSONArray().put(time).put(hourly[calendar.get(Calendar.HOUR_OF_DAY)]));
            }
            return new JSONObject().put("attribute_history", new JSONObject().put("node_id", nodeID).put("attribute_id", attributeID)
                    .put("from", from).put("till", till).put("history", samples)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onStart() {
        System.out.println("Hub stand-in listening on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        e.printStackTrace();
    }
}
