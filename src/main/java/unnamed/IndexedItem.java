package unnamed;

/**
 * Pairs the suggested store with the count of unread messages.
 */
public final class IndexedItem
{
  public Store suggestedStore;
  public int unreadMessages;
}
