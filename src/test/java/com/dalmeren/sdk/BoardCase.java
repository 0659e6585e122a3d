/*
 * Base for tests that need the boards. Before each test Board.resetAll runs and both boards are
 * powered on through SerialPortControl; after it both are powered off. Tests set replies on board,
 * read what the SDK sent with sent and data, and collect handler output with awaitMessage.
 * awaitMessage idles the main looper so posted messages get delivered.
 */
package com.dalmeren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmeren.sdk.serialport.SerialPortControl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Board;

/** Both boards powered on, the stand-in board forgetting the last test, a Handler that keeps messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoardCase {

    protected final Board board = Board.at("/dev/ttyMT1");
    /**
     * A list that may grow while a test reads or clears it.
     */
    protected final List<Message> messages = new CopyOnWriteArrayList<>();
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept, since Android recycles the original once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void powerOn() {
        // Runs before power-on so that nothing the SDK sends while powering up is wiped
        // afterwards.
        Board.resetAll();
        SerialPortControl.getInstance().financePowerOn();
        SerialPortControl.getInstance().interBoardPowerOn();
    }

    @After
    public void powerOff() {
        SerialPortControl.getInstance().financePowerOff();
        SerialPortControl.getInstance().interBoardPowerOff();
    }

    /** The data of a finance request: between its header and its 0x03 0x00 end. */
    protected static byte[] data(byte[] request) {
        // Cuts 7 header bytes and 2 end bytes, so an n-byte request yields n - 9 data bytes.
        return Arrays.copyOfRange(request, 7, request.length - 2);
    }

    /** The request of that key at that index, waiting for the board to take it. */
    protected byte[] sent(int start, int cmd, int param, int index) throws InterruptedException {
        // Polls up to 100 times every 20 ms, about two seconds. If the request never comes,
        // get(index) fails.
        for (int i = 0; i < 100 && board.requests(start, cmd, param).size() <= index; i++)
            Thread.sleep(20);
        return board.requests(start, cmd, param).get(index);
    }

    /** The board answers the next request of that key late and in two parts, split at the given byte. */
    protected void answerInParts(int start, int cmd, int param, byte[] reply, int split) {
        // The count is taken now, before the SDK sends, so the thread waits for the next request
        // of this key and not one already logged.
        int index = board.requests(start, cmd, param).size();
        new Thread(() -> {
            try {
                sent(start, cmd, param, index);
                // The first split bytes, a 600 ms pause, then the rest: the SDK must join a reply
                // that arrives in two reads.
                board.send(Arrays.copyOf(reply, split));
                Thread.sleep(600);
                board.send(Arrays.copyOfRange(reply, split, reply.length));
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the thread then ends without sending the rest.
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    /** The first message that reaches the handler within the time given, or null. */
    protected Message awaitMessage(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            // Runs the main looper's pending messages so handleMessage gets them while this thread
            // waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the earliest message, not the latest, so tests clear messages between steps.
        return messages.isEmpty() ? null : messages.get(0);
    }
}
