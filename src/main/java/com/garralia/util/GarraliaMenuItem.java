/*
 * Holds menu-item state outside any menu. Setters for the id, the CharSequence title, the Drawable
 * icon, the intent and the checkable, checked, visible and enabled flags store their value and
 * return this, so calls can be chained. Every other member ignores its input and returns this or a
 * fixed default: 0, false or null. It has no submenu, action view, action provider or listeners,
 * and group and order are always 0.
 */
package com.garralia.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A MenuItem that is not part of a menu: it only holds the values set on it, so code can hand a
 * menu selection to onOptionsItemSelected itself.
 */
public class GarraliaMenuItem implements MenuItem {
	/**
	 * Starts at 0. setItemId is the only way to set it and is not declared by MenuItem, so it must
	 * be called through a GarraliaMenuItem reference, before any chained call narrows the type to
	 * MenuItem.
	 */
	private int itemId;
	private CharSequence title;
	private Drawable icon;
	private Intent intent;
	private boolean checkable;
	private boolean checked;
	/**
	 * Visible and enabled start true, while checkable and checked start false.
	 */
	private boolean visible = true;
	private boolean enabled = true;

	public MenuItem setItemId(int itemId) {
		this.itemId = itemId;
		return this;
	}

	@Override public int getItemId() { return itemId; }
	@Override public int getGroupId() { return 0; }
	@Override public int getOrder() { return 0; }
	@Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
	/**
	 * The resource-id setters, this one and setIcon(int), ignore the id, so getTitle keeps
	 * returning the last CharSequence set, or null.
	 */
	@Override public MenuItem setTitle(int title) { return this; }
	@Override public CharSequence getTitle() { return title; }
	@Override public MenuItem setTitleCondensed(CharSequence title) { return this; }
	/**
	 * The condensed title is always the full title; setTitleCondensed discards its argument.
	 */
	@Override public CharSequence getTitleCondensed() { return title; }
	@Override public MenuItem setIcon(Drawable icon) { this.icon = icon; return this; }
	@Override public MenuItem setIcon(int iconRes) { return this; }
	@Override public Drawable getIcon() { return icon; }
	@Override public MenuItem setIntent(Intent intent) { this.intent = intent; return this; }
	@Override public Intent getIntent() { return intent; }
	/**
	 * Shortcuts are dropped, and both shortcut getters return the char 0.
	 */
	@Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
	@Override public MenuItem setNumericShortcut(char numericChar) { return this; }
	@Override public char getNumericShortcut() { return 0; }
	@Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
	@Override public char getAlphabeticShortcut() { return 0; }
	@Override public MenuItem setCheckable(boolean checkable) { this.checkable = checkable; return this; }
	@Override public boolean isCheckable() { return checkable; }
	@Override public MenuItem setChecked(boolean checked) { this.checked = checked; return this; }
	@Override public boolean isChecked() { return checked; }
	@Override public MenuItem setVisible(boolean visible) { this.visible = visible; return this; }
	@Override public boolean isVisible() { return visible; }
	@Override public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
	@Override public boolean isEnabled() { return enabled; }
	/**
	 * Reports no submenu and returns null for it.
	 */
	@Override public boolean hasSubMenu() { return false; }
	@Override public SubMenu getSubMenu() { return null; }
	/**
	 * A click listener set here is never stored, so it is never called.
	 */
	@Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) { return this; }
	@Override public ContextMenuInfo getMenuInfo() { return null; }
	@Override public void setShowAsAction(int actionEnum) { }
	@Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
	@Override public MenuItem setActionView(View view) { return this; }
	@Override public MenuItem setActionView(int resId) { return this; }
	@Override public View getActionView() { return null; }
	@Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
	@Override public ActionProvider getActionProvider() { return null; }
	/**
	 * Expanding and collapsing do nothing and report false, and there is never an action view or
	 * provider.
	 */
	@Override public boolean expandActionView() { return false; }
	@Override public boolean collapseActionView() { return false; }
	@Override public boolean isActionViewExpanded() { return false; }
	@Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
