/*
 * Records one user's rights on one list, built from JSON or by setters and written to the local
 * Share table by getContentValues. accesslevel uses the bit flags of CoopList; the
 * has...Permission methods each test one bit, and the set...Permission methods set or clear it.
 * Two shares are equal when they name the same list id and user id, whatever their local keys.
 */
package com.garralia.cooplist.model;

import android.content.ContentValues;

import com.garralia.SQLite.model.db.DatabaseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share object represents the sharing of a CoopList; 
 * a Share exists for every CoopList shared with another user.
 * NOTE: a Share object always represents a single
 * user and the rights that user has on a list. 
 *
 */
public class Share extends DatabaseObject {

	//
	// Member Variables
	//
	
	private static final long serialVersionUID = -8914340024235623047L;
	
	private Integer listPk;
	private Integer listId;
	private Integer userId;
	private String userName;
	/**
	 * Has no default, so the permission methods need it set, by the JSON constructor or
	 * setAccesslevel, before they are called.
	 */
	private Integer accesslevel;
	
	//
	// Constructors
	//
	
	public Share() {} 
	
	public Share(JSONObject jsonObject) throws JSONException {
		this.listId = jsonObject.getInt("listId");
		this.userId = jsonObject.getInt("userId");
		this.userName = jsonObject.getString("userName");
		// optInt gives 0 when the key is missing, which means no rights; listPk stays null until
		// setListPk.
		this.accesslevel = jsonObject.optInt("accesslevel");
	}
	
	//
	// Overridden Methods
	//
	
	@Override
	public boolean equals(Object o) {
		// Compares list id and user id, so both must be non-null on the other share.
		return (o instanceof Share) ? 
			((Share) o).getListId().equals(this.listId) &&
			((Share) o).getUserId().equals(this.userId) 
			: false;
	}
	
	//
	// DatabaseObject Implementation Methods
	//
	
	@Override
	public String getTableName() {
		return "Share";
	}

	@Override
	public String getPKColumnName() {
		return "share_pk";
	}

	@Override
	public String getDeleteDateColumnName() {
		return "share_datetimeDelete";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		// Key and change time are put only when set.
		if (this.pk != null) {
			contentValues.put("share_pk", this.pk);
		}
		// The list is stored by its local key listPk; listId is not written.
		contentValues.put("share_listPk", this.listPk);
		contentValues.put("share_userId", this.userId);
		contentValues.put("share_userName", this.userName);
		contentValues.put("share_accesslevel", this.accesslevel);
		if (this.datetimeChange != null) {
			contentValues.put("share_datetimeChange", this.datetimeChange.getMillis());
		}
		return contentValues;
	}
	
	//
	// Accesslevel Query Methods
	//
	
	public boolean hasReadPermission() {
		// For example accesslevel 5 (read and alter) gives 5 & 1 = 1, so read is true, and 5 & 2 =
		// 0, so write is false.
		return (this.accesslevel & CoopList.ACCESSLEVEL_READ) == CoopList.ACCESSLEVEL_READ;
	}

	public boolean hasWritePermission() {
		return (this.accesslevel & CoopList.ACCESSLEVEL_WRITE) == CoopList.ACCESSLEVEL_WRITE;
	}
	
	public boolean hasAlterPermission() {
		return (this.accesslevel & CoopList.ACCESSLEVEL_ALTER) == CoopList.ACCESSLEVEL_ALTER;
	}
	
	public boolean hasOwnerPermission() {
		return (this.accesslevel & CoopList.ACCESSLEVEL_OWNER) == CoopList.ACCESSLEVEL_OWNER;
	}
	
	public void setReadPermission(boolean hasPermission) {
		if (hasPermission) {
			this.accesslevel = this.accesslevel | CoopList.ACCESSLEVEL_READ;
		} else {
			// READ ^ 0xF is 0xE, so the AND clears the read bit and keeps the write, alter and
			// owner bits: 7 becomes 6.
			this.accesslevel = this.accesslevel & (CoopList.ACCESSLEVEL_READ ^ 0xF);
		}
	}

	public void setWritePermission(boolean hasPermission) {
		if (hasPermission) {
			this.accesslevel = this.accesslevel | CoopList.ACCESSLEVEL_WRITE;
		} else {
			// WRITE ^ 0xF is 0xD, so 7 becomes 5 while the other three flags stay.
			this.accesslevel = this.accesslevel & (CoopList.ACCESSLEVEL_WRITE ^ 0xF);
		}
	}
	
	public void setAlterPermission(boolean hasPermission) {
		if (hasPermission) {
			this.accesslevel = this.accesslevel | CoopList.ACCESSLEVEL_ALTER;
		} else {
			this.accesslevel = this.accesslevel & (CoopList.ACCESSLEVEL_ALTER ^ 0xF);
		}
	}
	
	public void setOwnerPermission(boolean hasPermission) {
		if (hasPermission) {
			this.accesslevel = this.accesslevel | CoopList.ACCESSLEVEL_OWNER;
		} else {
			this.accesslevel = this.accesslevel & (CoopList.ACCESSLEVEL_OWNER ^ 0xF);
		}
	}
	
	//
	// Getters & Setters
	//
	
	public Integer getListPk() {
		return listPk;
	}

	public void setListPk(Integer listPk) {
		this.listPk = listPk;
	}

	public Integer getListId() {
		return listId;
	}

	public void setListId(Integer listId) {
		this.listId = listId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getAccesslevel() {
		return accesslevel;
	}

	public void setAccesslevel(Integer accessLevel) {
		this.accesslevel = accessLevel;
	}

	public String getUsername() {
		return userName;
	}

	public void setUsername(String username) {
		this.userName = username;
	}
	
}
