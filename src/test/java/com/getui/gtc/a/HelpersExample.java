/*
 * Calls the helpers of f$$ExternalSyntheticApiModelOutline0 once each under Robolectric and prints
 * what they leave behind: a returned value, a flag read back from the bar, six EXIF tags read
 * twice from one file, a colour space and a key alias. Nothing is asserted, so the run passes
 * whatever is printed.
 */
package com.getui.gtc.a;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.security.keystore.KeyProperties;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Calls each helper once and prints what comes back; the EXIF helpers read the JPEG named by
 * -Dimage. Run with: mvn -q test -Dtest=HelpersExample -Dimage=src/test/resources/exif.jpg
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOsDup.class)
public class HelpersExample {

    /**
     * These are the tags printed for each reader, in this order. ExifInterface gives null for a
     * tag the file lacks, so such a line ends in "= null".
     */
    private static final String[] TAGS = {ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_IMAGE_WIDTH,
            ExifInterface.TAG_IMAGE_LENGTH};

    private static void print(String via, ExifInterface exif) {
        for (String tag : TAGS) {
            // The via label names the reader that produced the object, so the stream and
            // descriptor passes can be compared line by line.
            System.out.println(via + " " + tag + " = " + exif.getAttribute(tag));
        }
    }

    @Test
    public void run() throws Exception {
        AppBarLayout bar = new AppBarLayout(RuntimeEnvironment.getApplication());
        bar.setForeground(new ColorDrawable(0xff336699));
        System.out.println("m(AppBarLayout) foreground: " + f$$ExternalSyntheticApiModelOutline0.m(bar));
        f$$ExternalSyntheticApiModelOutline0.m(bar, true);
        // The flag is read back from the bar itself, so this shows its state after the call rather
        // than a value the call returns.
        System.out.println("m(AppBarLayout, true) keyboard navigation cluster: " + bar.isKeyboardNavigationCluster());
        f$$ExternalSyntheticApiModelOutline0.m();
        f$$ExternalSyntheticApiModelOutline0.m$1();
        System.out.println("m() and m$1(): no effect");

        // Without -Dimage the property is null, and new File throws NullPointerException before
        // either EXIF pass runs.
        File image = new File(System.getProperty("image"));
        try (InputStream in = new FileInputStream(image)) {
            print("m(InputStream)", f$$ExternalSyntheticApiModelOutline0.m(in));
        }
        // A fresh stream is opened because the first one was read and closed. getFD needs a
        // FileInputStream, not a plain InputStream.
        try (FileInputStream in = new FileInputStream(image)) {
            print("m(FileDescriptor)", f$$ExternalSyntheticApiModelOutline0.m(in.getFD()));
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        f$$ExternalSyntheticApiModelOutline0.m(options, ColorSpace.get(ColorSpace.Named.DISPLAY_P3));
        System.out.println("m(Options, ColorSpace) inPreferredColorSpace: " + options.inPreferredColorSpace.getName());

        System.out.println("m(String, int) key spec: " + f$$ExternalSyntheticApiModelOutline0
                .m("session", KeyProperties.PURPOSE_SIGN).setDigests(KeyProperties.DIGEST_SHA256).build().getKeystoreAlias());
    }
}
