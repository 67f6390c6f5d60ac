/*
 * Base of all response models here: it carries an error message and a response message, and it
 * turns the whole object into JSON with Gson.
 */
package com.jalnovex.pointm.component.list.common.model;

import com.google.gson.Gson;

public class ResMessage {
        private String errorMessage;
        private String responseMessage;


    public String getResponseMessage() {
        return responseMessage;
    }
        public void setResponseMessage(String _val) {
           responseMessage = _val;
     }
        public String getErrorMessage() {
            return errorMessage;
    }
        public void setErrorMessage(String _val) {
           errorMessage = _val;
   }

    /**
     * Gson serializes the runtime class, so a subclass's fields are written along with these two.
     * Fields that are null are left out under Gson's default settings.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
