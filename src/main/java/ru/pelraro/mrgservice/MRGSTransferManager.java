/*
 * Moves every request through a single-thread executor: send only queues, and upload, on that
 * thread, stamps the header, collects the listeners, posts the JSON body over HTTP and reports the
 * outcome to each listener in turn. Delegates are kept per action in a concurrent map of
 * copy-on-write lists, so registering during an upload is allowed; that upload keeps the list it
 * copied at its start. The all-transfers delegate is told last, after the action's own delegates.
 */
package ru.pelraro.mrgservice;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.mrgservice.util.StreamUtils;

/**
 * Sends built requests to the MRGS server, one at a time on a background thread, and tells the
 * delegates of each request's action how it went.
 */
public class MRGSTransferManager {

    public interface TransferDelegate {
        void uploadFinished(String response, MRGSMap params);

        void uploadFailed(MRGSMap params, String response, MRGSMap messageInfo);
    }

    /**
     * One thread, so requests go out in the order send was called and never overlap.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final Map<String, List<TransferDelegate>> delegates = new ConcurrentHashMap<>();
    private final TransferDelegate allTransfersDelegate;
    private final String appId;

    /**
     * allTransfersDelegate, when not null, is told of every transfer.
     */
    MRGSTransferManager(String appId, TransferDelegate allTransfersDelegate) {
        this.appId = appId;
        this.allTransfersDelegate = allTransfersDelegate;
    }

    void registerDelegate(String action, TransferDelegate delegate) {
        delegates.computeIfAbsent(action, key -> new CopyOnWriteArrayList<>()).add(delegate);
    }

    void send(MRGSMap request) {
        thread.execute(() -> upload(request));
    }

    private void upload(MRGSMap request) {
        MRGSMap header = (MRGSMap) request.get("SENDING_HEADER");
        // Writes into the caller's header map, so the request that delegates receive also holds
        // appId and userId. userId is read when the upload runs, not when send is called, and may
        // be null.
        header.put("appId", appId);
        header.put("userId", MRGSUsers.instance().getUserId());
        // Copied so that adding the all-transfers delegate leaves the registered list alone; an
        // action with no delegates gives an empty copy.
        List<TransferDelegate> listeners = new ArrayList<>(delegates.getOrDefault(header.get("action"), new ArrayList<>()));
        if (allTransfersDelegate != null) {
            listeners.add(allTransfersDelegate);
        }
        // new JSONObject(Map) wraps the nested MRGSMaps as nested JSON objects.
        String body = new JSONObject(request).toString();
        String response;
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("mrgs.server.url", "http://localhost:8089/")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Statuses of 400 and up are read from the error stream, which can be null, hence the
            // null check; their body still reaches the listeners.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    StreamUtils.copy(in, answer);
                }
            }
            response = answer.toString("UTF-8");
        } catch (IOException e) {
            // -1 marks a failure to connect, send or read, and the response is then the exception
            // text.
            status = -1;
            response = e.toString();
        }
        MRGSLog.vp("MRGSTransferManager " + body + " -> " + status + " " + response);
        for (TransferDelegate listener : listeners) {
            // Only status 200 counts as success; e.g. a 204 goes to uploadFailed with error "HTTP
            // 204", and each listener gets its own messageInfo.
            if (status == 200) {
                listener.uploadFinished(response, request);
            } else {
                MRGSMap messageInfo = new MRGSMap();
                messageInfo.put("error", status < 0 ? response : "HTTP " + status);
                listener.uploadFailed(request, response, messageInfo);
            }
        }
    }
}
