/* Stand-in for the xUtils 2 library (not served by any registry): a small working replacement written from the app's calls. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Body parameters of a request, kept in the order they were added (String or File values). */
public class RequestParams {
    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    /** A File value turns the request into multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    /** Read by HttpUtils to build the request (not part of the app's API). */
    public List<Map.Entry<String, Object>> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }
}
