/*
 * Runs Robolectric checks on a SQLite helper library: how SQLQuery assembles SQL text and its
 * argument array, how Filter keeps its date intervals ordered, DBOpenHelper's list and
 * index-script helpers, and a key-value store persisted through the helper. Each check builds its
 * own objects. The value store works on a database named "library-test".
 */
package com.garralia.SQLite.model.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteLibraryTest {

	/** A value store on the library's own helper, as an app builds one. */
	static class Values extends ValueDataSource {
		/**
		 * Supplies the helper that ValueDataSource works through, at schema version 1.
		 */
		Values(Context context) {
			dbHelper = new DBOpenHelper(context, "library-test", null, 1);
		}
	}

	@Test
	public void sqlQueryBuildsClausesInOrderWithTheirArguments() {
		SQLQuery sql = new SQLQuery();
		// With only a FROM part, the select list defaults to *; the double-brace block calls
		// addFrom inside an anonymous subclass's initializer.
		assertEquals("SELECT * FROM T", new SQLQuery() {{ addFrom("T"); }}.buildSQL());

		// The true flag also groups by the column, which is why "GROUP BY a" appears in the
		// expected SQL.
		sql.addSelect("a", true);
		sql.addSelect("count(*) AS n");
		sql.addFrom("T");
		sql.addFrom("JOIN U ON U.k = T.k");
		sql.addWhereEquals("a", 5);
		// A null value adds no clause at all, so b is missing from the WHERE part.
		sql.addWhereEquals("b", null);
		// The DateTime argument becomes its millis, "1234", and the boolean true becomes "1".
		sql.addWhere("c > ?", new DateTime(1234));
		sql.addWhere("d = ? OR e", true);
		sql.addWhereNull("f", true);
		sql.addWhereNull("g", false);
		// A true flag gives IS NULL, false gives IS NOT NULL, and null adds nothing. Each WHERE
		// clause is wrapped in parentheses and joined with AND, and the arguments follow the
		// placeholders in order.
		sql.addWhereNull("h", null);
		sql.addHaving("n > 1");
		sql.addOrderBy("a");
		assertEquals("SELECT a, count(*) AS n FROM T JOIN U ON U.k = T.k WHERE (a = ?) AND (c > ?) AND (d = ? OR e)"
				+ " AND (f IS NULL) AND (g IS NOT NULL) GROUP BY a HAVING n > 1 ORDER BY a", sql.buildSQL());
		assertArrayEquals(new String[] { "5", "1234", "1" }, sql.buildArgs());
		// A query built from a string with no arguments yields null, not an empty array.
		assertNull(new SQLQuery("x").buildArgs());
	}

	@Test
	public void filterIntervalsStayOpenOrOrdered() {
		Filter filter = new Filter();
		assertNull(filter.getDatetimeChangeStart());
		assertNull(filter.getDateTimeEnd());
		assertEquals(false, filter.getDeleted());

		// A start after the end is lowered to the end, an end before the start raised to it.
		filter.setDatetimeChangeEnd(new DateTime(1000));
		filter.setDatetimeChangeStart(new DateTime(5000));
		assertEquals(1000, filter.getDatetimeChangeStart().getMillis());
		// For the delete interval, start 5000 then end 1000 raises the end to 5000.
		filter.setDatetimeDeleteStart(new DateTime(5000));
		filter.setDatetimeDeleteEnd(new DateTime(1000));
		assertEquals(5000, filter.getDatetimeDeleteEnd().getMillis());
		// Setting null clears only the end; the start is kept.
		filter.setDatetimeDeleteEnd(null);
		assertNull(filter.getDatetimeDeleteEnd());

		DateTime afternoon = new DateTime(2026, 3, 9, 14, 30);
		// 14:30 on 9 March gives a start at midnight on the 9th and an end date of the 10th, so
		// the day ends at the next midnight.
		filter.setDay(afternoon);
		assertEquals(afternoon.withTimeAtStartOfDay(), filter.getDateTimeStart());
		assertEquals(new LocalDate(2026, 3, 10), filter.getDateEnd());
		// A null start leaves the interval open below.
		filter.setInterval(null, new DateTime(0));
		assertEquals(0, filter.getDateTimeEnd().getMillis());
		assertNull(filter.getDateStart());
		// A new interval replaces the old one, even when it starts after the old end.
		filter.setInterval(new DateTime(5000), new DateTime(9000));
		assertEquals(5000, filter.getDateTimeStart().getMillis());
		// A day on which the clocks go forward runs from its midnight to the next one, 23 hours.
		DateTime springForward = new DateTime(2026, 3, 29, 14, 30, DateTimeZone.forID("Europe/Madrid"));
		filter.setDay(springForward);
		assertEquals(springForward.withTimeAtStartOfDay().getMillis(), filter.getDateTimeStart().getMillis());
		assertEquals(springForward.plusDays(1).withTimeAtStartOfDay().getMillis(), filter.getDateTimeEnd().getMillis());
		// addNullColumn returns the filter and keeps the columns in insertion order.
		assertEquals(Arrays.asList("x", "y"), filter.addNullColumn("x").addNullColumn("y").getNullColumns());
	}

	@Test
	public void dbOpenHelperListsAndIndexScripts() {
		ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(3, null, null, 5));
		// Nulls are left out of the text and also removed from the list passed in, which becomes
		// [3, 5].
		assertEquals("(3,5)", DBOpenHelper.integerArrayToCSList(ids));
		assertEquals(Arrays.asList(3, 5), ids);
		// A null list yields "(-1)".
		assertEquals("(-1)", DBOpenHelper.integerArrayToCSList(null));
		// A null separator means a comma, and an empty array yields null.
		assertEquals("a,b", DBOpenHelper.stringArrayToSeparatedList(new String[] { "a", "b" }, null));
		assertNull(DBOpenHelper.stringArrayToSeparatedList(new String[0], "_"));

		DBOpenHelper helper = new DBOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1);
		// The index name is UX_, then the table, then the columns, all joined by underscores; the
		// one-column overload gives the same form.
		assertEquals("CREATE UNIQUE INDEX UX_T_a_b ON T (a,b)", helper.getCreateUniqueIndexScript("T", new String[] { "a", "b" }));
		assertEquals("CREATE UNIQUE INDEX UX_T_a ON T (a)", helper.getCreateUniqueIndexScript("T", "a"));
	}

	@Test
	public void valueDataSourceKeepsOneValueOfEachTypePerKey() {
		Values values = new Values(RuntimeEnvironment.getApplication());
		values.put("n", 42);
		values.put("s", "text");
		values.put("d", new DateTime(123456789));
		assertEquals(42, (int) values.getInteger("n"));
		// An integer can be read back as its string. A key holding text reads as a null integer.
		assertEquals("42", values.getString("n"));
		assertEquals(123456789, values.getDatetime("d").getMillis());
		assertNull(values.getInteger("s"));
		assertNull(values.getString("missing"));
		assertNull(values.getDatetime("missing"));

		// Putting to an existing key replaces its value, so the count stays 3 for n, s and d.
		values.put("s", "other");
		assertEquals("other", values.getString("s"));
		assertEquals(3, (int) values.getCount());
		// Putting null makes the integer read null.
		values.put("n", (Integer) null);
		assertNull(values.getInteger("n"));
		values.delete("s");
		assertNull(values.getString("s"));
		values.clear();
		assertEquals(0, (int) values.getCount());
	}
}
