/*
 * Captures microphone audio on its own thread, which the constructor starts, and sends it in
 * fixed-size blocks over the service's server connection. run asks the service to create its
 * AudioRecord, then repeatedly fills the service's audioBuffer array after the header bytes,
 * sending the whole array once a block is full. stopThread clears the running flag, waits up to
 * 500 ms for run to leave its loop, then stops and releases the recorder.
 */
package com.ms.screencast;

import android.media.AudioRecord;

/**
 * Records microphone PCM and sends it to the server in audioBuffer blocks: the "adata " header,
 * the payload, and the trailing newline that RecService.onCreate put in place.
 */
public class AudioThread extends Thread {

    private final RecService service;
    private volatile boolean running = true;
    private volatile AudioRecord record;

    public AudioThread(RecService service) {
        this.service = service;
        start();
    }

    @Override
    public void run() {
        service.createAudioRecord();
        record = service.audioRecord;
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            service.logError("AudioRecord not initialized");
            running = false;
            return;
        }
        record.startRecording();
        byte[] block = service.audioBuffer.array();
        int start = service.audioHeader.length();
        // Payload bytes per block are audioBufferSeconds times 2048, so 3 seconds gives 6144 bytes
        // written after the header.
        int size = service.audioBufferSeconds * 2 * 1024;
        while (running) {
            int filled = 0;
            while (running && filled < size) {
                // Each read continues at the offset already filled, so several short reads make up
                // one block; a negative result ends both loops.
                int read = record.read(block, start + filled, size - filled);
                if (read < 0) {
                    service.logError("AudioRecord read failed: " + read);
                    running = false;
                } else {
                    filled += read;
                }
            }
            ServerConnection server = service.server;
            // A block cut short by a stop or a read error is not sent, and a full block is dropped
            // while no server is set.
            if (filled == size && server != null) {
                server.sendBytes(block, 0, block.length);
            }
        }
    }

    public static void stopThread(AudioThread thread) {
        thread.running = false;
        try {
            thread.join(500);
        } catch (InterruptedException e) {
            thread.service.logError(e.getMessage());
        }
        // record is set by run, so it stays null if run never reached that point.
        AudioRecord record = thread.record;
        if (record != null) {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
        }
    }
}
