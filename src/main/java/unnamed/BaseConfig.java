package unnamed;

public abstract class BaseConfig {
	/**
	 * Host only; getBaseUrl adds the scheme.
	 */
	protected static String apiHost = "api.feedbackservice.example"; 
}
