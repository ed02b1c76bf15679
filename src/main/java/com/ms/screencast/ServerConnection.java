package com.ms.screencast;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Line connection to the recorder server on loopback. The main thread sends and reads; the audio
 * thread only sends, so the sending methods are synchronized.
 */
public class ServerConnection {

    public String serverVersion = "";
    // RecService asks for a server restart when this is set; nothing sets it in normal operation.
    public boolean versionChecked;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * Connects and reads the greeting line, which is the server's version.
     */
    public boolean connect() {
        close();
        try {
            synchronized (this) {
                socket = new Socket();
                socket.connect(new InetSocketAddress("127.0.0.1", Exec.port()), 1000);
                // a missing reply must not block the caller for ever
                socket.setSoTimeout(2000);
                in = socket.getInputStream();
                out = socket.getOutputStream();
            }
        } catch (IOException e) {
            Log.w(Screencast.tag, "ServerConnection: " + e.getMessage());
            close();
            return false;
        }
        String greeting = readLine();
        if (greeting == null) {
            close();
            return false;
        }
        serverVersion = greeting;
        return true;
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void sendCommand(String command) {
        byte[] line = (command + "\n").getBytes(StandardCharsets.UTF_8);
        sendBytes(line, 0, line.length);
    }

    public synchronized void sendBytes(byte[] b, int off, int len) {
        if (out == null) {
            return;
        }
        try {
            out.write(b, off, len);
            out.flush();
        } catch (IOException e) {
            Log.w(Screencast.tag, "ServerConnection: " + e.getMessage());
            close();
        }
    }

    /**
     * Returns one line without its end, or null when nothing came within the read timeout or the
     * connection is gone.
     */
    public String readLine() {
        InputStream input = in;
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            for (int b = input.read(); b != '\n'; b = input.read()) {
                if (b == -1) {
                    close();
                    return null;
                }
                line.write(b);
            }
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            close();
            return null;
        }
        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Discards whatever has already arrived and not been read, such as stale replies.
     */
    public void flush() {
        InputStream input = in;
        if (input == null) {
            return;
        }
        try {
            while (input.available() > 0) {
                input.skip(input.available());
            }
        } catch (IOException e) {
            close();
        }
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(Screencast.tag, "ServerConnection: " + e.getMessage());
            }
        }
        socket = null;
        in = null;
        out = null;
    }
}
