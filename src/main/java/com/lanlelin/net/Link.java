/*
 * Splits a TCP connection into packets that each carry a two-byte length, and packs and unpacks
 * little-endian fields for subclasses. ConnectTo opens the socket and starts two threads. One is
 * this object's run loop: it reads a length header, then that many body bytes into ibuffer, then
 * calls onProcess. The other calls checkPaused every second until the socket closes. Subclasses
 * read a received frame with the get methods and build an outgoing frame with the set methods,
 * which send then prefixes with its length. Failures reach subclasses through onError with an
 * ErrorType.
 */
package com.lanlelin.net;

import android.content.Context;
import android.util.Log;

import com.lanlelin.main.lanlelin;
import com.lanlelin.ui.controls.online.Temas;
import com.lanlelin.ui.screens.Initial;
import com.lanlelin.ui.screens.Root;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public abstract class Link implements Runnable {

    private DataOutputStream outStrm;
    private DataInputStream inStrm;
    private Socket skt;

    /**
     * ibuffer holds the incoming body. isize counts the body bytes still to read, and 0 means the
     * next read is a header. offset is where the next chunk lands.
     */
    private byte[] ibuffer;
    private int isize;
    private int offset;

    /**
     * osize is the number of bytes the set methods have written so far. rsize is the read cursor
     * for the get methods, and run sets it back to 0 before every onProcess.
     */
    private byte[] obuffer;
    private int osize;
    private int rsize;

    // decoder UTF-8 estricto: falla si la entrada no es UTF-8 valido
    private CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
    // decoder ISO-8859-1 de respaldo cuando el string no es UTF-8 valido
    private CharsetDecoder asciiDecoder;

    /**
     * Gates both the inner read loop in run and send. ConnectTo sets it before the socket exists.
     */
    public boolean connected;

    public static int mainport = 35000;
    public static int backup = 35001;

    /**
     * Static, so these totals are summed over all Link instances, and they include the two header
     * bytes of each frame.
     */
    public static int received_bytes = 0;
    public static int sent_bytes = 0;

    public Link() {
        // REPORT makes decode throw CharacterCodingException, and getString uses that to fall back
        // to the second decoder.
        utf8Decoder.onMalformedInput(CodingErrorAction.REPORT);
        utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        asciiDecoder = Charset.forName("ISO-8859-1").newDecoder();
        // ISO-8859-1 maps every byte value to a char, so this decoder yields one char per byte.
        asciiDecoder.onMalformedInput(CodingErrorAction.IGNORE);
        asciiDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

        // ibuffer is replaced in run when a header announces a larger body, but obuffer keeps this
        // size.
        ibuffer = new byte[50240];
        obuffer = new byte[10240];
        connected = false;
        reset();
    }

    /**
     * Drops any half-read incoming frame and any unsent outgoing bytes, so a new connection starts
     * on a frame boundary.
     */
    private void reset() {
        isize = 0;
        offset = 0;

        osize = 0;
    }

    /**
     * Acts once lanlelin.pausedtime is nonzero and more than 2000 ms old. For example, paused at t
     * and checked at t+2500, it resets the theme to 0, shows the Initial screen and disconnects
     * the ServerLink singleton. Exceptions are only logged, so the watcher loop survives them.
     */
    private void checkPaused() {
        if (lanlelin.pausedtime != 0) {
            final long now = System.currentTimeMillis();
            if (now - lanlelin.pausedtime > 2000) {
                try {
                    Temas.setTema(0);
                    Root.setScreen(Initial.getSingleton(), false);
                    ServerLink.getSingleton().errorFlag = false;
                    ServerLink.getSingleton().Disconnect();
                }
                catch (Exception e) {
                    Log.w("Link",e.toString());
                }
            }
        }
    }

    public void ConnectTo(String host, int port) {
        try {
            reset();

            // Set before the reader thread starts so that its inner loop begins reading at once.
            connected = true;
            skt = new Socket(host, port);

            outStrm = new DataOutputStream(skt.getOutputStream());
            inStrm = new DataInputStream(skt.getInputStream());

            // Activate input recover thread
            Thread thread = new Thread(this);
            thread.start();

            // Ends once this connection's socket is closed; isConnected stays true after a close.
            final Socket socket = skt;
            Thread threadCheckPaused = new Thread(new Runnable() {
                public void run() {
                    while (!socket.isClosed()) {
                        try {
                            checkPaused();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            threadCheckPaused.start();
            // Runs on the caller's thread after both threads have started, so frames may already
            // be processed before it returns.
            onConnect();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            onError(ErrorType.UnknownServerHost);
        } catch (IOException e) {
            e.printStackTrace();
            onError(ErrorType.IOError);
        }
    }

    /**
     * Clears this instance's flag and ServerLink's static flag. Closing the socket makes the
     * reader's blocking read throw, which ends run. When no socket was ever opened, only the flags
     * change and onDisconnect still runs.
     */
    public void Disconnect() {
        try {
            connected = false;

            ServerLink.connected = false;

            if (skt != null)
                skt.close();
            onDisconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        while (!skt.isClosed()) {
            try {
                // A frame's header and body are waited for (blocking), so a peer's close is seen:
                // EOFException or -1.
                while (connected) {
                    if (isize == 0) {
                        int i0 = inStrm.readUnsignedByte();
                        int i1 = inStrm.readUnsignedByte();
                        // The low byte comes first: header bytes 0x34, 0x01 give 52 + 256 = 308
                        // body bytes, and the largest possible body is 65535.
                        isize = i0 + (i1 << 8);
                        received_bytes +=2;
                        // offset is 0 here because the previous frame finished, so replacing the
                        // array loses nothing.
                        if (isize > ibuffer.length) {
                            ibuffer = new byte[isize];
                        }
                    } else {
                        int available = inStrm.available();
                        int readBytes;
                        // Reads only what has already arrived when part of the body is buffered,
                        // and otherwise blocks for the whole remainder. Either call may return
                        // fewer bytes, which offset and isize track.
                        if (isize > available && available > 0) {
                            readBytes = inStrm.read(ibuffer, offset, available);
                        } else {
                            // Consume the remaining bytes of this package, waiting while none has come
                            readBytes = inStrm.read(ibuffer, offset, isize);
                        }
                        if (readBytes == -1) {
                            skt.close();
                            onError(ErrorType.IOError);
                            return;
                        }
                        offset += readBytes;
                        isize -= readBytes;
                        received_bytes += readBytes;
                        // The body is complete. onProcess runs on this reader thread and must take
                        // what it needs before returning, because the next frame overwrites
                        // ibuffer.
                        if (isize == 0) {
                            rsize = 0;
                            offset = 0;
                            onProcess();
                        }
                    }
                }
                // Reached only while connected is false, so the loop checks every 50 ms whether
                // the socket has closed.
                Thread.sleep(50);
            } catch (IOException e) {
                e.printStackTrace();
                onError(ErrorType.IOError);
                // An I/O failure ends the reader. Any other exception is reported as Unknown and
                // reading continues.
                break;
            } catch (Exception e) {
                e.printStackTrace();
                onError(ErrorType.Unknown);
            }
        }
    }

    /**
     * Each set method appends at osize, and multi-byte values go least significant byte first, the
     * same order as the frame header.
     */
    public void setByte(int value) {
        obuffer[osize++] = (byte) (value & 0xFF);
    }

    public void setShort16(int _short16) {
        final int b0 = ((_short16) & 0xFF);
        final int b1 = ((_short16 >> 8) & 0xFF);

        obuffer[osize++] = (byte) b0;
        obuffer[osize++] = (byte) b1;
    }

    public void setInt32(int _int32) {
        obuffer[osize++] = (byte) (_int32 & 0xFF);
        obuffer[osize++] = (byte) ((_int32 >> 8) & 0xFF);
        obuffer[osize++] = (byte) ((_int32 >> 16) & 0xFF);
        obuffer[osize++] = (byte) ((_int32>> 24) & 0xFF);
    }

    /**
     * Only the low 32 bits of the long are written.
     */
    public void setUnsignedInt32(long _unsignedint32) {
        obuffer[osize++] = (byte)(0xff & _unsignedint32);
        obuffer[osize++] = (byte)((_unsignedint32>>8)&0xff);
        obuffer[osize++] = (byte)((_unsignedint32>>16)&0xff);
        obuffer[osize++] = (byte)((_unsignedint32>>24)&0xff);
    }

    /**
     * The length prefix counts the bytes from getBytes, which uses the platform default charset,
     * plus the terminating zero. For example, "hola" becomes 05 00, then four bytes, then 00.
     */
    public void setString(String str) {
        final byte[] strbytes = str.getBytes();
        setShort16(strbytes.length + 1);

        for (byte b : strbytes)
            obuffer[osize++] = b;

        // 0x00 para terminar el string
        obuffer[osize++] = 0;
    }

    /**
     * Writes osize as two little-endian bytes and then the body. For example, osize 300 is sent as
     * 0x2C 0x01. osize is cleared in every case, so bytes set while not connected are discarded.
     */
    public void send() {
        if(connected){
            if(osize>0)
            {
                try {

                    sent_bytes += (osize+2);
                    final int b0 = osize & 0xFF;
                    final int b1 = (osize >> 8) & 0xFF;

                    outStrm.writeByte(b0);
                    outStrm.writeByte(b1);

                    outStrm.write(obuffer, 0, osize);

                    outStrm.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(ErrorType.IOError);
                }

            }
        }
        osize = 0;
    }

    /**
     * Each get method reads at rsize and advances it, so fields must be read in the order the
     * sender wrote them.
     */
    public int getByte() {
        return (ibuffer[rsize++] & 0xFF);
    }

    /**
     * Signed result: the bytes FF FF give -1.
     */
    public short getShort16() {
        final short b0 = (short) (ibuffer[rsize++] & 0xFF);
        final short b1 = (short) (ibuffer[rsize++] & 0xFF);

        return (short) (b0 | (b1 << 8));
    }

    public int getInt32() {
        final int b0 = (ibuffer[rsize++] & 0xFF);
        final int b1 = (ibuffer[rsize++] & 0xFF);
        final int b2 = (ibuffer[rsize++] & 0xFF);
        final int b3 = (ibuffer[rsize++] & 0xFF);

        return (b0 | (b1 << 8) | (b2 << 16) | (b3 << 24));
    }

    /**
     * Unsigned result: FF FF FF FF gives 4294967295, where getInt32 would give -1.
     */
    public long getUnsignedInt32() {
        long b0 = ibuffer[rsize++]& 0xFF;
        long b1 = ibuffer[rsize++]& 0xFF;
        long b2 = ibuffer[rsize++]& 0xFF;
        long b3 = ibuffer[rsize++]& 0xFF;
        return (b0 | (b1<<8) | (b2<<16) | (b3<<24));

    }

    /**
     * The prefix includes the terminator, so strsize-1 bytes are decoded and rsize then moves
     * strsize bytes, past the zero. A prefix of 0 or 1 returns "".
     */
    public String getString() {
        final short strsize = getShort16();
        String str = "";
        try {
            if (strsize > 1) {
                ByteBuffer bb = ByteBuffer.wrap(ibuffer);
                bb.position(rsize);
                bb.limit(rsize + strsize -1);
                try
                {
                    CharBuffer cb = utf8Decoder.decode(bb);
                    str = cb.toString();
                }
                catch (CharacterCodingException e) {

                    // A fresh wrap is needed because the failed decode moved the buffer's
                    // position.
                    bb = ByteBuffer.wrap(ibuffer);
                    bb.position(rsize);
                    bb.limit(rsize + strsize- 1);

                    try
                    {
                        CharBuffer cb = asciiDecoder.decode(bb);
                        str = cb.toString();
                    }
                    catch(CharacterCodingException e1) {
                        // Decodes the same bytes with the String constructor, replacing bad input
                        // instead of throwing.
                        str = new String(ibuffer,rsize,strsize-1,"UTF-8");
                    }
                }
            }
            rsize += strsize;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onError(ErrorType.WrongStringFormat);
        }
        return str;
    }

    public abstract void onConnect();

    public abstract void onDisconnect();

    public abstract void onProcess();

    public abstract void onError(ErrorType errorType);

    public enum ErrorType {
        IOError,
        NoNetworkAvailable,
        UnknownServerHost,
        Unknown,
        WrongStringFormat,
        GetInfoError,
        FBConnError,			// No hay coneccion al facebook
        DoubleUser               // Dos mismos users en dos lados distintos
    }

    public static boolean isNetworkAvailable(Context context) {
       return true;
    }
}
