package unnamed;

/**
 * What kind of comparison is done
 */
public enum Comparison {
  
  /**
   * Kinds of comparison a Condition can apply.
   */
  EQUAL,
  SMALLER,
  BIGGER
  
}
