// Stand-in for the Box Android Content SDK session (not served). Signing in is the local
// stand-in of BoxAuthentication; the session's files live in a local folder
// (<files>/box-standin/<user>), which BoxApiFile and BoxApiFolder read and write.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.utils.StringMappedThreadPoolExecutor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BoxSession {
    public static final ThreadPoolExecutor AUTH_EXECUTOR = new StringMappedThreadPoolExecutor(1, 1, 3600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public static final String LOCAL_USER_ID = "local";

    public Context applicationContext;
    public String userId;
    public final String clientId;
    public final String clientSecret;
    public final String redirectUrl;
    public String deviceId;
    public String deviceName;
    public boolean refreshEnabled;
    public BoxAuthentication.AuthListener sessionAuthListener;
    public String lastAuthCreationTaskId;
    public BoxAuthentication.BoxAuthenticationInfo authInfo;
    public BoxUser user;

    public BoxSession(Context context, String userId, String clientId, String clientSecret, String redirectUrl) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userId = userId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUrl = redirectUrl;
        if (userId != null) {
            Map<String, String> users = BoxAuthentication.getInstance().getAuthStorage().loadAuthInfoMap(applicationContext);
            if (users != null && users.get(userId) != null) {
                user = new BoxUser(userId, users.get(userId));
                authInfo = new BoxAuthentication.BoxAuthenticationInfo(user);
            }
        }
    }

    /** The signed-in user, or null. */
    public BoxUser getUser() {
        return user;
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return authInfo;
    }

    public File getLocalRoot() {
        File root = new File(applicationContext.getFilesDir(), "box-standin/" + (userId == null ? LOCAL_USER_ID : userId));
        root.mkdirs();
        return root;
    }

    /** Signs the local account in and tells the session's listener. */
    public static class BoxSessionAuthCreationRequest extends BoxRequest<BoxSession> {
        public final BoxSession session;
        public boolean waitingForLoginUi;

        public BoxSessionAuthCreationRequest(BoxSession session) {
            this.session = session;
        }

        @Override
        public BoxSession send() {
            BoxUser local = new BoxUser(LOCAL_USER_ID, "local@box.stand-in");
            session.userId = local.getId();
            session.user = local;
            session.authInfo = new BoxAuthentication.BoxAuthenticationInfo(local);
            BoxAuthentication.getInstance().getAuthStorage().store(session.applicationContext, local);
            if (session.sessionAuthListener != null) {
                session.sessionAuthListener.onAuthCreated(session.authInfo);
            }
            return session;
        }

        @Override
        public BoxAuthCreationTask toTask() {
            return new BoxAuthCreationTask(this);
        }

        public static class BoxAuthCreationTask extends BoxFutureTask<BoxSession> {
            public BoxAuthCreationTask(BoxSessionAuthCreationRequest request) {
                super(request);
            }
        }
    }

    /** Signs the session's user out and tells the session's listener. */
    public static class BoxSessionLogoutRequest extends BoxRequest<BoxSession> {
        public final BoxSession session;

        public BoxSessionLogoutRequest(BoxSession session) {
            this.session = session;
        }

        @Override
        public BoxSession send() {
            BoxAuthentication.BoxAuthenticationInfo info = session.authInfo;
            if (session.userId != null) {
                BoxAuthentication.getInstance().getAuthStorage().remove(session.applicationContext, session.userId);
            }
            session.user = null;
            session.authInfo = null;
            if (session.sessionAuthListener != null) {
                session.sessionAuthListener.onLoggedOut(info, null);
            }
            return session;
        }
    }
}
