/*
 * Downloads a PDF from a URL into a temporary file on external storage, then asks one specific
 * reader app to show it. execute returns false when the download or the launch fails, so the
 * caller can try another way.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUriExposedException;

import com.dynatrace.android.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.LOG;

public class PDFIntent implements ActionableIntent {

    private String url;

    public PDFIntent(final String url) {
        this.url = url;
    }

    @Override
    public boolean execute(final Activity activity) {

        // The download runs synchronously, blocking the calling thread until it finishes or fails.
        final File pdf = new PDFDownloader().download(url);
        if (pdf != null && pdf.exists() && pdf.canRead()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Restricts the intent to one package, so without that reader installed the launch
                // throws and false is returned.
                intent.setPackage("com.adobe.reader");
                intent.setDataAndType(Uri.fromFile(pdf), "application/pdf");
                // The reader's activity is not kept in the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | FileUriExposedException e) {
                // From Android 7 a file: URI may not leave the app; the caller falls back to a viewer
                LOG.e("PDFIntent", "Error Launching PDF Intent: " + e.toString());
            }
        }

        return false;
    }

    private class PDFDownloader {

        private static final int MEGABYTE = 1024 * 1024;

        /**
         * Downloads the pdf at the url to a temporary file.
         * @param url pdf url
         * @return a file pointer to the downloaded pdf or null if the process failed
         */
        public File download(final String url) {

            try {

                // The last path segment becomes the temp-file prefix, so ".../docs/report.pdf"
                // gives a name like report.pdf followed by a generated number and ".pdf". A
                // segment shorter than three characters makes createTempFile throw, which ends in
                // null.
                final String fileName = url.substring(url.lastIndexOf('/') + 1);
                final String path = Environment.getExternalStorageDirectory().toString();
                final File pdf = File.createTempFile(fileName, ".pdf", new File(path));

                final URL fileUrl = new URL(url);
                final URLConnection connection = fileUrl.openConnection();
                Callback.openConnection(connection);
                // A non-HTTP URL fails this cast, and the catch below turns that into null.
                final HttpURLConnection urlConnection = (HttpURLConnection) connection;
                urlConnection.connect();

                final InputStream inputStream = Callback.getInputStream(urlConnection);
                final FileOutputStream fileOutputStream = new FileOutputStream(pdf);
                final byte[] buffer = new byte[MEGABYTE];
                int bufferLength;
                // Copies in one-megabyte chunks until read signals end of stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }

                fileOutputStream.close();

                return pdf;

            } catch (Exception e) {
                // Any failure, from a malformed URL to a write error, yields null, so execute
                // returns false.
                return null;
            }
        }
    }

}
