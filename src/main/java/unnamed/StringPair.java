package unnamed;

final class StringPair {
  public String first;
  public String second;
  final StoreFormFragment owner;

  private StringPair(StoreFormFragment paramStoreFormFragment) {
    this.owner = paramStoreFormFragment;
  }

  /**
   * The byte argument is ignored; it only selects this constructor.
   */
  StringPair(StoreFormFragment paramStoreFormFragment, byte paramByte) {
    this(paramStoreFormFragment);
  }
}
