/*
 * Sends every request by its action value. setHandler keeps one callback per action, and a later
 * call replaces the earlier one. init stores the base URL. addToSendingBuffer posts the request
 * from a new background thread and gives the handler either the parsed reply or an error. Handlers
 * therefore run on that background thread, not the UI thread. init must come first; otherwise the
 * URL begins with "null/", new URL fails, and the handler gets the error.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends requests to the SDK's server, off the UI thread: each request map is POSTed as JSON to
 * serverUrl/action, and the JSON reply goes to the handler set for that action.
 */
public final class MRGSTransferManager {

    /**
     * Request key naming its action, for example "login".
     */
    public static final String ACTION = "action";

    /**
     * A ConcurrentHashMap rejects null keys, so a request without an action string throws
     * NullPointerException on the caller's thread at the get below.
     */
    private static final Map<String, BiConsumer<MRGSMap, MRGSError>> handlers = new ConcurrentHashMap<>();
    /**
     * volatile makes the URL written by init visible to the background sending threads.
     */
    private static volatile String serverUrl;

    private MRGSTransferManager() {}

    public static void init(@NonNull MRGServiceParams params) {
        serverUrl = params.getServerUrl();
    }

    /**
     * The handler gets the reply, or the error when the request failed.
     */
    public static void setHandler(@NonNull String action, @NonNull BiConsumer<MRGSMap, MRGSError> handler) {
        handlers.put(action, handler);
    }

    public static void addToSendingBuffer(@NonNull MRGSMap request) {
        // An action stored as anything other than a String throws ClassCastException here, before
        // any thread starts.
        final String action = (String) request.get(ACTION);
        // The handler is looked up when the request is queued. A handler set afterwards never sees
        // this reply.
        final BiConsumer<MRGSMap, MRGSError> handler = handlers.get(action);
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSMap reply = null;
            MRGSError error = null;
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/" + action).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is the whole request map, including its action entry, as UTF-8
                    // JSON.
                    out.write(MRGSJson.stringWithMap(request).getBytes(StandardCharsets.UTF_8));
                }
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                // For HTTP error statuses, HttpURLConnection.getInputStream throws, so those
                // replies take the error path below.
                MRGSStreamUtils.copy(connection.getInputStream(), body);
                // mapWithString returns null for a body that is not a JSON object, so the handler
                // can receive null for both reply and error.
                reply = MRGSJson.mapWithString(body.toString("UTF-8"));
                MRGSLog.d("MRGSTransferManager " + action + " sent");
            } catch (Exception e) {
                MRGSLog.error("MRGSTransferManager " + action + " failed: " + e);
                // Every failure maps to code -1 with the exception's text, and the reply stays
                // null.
                error = new MRGSError(-1, String.valueOf(e));
            }
            // When no handler is registered, the result is dropped.
            if (handler != null) handler.accept(reply, error);
        });
    }
}
