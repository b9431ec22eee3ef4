/*
 * Adds a list key to the shared query filter; the setter returns the filter so calls can be
 * chained.
 */
package com.garralia.cooplist.db;

public class Filter extends com.garralia.SQLite.model.db.Filter {

	private static final long serialVersionUID = -8365225256743321633L;
	private Integer listPK;
	
	public Integer getListPK() {
		return listPK;
	}
	public Filter setListPK(Integer listPK) {
		this.listPK = listPK;
		return this;
	}
}
