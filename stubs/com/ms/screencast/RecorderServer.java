// Stand-in for the recorder server (the device program that captures the screen and encodes it; it
// can't be had). Speaks its text protocol on 127.0.0.1, one client at a time, and leaves placeholder
// files: a text file instead of a video, a blank 4x4 image for a screenshot.
package com.ms.screencast;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class RecorderServer {
    // RecService's audioBuffer: "adata " + 7 * 2 * 1024 payload bytes + the char '\n' (0x00 0x0A).
    static final String AUDIO_HEADER = "adata ";
    static final int AUDIO_PAYLOAD = 7 * 2 * 1024;
    static final int AUDIO_TRAILER = 2;

    private final ServerSocket serverSocket;
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private volatile boolean running = true;
    private volatile boolean recording;
    private volatile long recStart;
    private volatile String lastSettings = "";
    private volatile long audioBytes;
    private volatile Socket client;

    RecorderServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "RecorderServer");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    boolean isRunning() {
        return running;
    }

    boolean isRecording() {
        return recording;
    }

    /** The last command line that held setters, as received. */
    String lastSettings() {
        return lastSettings;
    }

    /** Audio payload bytes received in "adata " blocks. */
    long audioBytes() {
        return audioBytes;
    }

    /** Current value of a setting ("fps", "file", "ss", ...), null if unset. */
    String setting(String key) {
        return settings.get(key);
    }

    /** Closes the connection and stops listening. */
    void stop() {
        running = false;
        closeQuietly(client);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        try {
            while (running) {
                Socket socket = serverSocket.accept();
                client = socket;
                try {
                    serve(socket);
                } catch (IOException ex) {
                    // the client went away; wait for the next one
                } finally {
                    closeQuietly(socket);
                    client = null;
                }
            }
        } catch (IOException ex) {
            // socket closed by stop()
        } finally {
            running = false;
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        out.write((Exec.getServerVer() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while (running && (c = in.read()) >= 0) {
            if (c != '\n') {
                line.write(c);
                if (line.size() == AUDIO_HEADER.length()
                        && line.toString(StandardCharsets.UTF_8).equals(AUDIO_HEADER)) {
                    readAudio(in);
                    line.reset();
                }
                continue;
            }
            String text = line.toString(StandardCharsets.UTF_8);
            line.reset();
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            String reply = handleLine(text);
            if (reply == null) {
                stop();
                return;
            }
            if (!reply.isEmpty()) {
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }
    }

    private void readAudio(InputStream in) throws IOException {
        readFully(in, new byte[AUDIO_PAYLOAD]);
        audioBytes += AUDIO_PAYLOAD;
        readFully(in, new byte[AUDIO_TRAILER]);
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new IOException("connection closed inside an audio block");
            }
            off += n;
        }
    }

    /** Runs one line of ':'-joined commands; returns the reply text, or null on "quit". */
    private String handleLine(String text) {
        StringBuilder reply = new StringBuilder();
        boolean hadGetter = false;
        boolean hadSetter = false;
        for (String cmd : text.split(":")) {
            if (cmd.equals("quit")) {
                return null;
            } else if (cmd.equals("isrec")) {
                reply.append(recording ? "yes" : "no").append('\n');
            } else if (cmd.equals("startrec")) {
                recStart = System.currentTimeMillis();
                recording = true;
            } else if (cmd.equals("stoprec")) {
                if (recording) {
                    recording = false;
                    writeVideo();
                }
            } else if (cmd.equals("takess")) {
                writeScreenshot();
            } else if (cmd.startsWith("g") && cmd.length() > 1) {
                String key = cmd.substring(1);
                reply.append(key).append(' ').append(get(key)).append('\n');
                hadGetter = true;
            } else if (cmd.startsWith("s") && cmd.indexOf(' ') > 1) {
                int space = cmd.indexOf(' ');
                settings.put(cmd.substring(1, space), cmd.substring(space + 1));
                hadSetter = true;
            }
        }
        if (hadGetter) {
            reply.append('\n');
        }
        if (hadSetter) {
            lastSettings = text;
        }
        return reply.toString();
    }

    private String get(String key) {
        if (key.equals("frames")) {
            return Long.toString(frames());
        }
        String value = settings.get(key);
        return value == null ? "" : value;
    }

    // elapsed seconds of the current recording times the set fps
    private long frames() {
        if (!recording) {
            return 0;
        }
        int fps;
        try {
            fps = Integer.parseInt(get("fps").trim());
        } catch (NumberFormatException ex) {
            fps = 0;
        }
        return (System.currentTimeMillis() - recStart) * fps / 1000;
    }

    private void writeVideo() {
        String path = settings.get("file");
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        String body = "Screencast recorder stand-in: placeholder, not a video\n"
                + "duration_ms " + (System.currentTimeMillis() - recStart) + "\n"
                + "settings " + lastSettings + "\n";
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            System.err.println("RecorderServer: cannot write " + path + ": " + ex);
        }
    }

    private void writeScreenshot() {
        String path = settings.get("ss");
        if (path == null || path.isEmpty()) {
            return;
        }
        String lower = path.toLowerCase();
        String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg"
                : lower.endsWith(".bmp") ? "bmp" : "png";
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, file);
        } catch (IOException ex) {
            System.err.println("RecorderServer: cannot write " + path + ": " + ex);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
