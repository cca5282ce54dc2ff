// Stand-in for AOSP's MMS EXIF reader (com.android.mms.exif, not published as a library): reads the picture's EXIF
// through androidx.exifinterface, for the tags the check-deposit SDK's cameras ask for.
package com.android.mms.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {
    /** The orientation tag (1 normal, 3 rotated 180, 6 rotated 90, 8 rotated 270). */
    public static final int TAG_ORIENTATION = 0x0112;

    private androidx.exifinterface.media.ExifInterface exif;

    /** Reads the EXIF of a JPEG. */
    public void readExif(byte[] jpeg) throws IOException {
        exif = new androidx.exifinterface.media.ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /** The tag's value, or null when the picture has none. */
    public Integer getTagIntValue(int tag) {
        // Other tags give null here; AOSP's reader returns them.
        if (exif == null || tag != TAG_ORIENTATION) {
            return null;
        }
        int value = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, -1);
        return value == -1 ? null : value;
    }
}
