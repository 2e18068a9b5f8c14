package app.network.named;

/**
 * NamedItem interface for items with a name.
 */
public interface NamedItem {
    /**
     * Returns the item's name; no null rule is imposed here.
     */
    String getName();
}
