package devices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in: the card reader of the reader SDK, with a SAM, an ID card slot, a type-A card
 * and a PSAM slot. It parses the type-B and type-A frames the host sends, checks their
 * checksums, and answers with valid frames, or with a broken header or checksum when told to.
 * It is reached over USB (usbDevice()) and over a byte stream such as a Bluetooth socket's or a serial line's (pump()).
 */
public class CardReader {
    public byte[] samId = new byte[16];
    public int samStatus = 4;
    public String mcuVersion = "V1.0";
    /** The ID card on the reader, or null. */
    public IdCard card;
    /** The type-A card's ID, null when no type-A card is on the reader. */
    public byte[] typeAUid;
    public byte[] ultralight = new byte[64];
    public byte[] blockKey = new byte[6];
    public final Map<String, byte[]> blocks = new HashMap<>();
    /** The CPU card's one file, read by 00 B0 and written by 00 D6. */
    public byte[] cpuFile = new byte[32];
    public byte[] cpuAts = {0x05, 0x72, (byte) 0x80, 0x40, 0x02};
    /** The PSAM slot's card answer to reset, null for an empty slot, and its file. */
    public byte[] psamAtr = {0x3B, 0x6D, 0x00, 0x00, (byte) 0x80, 0x31, (byte) 0x80};
    public byte[] psamFile = new byte[32];
    public boolean samPowered, psamPowered;
    /** Break the next reply's header or checksum. */
    public boolean breakHeader, breakChecksum;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Takes bytes from the host; returns the replies to every frame they complete. */
    public synchronized byte[] receive(byte[] data, int len) {
        pending.write(data, 0, len);
        byte[] buf = pending.toByteArray();
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        int at = 0;
        while (at < buf.length) {
            int rest = buf.length - at;
            if (buf[at] == 0) {
                at++; // padding between frames
            } else if (rest >= 7 && buf[at] == (byte) 0xAA && buf[at + 3] == (byte) 0x96 && buf[at + 4] == 0x69) {
                int frameLen = ((buf[at + 5] & 0xff) << 8) | (buf[at + 6] & 0xff);
                if (rest < 7 + frameLen) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buf, at, at + 7 + frameLen);
                reply(replies, xor(frame, 5, frame.length) != 0 ? typeB(0x10, new byte[0])
                        : typeB(frame[7] & 0xff, frame[8] & 0xff));
                at += 7 + frameLen;
            } else if (rest >= 3 && buf[at] == 0x55 && buf[at + 1] == (byte) 0xAA) {
                int frameLen = buf[at + 2] & 0xff;
                if (rest < 3 + frameLen) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buf, at, at + 3 + frameLen);
                reply(replies, xor(frame, 0, frame.length) != 0 ? frameA('q', 0xFF)
                        : typeA(Arrays.copyOfRange(frame, 3, frame.length - 1)));
                at += 3 + frameLen;
            } else if (rest >= 7 || buf[at] != (byte) 0xAA && buf[at] != 0x55) {
                at++; // not a frame
            } else {
                break;
            }
        }
        pending.reset();
        pending.write(buf, at, buf.length - at);
        return replies.toByteArray();
    }

    private void reply(ByteArrayOutputStream replies, byte[] frame) {
        if (breakHeader) {
            frame[0] ^= 1;
            breakHeader = false;
        }
        if (breakChecksum) {
            frame[frame.length - 1] ^= (byte) 0xFF;
            breakChecksum = false;
        }
        replies.write(frame, 0, frame.length);
    }

    private static int xor(byte[] data, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= data[i];
        }
        return x & 0xff;
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] length(int len) {
        return new byte[] {(byte) (len >> 8), (byte) len};
    }

    /** AA AA AA 96 69, length, 00 00 status, data, check. */
    private static byte[] typeB(int status, byte[] data) {
        byte[] frame = join(new byte[] {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69},
                length(data.length + 4), new byte[] {0, 0, (byte) status}, data, new byte[1]);
        frame[frame.length - 1] = (byte) xor(frame, 5, frame.length - 1);
        return frame;
    }

    private byte[] typeB(int cmd, int para) {
        boolean present = card != null && card.present;
        switch (cmd << 8 | para) {
            case 0x11FF: return typeB(0x90, new byte[] {(byte) samStatus});
            case 0x12FF: return typeB(0x90, samId);
            case 0x2001: return present ? typeB(0x9F, new byte[4]) : typeB(0x80, new byte[0]);
            case 0x2002: return present ? typeB(0x90, card.serialNumber) : typeB(0x81, new byte[0]);
            case 0x2003: return present ? typeB(0x90, join(card.serialNumber, card.dn.getBytes(StandardCharsets.US_ASCII)))
                    : typeB(0x41, new byte[0]);
            case 0x3001: return present ? typeB(0x90, join(length(256), length(card.photo.length), card.textRecord(), card.photo))
                    : typeB(0x41, new byte[0]);
            case 0x3010: return present ? typeB(0x90, join(length(256), length(card.photo.length),
                    length(card.fingerprint.length), card.textRecord(), card.photo, card.fingerprint)) : typeB(0x41, new byte[0]);
            case 0x3003:
                if (!present) return typeB(0x41, new byte[0]);
                String[] slots = Arrays.copyOf(card.appendedAddresses, 4);
                Arrays.setAll(slots, i -> slots[i] == null ? "" : slots[i]);
                return typeB(0x90, IdCard.utf16(slots, new int[] {70, 70, 70, 70}));
            default: return typeB(0x21, new byte[0]);
        }
    }

    /** 55 AA, length, payload, check over all before it. */
    private static byte[] frameA(byte[] payload) {
        byte[] frame = join(new byte[] {0x55, (byte) 0xAA, (byte) (payload.length + 1)}, payload, new byte[1]);
        frame[frame.length - 1] = (byte) xor(frame, 0, frame.length - 1);
        return frame;
    }

    private static byte[] frameA(int first, int second) {
        return frameA(new byte[] {(byte) first, (byte) second});
    }

    /** The echoed command, 0xFF, the data, and a closing 0xFF. */
    private static byte[] echo(int cmd, byte[] data) {
        return frameA(join(new byte[] {(byte) cmd, (byte) 0xFF}, data, new byte[] {(byte) 0xFF}));
    }

    private byte[] block(byte[] args) {
        return blocks.computeIfAbsent(args[0] + "/" + args[1] + "/" + args[2], k -> new byte[16]);
    }

    /** A CPU card or PSAM: READ BINARY and UPDATE BINARY on its file. */
    private static byte[] cpuAnswer(byte[] cpuFile, byte[] apdu) {
        int offset = apdu.length >= 5 ? (apdu[2] & 0xff) << 8 | (apdu[3] & 0xff) : -1;
        int len = apdu.length >= 5 ? apdu[4] & 0xff : 0;
        if (offset < 0 || offset + len > cpuFile.length) {
            return new byte[] {0x6B, 0x00};
        }
        if (apdu[1] == (byte) 0xB0) {
            return join(Arrays.copyOfRange(cpuFile, offset, offset + len), new byte[] {(byte) 0x90, 0});
        }
        if (apdu[1] == (byte) 0xD6 && apdu.length >= 5 + len) {
            System.arraycopy(apdu, 5, cpuFile, offset, len);
            return new byte[] {(byte) 0x90, 0};
        }
        return new byte[] {0x6D, 0x00};
    }

    protected byte[] typeA(byte[] payload) {
        int cmd = payload[0] & 0xff;
        byte[] args = Arrays.copyOfRange(payload, 2, payload.length);
        boolean typeACard = typeAUid != null;
        switch (cmd) {
            case 0x40: return echo(cmd, mcuVersion.getBytes(StandardCharsets.US_ASCII));
            case 0x38:
            case 0x49: return frameA('V', 0xFF);
            case 0x41:
            case 0x42: return typeACard ? echo(cmd, typeAUid) : frameA('q', 0xFF);
            case 0x43: {
                int at = (args[0] & 0xff) * 4;
                return typeACard && at + 16 <= ultralight.length ? echo(cmd, Arrays.copyOfRange(ultralight, at, at + 16)) : frameA('q', 0xFF);
            }
            case 0x44: {
                int at = (args[0] & 0xff) * 4;
                if (!typeACard || at + 4 > ultralight.length) return frameA('q', 0xFF);
                System.arraycopy(args, 1, ultralight, at, 4);
                return frameA('V', 0xFF);
            }
            case 0x45:
            case 0x46:
                if (!typeACard || !Arrays.equals(blockKey, Arrays.copyOfRange(args, 3, 9))) return frameA('q', 0xFF);
                if (cmd == 0x45) return echo(cmd, block(args));
                System.arraycopy(args, 9, block(args), 0, 16);
                return frameA('V', 0xFF);
            case 0x47: return typeACard ? echo(cmd, cpuAts) : frameA('q', 0xFF);
            case 0x48: return typeACard ? echo(cmd, cpuAnswer(cpuFile, args)) : frameA('q', 0xFF);
            case 0x91:
                samPowered = args[0] == 1;
                return frameA('V', 0xFF);
            case 0x32:
                psamPowered = psamAtr != null;
                return echo(cmd, psamPowered ? psamAtr : new byte[0]);
            case 0x33: // a bare echo refuses
                return echo(cmd, psamPowered ? cpuAnswer(psamFile, Arrays.copyOfRange(args, 1, args.length)) : new byte[0]);
            case 0x34: {
                byte[] reply = echo(cmd, new byte[0]);
                if (!psamPowered) { // the closing byte says it was off already
                    reply[5] = 0;
                    reply[6] = (byte) xor(reply, 0, 6);
                }
                psamPowered = false;
                return reply;
            }
            case 0x4A: return card != null && card.present ? echo(cmd, card.serialNumber) : frameA('q', 0xFF);
            default: return frameA('q', 0xFF);
        }
    }

    /** The reader on USB: replies go back in 64-byte packets, zero padded. */
    public UsbBulkShadow.BulkDevice usbDevice() {
        return new UsbBulkShadow.PacketDevice() {
            @Override
            public int fromHost(byte[] buf, int len) {
                byte[] replies = receive(buf, len);
                for (int off = 0; off < replies.length; off += 64) {
                    packets.add(Arrays.copyOf(Arrays.copyOfRange(replies, off, Math.min(replies.length, off + 64)), 64));
                }
                return len;
            }
        };
    }

    /** Answers what comes from the host on a stream, until it ends; runs in its own daemon thread. */
    public Thread pump(InputStream fromHost, OutputStream toHost) {
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                for (int n; (n = fromHost.read(buf)) > 0; ) {
                    toHost.write(receive(buf, n));
                    toHost.flush();
                }
            } catch (java.io.IOException e) {
                // the host closed the line
            }
        }, "card-reader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
