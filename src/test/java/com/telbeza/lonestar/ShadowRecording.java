package com.telbeza.lonestar;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Does the microphone's part that Robolectric's MediaRecorder leaves out: a recording that starts
 * writes its output file, as on a device.
 */
@Implements(MediaRecorder.class)
public class ShadowRecording extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Replaces any earlier content of the output file with twelve fixed bytes. The file
        // therefore exists and is non-empty once start returns.
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        } catch (IOException e) {
            // An unwritable path fails start unchecked, after super.start has already run.
            throw new IllegalStateException(e);
        }
    }
}
