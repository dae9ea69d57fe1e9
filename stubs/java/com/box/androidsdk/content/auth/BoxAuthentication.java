// Stand-in for the Box Android Content SDK sign-in service (not served). It signs a local account
// in and out: no browser, no server. Signed-in users are kept in the app's preferences
// ("box_standin_auth"), so a new session for a stored user starts signed in.
package com.box.androidsdk.content.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;

import java.util.HashMap;
import java.util.Map;

public class BoxAuthentication {
    public static BoxAuthentication instance;
    public final AuthStorage authStorage = new AuthStorage();

    public static BoxAuthentication getInstance() {
        if (instance == null) {
            instance = new BoxAuthentication();
        }
        return instance;
    }

    public AuthStorage getAuthStorage() {
        return authStorage;
    }

    /** The login screen of the stand-in: the local account is signed in at once. */
    public void startAuthenticationUI(BoxSession session) {
        new BoxSession.BoxSessionAuthCreationRequest(session).toTask().run();
    }

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        public final BoxUser user;

        public BoxAuthenticationInfo(BoxUser user) {
            this.user = user;
        }

        public BoxUser getUser() {
            return user;
        }
    }

    public static class AuthStorage {
        public SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("box_standin_auth", Context.MODE_PRIVATE);
        }

        public String getLastAuthentictedUserId(Context context) {
            return prefs(context).getString("last_user", null);
        }

        /** User id to login of every signed-in user; null when there is none. */
        public Map<String, String> loadAuthInfoMap(Context context) {
            Map<String, ?> all = prefs(context).getAll();
            HashMap<String, String> users = new HashMap<>();
            for (Map.Entry<String, ?> e : all.entrySet()) {
                if (e.getKey().startsWith("user_")) {
                    users.put(e.getKey().substring(5), String.valueOf(e.getValue()));
                }
            }
            return users.isEmpty() ? null : users;
        }

        public void store(Context context, BoxUser user) {
            prefs(context).edit().putString("user_" + user.getId(), user.getLogin())
                    .putString("last_user", user.getId()).commit();
        }

        public void remove(Context context, String userId) {
            SharedPreferences.Editor editor = prefs(context).edit().remove("user_" + userId);
            if (userId.equals(getLastAuthentictedUserId(context))) {
                editor.remove("last_user");
            }
            editor.commit();
        }
    }
}
