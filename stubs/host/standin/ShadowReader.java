package standin;

import com.Evtator.iDR220SDK.Reader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native library libidr220s-jni and the ID card reader behind it: it holds the
 * card that its caller lays down (an ID card's base message, photo, fingerprint and extra
 * addresses, or an M1 card's id and blocks) and the reader's SAM id. Calls answer 0x90 (0x9F for
 * finding an ID card, as the card protocol has it), and NO_CARD without a card; M1 blocks written
 * read back. The photo decoder is proprietary: dewlt fills a plain 102x126 24-bit BMP.
 */
@Implements(Reader.class)
public class ShadowReader {

    public static final int OK = 0x90, FOUND = 0x9F, NO_CARD = 0x80;

    /** A card laid in the reader. */
    public static class Card {
        public byte[] message = new byte[256];
        public byte[] photo = new byte[1024];
        public byte[] fingerprint = new byte[0];
        public String[] addresses = new String[0];
        public byte[] cardNo = {1, 2, 3, 4, 5, 6, 7, 8};
        /** An M1 card: its id, its key (every sector) and its blocks by sector * 4 + block. */
        public byte[] m1Id;
        public byte[] m1Key = {-1, -1, -1, -1, -1, -1};
        public final Map<Integer, byte[]> blocks = new HashMap<>();
    }

    public static Card card;
    public static byte[] samId = new byte[16];
    private static boolean open;
    private static int authenticated = -1;

    /** An ID card's 256-byte base message: the fields in UTF-16LE, each padded with spaces. */
    public static byte[] baseMessage(String name, String gender, String nation, String birthday, String address,
            String id, String agency, String start, String end) {
        StringBuilder text = new StringBuilder();
        String[] fields = {name, gender, nation, birthday, address, id, agency, start, end};
        int[] widths = {15, 1, 2, 8, 35, 18, 15, 8, 8};
        for (int i = 0; i < fields.length; i++)
            text.append(String.format("%-" + widths[i] + "s", fields[i]));
        return Arrays.copyOf(text.toString().getBytes(StandardCharsets.UTF_16LE), 256);
    }

    @Resetter
    public static void reset() {
        card = null;
        samId = new byte[16];
        open = false;
        authenticated = -1;
    }

    @Implementation
    protected static int SerialOpenPort(String port) {
        open = true;
        return 0;
    }

    @Implementation
    protected static int SerialClosePort() {
        open = false;
        return 0;
    }

    @Implementation
    protected static int TypeBGetSAMStatus() {
        return open ? OK : NO_CARD;
    }

    @Implementation
    protected static int TypeBGetSAMID(byte[] id) {
        System.arraycopy(samId, 0, id, 0, 16);
        return OK;
    }

    private static boolean idCard() {
        return open && card != null && card.m1Id == null;
    }

    @Implementation
    protected static int TypeBFindCard(byte[] id) {
        return idCard() ? FOUND : NO_CARD;
    }

    @Implementation
    protected static int TypeBSelectCard(byte[] id) {
        return idCard() ? OK : NO_CARD;
    }

    @Implementation
    protected static int TypeBReadCardNo(byte[] id) {
        if (!idCard())
            return NO_CARD;
        System.arraycopy(card.cardNo, 0, id, 0, Math.min(id.length, card.cardNo.length));
        return OK;
    }

    /** Lengths (two bytes each, high first), then the parts, as much as the buffer holds. */
    private static int fill(byte[] buf, byte[]... parts) {
        ByteBuffer out = ByteBuffer.allocate(8192);
        for (byte[] part : parts)
            out.putShort((short) part.length);
        for (byte[] part : parts)
            out.put(part);
        System.arraycopy(out.array(), 0, buf, 0, Math.min(buf.length, out.position()));
        return OK;
    }

    @Implementation
    protected static int TypeBReadBaseMsg(byte[] buf) {
        return idCard() ? fill(buf, card.message, card.photo) : NO_CARD;
    }

    @Implementation
    protected static int TypeBReadBaseFPMsg(byte[] buf) {
        return idCard() ? fill(buf, card.message, card.photo, card.fingerprint) : NO_CARD;
    }

    @Implementation
    protected static int TypeBReadNewAppMsg(byte[] buf) {
        if (!idCard())
            return NO_CARD;
        byte[] all = new byte[70 * card.addresses.length];
        for (int i = 0; i < card.addresses.length; i++) {
            byte[] text = String.format("%-35s", card.addresses[i]).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(text, 0, all, 70 * i, 70);
        }
        ByteBuffer out = ByteBuffer.allocate(2 + all.length).putShort((short) (4 + all.length)).put(all);
        System.arraycopy(out.array(), 0, buf, 0, Math.min(buf.length, out.position()));
        return OK;
    }

    @Implementation
    protected static int dewlt(byte[] src, byte[] dst) {
        // The source photo is ignored, so every card gives the same gray picture (0xC0 in each
        // colour byte), whereas the real decoder draws the photo stored on the card.
        int width = 102, height = 126, row = 308;
        ByteBuffer bmp = ByteBuffer.wrap(dst).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(54 + row * height).putInt(0).putInt(54);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        Arrays.fill(dst, 54, 54 + row * height, (byte) 0xC0);
        return 1;
    }

    private static boolean m1Card() {
        return open && card != null && card.m1Id != null;
    }

    @Implementation
    protected static int TypeASearch(byte[] id) {
        return m1Card() ? OK : NO_CARD;
    }

    @Implementation
    protected static int TypeAReadCID(byte[] id) {
        if (!m1Card())
            return NO_CARD;
        System.arraycopy(card.m1Id, 0, id, 0, Math.min(id.length, card.m1Id.length));
        return OK;
    }

    @Implementation
    protected static int TypeAAuth(byte sector, byte block, byte encyType, byte[] key, byte[] cardNo) {
        // Key type and block are ignored and one key opens every sector, whereas a real M1 card
        // tells key A from key B by the sector's access bits.
        authenticated = m1Card() && Arrays.equals(key, card.m1Key) ? sector : -1;
        return authenticated >= 0 ? OK : NO_CARD;
    }

    @Implementation
    protected static int TypeAReadBlock(byte btSector, byte btBlock, byte[] pData) {
        if (!m1Card() || authenticated != btSector)
            return NO_CARD;
        byte[] data = card.blocks.getOrDefault(btSector * 4 + btBlock, new byte[16]);
        System.arraycopy(data, 0, pData, 0, 16);
        return OK;
    }

    @Implementation
    protected static int TypeAWriteBlock(byte btSector, byte btBlock, byte[] pData) {
        if (!m1Card() || authenticated != btSector)
            return NO_CARD;
        // Writing block 3 only stores its bytes here and m1Key stays as it was; on a real M1 card
        // that block is the sector trailer, and writing it changes the sector's keys and access
        // bits.
        card.blocks.put(btSector * 4 + btBlock, Arrays.copyOf(pData, 16));
        return OK;
    }

    @Implementation
    protected static int TypeAReadBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data) {
        return TypeAAuth(sector, block, encyType, key, null) == OK ? TypeAReadBlock(sector, block, data) : NO_CARD;
    }

    @Implementation
    protected static int TypeAWriteBlockEncy(byte sector, byte block, byte encyType, byte[] key, byte[] data) {
        return TypeAAuth(sector, block, encyType, key, null) == OK ? TypeAWriteBlock(sector, block, data) : NO_CARD;
    }

    @Implementation
    protected static int TypeABeepLed(byte bTime, byte bStatus) {
        return open ? OK : NO_CARD;
    }
}
