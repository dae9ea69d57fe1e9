/*
 * Shows the contacts that have a phone number and filters them by name as the user types. Each
 * adapter receives the song URI taken from the launching intent. onCreate stops early while
 * launching and finishes when either storage or contacts permission is missing. Otherwise it
 * queries the contacts provider once into contacts, which filterContacts narrows into a fresh
 * adapter on each text change.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.NamePathPair;
import app.media.ui.AppConstants;
import app.ui.browse.ContactRingtoneAdapter;

import java.util.ArrayList;

public class ChooseContactActivity extends NeedPermissionActivity {

	public RecyclerView recyclerView;
	/**
	 * The full list, loaded once in onCreate. filterContacts reads it and never changes it.
	 */
	public ArrayList<NamePathPair> contacts;
	/**
	 * Parsed from the songUriKey extra and passed to every adapter this screen creates.
	 */
	public Uri resultUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any theme or layout work when the base class reports launching.
		if (launching) return;
		setTheme(application.getThemeNoActionBar());

		if (config.hasLayoutDirection()) {
			getWindow().getDecorView().setLayoutDirection(config.isRightToLeft()
					? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}

		setContentView(R.layout.contact_layout);

		// If either permission check fails, the activity is released and finished before contacts
		// are read.
		if (!checkStoragePermission(false) || !checkContactsPermission(false)) {
			releaseAndFinish();
			return;
		}

		contacts = new ArrayList<>();
		Cursor phones = null;
		ContentResolver cr = RingtoneApplication.instance.getContentResolver();
		try {
			phones = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
			if (phones != null) {
				if (phones.moveToFirst()) {
					while (true) {
						// HAS_PHONE_NUMBER is read as a string. Only rows above 0 are kept, in
						// ascending name order. The pair holds the display name, which the filter
						// matches, and the contact id as its path.
						if (Integer.parseInt(phones.getString(phones.getColumnIndex(
								ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
							String name = phones.getString(phones.getColumnIndex(
									ContactsContract.Contacts.DISPLAY_NAME));
							contacts.add(new NamePathPair(name, id));
						}
						if (!phones.moveToNext()) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// A failed query or parse keeps whatever contacts were gathered so far. The finally
			// block closes the cursor in every case.
			e.printStackTrace();
		} finally {
			if (phones != null) {
				phones.close();
			}
		}
		resultUri = Uri.parse(getIntent().getStringExtra(AppConstants.getInstance().songUriKey));

		recyclerView = (RecyclerView) findViewById(R.id.listView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(50);
		recyclerView.setDrawingCacheEnabled(true);
		ContactRingtoneAdapter adapter = new ContactRingtoneAdapter(R.layout.contact_list_item,
				getLayoutInflater(), resultUri,
				contacts);
		// Orientation 1 is LinearLayoutManager.VERTICAL, set again on the next line.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				1,
				false);
		layoutManager.setOrientation(1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		SearchView searchView = (SearchView) findViewById(R.id.search);
		if (searchView != null) {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String s) {
					// Every text change rebuilds the adapter. Returning false leaves the default
					// handling in place.
					ChooseContactActivity.filterContacts(ChooseContactActivity.this, s);
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String s) {
					return false;
				}
			});
		}
	}

	/**
	 * Lowercases the query and keeps the contacts whose lowercased name contains it, in the loaded
	 * order. For example, "an" matches "Anna" and "Dan". An empty query matches every name,
	 * because any string contains "".
	 */
	public static void filterContacts(ChooseContactActivity activity, String query) {
		query = query.toLowerCase();
		if (query != "") {
			ArrayList<NamePathPair> filtered =
					new ArrayList<>();
			for (int i = 0; i < activity.contacts.size(); i++) {
				NamePathPair item = activity.contacts.get(i);
				String name = item.name.toLowerCase();
				if (name.contains(query)) {
					filtered.add(item);
				}
			}
			activity.recyclerView.setAdapter(new ContactRingtoneAdapter(R.layout.contact_list_item,
					activity.getLayoutInflater(), activity.resultUri,
					filtered));
		} else {
			activity.recyclerView.setAdapter(new ContactRingtoneAdapter(R.layout.contact_list_item,
					activity.getLayoutInflater(), activity.resultUri,
					activity.contacts));
		}
	}

	@Override
	public boolean isLaunchSkipped() {
		return true;
	}

}
