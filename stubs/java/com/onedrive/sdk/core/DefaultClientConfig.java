// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the default client configuration.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

public class DefaultClientConfig implements IClientConfig {
    public final MSAAuthenticator authenticator;
    public final IExecutors executors = new IExecutors();
    public final IHttpProvider httpProvider = new IHttpProvider();
    public final ILogger logger = new ILogger();

    public DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IExecutors getExecutors() {
        return executors;
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return httpProvider;
    }

    @Override
    public ILogger getLogger() {
        return logger;
    }
}
