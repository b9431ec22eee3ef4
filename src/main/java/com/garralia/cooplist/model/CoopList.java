/*
 * Holds one shared list as kept in the local CoopList table and as received in JSON, with its id,
 * name, the current user's access bits and its item and share counts. The JSON constructor and
 * update fill it from server data, and getContentValues turns it into table columns. The
 * has...Permission methods each test one bit of accesslevel. Two lists are equal when their ids or
 * their local keys match.
 */
package com.garralia.cooplist.model;

import android.content.ContentValues;

import com.garralia.SQLite.model.db.DatabaseObject;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CoopList represents a list that can be shared with other users,
 * together with the current user's access level and its item and share counts.
 *
 */
public class CoopList extends DatabaseObject implements Serializable {

	//
	// Member Variables
	//
	
	private static final long serialVersionUID = 8894399282135582673L;
	
	/**
	 * Access levels are bit flags combined with OR; for example 3 means read plus write.
	 */
	public static int ACCESSLEVEL_NONE =	0x00000000;
	public static int ACCESSLEVEL_READ =	0x00000001;
	public static int ACCESSLEVEL_WRITE =	0x00000002;
	public static int ACCESSLEVEL_ALTER =	0x00000004;
	public static int ACCESSLEVEL_OWNER =	0x00000008;
	
	/**
	 * Sorts by name ignoring case; both names must be non-null.
	 */
	public static Comparator<CoopList> comparator = new Comparator<CoopList>() {

		@Override
		public int compare(CoopList lhs, CoopList rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	};
	
	private Integer id;
	private String name;
	/**
	 * Defaults of 0 mean no permissions and no items or shares until set.
	 */
	private Integer accesslevel = 0;
	private Integer itemCount = 0;
	private Integer shareCount = 0;
	
	//
	// Constructors
	//
	
	public CoopList(){
		super();
	}

	public CoopList(String name) {
		this.name = name;
	}
	
	public CoopList(JSONObject jsonObject) throws JSONException {
		super();
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		// optInt gives 0 when a key is missing, so a list without accesslevel has no permissions
		// and one without items counts 0; shareCount is not read from JSON.
		this.accesslevel = jsonObject.optInt("accesslevel");
		this.itemCount = jsonObject.optInt("items");
	}
	
	//
	// Overridden Methods
	//
	
	@Override
	public String toString() {
		return this.name;
	}
	
	public int compareTo(CoopList another) {
		return this.name.compareToIgnoreCase(another.getName());
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof CoopList) {
			// Each key is compared only when both sides have it; a list with neither id nor local
			// key equals no list, itself included.
			boolean idCompare = false, pkCompare = false;
			if (this.id != null && ((CoopList) o).getId() != null) {
				idCompare = this.id.equals(((CoopList) o).getId());
			}
			if (this.pk != null && ((CoopList) o).getPK() != null) {
				pkCompare = this.pk.equals(((CoopList) o).getPK());
			}
			b = idCompare || pkCompare;
		}
		return b;
	}
	
	//
	// Accesslevel Query Methods
	//
	
	public boolean hasReadPermission() {
		// Masks out one bit: with accesslevel 3, READ gives 3 & 1 = 1, so true, while ALTER gives
		// 3 & 4 = 0, so false.
		return (accesslevel & ACCESSLEVEL_READ) == ACCESSLEVEL_READ;
	}

	public boolean hasWritePermission() {
		return (accesslevel & ACCESSLEVEL_WRITE) == ACCESSLEVEL_WRITE;
	}
	
	public boolean hasAlterPermission() {
		return (accesslevel & ACCESSLEVEL_ALTER) == ACCESSLEVEL_ALTER;
	}
	
	public boolean hasOwnerPermission() {
		return (accesslevel & ACCESSLEVEL_OWNER) == ACCESSLEVEL_OWNER;
	}
	
	//
	// Getters & Setters
	//
	
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getAccesslevel() {
		return accesslevel;
	}

	public void setAccesslevel(Integer accesslevel) {
		this.accesslevel = accesslevel;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	//
	// DatabaseObject Implementation Methods
	//
	
	@Override
	public String getTableName() {
		return "CoopList";
	}

	@Override
	public String getPKColumnName() {
		return "coopListPK";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Key, change time and id are put only when set, so a list not yet saved or not yet on the
		// server leaves those columns out; access level and counts are not written to this table.
		if (this.pk != null) {
			contentValues.put("coopListPK", this.pk);
		}
		if (this.datetimeChange != null) {
			contentValues.put("coopListChanged", this.datetimeChange.getMillis());
		}
		if (this.id != null) {
			contentValues.put("coopListId", this.id);
		}
		contentValues.put("coopListName", this.name);
		return contentValues;
	}

	public Integer getItemCount() {
		return itemCount;
	}

	public void setItemCount(Integer itemCount) {
		this.itemCount = itemCount;
	}

	@Override
	public String getDeleteDateColumnName() {
		return "coopListDelete";
	}

	public Integer getShareCount() {
		return shareCount;
	}

	public void setShareCount(Integer shareCount) {
		this.shareCount = shareCount;
	}

	public Boolean update(CoopList list) {
		boolean changed = false;
		// Takes the other list's name and access level only when they are non-null and differ, and
		// returns true when either one changed; id and counts stay as they were.
		if (!this.name.equals(list.getName()) && list.getName() != null) {
			this.name = list.getName();
			changed = true;
		}
		if (!this.accesslevel.equals(list.getAccesslevel()) && list.getAccesslevel() != null) {
			this.accesslevel = list.getAccesslevel();
			changed = true;
		}
		return changed;
	}

}
