package standin;

import com.dalmeren.sdk.serialport.SerialPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native library libserial_port: open() gives a real descriptor of a
 * pseudo-terminal whose other end is the stand-in Board for that path; the power, reset and
 * wake-up lines keep the level last set, and cutting power makes the boards leave their loaders.
 */
@Implements(SerialPort.class)
public class ShadowSerialPort {

    /** Level last set per line: "power1", "power2", "financeReset", "interBoardReset", ... */
    public static final Map<String, Integer> lines = new ConcurrentHashMap<>();
    /** Baud rate last set per device: a tty keeps one setting for all its descriptors. */
    public static final Map<String, Integer> bauds = new ConcurrentHashMap<>();

    @RealObject
    private SerialPort realPort;

    @Implementation
    protected static FileDescriptor open(String path, int baudRate) {
        // The baud rate is only recorded here and never set on the pseudo-terminal, whereas the
        // native open configures the port's speed.
        bauds.put(path, baudRate);
        try {
            return new RandomAccessFile(Board.at(path).slavePath(), "rw").getFD();
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected void close() {
        for (String stream : new String[] {"mFileInputStream", "mFileOutputStream"}) {
            try {
                ((Closeable) ReflectionHelpers.getField(realPort, stream)).close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Implementation
    protected static void PowerControl(int device, int level) {
        lines.put("power" + device, level);
        if (level == 0)
            Board.powerCut();
    }

    @Implementation
    protected static void financeReset(int level) {
        lines.put("financeReset", level);
    }

    @Implementation
    protected static void interBoardReset(int level) {
        lines.put("interBoardReset", level);
    }

    @Implementation
    protected static void financeWakeUp(int level) {
        lines.put("financeWakeUp", level);
    }

    @Implementation
    protected static void interBoardWakeUp(int level) {
        lines.put("interBoardWakeUp", level);
    }
}
