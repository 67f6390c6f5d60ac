/*
 * Serializable, cloneable base for response objects that carry a response message and an error
 * message, with a helper that writes the object to JSON.
 */
package com.jalnovex.pointm.data;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseData implements Serializable, Cloneable {
    private String responseMessage;
    private String errorMessage;

    public BaseData() {
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String val) {
        responseMessage = val;
    }

    public String getErrorMessage() {
        return errorMessage;

    }
    public void setErrorMessage(String val) {
        errorMessage = val;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so any reference fields a subclass adds are shared
        // between the original and the copy.
        return super.clone();
    }

    public String toJson()
    {
        // Gson serializes the runtime class, so a subclass's fields are included along with the
        // two messages.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
