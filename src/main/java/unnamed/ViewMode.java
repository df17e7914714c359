package unnamed;

/**
 * How a store is displayed.
 */
public enum ViewMode {
  
    /**
     * Display modes for a store. Standard is the default.
     */
    STD_VIEW_MODE,
    
    STRETCHED_IMAGE_VIEW_MODE;

}
