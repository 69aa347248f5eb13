/*
 * Builds the query string for requests whose parameters sit in a Hashtable; HttpClientHelper
 * appends it to the URL only for GET requests.
 */
package com.zaltatro.talking.http;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseRequest implements Request {
    protected Hashtable params;

    @Override
    public String getQueryString() {
        if (params == null || params.size() < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String key;
        sb.append("/");
        Set keySets = params.keySet();
        for (Iterator iter = keySets.iterator(); iter.hasNext(); ) {
            key = (String) iter.next();
            sb.append(key).append("=").append(params.get(key));
            sb.append("&");
        }
        // Drops the trailing "&": {a=1,b=2} gives "/a=1&b=2" in Hashtable order, while an empty
        // table leaves only "/", so the result is "".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public void setParams(Hashtable params) {
        this.params = params;
    }
}
