/*
 * Wraps a Searchs object, and size delegates to it, so size throws NullPointerException when
 * searchs is absent.
 */
package com.jalnovex.pointm.component.list.common.model;

public class SearchsResponse extends ResMessage {

    private Searchs searchs;

    public Searchs getSearchs() {
        return searchs;
    }

    public int size() {
        return searchs.size();
    }
}
