/*
 * Enumerates three item kinds: NonSelectable, Selectable and Checkable.
 */
package com.dradelio.libdroid.widget.listview;

public enum ItemType {
	NonSelectable,
	Selectable,
	Checkable
}
