package app.backup2;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

/**
 * Responsible for handling the logged in client object that was returned silently
 */
public class SilentClientLoginCallback implements ICallback<IOneDriveClient> {
    /**
     * The parent callback of this callback, used for getting the context of the flow
     */
    public final OneDriveBackup.SilentSignInCallback parent;

    /**
     * Instantiates a new callback for the client object
     *
     * @param parent The parent callback of this callback, used for getting the context of the flow
     */
    public SilentClientLoginCallback(final OneDriveBackup.SilentSignInCallback parent) {
        this.parent = parent;
    }

    @Override
    public void success(final IOneDriveClient iOneDriveClient) {
        // The client must be stored first, because the drive request and the later cleanup both go
        // through owner.client.
        parent.owner.client = iOneDriveClient;
        //Gets the default drive for the logged in user
        parent.owner.client.getDrive().buildRequest().get(new SilentDriveOwnerCallback(this));
    }

    @Override
    public void failure(final ClientException error) {
        // Clears the client so the task reports itself as not enabled, then shows the error from
        // the silent login.
        parent.owner.client = null;
        parent.owner.listener.onSignInFailed(error.getMessage());
    }
}
