/*
 * Sends finance commands over a link made of Robolectric's shadow socket, with the Board attached
 * to its streams, and checks how BluetoothIO reads end. The first test connects through
 * ConnectThread and sends two commands with FinancialModule.adpter set to Bluetooth. It puts the
 * adapter back in finally, so later tests use serial again. The second test builds a BluetoothIO
 * on a HandlerThread, then reads once on that thread and once after the input stream is closed.
 */
package com.dalmeren.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalmeren.sdk.BoardCase;
import com.dalmeren.sdk.function.financialmodule.FManager;
import com.dalmeren.sdk.protocol.financialmodule.FinancialModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.Board;

public class BluetoothTest extends BoardCase {

    @Test
    public void financeCommandsGoOverBluetooth() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket link = shadowOf(socket);
        // The board reads what the SDK writes to the socket and feeds its replies into the
        // socket's input.
        board.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
        new ConnectThread(device).start();
        // Waits up to 250 times 20 ms, five seconds, for run to publish the BluetoothIO.
        for (int i = 0; i < 250 && ConnectThread.getBluetoothIO() == null; i++)
            Thread.sleep(20);
        // Taken now so the final check counts only the commands sent while Bluetooth was selected.
        int serialRequests = board.requests().size();

        FinancialModule.adpter = FinancialModule.COMMUNICATE_BLUETOOTH;
        try {
            board.answer(0x02, 0x91, 0x07, Board.finance(0x91, 0x07, "00", (byte) 0x42));
            board.answer(0x02, 0x91, 0x04, Board.finance(0x91, 0x04, "00", "20261216120000".getBytes(StandardCharsets.US_ASCII)));
            // echoTest returns the reply's data, the same single byte 0x42.
            assertArrayEquals(new byte[] {0x42}, FManager.getInstance().echoTest(new byte[] {0x42}));
            assertEquals("20261216120000", FManager.getInstance().getDate());
        } finally {
            // adpter is static, so leaving it on Bluetooth would carry over to every later test.
            FinancialModule.adpter = FinancialModule.COMMUNICATE_SERIAL;
        }
        // The board's log grew by exactly the two commands, echo and date.
        assertEquals(serialRequests + 2, board.requests().size());
    }

    @Test
    public void readsEndOnTheHandlersOwnThreadAndWhenTheLinkDrops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        HandlerThread owner = new HandlerThread("owner");
        owner.start();
        Handler onOwner = new Handler(owner.getLooper());
        // Made on owner's thread, which has a Looper, as ConnectThread also does.
        FutureTask<BluetoothIO> made = new FutureTask<>(() -> new BluetoothIO(socket));
        onOwner.post(made);
        BluetoothIO io = made.get(5, TimeUnit.SECONDS);

        FutureTask<byte[]> read = new FutureTask<>(io::read);
        onOwner.post(read);
        shadowOf(socket).getInputStreamFeeder().write(0x02);
        // The read posted on owner returns an array that starts with the byte fed to the socket.
        assertEquals(0x02, read.get(5, TimeUnit.SECONDS)[0]);

        // After the input stream is closed, a read from a plain thread returns an empty array
        // instead of throwing.
        socket.getInputStream().close();
        FutureTask<byte[]> dropped = new FutureTask<>(io::read);
        new Thread(dropped).start();
        assertEquals(0, dropped.get(5, TimeUnit.SECONDS).length);
        // Quits the looper so the HandlerThread can end.
        owner.quit();
    }
}
