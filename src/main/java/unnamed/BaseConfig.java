/*
 * Supplies apiHost from the rennotia.apiHost system property, or a built-in default host.
 */
package unnamed;

public abstract class BaseConfig {
	protected static String apiHost = System.getProperty("rennotia.apiHost", "api.feedbackservice.example"); 
}
