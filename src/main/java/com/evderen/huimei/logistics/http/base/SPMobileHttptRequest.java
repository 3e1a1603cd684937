/*
 * The shared request layer for every API call. One static AsyncHttpClient posts form parameters
 * with the login token attached, and the text answer goes through readEnvelope and dealResponse. A
 * call succeeds only when the envelope's status is 1, and parseResult then converts the result
 * according to the caller's Type. Every other outcome, including HTTP errors without an envelope,
 * reaches the failure listener as a message and a code, with -1 for network and parse trouble.
 * Either listener may be null and is then skipped.
 */
package com.evderen.huimei.logistics.http.base;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.model.SPUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求的公共部分：一个共用的 AsyncHttpClient、拼接接口地址、解析返回的
 * {"status": …, "msg": "…", "result": …}，再回调 SPSuccessListener / SPFailuredListener。
 * UserRequest 和 OrderRequest 都经过这里。
 */
public class SPMobileHttptRequest {

    /**
     * The one setting of the request layer: a Java system property holding a scheme and host
     * (for example a server on this machine). When it is set it replaces the scheme and host of
     * SPMobileConstants.BASE_HOST and LOGISTICS_BASE_HOST; when it is unset they are used as they
     * are.
     */
    public static final String API_SERVER_PROPERTY = "api.server";

    public static final String NETWORK_ERROR = "网络异常，请稍后重试";

    /** status 1 is success, anything else is an error code handed to the failure listener. */
    public static final int STATUS_SUCCESS = 1;

    /** Code handed to the failure listener when no answer (or an unreadable one) arrived. */
    public static final int STATUS_NETWORK_ERROR = -1;

    /**
     * One client for the whole process, so the timeout and retry settings in the static block
     * apply to every request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private static final Gson gson = new Gson();

    static {
        // Milliseconds: 15 000 ms gives 15 seconds.
        client.setTimeout(15 * 1000);
        // A post changes state on the server (pickup, price, cancel...), so it is never resent.
        client.setMaxRetriesAndTimeout(0, 1000);
    }

    /**
     * host + path, where host is one of the SPMobileConstants hosts, with its scheme and host
     * replaced by the api.server property when that is set.
     */
    public static String getRequestUrl(String host, String path) {
        String base = host;
        // Read on every call, so changing the property affects the next URL built.
        String server = System.getProperty(API_SERVER_PROPERTY);
        if (server != null && server.trim().length() > 0) {
            String replacement = server.trim();
            while (replacement.endsWith("/")) {
                replacement = replacement.substring(0, replacement.length() - 1);
            }
            int schemeEnd = host.indexOf("://");
            // Index of the first slash after "://", where the host's path begins; it is -1 when
            // host has no scheme or no path, and then the property replaces the whole host.
            int pathStart = schemeEnd < 0 ? -1 : host.indexOf('/', schemeEnd + 3);
            base = replacement + (pathStart < 0 ? "" : host.substring(pathStart));
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (path == null || path.length() == 0) {
            return base;
        }
        // A leading slash is added when missing, so "api/x" and "/api/x" give the same URL; a null
        // or empty path returns the base alone.
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Posts params (form encoded, UTF-8) to url. The login user's token goes along when a user is
     * logged in. On status 1 the result is parsed into resultType and handed to success with the
     * server's message; any other status, and a network or parse failure, goes to
     * failure.handleResponse(message, code), which also handles the token codes 4001-4003.
     *
     * @param resultType the Gson type the caller casts the result to; JSONObject.class gives an
     *                   org.json JSONObject; null gives the raw result (a String for a plain
     *                   value, the JSON text for an object or array, null when absent)
     */
    public static void post(String url, RequestParams params, final Type resultType,
                            final SPSuccessListener successListener,
                            final SPFailuredListener failuredListener) {
        // Replaced with an empty set so addToken always has somewhere to write.
        if (params == null) {
            params = new RequestParams();
        }
        addToken(params);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dealResponse(responseString, resultType, successListener, failuredListener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An HTTP error may still carry the envelope with the server's message.
                if (readEnvelope(responseString) != null) {
                    dealResponse(responseString, resultType, successListener, failuredListener);
                } else {
                    // An HTTP error without a readable envelope drops the server's text and
                    // reports the fixed NETWORK_ERROR message with code -1.
                    fail(failuredListener, NETWORK_ERROR, STATUS_NETWORK_ERROR);
                }
            }
        });
    }

    private static void addToken(RequestParams params) {
        // A token the caller put in explicitly, as UserRequest.getExpressNum does, is kept instead
        // of the logged-in user's.
        if (params.has("token")) {
            return;
        }
        MyApplication application = MyApplication.getInstance();
        if (application == null) {
            return;
        }
        SPUser user = application.getLoginUser();
        if (user != null && user.getToken() != null && user.getToken().length() > 0) {
            params.put("token", user.getToken());
        }
    }

    private static JsonObject readEnvelope(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            // Only a JSON object with a status key counts as an envelope; arrays, primitives,
            // objects without status and malformed text (through the catch) all give null.
            if (element != null && element.isJsonObject()
                    && element.getAsJsonObject().has(SPMobileConstants.Response.STATUS)) {
                return element.getAsJsonObject();
            }
        } catch (Exception e) {
            // not an envelope
        }
        return null;
    }

    private static void dealResponse(String text, Type resultType, SPSuccessListener successListener,
                                     SPFailuredListener failuredListener) {
        JsonObject envelope = readEnvelope(text);
        if (envelope == null) {
            fail(failuredListener, "数据解析异常", STATUS_NETWORK_ERROR);
            return;
        }
        int status;
        String msg;
        Object result;
        try {
            status = envelope.get(SPMobileConstants.Response.STATUS).getAsInt();
            JsonElement msgElement = envelope.get(SPMobileConstants.Response.MSG);
            // A missing or JSON-null msg becomes "", so on this path listeners always get a
            // non-null message.
            msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            // The result is parsed only on success and inside the try, so a result that does not
            // fit resultType is reported as "数据解析异常：" with code -1 and success is not called.
            result = status == STATUS_SUCCESS
                    ? parseResult(envelope.get(SPMobileConstants.Response.RESULT), resultType) : null;
        } catch (Exception e) {
            fail(failuredListener, "数据解析异常：" + e.getMessage(), STATUS_NETWORK_ERROR);
            return;
        }
        if (status != STATUS_SUCCESS) {
            fail(failuredListener, msg, status);
            return;
        }
        if (successListener != null) {
            successListener.onRespone(msg, result);
        }
    }

    private static Object parseResult(JsonElement result, Type resultType) throws Exception {
        if (result == null || result.isJsonNull()) {
            return null;
        }
        if (resultType == null) {
            if (result.isJsonPrimitive()) {
                // A primitive comes back as its string form: the number 3 gives "3" and true gives
                // "true".
                return result.getAsString();
            }
            return result.toString();
        }
        if (resultType == JSONObject.class) {
            return new JSONObject(result.toString());
        }
        // Gson handles every other type, TypeToken list types included; Boolean or String types
        // read a matching primitive directly.
        return gson.fromJson(result, resultType);
    }

    private static void fail(SPFailuredListener failuredListener, String msg, int code) {
        if (failuredListener != null) {
            failuredListener.handleResponse(msg, code);
        }
    }
}
