package unnamed;

/**
 * Pairs a store with a list position.
 */
public final class IndexedItem
{
  public Store entry;
  public int position;
}
