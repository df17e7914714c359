/*
 * Holds a response text and a coupon description together with the form fragment that owns them.
 */
package unnamed;

final class StringPair {
  public String responseText;
  public String couponDescription;
  final StoreFormFragment owner;

  private StringPair(StoreFormFragment owner) {
    this.owner = owner;
  }

  StringPair(StoreFormFragment owner, byte ignored) {
    this(owner);
  }
}
