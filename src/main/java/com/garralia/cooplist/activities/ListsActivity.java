/*
 * Main screen listing every stored CoopList. From it the user opens a list's items, creates,
 * edits, shares or deletes lists, and logs out. items is the adapter's backing list and is
 * refilled from ListDataSource at creation, on each window focus gain and on data-model changes.
 * The multi-choice action mode snapshots the checked lists, then opens ListDialogFragment,
 * ShareActivity or a ConfirmDialogFragment whose answer arrives in onConfirmed, where the request
 * code picks between deletion and logout. onCreate also registers with Google Cloud Messaging on a
 * background thread and can jump straight into one list named by the "listId" extra.
 */
package com.garralia.cooplist.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.components.ListArrayAdapter;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ShareDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.dialogs.ListDialogFragment;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.services.DataModelChangeReceiver;
import com.garralia.cooplist.services.SyncService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class ListsActivity extends Activity implements ListDialogFragment.OnListInputListener, DataModelChangeReceiver.DataModelChangeReceiverInterface, ConfirmDialogFragment.OnConfirmResultListener {
	private ArrayList<CoopList> items;
	private ListView list;
	private ListArrayAdapter adapter;
	private ListDataSource listDataSource;
	private DataModelChangeReceiver dataModelChangeReceiver;
	private ActionMode mActionMode;

	private final int CODE_LIST_EDIT = 75389458;
	private final int CODE_LIST_NEW = 75412895;
	private final int CODE_LIST_DELETE = 84579135;
	private final int CODE_LOGOUT = 47359764;
	/**
	 * Checked lists captured when an action button is pressed; onConfirmed deletes from this copy
	 * after the action mode has ended.
	 */
	protected ArrayList<CoopList> selectedObjects = new ArrayList<CoopList>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);

		listDataSource = new ListDataSource(this);

		items = new ArrayList<CoopList>();
		list = (ListView) findViewById(R.id.lists_lists_listview);
		adapter = new ListArrayAdapter(this, items);
		list.setAdapter(adapter);
		this.onDataModelChange();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ListsActivity.this, ItemsActivity.class);
				// The list travels serialized as extra "list", which ItemsActivity requires.
				intent.putExtra("list", items.get(position));
				ListsActivity.this.startActivity(intent);
			}

		});

		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mActionMode = mode;
				mode.getMenuInflater().inflate(R.menu.actionmode_list, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				updateActionMode(mode);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				selectedObjects.clear();
				selectedObjects = new ArrayList<CoopList>();
				SparseBooleanArray checked = list.getCheckedItemPositions();

				// Only positions whose value is true are taken; for example {0:true, 2:false}
				// selects just the list at position 0.
				for (int i = 0; i < checked.size(); i++) {
					int key = checked.keyAt(i);
					if (checked.get(key)) {
						selectedObjects.add(adapter.getItem(key));
					}
				}

                SparseBooleanArray checkedPositions;
                int index;
                int position;

				switch (item.getItemId()) {
				case R.id.actionmode_list_delete:
					ConfirmDialogFragment.newInstance(CODE_LIST_DELETE, R.string.delete, R.string.confirm_message).show(getFragmentManager());
					endActionMode();
					return true;
				case R.id.actionmode_list_edit:
					// Edit and share are enabled only with exactly one checked row, so the first
					// true entry is that row; keyAt converts its array index into the list
					// position.
					checkedPositions = list.getCheckedItemPositions();
					index = checkedPositions.indexOfValue(true);
					position = checkedPositions.keyAt(index);
					ListDialogFragment dialogFragment = ListDialogFragment.newInstance(CODE_LIST_EDIT, R.string.dialog_list_edit_title, items.get(position));
					dialogFragment.show(getFragmentManager());
					endActionMode();
					return true;
				case R.id.actionmode_list_share:
					checkedPositions = list.getCheckedItemPositions();
					index = checkedPositions.indexOfValue(true);
					position = checkedPositions.keyAt(index);
					Intent intent = new Intent(ListsActivity.this, ShareActivity.class);
					intent.putExtra("list", items.get(position));
					ListsActivity.this.startActivity(intent);
					endActionMode();
					return true;
				default:
					endActionMode();
					return false;
				}
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				updateActionMode(mode);
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				mActionMode = null;
			}

			private void updateActionMode(ActionMode mode) {
				mode.setTitle(String.format(getResources().getString(R.string.actionmode_title_selectedcount), list.getCheckedItemCount()));
				mode.getMenu().findItem(R.id.actionmode_list_edit).setEnabled(list.getCheckedItemCount() == 1);
				mode.getMenu().findItem(R.id.actionmode_list_share).setEnabled(list.getCheckedItemCount() == 1);
			}

		});
		
		
		
		// Registration runs off the main thread because GoogleCloudMessaging.register performs
		// blocking network I/O.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Check for play services
				final ValueDataSource valueDataSource = new ValueDataSource(ListsActivity.this);
				String registrationId = valueDataSource.getString("gcm_reg_id");

				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ListsActivity.this) == com.google.android.gms.common.ConnectionResult.SUCCESS) {

					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ListsActivity.this);
					String regid;
					try {
						regid = gcm.register("YOUR_GCM_SENDER_ID");

						// The web service is contacted only when no id is stored yet or the new id
						// differs. The stored value changes only in the success callback, so a
						// failed upload is tried again on the next start.
						if (registrationId == null || !registrationId.equals(regid)) {
							WebServiceClient ws = new WebServiceClient();
							WebServiceClient.OnGcmRegistrationListener gcmRegistrationListener = new WebServiceClient.OnGcmRegistrationListener() {
	
								@Override
								public void onError(Exception exception) {
									exception.printStackTrace();
								}
	
								@Override
								public void onGcmRegistration(String gcmId) {
									valueDataSource.put("gcm_reg_id", gcmId);
								}
	
							};
							ws.registerGcmId(gcmRegistrationListener, regid);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

		// The default of 0 means the extra is absent; a positive id opens that list's
		// ItemsActivity on top of this screen, and an id with no match leaves this screen showing.
		int listId = getIntent().getIntExtra("listId", 0);
		if (listId > 0) {
			Filter filter = new Filter();
			filter.setId(listId);
			ArrayList<CoopList> lists = listDataSource.get(filter);
			if (!lists.isEmpty()) {
				CoopList coopList = lists.get(0);
				Intent intent = new Intent(this, ItemsActivity.class);
				intent.putExtra("list", coopList);
				this.startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		dataModelChangeReceiver = new DataModelChangeReceiver();
		registerReceiver(dataModelChangeReceiver, new IntentFilter("DATAMODEL_CHANGE_EVENT"));
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Reloads all lists whenever the window regains focus, for example after a dialog closes
        // or the user returns from ItemsActivity, so changes made elsewhere appear.
        if (hasFocus)
        {
        	items.clear();
        	items.addAll(this.listDataSource.get(null));
        	adapter.notifyDataSetChanged();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(dataModelChangeReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// After logout nobody is logged in, so nothing is synced.
		if (new ValueDataSource(this).getString("uuid") != null) {
			Intent syncIntent = new Intent(this, SyncService.class);
			startService(syncIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lists, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		case R.id.menu_lists_new_list:
			// A new empty CoopList, stored only if the dialog hands it to onListInput.
			ListDialogFragment dialogFragment = ListDialogFragment.newInstance(CODE_LIST_NEW, R.string.dialog_list_new_title, new CoopList());
			dialogFragment.show(getFragmentManager());

			return true;
		case R.id.menu_lists_logout:
			// The answer comes back to onConfirmed with CODE_LOGOUT.
			ConfirmDialogFragment.newInstance(CODE_LOGOUT, R.string.confirm_message).show(getFragmentManager());
			return true;
		default:
			return false;
		}
	}

	private void endActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onListInput(Integer code, CoopList list) {
		// Removing before adding keeps an edited list from appearing twice, and the sort restores
		// CoopList.comparator's order.
		this.listDataSource.add(list);

		items.remove(list);
		items.add(list);
		Collections.sort(items, CoopList.comparator);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDataModelChange() {
		items.clear();
		items.addAll(this.listDataSource.get(null));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfirmed(Integer code) {
		// The codes can serve as case labels because they are final fields initialized with
		// constants.
		switch (code) {
		case CODE_LIST_DELETE:
			for (CoopList list : selectedObjects) {
				items.remove(list);
				this.listDataSource.delete(list);
			}
			adapter.notifyDataSetChanged();
			break;
		case CODE_LOGOUT:
			// Clear the locally stored data
			ValueDataSource valueDataSource = new ValueDataSource(this);
			// Clearing the value store removes the uuid, so onStop, which runs after finish,
			// starts no sync. The static UUID is reset too, then items, shares and lists are wiped
			// before the login screen opens.
			valueDataSource.clear();
			WebServiceClient.UUID = null;

			ItemDataSource itemDataSource = new ItemDataSource(this);
			itemDataSource.clear();

			ShareDataSource shareDataSource = new ShareDataSource(this);
			shareDataSource.clear();

			this.listDataSource.clear();

			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);

			// Finishing removes this screen, so Back from the login screen does not return to the
			// emptied lists.
			finish();

			break;
		}
	}

	@Override
	public void onRejected(Integer code) {
	}

}
