/*
 * Base activity that other screens extend for permission handling, startup routing, the back key
 * and a shared progress dialog. Permission requests go out through the check methods. Their
 * replies come back in onRequestPermissionsResult or onActivityResult, which pass them to the
 * overridable onPermissionGranted and onPermissionDenied along with the original request code. The
 * activity registers itself as the application's current activity in onCreate and onResume and
 * clears that link in onDestroy. It redirects to LaunchActivity while the library is not yet
 * loaded, and keeps at most one progress dialog referenced through the progressDialog field.
 */
package com.mp3.music.player.invenio;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.reborn.R;

import app.media.ui.AppConstants;
import app.media.ui.CustomDialog;
import app.media.ui.MediaFileUtils;
import app.media.ui.StorageHelper;
import app.player.AdActivity;
import app.player.BaseApplication;
import common.text.PathBuilder;

public class NeedPermissionActivity extends AdActivity {
	
	///////////////////////////////////////////////////////////////////////////
	// Permissions
	///////////////////////////////////////////////////////////////////////////
	
	private final static int REQUEST_WRITE_STORAGE_PERMISSION = 22;
	/**
	 * Request codes tell the replies apart in onActivityResult and onRequestPermissionsResult;
	 * each must differ from the others, and any code not listed in the onActivityResult switch is
	 * passed to the superclass.
	 */
	private final static int REQUEST_DOCUMENT_TREE_PERMISSION = 3;
	private final static int REQUEST_WRITE_CONTACTS_PERMISSION = 244;
	private final static int REQUEST_WRITE_SETTINGS = 234;
	
	private final static int REQUEST_APP_SETTINGS = 2222;
	
	/**
	 * Returns whether system settings may be written; when they may not, it also starts a request
	 * and returns false at once, with the answer arriving later. From M on, the user is sent to
	 * the system screen for this package and the reply comes back through onActivityResult; below
	 * M, a runtime request is made and the reply comes back through onRequestPermissionsResult.
	 */
	public boolean checkWriteSettingsPermission() {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!(hasPermission = Settings.System.canWrite(this))) {
				final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse(PathBuilder.newBuilder("package:").append(getPackageName()).toString()));
				startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
			}
		}
		else {
			if (!(hasPermission = ContextCompat.
					checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED))
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, REQUEST_WRITE_SETTINGS);
		}
		return hasPermission;
	}
	
	/**
	 * Below M, true is returned without any check. When askIfNotHas is false nothing is shown,
	 * which lets callers re-check quietly, as onActivityResult does after the app settings screen.
	 */
	public boolean checkStoragePermission(boolean askIfNotHas) {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
				(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			if (askIfNotHas)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_PERMISSION);
			return false;
		}
		return true;
	}
	
	/**
	 * Below M, true is returned without a check; a reply to the request arrives in
	 * onRequestPermissionsResult under REQUEST_WRITE_CONTACTS_PERMISSION.
	 */
	public boolean checkContactsPermission(boolean askIfNotHas) {
		boolean hasPermission = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
			if (!hasPermission && askIfNotHas) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_PERMISSION);
			}
		}
		return hasPermission;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read, since each request here asks for a single permission; an
		// empty array, which the system gives when a request is interrupted, counts as a denial.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
			onPermissionGranted(requestCode);
		else
			onPermissionDenied(requestCode);
	}
	
	/**
	 * Hook called with the request code of whichever request succeeded; empty here, as is
	 * onPermissionDenied.
	 */
	public void onPermissionGranted(int requestCode) {
		//Override on deriving classes
	}
	
	public void onPermissionDenied(int requestCode) {
		//Override on deriving classes
	}
	
	public void requestSdCardAccess() {
		StorageHelper.getInstance().requestVolumeAccess(this);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		switch (requestCode) {
			// A cancelled picker, where the result is not OK, calls neither hook.
			case REQUEST_DOCUMENT_TREE_PERMISSION:
				if (resultCode == RESULT_OK) {
					final Uri treeUri = intent.getData();
					// On API 23 and below, a tree that is not external storage is refused. The
					// user can reopen the picker or decline, and declining stores the denied
					// marker under the same preference key used for an accepted tree.
					if ((Build.VERSION.SDK_INT <= 23) && (!MediaFileUtils.isExternalStorageUri(treeUri))) {
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.dialog_title_permission_require))
								.setMessage(getString(R.string.dialog_msg_select_sdcard_root_folder))
								.setPositiveButton(getString(R.string.dialog_btn_try_again), new DialogInterface.OnClickListener() {
									@TargetApi(21)
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StorageHelper.getInstance().openDocumentTree(NeedPermissionActivity.this);
									}
								})
								.setNegativeButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										config.treeUri = AppConstants.getInstance().deniedValue;
										PathBuilder.putString(config.preferences, "open_document_tree", config.treeUri);
									}
								})
								.show();
					}
					else {
						// The accepted tree is saved both in config and in preferences before the
						// grant hook runs.
						config.treeUri = treeUri.toString();
						PathBuilder.putString(config.preferences, "open_document_tree", config.treeUri);
						//take the permission to hold on to the access after a reboot or install
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
							getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						onPermissionGranted(REQUEST_DOCUMENT_TREE_PERMISSION);
					}
				}
				break;
			// The app details screen gives no useful result code, so the storage state is read
			// again without prompting.
			case REQUEST_APP_SETTINGS:
				if (checkStoragePermission(false))
					onPermissionGranted(REQUEST_APP_SETTINGS);
				else onPermissionDenied(REQUEST_APP_SETTINGS);
				break;
			case REQUEST_WRITE_SETTINGS:
				// Below M this branch always reports a denial, because canWrite is only checked
				// from M on; the pre-M path in checkWriteSettingsPermission replies through
				// onRequestPermissionsResult instead.
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.System.canWrite(this))
					onPermissionGranted(REQUEST_WRITE_SETTINGS);
				else onPermissionDenied(REQUEST_WRITE_SETTINGS);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}
	
	/**
	 * Stops playback through the application's controller when one exists, then closes this
	 * activity.
	 */
	public void releaseAndFinish() {
		final BaseApplication.PlaybackController controller = application.controller;
		if (controller != null)
			controller.stopPlayback();
		finish();
	}
	
	/**
	 * rationaleText is a string resource id. The dialog cannot be cancelled, so the user must
	 * choose. Yes opens this app's details page in system settings, whose return is handled under
	 * REQUEST_APP_SETTINGS. No dismisses the dialog and, when finishIfDenied is set, also stops
	 * playback and finishes.
	 */
	public void showPermissionRationale(int rationaleText, final boolean finishIfDenied) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_title_permission_require))
				.setMessage(getString(rationaleText))
				.setCancelable(false)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", NeedPermissionActivity.this.getPackageName(), null));
						NeedPermissionActivity.this.startActivityForResult(intent, REQUEST_APP_SETTINGS);
					}
				})
				.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishIfDenied)
							releaseAndFinish();
						dialog.dismiss();
					}
				})
				.create().show();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Back Dialog
	///////////////////////////////////////////////////////////////////////////
	
	public CustomDialog backHandler = null;
	public boolean hasBackHandler = false;
	
	@Override
	public void onBackPressed() {
		// While a back handler dialog is flagged and present, back only dismisses that dialog and
		// the activity stays open.
		if (hasBackHandler && (backHandler != null))
			backHandler.dismiss();
		else {
			getOnBackPressedDispatcher().onBackPressed();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Application Lifecycle
	///////////////////////////////////////////////////////////////////////////
	
	public boolean isLaunchSkipped() {
		return false;
	}
	
	/**
	 * This method and isLaunchSkipped both return false here; a subclass that returns true from
	 * either keeps onCreate from redirecting to LaunchActivity.
	 */
	public boolean isStartupSkipped() {
		return false;
	}
	
	/**
	 * Read from the static instance when the activity object is built, so that instance must
	 * already be set by then or onCreate fails on its first use.
	 */
	public final RingtoneApplication application = RingtoneApplication.instance;
	
	/**
	 * Set to true only when onCreate redirects to LaunchActivity and finishes this instance.
	 */
	public boolean launching = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Registered before the redirect check, so even an activity that is about to finish counts
		// as current for a moment.
		application.activity = this;
		
		// Redirects only while the application has no library, never from LaunchActivity itself,
		// and not when either skip hook returns true.
		if (application.library == null
				&& !(this instanceof LaunchActivity)
				&& !isLaunchSkipped()
				&& !isStartupSkipped()) {
			startActivity(new Intent(this, LaunchActivity.class));
			launching = true;
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleared only if it still points here, since a newer activity may already have registered
		// itself in its own onCreate or onResume.
		if (application.activity == this)
			application.activity = null;
		
		// Dismissing here keeps a dialog from being left shown over a window that is being
		// destroyed.
		dismissProgressDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reclaims the current activity slot on returning to the foreground, since another
		// activity may have taken it in the meantime.
		application.activity = this;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Progress Dialog
	///////////////////////////////////////////////////////////////////////////
	
	public ProgressDialog progressDialog;
	
	/**
	 * Any earlier dialog is dismissed first, so the field always refers to the newest one. style
	 * is a ProgressDialog style constant. The dialog cannot be cancelled by back or by tapping
	 * outside it; a Cancel button is added only when cancelListener is non-null.
	 */
	public void showProgressDialog(String title, int style, DialogInterface.OnClickListener cancelListener) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setProgressStyle(style);
		progressDialog.setCancelable(false);
		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Layout direction is set once the window exists, following the configured
				// right-to-left setting.
				if (config.hasLayoutDirection() && (progressDialog != null) && (progressDialog.getWindow() != null))
					progressDialog.getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
			}
		});
		if (cancelListener != null)
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), cancelListener);
		progressDialog.show();
	}
	
	public void showTitledProgressDialog(String title) {
		showProgressDialog(title, ProgressDialog.STYLE_SPINNER, null);
	}
	
	public void showWaitDialog() {
		showTitledProgressDialog(getString(R.string.progress_dialog_wait));
	}
	
	public void dismissProgressDialog() {
		// The field is cleared only when the dialog was showing; a dialog that exists but is
		// hidden stays referenced.
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
