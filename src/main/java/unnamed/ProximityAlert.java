package unnamed;

/**
 * A stored proximity alert for a zone.
 */
public final class ProximityAlert {
  
  public String zoneId;
  /**
   * The database adapter seeds these with -1 for "never". The default of 0 applies only to objects
   * built elsewhere.
   */
  public long enteredZone = 0,
              leftZone    = 0,
              lastNotified = 0;
  public String secondaryZoneId;
  public String zoneName;
  public int    id;
  public int    dismissed;                // was the user's fence dismissed?
  public boolean active;
}
