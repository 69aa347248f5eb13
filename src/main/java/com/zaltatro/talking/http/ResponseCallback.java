/*
 * HttpClientHelper delivers the bytes of each successful response body through onData.
 */
package com.zaltatro.talking.http;

public interface ResponseCallback {
    void onResult(Object result);
    void onData(byte[] resultData);
}
