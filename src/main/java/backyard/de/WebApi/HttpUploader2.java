package backyard.de.WebApi;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Uploads a Bitmap as PNG to the server under a name: execute(bitmap, remoteName).
 * The result is the remote name, or null when the upload failed.
 */
public class HttpUploader2 extends AsyncTask<Object, Void, String> {

    @Override
    protected String doInBackground(Object... params) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ((Bitmap) params[0]).compress(Bitmap.CompressFormat.PNG, 100, data);
        try {
            return HttpUploader.upload(data.toByteArray(), (String) params[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
