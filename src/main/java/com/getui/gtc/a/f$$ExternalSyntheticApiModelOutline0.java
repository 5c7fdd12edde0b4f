/*
 * Static helpers that each make one Android platform call: reading and setting view properties on
 * an AppBarLayout, building ExifInterface readers from a file descriptor or stream, setting a
 * bitmap decode colour space and creating a KeyGenParameterSpec builder.
 */
package com.getui.gtc.a;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.google.android.material.appbar.AppBarLayout;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class f$$ExternalSyntheticApiModelOutline0 {

  public static Drawable m(AppBarLayout view) {
    return view.getForeground();
  }

  public static void m(AppBarLayout view, boolean isCluster) {
    view.setKeyboardNavigationCluster(isCluster);
  }

  public static void m() {
  }

  public static void m$1() {
  }

  /**
   * The ExifInterface constructor throws IOException when reading the source fails.
   */
  public static ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
    return new ExifInterface(fileDescriptor);
  }

  public static ExifInterface m(InputStream inputStream) throws IOException {
    return new ExifInterface(inputStream);
  }

  public static void m(BitmapFactory.Options opts, ColorSpace colorSpace) {
    opts.inPreferredColorSpace = colorSpace;
  }

  /**
   * purposes is a bitmask of KeyProperties PURPOSE_* flags.
   */
  public static KeyGenParameterSpec.Builder m(
      String keyStoreAlias, int purposes) {
    return new KeyGenParameterSpec.Builder(keyStoreAlias, purposes);
  }
}
