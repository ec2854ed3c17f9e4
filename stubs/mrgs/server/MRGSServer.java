// Stand-in for the MRGS server (a game's server, not rebuilt): a small HTTP server on this machine
// that answers the SDK's transfers from their params and prints each request with its answer.
package mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MRGSServer {
    private final HttpServer http;
    private final Set<String> payingUsers = ConcurrentHashMap.newKeySet();

    private MRGSServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port of localhost.
     */
    public static MRGSServer start() throws IOException {
        return new MRGSServer();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        try {
            answer = answer(new JSONObject(request));
        } catch (JSONException e) {
            status = 400;
            answer = "unreadable request: " + e.getMessage();
        }
        System.out.println("MRGS server: " + request + " -> " + status + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(JSONObject request) throws JSONException {
        JSONObject header = request.getJSONObject("SENDING_HEADER");
        JSONObject params = request.getJSONObject("SENDING_PARAMS");
        String action = header.getString("action");
        JSONObject answer = new JSONObject().put("action", action);
        switch (action) {
            case "checkIntegration":
                String myTrackerAppId = params.optString("mytracker_app_id");
                String platform = params.optString("platform");
                answer.put("empty_mytracker_app_id", myTrackerAppId.isEmpty() ? 1 : 0)
                        .put("ivalid_mytracker_app_id", myTrackerAppId.matches("\\d*") ? 0 : 1)
                        .put("ivalid_platform", platform.equals("android") || platform.equals("ios") ? 0 : 1)
                        // This server keeps no payments secret and no notifications certificate.
                        .put("empty_payments_secret", params.optInt("is_using_mrgs_bank"))
                        .put("empty_notifications_certificate", params.optInt("is_using_mrgs_notifications"));
                break;
            case "BankCheckReceipt":
                try {
                    JSONObject sku = new JSONObject(params.getString("GOOGLE_ITEM"));
                    answer.put("paymentAmount", sku.getLong("price_amount_micros") / 1e6);
                    answer.put("firstPaymentUser", payingUsers.add(header.optString("userId")) ? 1 : 0);
                } catch (JSONException e) {
                    answer.put("errorText", "unreadable sku: " + e.getMessage());
                }
                break;
            case "addMetric":
                break;
            default:
                answer.put("errorText", "unknown action " + action);
        }
        return answer.toString();
    }
}
