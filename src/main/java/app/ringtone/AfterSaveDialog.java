/*
 * Shows a dialog after a save with three choices. Tapping any one of them stores that button's
 * view id in arg1 of the Message the caller supplied, sends the Message to its target and closes
 * the dialog. The message field is assigned after the listeners are attached, but it is only read
 * inside a click, so it is set by then.
 */
package app.ringtone;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.mp3.music.player.invenio.reborn.R;

public class AfterSaveDialog extends Dialog {

    public Message message;

    public AfterSaveDialog(Context context, Message resultMessage) {
        super(context);
        this.setContentView(R.layout.after_save_action);
        this.setTitle(R.string.dialog_success);

        findViewById(R.id.button_make_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(AfterSaveDialog.this, R.id.button_make_default);
            }
        });

        findViewById(R.id.button_choose_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(AfterSaveDialog.this, R.id.button_choose_contact);
            }
        });

        findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(AfterSaveDialog.this, R.id.button_do_nothing);
            }
        });

        this.message = resultMessage;
    }

    /**
     * Shared by all three listeners. The handler that receives the Message tells make-default,
     * choose-contact and do-nothing apart by comparing arg1 with these button ids.
     */
    public static void sendResult(AfterSaveDialog d, int result){
        d.message.arg1 = result;
        d.message.sendToTarget();
        d.dismiss();
    }

}
