/*
 * Shows who a list is shared with and lets the user add, edit and remove those shares. The list
 * arrives as the serializable "list" extra, and its shares are reloaded from the local data source
 * on each resume. Every change goes both to that data source and to the in-memory items that back
 * the adapter. Adding runs a remote user search followed by a single-choice dialog, editing opens
 * a multi-choice permissions dialog, and deleting goes through a confirmation dialog. The dialogs
 * answer through the listener methods, told apart by request codes, and stopping the screen starts
 * the sync service.
 */
package com.garralia.cooplist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.components.dialogs.InputDialogFragment;
import com.garralia.components.dialogs.MessageDialogFragment;
import com.garralia.components.dialogs.ProgressDialogFragment;
import com.garralia.components.dialogs.SelectListDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.components.ShareArrayAdapter;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ShareDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.Share;
import com.garralia.cooplist.model.User;
import com.garralia.cooplist.services.SyncService;
import com.garralia.util.GarraliaMenuItem;

import java.util.ArrayList;

public class ShareActivity extends Activity implements
	InputDialogFragment.OnInputListener,
	SelectListDialogFragment.OnSelectedListener,
	ConfirmDialogFragment.OnConfirmResultListener {
	
	/**
	 * Request codes passed to the dialogs and matched in the callbacks to tell which dialog
	 * answered.
	 */
	private static final int CODE_SELECT_USER = 61933691;
	private static final int CODE_SELECT_PERMISSIONS = 40716093;
	private static final int CODE_ITEM_DELETE = 85269347;
	
	private CoopList coopList;
	private ListView list;
	private ArrayList<Share> items;
	/**
	 * Users shown in the last user dialog; the index that dialog returns points into this list.
	 */
	private ArrayList<User> users;
	/**
	 * Shares checked when an action-mode item was pressed, kept so the delete confirmation, which
	 * arrives later, still knows what to remove.
	 */
	private ArrayList<Share> selectedObjects = new ArrayList<Share>();
	private ShareArrayAdapter adapter;
	/**
	 * Share whose permissions dialog is open; onItemsSelected writes the dialog's result into this
	 * object.
	 */
	private Share selectedShare;
	private ActionMode mActionMode;
	private ShareDataSource shareDataSource;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shares);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		shareDataSource = new ShareDataSource(this);
		
		// The caller must supply the list as the "list" extra, since the title and every share
		// query read it.
		coopList = (CoopList) getIntent().getSerializableExtra("list");
		
		setTitle(coopList.getName());
		
		list = (ListView) findViewById(R.id.shares_listview);
		items = new ArrayList<Share>();
		adapter = new ShareArrayAdapter(this, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedShare = items.get(position);
				editSelectedShare();
			}
			
		});
		// Long-pressing a row starts a contextual action mode in which several rows can be
		// checked; a plain click edits one share directly.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mActionMode = mode;
				mode.getMenuInflater().inflate(R.menu.actionmode_share, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				updateActionMode(mode);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean handled = false;
				
				selectedObjects.clear();
				// The array can still hold positions that were unchecked again, so only entries
				// whose value is true are collected.
				SparseBooleanArray posArray = list.getCheckedItemPositions();
				int pos;
				
				for (int i=0;i<posArray.size();i++) {
					pos = posArray.keyAt(i);
					if (posArray.get(pos)) {
						selectedObjects.add(items.get(pos));
					}
				}
				
				switch (item.getItemId()) {
					case R.id.actionmode_share_edit:
						handled = true;
						// Edit is enabled only when exactly one row is checked (see
						// updateActionMode), so the first entry is the only one.
						selectedShare = selectedObjects.get(0);
						editSelectedShare();
						endActionMode();
						break;
						
					case R.id.actionmode_share_delete:
						handled = true;
						// The action mode closes right away, but the checked shares stay in
						// selectedObjects until onConfirmed uses them.
						ConfirmDialogFragment.newInstance(CODE_ITEM_DELETE, R.string.delete, R.string.confirm_message)
							.show(getFragmentManager());
						endActionMode();
						break;
					default:
						endActionMode();
				}
				
				return handled;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int pos,
					long id, boolean checked) {
				updateActionMode(mode);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				mActionMode = null;
			}
			
			
			private void updateActionMode(ActionMode mode) {
				mode.setTitle(String.format(getResources().getString(R.string.actionmode_title_selectedcount), list.getCheckedItemCount()));
				
				// Permissions are edited one share at a time, so the edit item is disabled for
				// zero or several checked rows. For example, with 2 rows checked the count 2 goes
				// into the title and edit is greyed out.
				mode.getMenu().findItem(R.id.actionmode_share_edit).setEnabled(list.getCheckedItemCount() == 1);
			}
			
			
		});
	}
	
	@Override
	protected void onResume() {
		// Reloads this list's shares each time the screen returns, refilling the existing items
		// list in place so the adapter keeps the same backing object.
		Filter filter = new Filter();
		filter.setListPK(coopList.getPK());
		
		items.clear();
		items.addAll(shareDataSource.get(filter));
		adapter.notifyDataSetChanged();
		
		// A list with no shares yet goes straight to the add-share flow by passing a synthetic
		// menu item to onOptionsItemSelected.
		if (items.isEmpty()) {
			GarraliaMenuItem menuItem = new GarraliaMenuItem();
			menuItem.setItemId(R.id.menu_shares_new_share);
			onOptionsItemSelected(menuItem);
		}
		
		super.onResume();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        
        // Starts the sync service each time the screen stops, after the share changes have already
        // been written to the local data source.
        Intent syncIntent = new Intent(this, SyncService.class);
        startService(syncIntent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shares, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
				
			case R.id.menu_settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				break;
				
			case R.id.menu_shares_new_share:
				InputDialogFragment dialog = InputDialogFragment.newInstance(null, R.string.dialog_share_search_user_title);
				dialog.setHint(R.string.name);
				dialog.show(getFragmentManager());
				break;
			
			default:
				handled = false;
		}
		
		return handled;
	}

	@Override
	public void onInput(Integer code, String input) {
		// A progress dialog covers the remote search and is dismissed on both the result path and
		// the error path.
		final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(null);
		dialog.show(getFragmentManager());
		
		WebServiceClient ws = new WebServiceClient();
		ws.searchUser(new WebServiceClient.OnUserSearchResultListener() {
			
			@Override
			public void onUserSearchResult(ArrayList<User> users) {
				dialog.dismiss();
				
				// Drop users the list is already shared with
				for (int i=0;i<users.size();i++) {
					for (Share share : items) {
						if (share.getUserId().equals(users.get(i).getId())) {
							// Removing shifts the next user into index i, so i steps back to check
							// it again; the inner loop stops because this user is gone.
							users.remove(i);
							i--;
							break;
						}
					}
				}
				
				// Kept so onItemSelected can map the chosen index back to a user; the names array
				// below is built in the same order.
				ShareActivity.this.users = users;
				
				CharSequence[] usernames = new CharSequence[users.size()];
				for (int i=0;i<users.size();i++) {
					usernames[i] = users.get(i).getName();
				}
				
				SelectListDialogFragment.newInstance(CODE_SELECT_USER, R.string.users, usernames).show(getFragmentManager());
			}
			
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				dialog.dismiss();
				MessageDialogFragment.newInstance(null, e.getMessage()).show(getFragmentManager());
			}
			
		}, input);
		
	}
	
	@Override
	public void onNoInput(Integer code) {}
	
	@Override
	public void onItemSelected(Integer code, int index) {
		switch (code) {
			case CODE_SELECT_USER:
				User user = users.get(index);
				
				Share share = new Share();
				share.setUserId(user.getId());
				share.setUsername(user.getName());
				share.setListPk(coopList.getPK());
				share.setListId(coopList.getId());
				// New shares start with read permission only.
				share.setAccesslevel(CoopList.ACCESSLEVEL_READ);
				
				// The new share goes into both the backing list and the data source before the
				// adapter is told to redraw.
				items.add(share);
				shareDataSource.add(share);
				adapter.notifyDataSetChanged();
				break;
		}
	}
	
	@Override
	public void onItemsSelected(Integer code, SparseBooleanArray items) {
		// Positions follow the order of the permissions dialog built in editSelectedShare: 0 read,
		// 1 write, 2 alter, 3 owner. A permission whose position is absent from the array stays
		// unchanged.
		for (int i=0;i<items.size();i++) {
			switch (items.keyAt(i)) {
				case 0:
					selectedShare.setReadPermission(items.valueAt(i));
					break;
				case 1:
					selectedShare.setWritePermission(items.valueAt(i));
					break;
				case 2:
					selectedShare.setAlterPermission(items.valueAt(i));
					break;
				case 3:
					selectedShare.setOwnerPermission(items.valueAt(i));
					break;
			}
		}
		
		// Removing and re-adding moves the edited share to the end of the shown list; it is then
		// stored again through add.
		ShareActivity.this.items.remove(selectedShare);
		ShareActivity.this.items.add(selectedShare);
		shareDataSource.add(selectedShare);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNoItemSelected(Integer code) {}
	
	private void endActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	private void editSelectedShare() {
		// The current permissions become the dialog's initial checks, in the same order
		// onItemsSelected reads them back.
		boolean[] selectedItems = new boolean[4];
		
		selectedItems[0] = selectedShare.hasReadPermission();
		selectedItems[1] = selectedShare.hasWritePermission();
		selectedItems[2] = selectedShare.hasAlterPermission();
		selectedItems[3] = selectedShare.hasOwnerPermission();
		
		SelectListDialogFragment dialogFragment = SelectListDialogFragment.newInstance(CODE_SELECT_PERMISSIONS, 
				R.string.actionmode_share_edit, 
				R.array.permissions,
				selectedItems);
		dialogFragment.show(getFragmentManager());
	}

	@Override
	public void onConfirmed(Integer code) {
		switch (code) {
			case CODE_ITEM_DELETE:
				// Deletes each share captured in selectedObjects when the action item was pressed,
				// removing it from both the data source and the shown list.
				for (Share object : selectedObjects) {
					shareDataSource.delete(object);
					items.remove(object);
				}
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onRejected(Integer code) {

	}
}
