package standin;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The few libc calls (through JNA) that make a pseudo-terminal stand in for a serial port.
 */
interface Libc extends Library {
    Libc C = Native.load("c", Libc.class);

    int O_RDWR = 2;
    int O_NOCTTY = 0400;
    int TCSANOW = 0;
    int TCIFLUSH = 0;

    int posix_openpt(int flags);

    int grantpt(int fd);

    int unlockpt(int fd);

    String ptsname(int fd);

    int tcgetattr(int fd, byte[] termios);

    void cfmakeraw(byte[] termios);

    int tcsetattr(int fd, int action, byte[] termios);

    int tcflush(int fd, int queue);

    int open(String path, int flags);

    int close(int fd);

    long read(int fd, byte[] buf, long count);

    long write(int fd, byte[] buf, long count);
}
