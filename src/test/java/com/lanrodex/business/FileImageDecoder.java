/*
 * Sends decoding from a file descriptor through the stream decoder that Robolectric's legacy
 * ImageDecoder shadow already handles, so pictures written to files in tests can be decoded.
 */
package com.lanrodex.business;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's legacy graphics decode a picture from a stream but not from a file, which the
 * gallery's insertImage reads: here a file is decoded as its stream, as a device does.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        // Wraps the descriptor in a stream with a 16 KiB read buffer; preferAnimation and source
        // pass through, and length is not read.
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}
