package com.solravik;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Image files under Robolectric's default graphics (registered in robolectric.properties). On SDK 35
 * ImageView.setImageURI decodes a file through ImageDecoder's native nCreate(FileDescriptor, long, ...),
 * which Robolectric's legacy ImageDecoder shadow doesn't cover (it covers the older signature), so no
 * decoder is made. This reads the file as a stream, as the shadow's stream decoder does.
 */
@Implements(ImageDecoder.class)
public class FileImageShadow extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
			ImageDecoder.Source source) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
	}
}
