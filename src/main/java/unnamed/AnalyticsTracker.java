package unnamed;

/**
 * The tracker of an open session, held in Analytics.currentSession; release clears it when the
 * session ends.
 */
public final class AnalyticsTracker {
}
