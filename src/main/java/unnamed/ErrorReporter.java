/*
 * Hands each reported exception to DrawUtil.logError, which does the logging.
 */
package unnamed;

public class ErrorReporter {
	static void report(Exception e) {
		DrawUtil.logError(e);
	}
}
