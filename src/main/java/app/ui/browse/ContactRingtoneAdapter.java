/*
 * Lists contacts by name. Tapping a row writes the given ringtone URI as that contact's custom
 * ringtone through the contacts provider and shows a toast. The adapter is its own click listener,
 * and onCreateViewHolder records the parent RecyclerView, which onClick needs to turn the tapped
 * view into a position.
 */
package app.ui.browse;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.media.info.NamePathPair;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

public class ContactRingtoneAdapter extends RecyclerView.Adapter implements View.OnClickListener
{

    public int layoutRes;
    public ArrayList<NamePathPair> contacts;
    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    /**
     * Written as a string into the custom ringtone column of each contact that is tapped.
     */
    public Uri ringtoneUri;
    /**
     * The path of the last tapped contact, which is the key appended to the contacts content URI.
     */
    public String contactKey;

    /**
     * The position of the last tapped row, which stays -1 until a row is tapped.
     */
    public int selectedIndex=-1;
    public class ContactHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ContactHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.tvContact);

        }



    }

    public ContactRingtoneAdapter(int layoutRes, LayoutInflater inflater, Uri ringtoneUri, ArrayList<NamePathPair> value){
        this.layoutRes=layoutRes;
        this.inflater=inflater;
        this.contacts=value;
        this.ringtoneUri=ringtoneUri;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ContactHolder ch= (ContactHolder) holder;

        NamePathPair contact=contacts.get(position);
        ch.nameView.setText(contact.name);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onClick(View v) {
        ContentValues values;
        int tempInd;
        Uri tempContactUri;
        String id;

        tempInd=selectedIndex= recyclerView.getChildAdapterPosition(v);
        contactKey=id=contacts.get(tempInd).path;

        // The pair's path becomes the last segment of the contacts URI, and that segment
        // identifies which contact row the update changes.
        tempContactUri=Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);

        if(tempContactUri!=null){

            values=new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
            RingtoneApplication.instance.getContentResolver().update(tempContactUri, values, null, null);
            // The toast appends the tapped contact's name to the assigned-ringtone message.
            Toast.makeText(inflater.getContext(), inflater.getContext().getResources().getString(R.string.dialog_msg_ringtone_asigned_to_contact)+contacts.get(selectedIndex).name, Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {


        View v=inflater.inflate(layoutRes, parent, false);
        // The parent is cast to RecyclerView, so this adapter has to be attached directly to a
        // RecyclerView.
        recyclerView =(RecyclerView) parent;
        v.setOnClickListener(this);
        ContactHolder cholder=new ContactHolder(v);

        return cholder;
    }
}
