/*
 * Holds the single permission-name constant C2D_MESSAGE, namespaced under the app's package.
 */
package com.garralia.cooplist;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.garralia.cooplist.permission.C2D_MESSAGE";
	}
}
