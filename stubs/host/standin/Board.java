package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the boards behind a serial path (a device is not rebuilt): /dev/ttyMT1 carries the
 * finance board and the inter-board MCU, /dev/ttyMT2 the MCU's ISP loader. It keeps every request
 * that the SDK wrote and answers a request only with what its caller queued for the request's key
 * (start byte and the bytes at offsets 3 and 4), one answer a request, the last one repeating.
 * After "\r\r\r\r" and '1' it takes a file as the finance board's YModem loader does; on
 * /dev/ttyMT2 it takes one as the MCU's loader does by NXP's UART ISP protocol. The caller plays the
 * person at the terminal and the board's state.
 */
public class Board {

    private static final Map<String, Board> boards = new ConcurrentHashMap<>();

    public static Board at(String path) {
        return boards.computeIfAbsent(path, Board::new);
    }

    /** A board without power leaves its loader: what it was taking is dropped. */
    static void powerCut() {
        for (Board board : boards.values())
            for (Channel channel : board.channels)
                channel.restart();
    }

    /** Forgets requests, answers and files, and drops what the SDK has not read yet. */
    public static void resetAll() {
        for (Board board : boards.values())
            board.reset();
    }

    private final String path;
    private final List<byte[]> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Deque<byte[]>> answers = new ConcurrentHashMap<>();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile byte[] firmware;
    /** The YModem receiver asks with NAK (one-byte sum) instead of 'C' (CRC16). */
    public volatile boolean askWithNak;
    /** The board answers nothing, as one that is not there. */
    public volatile boolean silent;
    private int master = -1;
    private String slave;

    private Board(String path) {
        this.path = path;
    }

    synchronized String slavePath() {
        if (master < 0) {
            master = Libc.C.posix_openpt(Libc.O_RDWR | Libc.O_NOCTTY);
            Libc.C.grantpt(master);
            Libc.C.unlockpt(master);
            slave = Libc.C.ptsname(master);
            Channel channel = new Channel(this::writeMaster);
            Thread pump = new Thread(() -> {
                byte[] buffer = new byte[4096];
                while (true) {
                    long n = Libc.C.read(master, buffer, buffer.length);
                    if (n > 0)
                        channel.feed(Arrays.copyOf(buffer, (int) n));
                    else
                        pause(20); // no slave open: EIO until the next open
                }
            }, "board " + path);
            pump.setDaemon(true);
            pump.start();
        }
        byte[] termios = new byte[256];
        Libc.C.tcgetattr(master, termios);
        Libc.C.cfmakeraw(termios);
        Libc.C.tcsetattr(master, Libc.TCSANOW, termios);
        return slave;
    }

    private void writeMaster(byte[] bytes) {
        int done = 0;
        while (done < bytes.length) {
            byte[] rest = Arrays.copyOfRange(bytes, done, bytes.length);
            long n = Libc.C.write(master, rest, rest.length);
            if (n > 0)
                done += n;
            else
                pause(5);
        }
    }

    /** The same board answering on another link (a Bluetooth socket's streams). */
    public void attach(InputStream fromSdk, OutputStream toSdk) {
        Channel channel = new Channel(bytes -> {
            for (int tries = 0; tries < 500; tries++) {
                try {
                    toSdk.write(bytes);
                    toSdk.flush();
                    return;
                } catch (IOException e) {
                    pause(10); // a pipe whose last reader thread has ended: wait for the next one
                }
            }
        });
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    int n = fromSdk.read(buffer);
                    if (n < 0)
                        return;
                    channel.feed(Arrays.copyOf(buffer, n));
                } catch (IOException e) {
                    pause(20); // a pipe whose writer thread has ended: wait for the next one
                }
            }
        }, "board link " + path);
        pump.setDaemon(true);
        pump.start();
    }

    private synchronized void reset() {
        requests.clear();
        answers.clear();
        received.reset();
        firmware = null;
        askWithNak = false;
        silent = false;
        for (Channel channel : channels)
            channel.restart();
        if (master >= 0) {
            int fd = Libc.C.open(slave, Libc.O_RDWR | Libc.O_NOCTTY);
            Libc.C.tcflush(fd, Libc.TCIFLUSH);
            Libc.C.close(fd);
        }
    }

    /** Writes to the serial link now, unasked: an answer that comes late or in parts. */
    public void send(byte[] bytes) {
        writeMaster(bytes);
    }

    /** Queues the answers to the requests of this key, in order; the last one repeats. */
    public void answer(int start, int cmd, int param, byte[]... replies) {
        answers.put(key(start, cmd, param), new ArrayDeque<>(Arrays.asList(replies)));
    }

    public List<byte[]> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests of one key, in the order they came. */
    public List<byte[]> requests(int start, int cmd, int param) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] request : requests)
            if (request.length > 4 && key(request[0], request[3], request[4]).equals(key(start, cmd, param)))
                found.add(request);
        return found;
    }

    /** What reached the printer: the raster data of the 0x55 .. 0x01 0x01 frames, in order. */
    public byte[] raster() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : requests(0x55, 0x01, 0x01))
            out.write(frame, 5, frame.length - 7);
        return out.toByteArray();
    }

    /** Every byte that the SDK wrote, in order. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The last file that a loader took, or null. */
    public byte[] firmware() {
        return firmware;
    }

    /** Finance reply: 0x02, length (low first) = data+6, cmd, 0x2F 0x00, code, data, 0x03 0x00. */
    public static byte[] finance(int cmd0, int cmd1, String code, byte... data) {
        int len = data.length + 6;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(len & 0xff);
        out.write(len >> 8);
        out.write(cmd0);
        out.write(cmd1);
        out.write(0x2F);
        out.write(0x00);
        out.writeBytes(code.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.write(0x03);
        out.write(0x00);
        return out.toByteArray();
    }

    /** Inter-board reply: 0x55, length (high first) = data+6, cmd, param, data, 0xF0 0x0F. */
    public static byte[] inter(int cmd, int param, byte... data) {
        int len = data.length + 6;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x55);
        out.write(len >> 8);
        out.write(len & 0xff);
        out.write(cmd);
        out.write(param);
        out.writeBytes(data);
        out.write(0xF0);
        out.write(0x0F);
        return out.toByteArray();
    }

    private static String key(int start, int cmd, int param) {
        return (start & 0xff) + "/" + (cmd & 0xff) + "/" + (param & 0xff);
    }

    private void request(byte[] frame, Consumer<byte[]> out) {
        requests.add(frame);
        Deque<byte[]> queued = answers.get(key(frame[0], frame[3], frame[4]));
        if (queued != null && !queued.isEmpty())
            out.accept(queued.size() > 1 ? queued.poll() : queued.peek());
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final int FRAMES = 0, YMODEM = 1, ISP = 2;

    /** One link's reading state: frames, the YModem loader or the ISP loader. */
    private class Channel {
        private final Consumer<byte[]> out;
        private byte[] pending = new byte[0];
        private int mode;
        private int carriageReturns;
        private YModemLoader ymodem;
        private IspLoader isp;

        Channel(Consumer<byte[]> out) {
            this.out = bytes -> {
                if (!silent)
                    out.accept(bytes);
            };
            channels.add(this);
            restart();
        }

        synchronized void restart() {
            pending = new byte[0];
            carriageReturns = 0;
            mode = path.endsWith("MT2") ? ISP : FRAMES;
            isp = new IspLoader(out, file -> firmware = file);
        }

        synchronized void feed(byte[] data) {
            synchronized (received) {
                received.writeBytes(data);
            }
            byte[] joined = Arrays.copyOf(pending, pending.length + data.length);
            System.arraycopy(data, 0, joined, pending.length, data.length);
            pending = joined;
            int used;
            while (pending.length > 0 && (used = step()) > 0)
                pending = Arrays.copyOfRange(pending, used, pending.length);
        }

        /** Bytes taken from the front of pending, 0 when more must come first. */
        private int step() {
            if (mode == ISP)
                return isp.step(pending);
            if (mode == YMODEM) {
                int used = ymodem.step(pending);
                if (ymodem.done()) {
                    firmware = ymodem.file();
                    mode = FRAMES;
                }
                return used;
            }
            int first = pending[0] & 0xff;
            if (first == 0x02 || first == 0x55) {
                if (pending.length < 3)
                    return 0;
                int total = first == 0x02 ? (pending[1] & 0xff) + (pending[2] & 0xff) * 256 + 5
                        : (pending[1] & 0xff) * 256 + (pending[2] & 0xff) + 1;
                if (pending.length < total)
                    return 0;
                request(Arrays.copyOf(pending, total), out);
                carriageReturns = 0;
                return total;
            }
            if (first == '\r') {
                carriageReturns++;
            } else if (first == '1' && carriageReturns >= 4) {
                mode = YMODEM;
                ymodem = new YModemLoader(out, askWithNak);
            } else {
                carriageReturns = 0;
            }
            return 1;
        }
    }
}
