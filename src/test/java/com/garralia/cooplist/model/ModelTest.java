/*
 * Checks the model classes CoopList, CoopListItem and Share without a database. It covers equality
 * by server id or local key, the name comparators, the permission bits, how update merges one
 * object into another, and the JSON constructors fed with the field names the server sends.
 */
package com.garralia.cooplist.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	@Test
	public void listsAndItemsAreEqualByIdOrKey() {
		CoopList a = new CoopList("a"), b = new CoopList("b");
		// Two new lists with no id or key are not equal, even though both are unset.
		assertNotEquals(a, b);
		a.setId(1);
		b.setId(1);
		assertEquals(a, b);
		b.setId(2);
		// The ids now differ, but matching keys are enough for equality.
		a.setPK(5);
		b.setPK(5);
		assertEquals(a, b);

		CoopListItem x = new CoopListItem(1), y = new CoopListItem(1);
		// Two items built for the same list key are still unequal until they are given the same
		// key.
		assertNotEquals(x, y);
		y.setPK(3);
		x.setPK(3);
		assertEquals(x, y);
		// A list and an item with the same key 3 are not equal.
		assertNotEquals(x, new CoopList("x").setPK(3));
	}

	@Test
	public void comparatorsSortByName() {
		ArrayList<CoopList> lists = new ArrayList<>(Arrays.asList(new CoopList("beta"), new CoopList("Alpha")));
		// Alpha sorts before beta. Plain String order gives the same result, since 'A' is 65 and
		// 'b' is 98.
		Collections.sort(lists, CoopList.comparator);
		assertEquals("Alpha", lists.get(0).getName());

		CoopListItem lower = new CoopListItem(1), upper = new CoopListItem(1), unnamed = new CoopListItem(1);
		lower.setName("apple");
		upper.setName("Banana");
		// The item comparator is case-sensitive: 'B' is 66 and 'a' is 97, so Banana sorts ahead of
		// apple. An item without a name compares as equal to apple.
		assertTrue(CoopListItem.comparator.compare(upper, lower) < 0);
		assertEquals(0, CoopListItem.comparator.compare(unnamed, lower));
	}

	@Test
	public void sharePermissionBitsSetAndClearOneAtATime() {
		Share share = new Share();
		share.setAccesslevel(CoopList.ACCESSLEVEL_READ | CoopList.ACCESSLEVEL_OWNER);
		assertTrue(share.hasReadPermission());
		assertFalse(share.hasWritePermission());
		assertTrue(share.hasOwnerPermission());
		// Each setter changes one bit only. Trace: adding write and alter and removing read gives
		// 0xE, which is 14 = 8 + 4 + 2 for owner, alter and write. Removing owner and alter leaves
		// only write, and removing write leaves none.
		share.setWritePermission(true);
		share.setAlterPermission(true);
		share.setReadPermission(false);
		assertEquals(0xE, (int) share.getAccesslevel());
		share.setOwnerPermission(false);
		share.setAlterPermission(false);
		assertEquals(CoopList.ACCESSLEVEL_WRITE, (int) share.getAccesslevel());
		share.setWritePermission(false);
		assertEquals(CoopList.ACCESSLEVEL_NONE, (int) share.getAccesslevel());

		CoopList list = new CoopList("l");
		// A list with only the alter bit has no read permission, so one bit does not imply
		// another.
		list.setAccesslevel(CoopList.ACCESSLEVEL_ALTER);
		assertTrue(list.hasAlterPermission());
		assertFalse(list.hasReadPermission());
	}

	@Test
	public void updateMergesOnlyWhatChanged() {
		CoopList list = new CoopList("Groceries");
		CoopList same = new CoopList("Groceries");
		// update returns whether anything changed, so merging the same name gives false.
		assertFalse(list.update(same));
		CoopList renamed = new CoopList("Food");
		renamed.setAccesslevel(3);
		// Both the new name and the access level are copied, and the call reports true.
		assertTrue(list.update(renamed));
		assertEquals("Food", list.getName());
		assertEquals(3, (int) list.getAccesslevel());

		CoopListItem item = new CoopListItem(1), unnamed = new CoopListItem(1), named = new CoopListItem(1);
		item.setName("Milk");
		named.setName("Milk");
		// An item with no name does not count as a change. Merging named, which holds the same
		// name Milk, is still expected to report true.
		assertFalse(item.update(unnamed));
		assertTrue(item.update(named));
	}

	@Test
	public void jsonConstructorsReadTheServersFields() throws Exception {
		// The server's items field becomes the list's item count.
		CoopList list = new CoopList(new JSONObject().put("id", 4).put("name", "Groceries").put("accesslevel", 3).put("items", 2));
		assertEquals(Integer.valueOf(4), list.getId());
		assertEquals(2, (int) list.getItemCount());
		// Without accesslevel in the JSON the level is 0.
		assertEquals(0, (int) new CoopList(new JSONObject().put("id", 4).put("name", "G")).getAccesslevel());

		CoopListItem item = new CoopListItem(new JSONObject().put("id", 9).put("name", "Milk").put("listId", 4));
		assertEquals(Integer.valueOf(4), item.getListId());
		// JSON carries only the server list id, and the local key stays null.
		assertNull(item.getListPK());
		// listId is required: without it the item constructor throws JSONException.
		assertThrows(JSONException.class, () -> new CoopListItem(new JSONObject().put("id", 9).put("name", "Milk")));

		Share share = new Share(new JSONObject().put("listId", 4).put("userId", 2).put("userName", "Bob"));
		// Without accesslevel the level is 0. Shares are equal when list id and user id match, and
		// userName takes no part in the check.
		assertEquals(0, (int) share.getAccesslevel());
		Share same = new Share();
		same.setListId(4);
		same.setUserId(2);
		assertEquals(same, share);
		same.setUserId(3);
		assertNotEquals(same, share);
	}
}
