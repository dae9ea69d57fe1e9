package app.backup2;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Drive;

/**
 * Responsible for handling response of getting the drive object, storing the owner's name and refreshing the state
 */
public class DriveOwnerCallback implements ICallback<Drive> {

    /**
     * The parent callback of this callback, used for getting the context of the flow
     */
    public final ClientLoginCallback parent;

    /**
     * Instantiates a new callback for getting the drive object.
     *
     * @param parent  The parent callback of this callback, used for getting the context of the flow
     */
    public DriveOwnerCallback(final ClientLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void success(final Drive drive) {
        // Reached through SignInCallback and ClientLoginCallback. The owner's name is stored, then
        // cleanup recounts the remote backup.
        parent.parent.owner.cloudPath = drive.owner.user.displayName;
        parent.parent.owner.cleanup();
    }

    @Override
    public void failure(final ClientException ex) {
        // Failures are only reported, so cloudPath and the backup state stay as they were.
        parent.parent.owner.listener.onSignInFailed(ex.getMessage());
    }
}
