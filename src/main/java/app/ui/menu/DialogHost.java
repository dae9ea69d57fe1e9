/*
 * Lets callers dismiss or refresh a dialog and reach its backing activity.
 */
package app.ui.menu;

import androidx.appcompat.app.AppCompatActivity;

public interface DialogHost {

    void dismiss();
    void refresh();
    AppCompatActivity getDialog();
}
