/*
 * Collects the parts of a SELECT statement in separate lists through the add methods, then
 * buildSQL joins each list with its own separator and buildArgs returns the bound values.
 * Arguments bind to "?" placeholders by position, so they must be added in the same order as the
 * clauses holding those placeholders. Every add method ignores null input.
 */
package com.garralia.SQLite.model.db;

import com.garralia.util.Util;

import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * A helper class used to build SQL queries
 */
public class SQLQuery {
	private LinkedList<String> select = new LinkedList<String>();
	private LinkedList<String> from = new LinkedList<String>();
	private LinkedList<String> where = new LinkedList<String>();
	private LinkedList<String> having = new LinkedList<String>();
	private LinkedList<String> groupBy = new LinkedList<String>();
	private LinkedList<String> orderBy = new LinkedList<String>();
	/**
	 * Holds the bound values, already turned into strings by addArg, in placeholder order.
	 */
	private LinkedList<String> args = new LinkedList<String>();
	
	public SQLQuery() { }
	
	public SQLQuery(String select) {
		this();
		this.select.add(select);
	}
	
	public String buildSQL() {
		String sSelect;
		String sFrom;
		String sWhere;
		String sGroupBy;
		String sOrderBy;
		String sHaving;

		if (select.size() > 0)
			sSelect = concatList(select, ", ");
		else
			sSelect = "*";

		// From parts are joined by spaces, so a table and its join clauses can be added one by
		// one; at least one is needed for a complete statement.
		if (from.size() > 0)
			sFrom = concatList(from, " ");
		else
			sFrom = "";

		// Each condition is wrapped in parentheses before the AND joining, so a condition
		// containing OR keeps its meaning, e.g. "a = ? OR b = ?" and "c IS NULL" give " WHERE (a =
		// ? OR b = ?) AND (c IS NULL)".
		if (where.size() > 0)
			sWhere = " WHERE (" + concatList(where, ") AND (") + ")";
		else
			sWhere = "";
		
		if (groupBy.size() > 0)
			sGroupBy = " GROUP BY " + concatList(groupBy, ", ");
		else
			sGroupBy = "";

		if (having.size() > 0)
			sHaving = " HAVING " + concatList(having, " AND ");
		else
			sHaving = "";
		
		if (orderBy.size() > 0)
			sOrderBy = " ORDER BY " + concatList(orderBy, ", ");
		else
			sOrderBy = "";


		return "SELECT " + sSelect + " FROM " + sFrom + sWhere + sGroupBy + sHaving + sOrderBy;
	}
	
	public String[] buildArgs() {
		return Util.toStringArray(args);
	}
	
	public void addSelect(String select) {
		if (select == null)
			return;
		this.select.add(select);
	}

	public void addSelect(String select, boolean groupBy) {
		if (select == null)
			return;
		addSelect(select);
		if (groupBy)
			addGroupBy(select);
	}
	
	public void addOrderBy(String orderBy) {
		if (orderBy == null)
			return;
		this.orderBy.add(orderBy);
	}
	
	public void addFrom(String from) {
		if (from == null)
			return;
		this.from.add(from);
	}
	
	public void addWhere(String where) {
		if (where == null)
			return;
		this.where.add(where);
	}

	public void addWhere(String where, Object arg) {
		// A null argument drops the condition as well, so addWhereEquals with a null value adds no
		// filter at all rather than an IS NULL test.
		if (where == null || arg == null)
			return;
		addWhere(where);
		addArg(arg);
	}

	public void addWhereNull(String column, Boolean isNull) {
		if (column == null || isNull == null)
			return;
		
		addWhere(column + 
				" IS " + (isNull ? "" : "NOT ") + "NULL");
	}
	
	public void addWhereEquals(String column, Object value) {
		addWhere(column + " = ?", value);
	}
	
	public void addGroupBy(String groupBy) {
		if (groupBy == null)
			return;
		this.groupBy.add(groupBy);
	}
	
	/**
	 * Booleans become "1" or "0" and DateTimes become epoch milliseconds, so they compare against
	 * columns holding 1/0 or millisecond values.
	 */
	public void addArg(Object arg) {
		if (arg == null)
			return;
		else if (arg instanceof Boolean)
			arg = ((Boolean) arg ? "1" : "0");
		else if (arg instanceof DateTime)
			arg = ((DateTime)arg).getMillis();
		args.add(arg.toString());
	}
	
	public void addHaving(String where) {
		if (where == null)
			return;
		this.having.add(where);
	}
	
	/**
	 * Prepends the separator to each item, then strips the first one: ["a","b"] with ", " gives ",
	 * a, b" and then "a, b".
	 */
	private String concatList(LinkedList<String> list, String seperator) {
		StringBuilder sb = new StringBuilder();
		for (String s : list)
			sb.append(seperator + s);
		String ret = "";
		if (sb.length() > 0)
			ret = sb.substring(seperator.length());
		return (ret == null ? "" : ret);
	}
	
	@Override
	public String toString() {
		return buildSQL();
	}
}
