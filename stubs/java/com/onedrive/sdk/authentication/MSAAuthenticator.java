// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the Microsoft account sign-in. It signs a local account in and out (no browser, no server); the signed-in state is kept as a marker file in the local drive folder.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

import java.io.File;
import java.io.IOException;

public abstract class MSAAuthenticator {
    public IExecutors executors = new IExecutors();

    public abstract String getClientId();

    public abstract String[] getScopes();

    public void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger) {
        if (executors != null) {
            this.executors = executors;
        }
        if (activity != null) {
            LocalDrive.useContext(activity);
        }
    }

    public static File marker() {
        return new File(LocalDrive.getRoot(), ".signed_in");
    }

    public IAccountInfo getAccountInfo() {
        if (!marker().exists()) {
            return null;
        }
        return new IAccountInfo() {
            @Override
            public String getAccessToken() {
                return "local";
            }
        };
    }

    /** The interactive sign-in of the stand-in: the local account is signed in at once. */
    public void login(String emailAddressHint, final ICallback<IAccountInfo> callback) {
        try {
            marker().createNewFile();
        } catch (IOException e) {
            fail(callback, e);
            return;
        }
        final IAccountInfo info = getAccountInfo();
        executors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.success(info);
            }
        });
    }

    public void loginSilent(final ICallback<IAccountInfo> callback) {
        final IAccountInfo info = getAccountInfo();
        if (info == null) {
            fail(callback, null);
            return;
        }
        executors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.success(info);
            }
        });
    }

    public void logout(final ICallback<Void> callback) {
        marker().delete();
        executors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.success(null);
            }
        });
    }

    public void fail(final ICallback<?> callback, final Exception cause) {
        executors.performOnForeground(new Runnable() {
            @Override
            public void run() {
                callback.failure(new ClientException("Not signed in", cause));
            }
        });
    }
}
