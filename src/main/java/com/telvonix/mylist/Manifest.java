/*
 * Declares the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.telvonix.mylist;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE="com.telvonix.mylist.android.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE="com.telvonix.mylist.permission.MAPS_RECEIVE";
    }
}
