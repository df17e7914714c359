package unnamed;

/**
 * How an option appears in the UI
 */
public enum DisplayRule {

	/**
	 * Display the option
	 */
	SHOW,
	
	/**
	 * Display the option as required
	 */
	REQUIRED
	
}
