/*
 * Sends a Request through an Apache HttpClient and hands the body of a 200 or 206 response to a
 * ResponseCallback as bytes, gunzipped when Content-Encoding names gzip. execute runs an attempt
 * and an optional retry. sendRequest builds a GET or a POST, and dispatchEntity reads the body.
 * The client and the attempt counter are instance state that every call on one instance shares.
 */
package com.zaltatro.talking.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.zaltatro.talking.util.Logger;

/**
 * 请求http的客户端
 */

public class HttpClientHelper {
    private final String TAG = "KGHttpClient";

    private HttpClient httpClient;

    private int connectTimeout = 10 * 1000;//ms
    private int socketTimeout = 10 * 1000;//ms

    private int retryCount;

    /**
     * The highest attempt number that may still be retried; clampMaxRetries caps it at 2.
     */
    private int maxRetries = 1;

    private boolean retryEnabled;


    private HttpClientHelper() {
        clampMaxRetries();
        httpClient = createHttpClient();
    }

    public static HttpClientHelper newInstance() {
        return new HttpClientHelper();
    }

    /**
     * 请求失败后是否重试
     */
    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    /**
     * A failure shuts down the current client. A retry builds a new client, and only while
     * retryCount (this attempt's number) is at most maxRetries and retries are enabled.
     */
    public void execute(Request req, ResponseCallback callback) {
        try {
            // The first attempt makes this 1, so with maxRetries at 1 exactly one retry can
            // follow: the second attempt reaches 2 and its failure is thrown.
            retryCount++;
            executeRequest(req, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed client is shut down before the retry decision, so a retry must use the
            // fresh client built below.
            httpClient.getConnectionManager().shutdown();//重建一个connection再试
            if (retryCount <= maxRetries && retryEnabled) {
                httpClient = createHttpClient();
                execute(req, callback);
            } else {
                // A checked exception passed up by sneakyThrow may surface here, undeclared.
                throw e;
            }
        } finally {
            // This runs after each attempt, including nested retries, resets retryCount to 0 and
            // builds a new client for the next call.
            closeConnections();
        }
    }

    /**
     * Replaces the client, so the helper can be used for another execute call after this one.
     */
    public void closeConnections() {
        httpClient.getConnectionManager().shutdown();
        httpClient = createHttpClient();
        retryCount = 0;
    }


    private void executeRequest(Request request, ResponseCallback callback) {
        HttpResponse response = sendRequest(request);
        final int statusCode = response.getStatusLine().getStatusCode();
        // Any other status is ignored without an error, and a null callback skips reading the
        // body.
        if ((statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT)
                && callback != null) {
            dispatchEntity(response.getEntity(), callback);
        }
    }

    private HttpResponse sendRequest(Request request) {
        try {
            HttpUriRequest method;
            String requestUrl = request.getUrl();
            String queryString = request.getQueryString();
            Logger.log(TAG, requestUrl + queryString);
            // A method other than GET, including null, is sent as a POST to the bare URL with
            // getBody as its entity.
            if ("GET".equalsIgnoreCase(request.getMethod())) {
                URI uri = new URI(requestUrl + queryString);
                method = new HttpGet(uri);
            } else {
                URI uri = new URI(requestUrl);
                HttpPost post = new HttpPost(uri);
                post.setEntity(request.getBody());
                method = post;
            }
            method.addHeader("User-Agent", "Mozilla/5.0");
            // Because gzip is advertised here, dispatchEntity has to check Content-Encoding and
            // unwrap gzip bodies.
            method.addHeader("Accept-Encoding", "gzip, deflate");
            return httpClient.execute(method);
        } catch (Throwable e) {
            // Lets a URISyntaxException or IOException through without a throws clause; execute
            // catches it as an Exception.
            throw sneakyThrow(e);
        }
    }

    private void dispatchEntity(HttpEntity entity, ResponseCallback callback) {
        boolean isGzipEncoded = isGzipEncoded(entity);
        if (isGzipEncoded) {
            entity = new GzipResponseEntity(entity);
        }
        byte[] resultData;
        try {
            // Reads the whole body into memory; through the gzip wrapper these bytes are already
            // decompressed.
            resultData = EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        callback.onData(resultData);
    }

    private boolean isGzipEncoded(HttpEntity entity) {
        boolean isGzip = false;
        if (entity != null) {
            Header encoding = entity.getContentEncoding();
            if (encoding != null && encoding.getValue() != null) {
                // Matches any value containing "gzip" in any case, for example "x-gzip".
                isGzip = encoding.getValue().toLowerCase().indexOf("gzip") != -1;
            }
        }
        return isGzip;
    }

    private void clampMaxRetries() {
        // maxRetries starts at 1, so this changes it only if that starting value is raised above
        // 2.
        if (maxRetries > 2) {
            maxRetries = 2;
        }
    }

    private HttpClient createHttpClient() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        // Turns off Expect: 100-continue, so a POST body is sent without waiting for an interim
        // 100 response.
        params.setParameter("http.protocol.expect-continue", false);//不用处理100 拓展
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        // Both timeouts are 10000 ms: one to connect, and one for the longest wait between data
        // packets.
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        return httpClient;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
