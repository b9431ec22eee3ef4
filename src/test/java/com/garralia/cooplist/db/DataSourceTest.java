/*
 * Exercises the SQLite data sources on the Robolectric app's database: upgrading a version 2 file,
 * and adding, replacing, filtering and deleting lists, items and shares. Each source is built from
 * the Application, and results are read back through get with a Filter, where null means no
 * filter. The tests expect add to fill in a missing local list key from the server list id, so a
 * record given either one can be matched to the stored row.
 */
package com.garralia.cooplist.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.model.Share;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a list with the given server id, or with none when id is null.
	 */
	private static CoopList list(String name, Integer id) {
		CoopList list = new CoopList(name);
		list.setId(id);
		return list;
	}

	private static Filter byId(int id) {
		Filter filter = new Filter();
		filter.setId(id);
		return filter;
	}

	@Test
	public void version2DatabaseUpgradesToTheVersion4Schema() {
		// The file is opened at DBOpenHelper's path directly rather than through the helper, so it
		// can be given version 2 tables and a version number before any data source opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBOpenHelper.DB_NAME), null);
		// Only these three tables are made. The table that ShareDataSource writes to below must
		// therefore come from the upgrade.
		db.execSQL(com.garralia.SQLite.model.db.DBOpenHelper.CREATE_TABLE_Value);
		db.execSQL(DBOpenHelper.CREATE_TABLE_List);
		db.execSQL(DBOpenHelper.CREATE_TABLE_Item);
		db.execSQL("INSERT INTO CoopList (coopListPK, coopListId, coopListName) VALUES (1, 7, 'Old')");
		db.setVersion(2);
		db.close();

		// Opening through ListDataSource runs the upgrade. The old row must keep its name and get
		// access level 15, which holds all four bits 1, 2, 4 and 8.
		CoopList old = new ListDataSource(app).get(null).get(0);
		assertEquals("Old", old.getName());
		assertEquals(15, (int) old.getAccesslevel());
		Share share = new Share();
		share.setListId(7);
		share.setUserId(3);
		share.setAccesslevel(CoopList.ACCESSLEVEL_READ);
		new ShareDataSource(app).add(share);
		// The share names the list by its server id 7 and is expected to count toward that list's
		// share count.
		assertEquals(1, (int) new ListDataSource(app).get(null).get(0).getShareCount());

		SQLiteDatabase upgraded = new DBOpenHelper(app).getWritableDatabase();
		assertEquals(4, upgraded.getVersion());
		// A database left by a newer version is built again, empty, in this version's schema.
		upgraded.setVersion(5);
		// Closing stores version 5, so the next open sees a database from a newer version; the two
		// assertions expect it to come back empty.
		upgraded.close();
		assertTrue(new ListDataSource(app).get(null).isEmpty());
		assertTrue(new ShareDataSource(app).get(null).isEmpty());
	}

	@Test
	public void listsAreLoggedReplacedByIdAndSoftDeleted() {
		ListDataSource lists = new ListDataSource(app);
		// add returns the list with its local key set, and with logging on it also stamps a change
		// time.
		CoopList groceries = lists.add(list("Groceries", 7));
		assertNotNull(groceries.getPK());
		assertNotNull(lists.get(null).get(0).getDatetimeChange());

		// With logging off no change time is set; the same id replaces the row.
		lists.setLoggingEnabled(false);
		// Unsent has no server id and is added with logging off, so a filter on changes since one
		// minute ago still finds only Groceries.
		lists.add(list("Unsent", null));
		Filter changed = new Filter();
		changed.setDatetimeChangeStart(DateTime.now().minusMinutes(1));
		assertEquals(1, lists.get(changed).size());
		assertEquals("Groceries", lists.get(changed).get(0).getName());
		// Food has the same server id 7, so it replaces Groceries' row rather than adding a new
		// one. That leaves two lists, Food and Unsent, with id 7 now reading Food.
		lists.add(list("Food", 7));
		assertEquals(2, lists.get(null).size());
		assertEquals("Food", lists.get(byId(7)).get(0).getName());

		lists.setLoggingEnabled(true);
		// groceries still carries the key of the row that now holds Food, so this marks Food
		// deleted. get(null) then leaves it out, while the deleted filter finds it with a delete
		// time, because logging is back on.
		lists.delete(groceries);
		assertEquals(1, lists.get(null).size());
		Filter deleted = new Filter();
		deleted.setDeleted(true);
		assertEquals("Food", lists.get(deleted).get(0).getName());
		deleted.setDatetimeDeleteStart(DateTime.now().minusMinutes(1));
		assertEquals(1, lists.get(deleted).size());
		// An empty Filter, unlike null, is expected to return deleted rows too, so both lists come
		// back.
		deleted.setDeleted(null);
		deleted.setDatetimeDeleteStart(null);
		assertEquals(2, lists.get(deleted).size());

		// Adding a deleted list again brings it back.
		lists.add(groceries);
		assertEquals(2, lists.get(null).size());
		// setListPK looks up the key by server id, and a list without one is expected to throw.
		assertThrows(RuntimeException.class, () -> lists.setListPK(new CoopList("No id")));
	}

	@Test
	public void itemsBelongToALocalListAndCountOnlyWhileNotDeleted() {
		CoopList groceries = new ListDataSource(app).add(list("Groceries", 7));
		ItemDataSource items = new ItemDataSource(app);
		CoopListItem lost = new CoopListItem((Integer) null);
		lost.setListId(99);
		// List id 99 matches no stored list, so add must throw rather than store an item with no
		// list.
		assertThrows(RuntimeException.class, () -> items.add(lost));

		CoopListItem milk = new CoopListItem((Integer) null);
		milk.setListId(7);
		milk.setId(30);
		milk.setName("Milk");
		items.add(milk);
		// Adding by server list id fills in the list's local key on the item.
		assertEquals(groceries.getPK(), milk.getListPK());
		// bread is tied to the list only by local key and has no server id of its own.
		CoopListItem bread = new CoopListItem(groceries.getPK());
		bread.setName("Bread");
		items.add(bread);

		// An item with a known id but no key replaces the stored row.
		CoopListItem renamed = new CoopListItem((Integer) null);
		renamed.setListId(7);
		renamed.setId(30);
		renamed.setName("Oat milk");
		items.add(renamed);
		// The replacement takes over milk's key, so the list still holds two items.
		assertEquals(milk.getPK(), renamed.getPK());
		assertEquals(2, items.get(new Filter().setListPK(groceries.getPK())).size());
		assertEquals(Integer.valueOf(7), items.get(byId(30)).get(0).getListId());
		assertEquals(2, (int) new ListDataSource(app).get(null).get(0).getItemCount());

		// Deleting bread drops the list's item count from 2 to 1, so deleted items are not
		// counted.
		items.delete(bread);
		assertEquals(1, (int) new ListDataSource(app).get(null).get(0).getItemCount());
		assertEquals("Oat milk", items.get(null).get(0).getName());
		items.clear();
		assertEquals(0, (int) items.getCount());
	}

	@Test
	public void sharesAreOnePerListAndUser() {
		CoopList groceries = new ListDataSource(app).add(list("Groceries", 7));
		ShareDataSource shares = new ShareDataSource(app);
		Share share = new Share();
		share.setListId(7);
		share.setUserId(3);
		share.setUsername("Bob");
		share.setAccesslevel(CoopList.ACCESSLEVEL_READ);
		// The share gives only server ids, and add fills in the list's local key.
		shares.add(share);
		assertEquals(groceries.getPK(), share.getListPk());

		// again names the same list by local key and the same user, so it replaces the first
		// share: still one row, now at level 3.
		Share again = new Share();
		again.setListPk(groceries.getPK());
		again.setUserId(3);
		again.setUsername("Bob");
		again.setAccesslevel(3);
		shares.add(again);
		assertEquals(1, shares.get(null).size());
		assertEquals(3, (int) shares.get(new Filter().setListPK(groceries.getPK())).get(0).getAccesslevel());

		// Even with logging off, the deletion hides the share from get(null) and shows it under
		// the deleted filter.
		shares.setLoggingEnabled(false);
		shares.delete(shares.get(null).get(0));
		assertTrue(shares.get(null).isEmpty());
		Filter deleted = new Filter();
		deleted.setDeleted(true);
		assertEquals(1, shares.get(deleted).size());
		deleted.setDatetimeDeleteStart(new DateTime(0));
		assertTrue("logging off sets the delete time to 0", shares.get(deleted).isEmpty());
	}
}
