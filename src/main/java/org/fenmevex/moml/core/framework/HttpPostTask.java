/*
 * One-shot HTTP POST. prepare builds a request from the given flags, URL and parameter data and
 * returns this task. run sends either a plain POST stream or a file upload, depending on whether
 * the request has post-file entries. Either way the response goes to Http.handleResponse with the
 * stored callback.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.ScriptObject;
import org.fenmevex.moml.framework.pub.object.http.Http;
import org.fenmevex.moml.framework.pub.object.http.Http.REQMETHOD_TYPE;
import org.fenmevex.moml.framework.pub.object.http.HttpRequest;

public final class HttpPostTask implements Runnable {
    private HttpRequest request;
    private Http http;
    private final boolean async;
    private final ScriptObject callback;

    public HttpPostTask(Http http, boolean async, ScriptObject callback) {
        this.http = http;
        this.async = async;
        this.callback = callback;
    }

    public final Runnable prepare(int flags, String url, String data) {
        this.request = Http.createRequest(this.http, flags);
        this.request.setUrl(url);
        this.request.setParameters(data);
        return this;
    }

    @Override
    public final void run() {
        // An unprepared task does nothing when run.
        if (this.request == null) {
            return;
        }
        // With no post files, a normal POST is sent using the Http timeout and the async flag.
        if (this.request.getPostFileInfoSize() == 0) {
            Http.handleResponse(this.http, Http.getConnector(this.http).getInputStream(REQMETHOD_TYPE.POST, this.request, Http.getTimeout(this.http), this.async), this.callback);
            return;
        }
        // When files are attached, uploadFile is used; neither the timeout nor the async flag is
        // passed on this path.
        Http.handleResponse(this.http, Http.getConnector(this.http).uploadFile(this.request), this.callback);
    }
}
