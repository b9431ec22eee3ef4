/*
 * Shows the items of one CoopList, received as the serializable "list" extra, and lets the user
 * add, edit and delete them. The items ArrayList is the adapter's backing list, so each change
 * mutates it in place and then calls notifyDataSetChanged. A tap, or the edit action with one row
 * checked, opens ItemDialogFragment, whose result comes back through onItemInput. Deleting copies
 * the checked rows into selectedObjects and waits for ConfirmDialogFragment to call onConfirmed.
 * onDataModelChange reloads from ItemDataSource at creation and as the
 * DataModelChangeReceiverInterface callback, and onStop starts SyncService.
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

import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.components.ItemArrayAdapter;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.dialogs.ItemDialogFragment;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.services.DataModelChangeReceiver;
import com.garralia.cooplist.services.SyncService;

import java.util.ArrayList;
import java.util.Collections;

public class ItemsActivity extends Activity implements ItemDialogFragment.OnItemInputListener, ConfirmDialogFragment.OnConfirmResultListener, DataModelChangeReceiver.DataModelChangeReceiverInterface {
	/**
	 * Same instance the adapter was built with; code clears and refills it rather than reassigning
	 * it, so the adapter keeps showing current data.
	 */
	private ArrayList<CoopListItem> items;
	private ListView list;
	private ItemArrayAdapter adapter;
	private CoopList coopList;
	private ItemDataSource itemDataSource;
	private DataModelChangeReceiver dataModelChangeReceiver;
	/**
	 * The open contextual action bar, or null when none is open; kept so menu actions can close it
	 * through endActionMode.
	 */
	private ActionMode mActionMode;

	/**
	 * Request codes given to the dialogs when they are created.
	 */
	private final int CODE_ITEM_EDIT = 74159632;
	private final int CODE_ITEM_NEW = 85259467;
	private final int CODE_ITEM_DELETE = 95128463;
	/**
	 * Snapshot of the checked items, taken when an action-bar button is pressed; onConfirmed
	 * deletes from this copy because the action mode, and with it the list's check state, has
	 * already ended by the time the user answers.
	 */
	private ArrayList<CoopListItem> selectedObjects = new ArrayList<CoopListItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The caller must supply the list as extra "list"; without it getName throws a
		// NullPointerException.
		coopList = (CoopList) getIntent().getSerializableExtra("list");
		this.setTitle(coopList.getName());

		itemDataSource = new ItemDataSource(this);

		items = new ArrayList<CoopListItem>();
		list = (ListView) findViewById(R.id.lists_lists_listview);
		adapter = new ItemArrayAdapter(this, items);
		list.setAdapter(adapter);
		// Loads the first rows only after the adapter is attached, so the first draw already shows
		// this list's items.
		this.onDataModelChange();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemDialogFragment dialogFragment = ItemDialogFragment.newInstance(CODE_ITEM_EDIT, R.string.dialog_item_edit_title, items.get(position));
				dialogFragment.show(getFragmentManager());
			}
		});

		// A long press starts a contextual action mode with multiple selection, driven by the
		// listener below.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mActionMode = mode;
				mode.getMenuInflater().inflate(R.menu.actionmode_item, menu);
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
				// The array can also hold positions whose value is false, so each value is tested;
				// for example {1:true, 3:false, 4:true} yields the items at positions 1 and 4.
				SparseBooleanArray checked = list.getCheckedItemPositions();
				
				for (int i = 0; i < checked.size(); i++) {
					int key = checked.keyAt(i);
					if (checked.get(key)) {
						selectedObjects.add(items.get(key));
					}
				}

				switch (item.getItemId()) {
				case R.id.actionmode_item_delete:
					ConfirmDialogFragment.newInstance(CODE_ITEM_DELETE, R.string.delete, R.string.confirm_message).show(getFragmentManager());
					endActionMode();
					return true;
				case R.id.actionmode_item_edit:
					// Edit is enabled only when exactly one row is checked, so the first true
					// entry is that row: indexOfValue gives its index inside the array and keyAt
					// turns that into the list position.
					SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
					int index = checkedPositions.indexOfValue(true);
					int position = checkedPositions.keyAt(index);
					ItemDialogFragment dialogFragment = ItemDialogFragment.newInstance(CODE_ITEM_EDIT, R.string.dialog_item_edit_title, items.get(position));
					dialogFragment.show(getFragmentManager());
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
				// Runs on every check change, so the title shows the current count and edit is
				// disabled for zero or several rows.
				mode.setTitle(String.format(getResources().getString(R.string.actionmode_title_selectedcount), list.getCheckedItemCount()));
				mode.getMenu().findItem(R.id.actionmode_item_edit).setEnabled(list.getCheckedItemCount() == 1);
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		dataModelChangeReceiver = new DataModelChangeReceiver();
		// Paired with unregisterReceiver in onPause; a fresh receiver is registered on each
		// resume, so DATAMODEL_CHANGE_EVENT broadcasts reach this screen only while it is in the
		// foreground.
		registerReceiver(dataModelChangeReceiver, new IntentFilter("DATAMODEL_CHANGE_EVENT"));
	}

	@Override
	protected void onPause() {
		super.onPause();

		unregisterReceiver(dataModelChangeReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Intent syncIntent = new Intent(this, SyncService.class);
		// Starts a sync every time this screen stops being visible; unlike the lists screen there
		// is no login check here.
		startService(syncIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.items, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_items_new_item:
			// The new item is tied to this list by its primary key and reaches storage only if the
			// dialog returns it through onItemInput.
			CoopListItem newItem = new CoopListItem(coopList.getPK());
			ItemDialogFragment dialogFragment = ItemDialogFragment.newInstance(CODE_ITEM_NEW, R.string.dialog_item_new_title, newItem);
			dialogFragment.show(getFragmentManager());

			return true;
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onItemInput(Integer code, CoopListItem item) {
		// New and edited items both go through add. Removing first replaces an element equal to
		// item instead of duplicating it, a new item is simply appended, and the sort restores
		// CoopListItem.comparator's order.
		this.itemDataSource.add(item);

		items.remove(item);
		items.add(item);
		Collections.sort(items, CoopListItem.comparator);
		adapter.notifyDataSetChanged();
	}

	private void endActionMode() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onConfirmed(Integer code) {
		// Runs for any confirmation code: it removes each snapshot item from the shown list and
		// from storage, then redraws once.
		for (CoopListItem item : selectedObjects) {
			items.remove(item);
			this.itemDataSource.delete(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRejected(Integer code) {}

	@Override
	public void onDataModelChange() {
		// The filter limits the query to this list's primary key, and the result replaces the old
		// contents so rows that are gone disappear.
		Filter filter = new Filter();
		filter.setListPK(coopList.getPK());

		items.clear();
		items.addAll(this.itemDataSource.get(filter));
		adapter.notifyDataSetChanged();
	}

}
