/*
 * One-shot HTTP GET. prepare builds a request from the given flags, URL and parameter data and
 * returns this task; run opens a GET stream using the Http object's timeout and hands it, together
 * with the callback object, to Http.handleResponse.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.Http.REQMETHOD_TYPE;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpGetTask implements Runnable {
    private HttpRequest request;
    private Http http;
    private final ScriptObject callbackObject;

    public HttpGetTask(Http http, ScriptObject callbackObject) {
        this.http = http;
        this.callbackObject = callbackObject;
    }

    /**
     * prepare has to be called before run, because run uses the request built here.
     */
    public final Runnable prepare(int flags, String url, String data) {
        this.request = Http.createRequest(this.http, flags);
        this.request.setUrl(url);
        this.request.setParameters(data);
        return this;
    }

    @Override
    public final void run() {
        // The last argument to getInputStream is fixed at false here, whereas HttpPostTask passes
        // its async flag in the same place.
        Http.handleResponse(this.http, Http.getConnector(this.http).getInputStream(REQMETHOD_TYPE.GET, this.request, Http.getTimeout(this.http), false), this.callbackObject);
    }
}
