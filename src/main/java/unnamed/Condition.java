package unnamed;

import java.io.Serializable;

/**
 * Models a Condition.
 *  
 */
public final class Condition implements Serializable {

  /**
   * The item the rule tests, the option that matches it for a select item, and the threshold for
   * a rating item, with comparison choosing how the rating is tested.
   */
  public int      optionId,
                  itemId,
                  threshold;
  public SerializableRecord[] actions;
  public int[]    sectionIds;
  public Comparison comparison;

}
