package unnamed;

public enum FormItemType {

  /**
   * User's comment on the feedback
   */
  MAIN_COMMENT,
  
  /**
   * Main rating of the feedback
   */
  MAIN_RATING,
  
  /**
   * Personal e-mail input field
   */
  PERSONAL_EMAIL
}
