/*
 * Copies a PDF from the assets into a pdf folder under the app cache, then sends an ACTION_VIEW
 * intent whose content URI lets the app that handles it read that one file. Failures are only
 * logged: an I/O error while copying, or no installed app able to show PDFs.
 */
package it.performer.Utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a document shipped in the assets (name + ".pdf") in the device's PDF viewer. The file is
 * copied to the cache and handed over through the FileProvider.
 */
public class PdfFileLoader {

    private Activity activity;

    public PdfFileLoader(Activity activity) {
        this.activity = activity;
    }

    public void preparePdfLoader(String name) {
        try {
            File dir = new File(activity.getCacheDir(), "pdf");
            // The result is ignored; if the folder cannot be made, opening the output file fails
            // with an IOException.
            dir.mkdirs();
            File file = new File(dir, name + ".pdf");
            // Copied again on every call; FileOutputStream truncates any earlier copy of the same
            // name.
            copyAsset(name + ".pdf", file);

            // The authority is the package name plus ".fileprovider" and must match a provider
            // declared for the app whose paths cover cache/pdf.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (IOException e) {
            Log.i("PDF " + name + ": " + e);
        } catch (ActivityNotFoundException e) {
            Log.i("PDF " + name + ": nessun lettore PDF");
        }
    }

    private void copyAsset(String asset, File file) throws IOException {
        InputStream in = activity.getAssets().open(asset);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the asset, and each chunk writes only the bytes
            // actually read.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            in.close();
            out.close();
        }
    }
}
