package app.placeholder;

/**
 * A marker type with no members; EmptyParcelable carries it.
 */
public interface PlaceholderItem {
}
