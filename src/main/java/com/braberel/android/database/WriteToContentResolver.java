/*
 * Groups the insert, update and delete contracts into one type without adding any members.
 */
package com.braberel.android.database;

public interface WriteToContentResolver extends InsertSync, UpdateSync, DeleteSync {
}
