package unnamed;

/**
 * Sections of a form. DYNAMIC is the default.
 */
public enum FormSectionType {
  
  DYNAMIC,
  MAIN,
  PERSONAL_INFO,    // a personal information section
  FURTHER;
}
