/*
 * Defines the C2D_MESSAGE permission name as a constant for code that refers to it.
 */
package com.pelnedor.bloodstone.android;

public final class Manifest {
	public static final class permission {

		public static final String C2D_MESSAGE="com.pelnedor.bloodstone.android.permission.C2D_MESSAGE";
	}
}
