package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in for the finance board's loader as a YModem receiver: it asks with 'C' (CRC16) or NAK
 * (one-byte sum), takes block 0 (name, NUL, size) and asks again, ACKs each good block and NAKs a
 * bad one, ACKs the end of transmission and keeps the file cut to its size.
 */
class YModemLoader {
    private static final int SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06, NAK = 0x15;

    private final Consumer<byte[]> out;
    private final boolean sum;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int expected = 0;
    private long size = -1;
    private boolean done;

    YModemLoader(Consumer<byte[]> out, boolean askWithNak) {
        this.out = out;
        this.sum = askWithNak;
        ask();
    }

    private void ask() {
        out.accept(new byte[] {(byte) (sum ? NAK : 'C')});
    }

    boolean done() {
        return done;
    }

    byte[] file() {
        byte[] all = data.toByteArray();
        return size < 0 ? all : Arrays.copyOf(all, (int) Math.min(size, all.length));
    }

    int step(byte[] in) {
        int first = in[0] & 0xff;
        // The first EOT is acknowledged at once and ends the session, whereas a YModem receiver
        // usually NAKs the first EOT and ACKs the repeat, then asks with 'C' for another block 0
        // until an empty one ends the batch.
        if (first == EOT) {
            out.accept(new byte[] {ACK});
            done = true;
            return 1;
        }
        if (first != SOH && first != STX)
            return 1;
        int length = first == SOH ? 128 : 1024;
        int total = 3 + length + (sum ? 1 : 2);
        if (in.length < total)
            return 0;
        byte[] block = Arrays.copyOfRange(in, 3, 3 + length);
        int number = in[1] & 0xff;
        if ((number ^ (in[2] & 0xff)) != 0xff || !checks(block, in, 3 + length)) {
            out.accept(new byte[] {NAK});
            return total;
        }
        if (number == (expected & 0xff)) {
            if (expected == 0) {
                String header = new String(block, StandardCharsets.UTF_8);
                String[] fields = header.split("\0");
                size = Long.parseLong(fields[1].trim().split(" ")[0]);
            } else {
                data.write(block, 0, length);
            }
            expected++;
        }
        out.accept(new byte[] {ACK});
        if (number == 0 && expected == 1)
            ask();
        return total;
    }

    private boolean checks(byte[] block, byte[] in, int at) {
        if (sum) {
            int total = 0;
            for (byte b : block)
                total += b & 0xff;
            return (total & 0xff) == (in[at] & 0xff);
        }
        int crc = 0;
        for (byte b : block) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xffff;
        }
        return crc == (((in[at] & 0xff) << 8) | (in[at + 1] & 0xff));
    }
}
