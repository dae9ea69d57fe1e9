// Stand-in for the Box Android Content SDK user model (not served).
package com.box.androidsdk.content.models;

public class BoxUser extends BoxEntity {
    public BoxUser(String id, String login) {
        properties.put("id", id);
        properties.put("login", login);
    }

    public String getLogin() {
        return getPropertyAsString("login");
    }
}
