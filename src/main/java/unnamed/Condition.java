package unnamed;

import java.io.Serializable;

/**
 * Models a Condition.
 *  
 */
public final class Condition implements Serializable {

  /**
   * Limits and a threshold for the options, with comparison choosing how they are tested.
   */
  public int      maxCount,
                  minCount,
                  threshold;
  public SerializableRecord[] options;
  public int[]    optionIds;
  public Comparison comparison;

}
