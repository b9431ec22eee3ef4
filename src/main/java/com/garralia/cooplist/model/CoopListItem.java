/*
 * Holds one item of a list as kept in the local CoopListItem table and as received in JSON. An
 * item points to its list two ways: listPK, the local key of the list row, and listId, the list's
 * id in JSON data. getContentValues writes listPK, while the JSON constructor fills only listId.
 * update copies a new name in, and equals matches by id or local key.
 */
package com.garralia.cooplist.model;

import android.content.ContentValues;

import com.garralia.SQLite.model.db.DatabaseObject;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CoopListItem represents an item (line) on an CoopList object.
 *
 */
public class CoopListItem extends DatabaseObject implements Serializable {

	//
	// Member Variables
	//
	
	private static final long serialVersionUID = 1679753955580166378L;
	
	public static Comparator<CoopListItem> comparator = new Comparator<CoopListItem>() {

		@Override
		public int compare(CoopListItem lhs, CoopListItem rhs) {
			String lhsName = lhs.getName();
			String rhsName = rhs.getName();
			// Case-sensitive, unlike compareTo, and treats the pair as equal when either name is
			// null.
			return (lhsName != null && rhsName != null) ? lhsName.compareTo(rhsName) : 0;
		}
	};
	
	private Integer id;	
	private Integer listId;
	private Integer listPK;
	private String name;
	
	//
	// Constructors
	//
	
	public CoopListItem(Integer listPk) {
		// Items made here start with no id or listId, only the owning list's local key.
		this.listPK = listPk;
	}
	
	public CoopListItem(JSONObject jsonObject) throws JSONException {
		super();
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.listId = jsonObject.getInt("listId");
	}
	
	//
	// Overridden Methods
	//
	
	@Override
	public String toString() {
		return this.name;
	}
	
	public int compareTo(CoopListItem another) {
		return this.name.compareToIgnoreCase(another.getName());
	}
	
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof CoopListItem) {
			// Same rule as CoopList.equals: id or key must be present on both sides and match, so
			// an item with neither equals nothing.
			boolean idCompare = false, pkCompare = false;
			if (this.id != null && ((CoopListItem) o).getId() != null) {
				idCompare = this.id.equals(((CoopListItem) o).getId());
			}
			if (this.pk != null && ((CoopListItem) o).getPK() != null) {
				pkCompare = this.pk.equals(((CoopListItem) o).getPK());
			}
			b = idCompare || pkCompare;
		}
		return b;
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
	
	public void setName(String name) {
		this.name = name;
	}

	public Integer getListId() {
		return listId;
	}
	
	public void setListId(Integer listId) {
		this.listId = listId;
	}
	
	public Integer getListPK() {
		return listPK;
	}

	public void setListPk(Integer listPk) {
		this.listPK = listPk;
	}
	
	//
	// DatabaseObject Implementation Methods
	//
	
	@Override
	public String getTableName() {
		return "CoopListItem";
	}

	@Override
	public String getPKColumnName() {
		return "coopListItemPK";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Key, change time and id are added only when set; listPK and name are always put, even
		// when null.
		if (this.pk != null) {
			contentValues.put("coopListItemPK", this.pk);
		}
		if (this.datetimeChange != null) {
			contentValues.put("coopListItemChanged", this.datetimeChange.getMillis());
		}
		if (this.id != null) {
			contentValues.put("coopListItemId", this.id);
		}
		contentValues.put("coopListItem_listPK", this.listPK);
		contentValues.put("coopListItemName", this.name);
		return contentValues;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getDeleteDateColumnName() {
		return "coopListItemDelete";
	}

	public Boolean update(CoopListItem item) {
		boolean changed = false;
		// Unlike CoopList.update, any non-null name is copied and reported as a change, even when
		// it equals the current one.
		if (item.getName() != null) {
			this.name = item.getName();
			changed = true;
		}
		return changed;
	}

}
