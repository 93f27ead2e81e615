/*
 * Builds and reads a binary frame of two header bytes, a two-byte length, a command byte, a status
 * byte, the payload and one checksum byte. parse fills the fields from a received frame. For
 * sending, callers chain the setters, call prepare to compute the checksum, then call toBytes.
 * Subclasses may override getPayload and setPayload, and both prepare and toBytes read the payload
 * only through getPayload.
 */
package apdu;

import com.renletro.foundation.utils.ByteUtil;

import java.io.IOException;

import app.comm.Connection;

public class Packet {
    private byte[] header = new byte[]{(byte) 0x55, (byte) 0xAA};
    private byte command;
    private byte status;
    private byte[] payload = new byte[0];
    private byte checksum = 0;
    private Connection target;

    /**
     * Copies src from offset and cuts length to what src holds: offset 6, length 10 and a 12-byte
     * src give a 6-byte payload. If offset lies past the end, the length goes negative and the old
     * payload stays.
     */
    private Packet copyPayload(int offset, int length, byte... src) {
        if (offset + length > src.length) {
            length = src.length - offset;
        }
        if (length < 0) {
            return this;
        }
        payload = new byte[length];
        System.arraycopy(src, offset, payload, 0, length);
        return this;
    }

    public final Packet setCommand(byte command) {
        this.command = command;
        return this;
    }

    public final Packet setTarget(Connection connection) {
        target = connection;
        return this;
    }

    public final Packet setHeader(byte... header) {
        this.header = header;
        return this;
    }

    public boolean isBinary() {
        return true;
    }

    public final Connection getTarget() {
        return target;
    }

    public final Packet setChecksum(byte checksum) {
        this.checksum = checksum;
        return this;
    }

    public Packet setPayload(byte... payload) {
        return this.copyPayload(0, payload.length, payload);
    }

    public final byte getCommand() {
        return command;
    }

    public final Packet setStatus(byte status) {
        this.status = status;
        return this;
    }

    public final void parse(byte[] packet) throws IOException {
        // Seven bytes is the size of a frame with an empty payload: two header bytes, two length
        // bytes, command, status and checksum.
        if (packet == null || packet.length < 7) {
            throw new IOException("数据格式不正确，长度应当大于7");
        }
        header = new byte[]{packet[0], packet[1]};
        int length = ByteUtil.toInt(false, 2, 2, packet);
        // The length field also counts command and status. In a 10-byte frame with length 5, the
        // payload is bytes 6 to 8 and the checksum is byte 9.
        int payloadLength = length - 2;
        if (payloadLength > packet.length - 7) {
            throw new IOException("数据格式不正确，长度超出数据范围");
        }
        command = packet[4];
        status = packet[5];
        this.copyPayload(6, payloadLength, packet);
        checksum = packet[6 + length - 2];
    }

    public byte[] getPayload() {
        return payload;
    }

    public final byte getStatus() {
        return status;
    }

    /**
     * Finishes the frame before it is sent: the checksum becomes the XOR of command, status and
     * payload, which for an empty frame with status 0 is the command.
     */
    public final void prepare() {
        byte sum = (byte) (command ^ status);
        for (byte b : getPayload()) {
            sum ^= b;
        }
        checksum = sum;
    }

    // Frame: header, 2-byte length (payload + command + status), command, status, payload, checksum
    public final byte[] toBytes() {
        byte[] payloadBytes = getPayload();
        byte[] buffer = new byte[header.length + 2 + 2 + payloadBytes.length + 1];
        System.arraycopy(header, 0, buffer, 0, header.length);
        int lengthOffset = header.length;
        // Only the first two bytes of the converted length are copied into the frame.
        byte[] lengthValue = ByteUtil.toBytes(payloadBytes.length + 2, false);
        System.arraycopy(lengthValue, 0, buffer, lengthOffset, 2);
        buffer[lengthOffset + 2] = command;
        buffer[lengthOffset + 3] = status;
        System.arraycopy(payloadBytes, 0, buffer, lengthOffset + 4, payloadBytes.length);
        // Written as stored: prepare computes it, else it is 0 unless set.
        buffer[buffer.length - 1] = checksum;
        return buffer;
    }
}
