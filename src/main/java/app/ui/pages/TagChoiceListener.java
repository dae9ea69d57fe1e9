/*
 * Keeps the ticked tags of the multi-choice tag dialog in the selectedIndices and selectedNames
 * lists that SearchFragment passes in, allowing at most three at a time. The names list is the
 * same list TagConfirmListener later joins into the search query, so its order follows the order
 * of ticking.
 */
package app.ui.pages;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class TagChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    public final SearchFragment host;
    public final ArrayList selectedNames;
    public final ArrayList selectedIndices;
    public final boolean[] checkedStates;
    public final String[] items;

    public TagChoiceListener(SearchFragment host, ArrayList selectedIndices,
                               ArrayList selectedNames, String[] tags, boolean[] selected) {
        this.host = host;
        this.selectedIndices = selectedIndices;
        this.selectedNames = selectedNames;
        this.items = tags;
        this.checkedStates = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            // A fourth tick is undone both in the shared checked array and in the dialog's list
            // view, so the box looks unchecked again, and a toast explains the limit.
            if (selectedIndices.size() < 3) {
                selectedIndices.add(which);
                selectedNames.add(items[which]);
            } else {
                checkedStates[which] = false;
                ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                Toast.makeText(host.activity,"Only 3 items allowed",
                        Toast.LENGTH_LONG).show();
            }
        } else if (selectedNames.contains(items[which])) {
            selectedNames.remove(items[which]);
            selectedIndices.remove(Integer.valueOf(which));
        }
    }
}
