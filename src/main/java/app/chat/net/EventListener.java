package app.chat.net;

/**
 * Receives the events that EventQueues dispatches on a channel.
 */
public interface EventListener {
    /**
     * Takes the next event from the listener's channel queue.
     */
    void pollEvent();

    /**
     * Handles one event.
     */
    void onEvent(int channel, int code, int length, byte[] data);

}// interface
