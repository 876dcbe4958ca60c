/*
 * Receives onEvent calls carrying the TextTicker that raised them.
 */
package app.engine;

public interface Listener {

	public void onEvent(TextTicker source);
}
