package app.ui.menu;

import c.b.k.l;

/**
 * Contract for an object that owns a dialog and can dismiss it, refresh it or hand it out.
 */
public interface DialogHost {

    void dismiss();
    void refresh();
    l getDialog();
}
