/*
 * Parses one received byte frame into a two-character type, an optional JSON-decoded Msg and, for
 * types "02" and "04", trailing image bytes. All parsing happens in the constructor; on a frame
 * that is too short or has a bad length field it returns early and leaves the unset fields null,
 * so callers must null-check getType, getMsg and getImageBuffer.
 */
package com.galvovex.dps.core.broadcast.msg;

import com.galvovex.cebx.internal.utils.JsonBinder;

import java.io.UnsupportedEncodingException;

public class ZmqMsg {
    /**
     * Zero, so every offset below counts from the start of the frame; bytes 0 to 4 are skipped and
     * never read.
     */
    private static final int SUB_HEADER_LENGTH = 0;

    private String type;

    private byte[] imageBuffer;

    private Msg msg;

    public ZmqMsg(byte[] viewBuffer) {
        // the two bytes after the first five hold the message type
        if (viewBuffer == null || viewBuffer.length < SUB_HEADER_LENGTH + 7) {
            return;
        }
        byte[] typeBuf = new byte[2];
        System.arraycopy(viewBuffer, SUB_HEADER_LENGTH + 5, typeBuf, 0,
                typeBuf.length);
        // Decoded with the platform default charset and then compared as a string against the
        // two-character type codes below.
        this.type = new String(typeBuf);

        if ("01".equals(this.type)) {
            // Everything after the 7 header bytes is JSON; e.g. a 50-byte frame gives 43 bytes
            // copied from offset 7, decoded with the default charset rather than the UTF-8 used in
            // the other branch.
            byte[] messageBuf = new byte[viewBuffer.length - SUB_HEADER_LENGTH
                                         - 2 - 5];
            System.arraycopy(viewBuffer, SUB_HEADER_LENGTH + 7, messageBuf, 0,
                    messageBuf.length);

            JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
            String jsonStr = new String(messageBuf);
            this.msg = jsonBinder.fromJson(jsonStr, Msg.class);
        } else if ("02".equals(this.type)||"04".equals(this.type)) {
            // five ASCII digits give the JSON length, the image data follows the JSON
            if (viewBuffer.length < SUB_HEADER_LENGTH + 12) {
                return;
            }
            byte[] messageLengthBuf = new byte[5];
            System.arraycopy(viewBuffer, SUB_HEADER_LENGTH + 7,
                    messageLengthBuf, 0, messageLengthBuf.length);
            String messageLengthStr = new String(messageLengthBuf);
            int msgLength;
            try {
                msgLength = Integer.parseInt(messageLengthStr.trim());
            } catch (NumberFormatException e) {
                return;
            }
            // Rejects a declared length that is negative or longer than what follows the 12-byte
            // header, so the copies below stay in bounds. Example: a 112-byte frame with length
            // field "00040" passes (40 is at most 100); JSON is bytes 12 to 51 and the image is
            // the remaining 60 bytes from offset 52.
            if (msgLength < 0
                    || msgLength > viewBuffer.length - SUB_HEADER_LENGTH - 12) {
                return;
            }

            byte[] messageBuf = new byte[msgLength];
            System.arraycopy(viewBuffer, SUB_HEADER_LENGTH + 12, messageBuf, 0,
                    messageBuf.length);

            JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
            try {
                String jsonStr = new String(messageBuf, "utf-8");
                this.msg = jsonBinder.fromJson(jsonStr, Msg.class);
                imageBuffer = new byte[viewBuffer.length
                                       - SUB_HEADER_LENGTH
                                       - 2
                                       - 5 - 5 - msgLength];
                System.arraycopy(viewBuffer, SUB_HEADER_LENGTH + 2 + 5 + 5 + msgLength, imageBuffer, 0, imageBuffer.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    public String getType() {
        return type;
    }

    public byte[] getImageBuffer() {
        return imageBuffer;
    }

    public Msg getMsg() {
        return msg;
    }

}
