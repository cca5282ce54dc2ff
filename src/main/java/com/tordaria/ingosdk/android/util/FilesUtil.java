/*
 * Keeps the SDK's working files in the app's private files directory: raw byte payloads under
 * fixed names (front, back, front_id, back_id, selfie, void), one Java-serialized
 * A2iAOutputWrapper, and a card_art subfolder that caches byte arrays keyed by hash id. Byte
 * payloads go through writeByteFile and readBytes, which open files by bare name through Context,
 * while the path and File getters build the same location from getFilesDir so other code can reach
 * those files directly. The card art folder must be created by createArtFolder before
 * writeCardArt, and cleanCardArtDirectory prunes it against a keep list.
 */
package com.tordaria.ingosdk.android.util;

import android.content.Context;

import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class FilesUtil {
    public final static String CARD_FOLDER = "card_art";
    private static final Logger logger = new Logger(FilesUtil.class);
    private static final String FRONT_CHECK_FILE_NAME = "front";
    private static final String BACK_CHECK_FILE_NAME = "back";
    private static final String FRONT_ID_FILE_NAME = "front_id";
    private static final String BACK_ID_FILE_NAME = "back_id";
    private static final String SELFIE_FILE_NAME = "selfie";
    private static final String VOID_FILE_NAME = "void";
    private static final String A2IA_OUTPUT_FILE_NAME = "a2ia_output";

    public static String getFrontCheckFileName(Context context) {
        // Points at the same file that writeFrontCheckBytes creates, since openFileOutput places
        // files directly in getFilesDir.
        return context.getFilesDir() + File.separator + FRONT_CHECK_FILE_NAME;
    }

    public static File getFrontCheckFile(Context context) {
        return new File(getFrontCheckFileName(context));
    }

    public static String getBackCheckFileName(Context context) {
        return context.getFilesDir() + File.separator + BACK_CHECK_FILE_NAME;
    }

    public static File getBackCheckFile(Context context) {
        return new File(getBackCheckFileName(context));
    }


    public static String getVoidFileName(Context context) {
        return context.getFilesDir() + File.separator + VOID_FILE_NAME;
    }

    public static File getVoidFile(Context context) {
        return new File(getVoidFileName(context));
    }

    /**
     * Uses Java serialization, so the wrapper and its non-transient fields must be Serializable,
     * or writeObject throws an IOException and false is returned. MODE_PRIVATE replaces any
     * earlier output.
     */
    public static boolean writeA2iaOutputWrapper(Context context, A2iAOutputWrapper a2iaOutputWrapper) {
        ObjectOutputStream oos = null;
        FileOutputStream fileStream = null;

        try {
            //open a private file associated with this application's context
            fileStream = context.openFileOutput(A2IA_OUTPUT_FILE_NAME, Context.MODE_PRIVATE);
            //write the object to the stream
            oos = new ObjectOutputStream(fileStream);
            oos.writeObject(a2iaOutputWrapper);
        } catch (IOException e) {
            logger.error("IOException Writing A2IA Output", e);
            return false;
        } finally {
            // Closing the object stream first pushes its buffered bytes into the file stream
            // before that one is closed.
            IOUtils.safeClose(oos);
            IOUtils.safeClose(fileStream);
        }

        return true;
    }

    public static A2iAOutputWrapper readA2iaOutputWrapper(Context context) {
        ObjectInputStream ois = null;
        FileInputStream fileStream = null;
        A2iAOutputWrapper a2iaOutput = null;

        try {
            //open a private file associated with this application's context
            fileStream = context.openFileInput(A2IA_OUTPUT_FILE_NAME);
            //read the object from the stream
            ois = new ObjectInputStream(fileStream);

            // The result stays null when the file is missing, unreadable or names a class that
            // can't be loaded.
            a2iaOutput = (A2iAOutputWrapper) ois.readObject();
        } catch (IOException e) {
            logger.error("IOException Reading A2IA Output", e);
        } catch (ClassNotFoundException e) {
            logger.error("ClassNotFoundException Reading A2IA Output", e);
        } finally {
            IOUtils.safeClose(ois);
            IOUtils.safeClose(fileStream);
        }

        return a2iaOutput;
    }

    /**
     * Thin wrappers that bind each payload to its fixed file name; the matching readers and
     * deleters below use the same constants.
     */
    public static boolean writeFrontCheckBytes(Context context, byte[] checkBytes) {
        return writeByteFile(context, FRONT_CHECK_FILE_NAME, checkBytes);
    }

    public static boolean writeSelfieBytes(Context context, byte[] selfieBytes) {
        return writeByteFile(context, SELFIE_FILE_NAME, selfieBytes);
    }

    public static boolean writeBackCheckBytes(Context context, byte[] checkBytes) {
        return writeByteFile(context, BACK_CHECK_FILE_NAME, checkBytes);
    }

    public static boolean writeFrontIdBytes(Context context, byte[] byteArrayToWrite) {
        return writeByteFile(context, FRONT_ID_FILE_NAME, byteArrayToWrite);
    }

    public static boolean writeBackIdBytes(Context context, byte[] byteArrayToWrite) {
        return writeByteFile(context, BACK_ID_FILE_NAME, byteArrayToWrite);
    }

    public static boolean writeVoidBytes(Context context, byte[] byteArrayToWrite){
        return writeByteFile(context,VOID_FILE_NAME, byteArrayToWrite);
    }

    /**
     * Only logs when the card_art folder is absent, since FileOutputStream does not create parent
     * directories; an existing file for the same hash id is overwritten.
     */
    public static void writeCardArt(Context context, String hashId, byte[] artBytes) {
        BufferedOutputStream bos = null;
        try {
            File file = new File(getCardArtFileName(context, hashId));
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(artBytes);
            bos.flush();
            bos.close();
        } catch (Exception ex) {
            logger.error("Error caching card art", ex);
        } finally {
            IOUtils.safeClose(bos);
        }
    }

    private static String getCardArtFileName(Context context, String hashId) {
        // Builds card_art/hashId under the absolute files directory; the same path serves writing,
        // existence checks and loading.
        return context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER + File.separator + hashId;
    }

    public static boolean isCardArtCached(Context context, String hashId) {
        // A null context or hash id counts as not cached instead of throwing.
        return context != null && hashId != null && new File(getCardArtFileName(context, hashId)).exists();
    }

    /**
     * Deletes every file in card_art whose name is not in imagesToKeep, so the list must hold bare
     * hash ids, not paths. A null argument or a missing folder leaves everything untouched.
     */
    public static void cleanCardArtDirectory(Context context, List<String> imagesToKeep) {
        if (context != null && imagesToKeep != null) {
            File cardArt = new File(context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER);
            if (cardArt.exists()) {
                for (File file : cardArt.listFiles()) {
                    if (!imagesToKeep.contains(file.getName())) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static byte[] loadCardArt(Context context, String hashId) {
        FileInputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            if (context != null && hashId != null) {
                File file = new File(getCardArtFileName(context, hashId));
                if (file.exists()) {
                    is = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] buffer = new byte[4096];
                    // Copies in 4 KB chunks until read returns -1 at end of file.
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }

                    return bos.toByteArray();
                } else {
                    logger.error("Trying to load card art " + hashId + ", but file doesnt exist");
                }
            } else {
                logger.error("Trying to load card art, but the context or hash id was null");
            }
        } catch (Exception ex) {
            logger.error("Exception when loading card art!", ex);
        } finally {
            IOUtils.safeClose(is);
            IOUtils.safeClose(bos);
        }

        // An empty array, never null, signals null input, a missing file or a read error, so
        // callers should test the length.
        return new byte[0];
    }

    public static boolean createArtFolder(Context context) {
        File cardArt = new File(context.getFilesDir().getAbsolutePath() + File.separator + CARD_FOLDER);
        if (!cardArt.exists()) {
            // mkdir creates only this one level, which is enough because getFilesDir already
            // exists; false means creation failed.
            return cardArt.mkdir();
        } else {
            return true;
        }
    }

    /**
     * Helper method for writing a file of bytes.  Includes safe close of stream.
     *
     * @param context               The context of the caller
     * @param fileName              The name of the private file to write to.
     * @param byteArrayToWriteBytes The byteArray to write
     * @return Boolean Whether or not the write event was successful.
     */
    public static boolean writeByteFile(Context context, String fileName, byte[] byteArrayToWriteBytes) {
        FileOutputStream fs = null;
        boolean writeSuccessful = false;

        try {
            //open a private file associated with this application's context
            fs = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            //write the bytes in byteArrayToWriteBytes to the stream
            fs.write(byteArrayToWriteBytes);
            fs.flush();

            //The return value is kept here so the task only returns true when all of the methods execute fine
            writeSuccessful = true;
        } catch (IOException e) {
            logger.error("IOException Writing Check Bytes", e);
        } finally {
            IOUtils.safeClose(fs);
        }

        return writeSuccessful;
    }

    public static boolean deleteFrontCheckFile(Context context) {
        // deleteFile returns false both when no file of that name exists and when deletion fails.
        return context.deleteFile(FRONT_CHECK_FILE_NAME);
    }

    public static boolean deleteBackCheckFile(Context context) {
        return context.deleteFile(BACK_CHECK_FILE_NAME);
    }

    public static boolean deleteFrontIdFile(Context context) {
        return context.deleteFile(FRONT_ID_FILE_NAME);
    }

    public static boolean deleteBackIdFile(Context context) {
        return context.deleteFile(BACK_ID_FILE_NAME);
    }

    /**
     * The caller owns the returned stream and must close it; a missing file throws
     * FileNotFoundException.
     */
    public static InputStream getFrontJpgInputStream(Context context) throws FileNotFoundException {
        return context.openFileInput(FRONT_CHECK_FILE_NAME);
    }

    public static InputStream getBackJpgInputStream(Context context) throws FileNotFoundException {
        return context.openFileInput(BACK_CHECK_FILE_NAME);
    }

    public static InputStream getVoidJpgInputStream(Context context) throws FileNotFoundException {
        return context.openFileInput(VOID_FILE_NAME);
    }

    /**
     * Helper method for reading in file of bytes.  Includes safe close of stream.
     *
     * @param fileName The name of the private file to read from
     * @param context  The context of the caller
     * @return The byte array that came from the file
     */
    public static byte[] readBytes(String fileName, Context context) {
        FileInputStream fs = null;
        // Created before the try so the return can always convert it, even after an error.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            //open a private file associated with this application's context
            fs = context.openFileInput(fileName);

            //read the bytes from the file into the array
            int len = 0;
            byte[] buffer = new byte[4096];
            while ((len = fs.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A missing file surfaces here as FileNotFoundException, so the method returns
            // whatever was read so far, an empty array if nothing was.
            logger.error("IOException Reading Check Bytes", e);
        } finally {
            IOUtils.safeClose(fs);
            IOUtils.safeClose(bos);
        }

        return bos.toByteArray();
    }

    public static byte[] getFrontCheckBytes(Context context) {
        return readBytes(FRONT_CHECK_FILE_NAME, context);
    }

    public static byte[] getBackCheckBytes(Context context) {
        return readBytes(BACK_CHECK_FILE_NAME, context);
    }

    public static byte[] getFrontIdBytes(Context context) {
        return readBytes(FRONT_ID_FILE_NAME, context);
    }

    public static byte[] getBackIdBytes(Context context) {
        return readBytes(BACK_ID_FILE_NAME, context);
    }

    public static byte[] getVoidBytes(Context context) {
        return readBytes(VOID_FILE_NAME, context);
    }

    /**
     * Removes the serialized wrapper so a later readA2iaOutputWrapper returns null.
     */
    public static boolean deleteA2iaOutput(Context context) {
        return context.deleteFile(A2IA_OUTPUT_FILE_NAME);
    }
}
