/*
 * Describes one HTTP call: its URL, GET query suffix, method name and POST body.
 */
package com.zaltatro.talking.http;

import org.apache.http.HttpEntity;

public interface Request {

    String getUrl();

    String getQueryString();

    String getMethod();

    HttpEntity getBody();
}
