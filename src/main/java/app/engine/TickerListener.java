package app.engine;

/**
 * Callback that receives the TextTicker that raised the event.
 */
public interface TickerListener {

	public void onEvent(TextTicker source);
}
