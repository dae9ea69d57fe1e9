// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the client and its builder; building signs in (the stand-in signs the local account in when an activity is given, otherwise it needs an earlier sign-in).
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public class OneDriveClient implements IOneDriveClient {
    public final IExecutors executors;

    public OneDriveClient(IExecutors executors) {
        this.executors = executors;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(this);
    }

    public static class Builder {
        public IClientConfig config;
        public MSAAuthenticator authenticator;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            if (authenticator == null) {
                authenticator = config.getAuthenticator();
            }
            return this;
        }

        public Builder authenticator(MSAAuthenticator authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        public void loginAndBuildClient(final Activity activity, final ICallback<IOneDriveClient> callback) {
            final IExecutors executors = config != null ? config.getExecutors() : new IExecutors();
            if (activity != null) {
                LocalDrive.useContext(activity);
                try {
                    MSAAuthenticator.marker().createNewFile();
                } catch (Exception ignored) {
                }
            }
            final boolean signedIn = MSAAuthenticator.marker().exists();
            executors.performOnForeground(new Runnable() {
                @Override
                public void run() {
                    if (signedIn) {
                        callback.success(new OneDriveClient(executors));
                    } else {
                        callback.failure(new ClientException("Not signed in", null));
                    }
                }
            });
        }
    }
}
