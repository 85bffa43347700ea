package com.tornetra.animal_elimination.http.header;

/**
 * A request body. Every body carries the request header as "phead", which HttpManager fills in
 * when it sends the body; this class alone is the body of requests that need nothing else.
 */
public class BaseRequestData {
    private RequestHeader phead;

    public RequestHeader getPhead() {
        return phead;
    }

    public void setPhead(RequestHeader phead) {
        this.phead = phead;
    }
}
