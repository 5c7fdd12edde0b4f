package com.getui.gtc.a;

import android.system.Os;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric leaves Os.dup unimplemented (it gives null), which ExifInterface calls on a seekable
 * descriptor; here it hands back the descriptor itself, which ExifInterface then reads and closes.
 */
@Implements(Os.class)
public class ShadowOsDup {

    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) {
        return fd;
    }
}
