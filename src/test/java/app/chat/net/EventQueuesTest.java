/*
 * Checks that each channel of EventQueues keeps its own queue, that setting a listener drops what
 * was queued and a channel with no listener queues nothing, and how out-of-range channels are
 * answered. Recorder pulls one event of its channel through receive whenever pollEvent is called
 * and stores it as "kind/code/text". The first test waits for those lists with await, because they
 * fill outside the test's own calls.
 */
package app.chat.net;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** EventQueues: one queue a channel, listeners, and bad channels. */
public class EventQueuesTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with empty queues
     * and no listeners.
     */
    private final EventQueues engine = new EventQueues();

    /** Takes the events of its channel, as BaseMidlet and PollingThread do. */
    private class Recorder implements EventListener {
        final short channel;
        /**
         * CopyOnWriteArrayList lets the test read the list while another thread may be adding to
         * it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        Recorder(short channel) {
            this.channel = channel;
        }

        public void pollEvent() {
            byte[] data = new byte[100];
            short[] info = new short[2];
            // receive fills info with kind then code and returns the payload length, or a negative
            // value when there is nothing to take (-1 for an empty queue and -2 for a bad channel
            // in the tests below).
            int length = engine.receive(channel, info, data);
            // Zero counts as an event: a null payload comes back with length 0, so the presence
            // event below is recorded as "1/8202/".
            if (length >= 0) {
                onEvent(info[0], info[1], length, data);
            }
        }

        public void onEvent(int kind, int code, int length, byte[] data) {
            events.add(kind + "/" + code + "/" + new String(data, 0, length));
        }
    }

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), and returns quietly on timeout, so a
     * missing event shows up as a failed assertEquals in the caller.
     */
    private static void await(List<String> events, int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void eachChannelHasItsOwnQueue() throws Exception {
        Recorder chat = new Recorder(EventQueues.CHANNEL_CHAT);
        Recorder presence = new Recorder(EventQueues.CHANNEL_PRESENCE);
        engine.setListener(EventQueues.CHANNEL_CHAT, chat);
        engine.setListener(EventQueues.CHANNEL_PRESENCE, presence);
        engine.sendMessage(EventQueues.CHANNEL_CHAT, (short) 2, (short) 110, "hi".getBytes());
        // CODE_READY with no payload; the expected text shows this constant as 8202 with an empty
        // text part.
        engine.sendMessage(EventQueues.CHANNEL_PRESENCE, (short) 1, EventQueues.CODE_READY, null);
        await(chat.events, 1);
        await(presence.events, 1);
        assertEquals(List.of("2/110/hi"), chat.events);
        assertEquals(List.of("1/8202/"), presence.events);
    }

    @Test
    public void newListenerDropsPendingEventsAndNoListenerQueuesNothing() {
        // This listener ignores pollEvent, so sent events stay queued and the test can take them
        // itself with receive.
        EventListener idle = new Recorder(EventQueues.CHANNEL_CHAT) {
            public void pollEvent() {
            }
        };
        engine.setListener(EventQueues.CHANNEL_CHAT, idle);
        engine.sendMessage(EventQueues.CHANNEL_CHAT, (short) 2, (short) 110, null);
        engine.sendMessage(EventQueues.CHANNEL_CHAT, (short) 2, (short) 111, null);
        short[] info = new short[2];
        // The first event sent (code 110) comes out first, with length 0 for its null payload,
        // leaving the 111 event queued.
        assertEquals(0, engine.receive(EventQueues.CHANNEL_CHAT, info, new byte[10]));
        assertEquals(110, info[1]);
        engine.setListener(EventQueues.CHANNEL_CHAT, new Recorder(EventQueues.CHANNEL_CHAT));
        // After another listener is set, the queue is expected to be empty, so the 111 event that
        // was still waiting is gone.
        assertEquals(-1, engine.receive(EventQueues.CHANNEL_CHAT, info, new byte[10]));
        engine.setListener(EventQueues.CHANNEL_CHAT, null);
        engine.sendMessage(EventQueues.CHANNEL_CHAT, (short) 2, (short) 110, null);
        // With the listener cleared, the send is expected to leave nothing to receive.
        assertEquals(-1, engine.receive(EventQueues.CHANNEL_CHAT, info, new byte[10]));
    }

    @Test
    public void badChannels() {
        short[] info = new short[2];
        assertEquals(-2, engine.receive((short) 0, info, new byte[10]));
        // Channels 0 and 4 give -2, which tells a bad channel apart from the -1 of an empty one.
        assertEquals(-2, engine.receive((short) 4, info, new byte[10]));
        // Sending to an unknown channel must return without throwing, or the test fails.
        engine.sendMessage((short) 9, (short) 2, (short) 110, null);
        // Unlike receive, setListener is expected to throw for channel 0 instead of returning a
        // code.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> engine.setListener(0, null));
    }
}
