package backyard.de.WebApi;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import backyard.de.Utilities.AFApplication;

/**
 * Uploads a local file to the server under a name: execute(localPath, remoteName).
 * The result is the remote name, or null when the upload failed.
 */
public class HttpUploader extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try (InputStream in = new FileInputStream(params[0])) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                data.write(buffer, 0, n);
            return upload(data.toByteArray(), params[1]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Hears the end of an upload on the main thread: the remote name, or null on failure. */
    public interface Callback {
        void onUploaded(String name);
    }

    /**
     * Uploads the file at path, or else the bitmap (HttpUploader2), under name in the background,
     * and tells done how it ended. Returns false, starting nothing, when there is neither.
     */
    public static boolean start(String path, Bitmap bitmap, String name, final Callback done) {
        if (path != null) {
            new HttpUploader() {
                @Override
                protected void onPostExecute(String uploaded) {
                    done.onUploaded(uploaded);
                }
            }.execute(path, name);
        } else if (bitmap != null) {
            new HttpUploader2() {
                @Override
                protected void onPostExecute(String uploaded) {
                    done.onUploaded(uploaded);
                }
            }.execute(bitmap, name);
        } else {
            return false;
        }
        return true;
    }

    static String upload(byte[] data, String name) throws Exception {
        String base = HttpClient.sharedInstance(AFApplication.getContext()).getBaseUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "rest/upload.php?name=" + URLEncoder.encode(name, "UTF-8")).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_OK ? name : null;
        } finally {
            connection.disconnect();
        }
    }
}
