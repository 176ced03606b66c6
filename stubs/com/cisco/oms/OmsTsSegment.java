// Stands in for the media segments the OMS CDN serves: an HLS segment as an MPEG transport stream (PAT,
// PMT and one elementary stream) so that a player finds a real track with real timestamps. Video is H.264
// of 16x16 frames, each an access unit with SPS, PPS and an IDR slice; audio is AAC-LC (ADTS, 48 kHz stereo).
// The frames carry no picture and no sound.
package com.cisco.oms;

import java.io.ByteArrayOutputStream;

final class OmsTsSegment {
    private static final int PMT_PID = 0x1000, STREAM_PID = 0x100, FPS = 5, AAC_FRAMES_PER_PES = 24;
    private static final byte[] VIDEO_FRAME = {
            0, 0, 0, 1, 0x09, (byte) 0xF0,                                       // access unit delimiter
            0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xDA, 0x79,        // SPS: baseline, level 1.0, 1x1 macroblocks
            0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80,                    // PPS
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0, 0x10, 0x20, 0x40, (byte) 0x80}; // IDR slice
    private static final byte[] AUDIO_FRAME = {
            (byte) 0xFF, (byte) 0xF1, 0x4C, (byte) 0x80, 0x01, (byte) 0xBF, (byte) 0xFC, // ADTS: LC, 48 kHz, 2 channels, 13 bytes
            0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final int[] counters = new int[0x2000];

    /** The video (or audio) segment that starts at startSeconds of the stream and lasts seconds */
    static byte[] segment(long startSeconds, long seconds, boolean audio) {
        OmsTsSegment ts = new OmsTsSegment();
        ts.section(0, new byte[] {0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
        ts.section(PMT_PID, new byte[] {0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) (0xE0 | STREAM_PID >> 8), (byte) STREAM_PID, (byte) 0xF0, 0x00,
                (byte) (audio ? 0x0F : 0x1B), (byte) (0xE0 | STREAM_PID >> 8), (byte) STREAM_PID, (byte) 0xF0, 0x00});
        if (audio) {
            // 1024 samples an AAC frame
            for (long frame = startSeconds * 48000 / 1024; frame < (startSeconds + seconds) * 48000 / 1024; frame += AAC_FRAMES_PER_PES) {
                byte[] frames = new byte[AUDIO_FRAME.length * AAC_FRAMES_PER_PES];
                for (int i = 0; i < AAC_FRAMES_PER_PES; i++) {
                    System.arraycopy(AUDIO_FRAME, 0, frames, i * AUDIO_FRAME.length, AUDIO_FRAME.length);
                }
                ts.pes(0xC0, frame * 1024 * 90000 / 48000 + 9000, frames);
            }
        } else {
            for (long frame = startSeconds * FPS; frame < (startSeconds + seconds) * FPS; frame++) {
                ts.pes(0xE0, frame * 90000 / FPS + 9000, VIDEO_FRAME);
            }
        }
        return ts.out.toByteArray();
    }

    private void section(int pid, byte[] section) {
        int crc = 0xFFFFFFFF; // CRC-32/MPEG-2
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(0); // pointer field
        payload.write(section, 0, section.length);
        for (int shift = 24; shift >= 0; shift -= 8) {
            payload.write(crc >> shift);
        }
        packets(pid, payload.toByteArray());
    }

    private void pes(int streamId, long pts, byte[] data) {
        pts &= 0x1FFFFFFFFL;
        byte[] header = {0, 0, 1, (byte) streamId, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14) & 0xFE),
                (byte) (pts >> 7), (byte) (0x01 | (pts << 1) & 0xFE)};
        byte[] pes = new byte[header.length + data.length];
        System.arraycopy(header, 0, pes, 0, header.length);
        System.arraycopy(data, 0, pes, header.length, data.length);
        packets(STREAM_PID, pes);
    }

    // 188-byte packets; the last one of a payload is filled up by its adaptation field
    private void packets(int pid, byte[] payload) {
        for (int offset = 0; offset < payload.length; offset += 184) {
            int length = Math.min(184, payload.length - offset);
            out.write(0x47);
            out.write((offset == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            out.write((length < 184 ? 0x30 : 0x10) | counters[pid]);
            counters[pid] = (counters[pid] + 1) & 0xF;
            if (length < 184) {
                out.write(183 - length);
                if (length < 183) {
                    out.write(0);
                    for (int i = 0; i < 182 - length; i++) {
                        out.write(0xFF);
                    }
                }
            }
            out.write(payload, offset, length);
        }
    }
}
