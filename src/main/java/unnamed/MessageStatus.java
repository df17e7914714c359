package unnamed;

/**
 * Status of a message
 *
 */
public enum MessageStatus {
  
  /**
   * Received message.
   */
  RECEIVED,
  
  FORWARDED,
  
  READ
}
