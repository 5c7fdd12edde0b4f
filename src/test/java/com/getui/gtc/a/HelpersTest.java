/*
 * Checks the helpers under Robolectric with assertions: the foreground and
 * keyboard-navigation-cluster pair on an AppBarLayout, and EXIF tags of a test JPEG read both from
 * a stream and from a descriptor. It also checks the preferred bitmap colour space and the alias
 * and purposes of a key spec.
 */
package com.getui.gtc.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOsDup.class)
public class HelpersTest {

    @Test
    public void viewHelpersReadTheForegroundAndSetTheNavigationCluster() {
        AppBarLayout bar = new AppBarLayout(RuntimeEnvironment.getApplication());
        ColorDrawable foreground = new ColorDrawable(0xff00ff00);
        bar.setForeground(foreground);
        // assertSame demands the very drawable that was set, not an equal one.
        assertSame(foreground, f$$ExternalSyntheticApiModelOutline0.m(bar));
        // The default is checked first, so the later true must come from the call and not from the
        // bar's starting state.
        assertFalse(bar.isKeyboardNavigationCluster());
        f$$ExternalSyntheticApiModelOutline0.m(bar, true);
        assertTrue(bar.isKeyboardNavigationCluster());
    }

    @Test
    public void exifHelpersReadTheTagsFromAStreamAndAFileDescriptor() throws Exception {
        // Make and Model must match what the exif.jpg on the test classpath stores. If that
        // resource is missing, getResourceAsStream gives null here.
        try (InputStream in = getClass().getResourceAsStream("/exif.jpg")) {
            ExifInterface exif = f$$ExternalSyntheticApiModelOutline0.m(in);
            assertEquals("Dorrerex", exif.getAttribute(ExifInterface.TAG_MAKE));
            assertEquals("PluginTest", exif.getAttribute(ExifInterface.TAG_MODEL));
        }
        // The descriptor pass needs a file on disk, so the resource URL goes through a URI to a
        // File. That works only for a file: URL, not for one inside a jar.
        File file = new File(getClass().getResource("/exif.jpg").toURI());
        try (FileInputStream in = new FileInputStream(file)) {
            ExifInterface exif = f$$ExternalSyntheticApiModelOutline0.m(in.getFD());
            assertEquals("Dorrerex", exif.getAttribute(ExifInterface.TAG_MAKE));
        }
    }

    @Test
    public void colourSpaceHelperSetsThePreferredColourSpace() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace p3 = ColorSpace.get(ColorSpace.Named.DISPLAY_P3);
        f$$ExternalSyntheticApiModelOutline0.m(options, p3);
        // assertSame requires the exact ColorSpace instance, not merely an equal space.
        assertSame(p3, options.inPreferredColorSpace);
    }

    @Test
    public void keySpecHelperStartsABuilderForTheAliasAndPurposes() {
        // The purposes form a bit mask: encrypt 1 or decrypt 2 gives 3, and getPurposes must
        // return that same mask.
        int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
        KeyGenParameterSpec spec = f$$ExternalSyntheticApiModelOutline0.m("session", purposes).build();
        assertEquals("session", spec.getKeystoreAlias());
        assertEquals(purposes, spec.getPurposes());
    }
}
