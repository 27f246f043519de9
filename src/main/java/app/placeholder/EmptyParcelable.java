/*
 * Final class with no members of its own that implements PlaceholderItem.
 */
package app.placeholder;

public final class EmptyParcelable implements PlaceholderItem {
}
