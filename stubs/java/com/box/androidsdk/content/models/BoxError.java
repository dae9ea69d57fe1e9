// Stand-in for the Box Android Content SDK error body (not served): code, HTTP status and context.
package com.box.androidsdk.content.models;

public class BoxError extends BoxJsonObject {
    public BoxError(String code, Integer status) {
        properties.put("code", code);
        properties.put("status", status);
    }

    public String getCode() {
        return getPropertyAsString("code");
    }

    public Integer getStatus() {
        return (Integer) properties.get("status");
    }

    public static class ErrorContext extends BoxJsonObject {
    }
}
