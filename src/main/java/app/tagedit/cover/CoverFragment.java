/*
 * Fragment holding a cover Bitmap; setRetainInstance(true) keeps this instance, and so the bitmap,
 * when the host activity is recreated.
 */
package app.tagedit.cover;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CoverFragment extends Fragment {
    public Bitmap cover;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setRetainInstance(true);
    }
}
