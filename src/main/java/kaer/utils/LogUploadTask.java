/*
 * Uploads a log file as one multipart/form-data POST on a background thread, using the URL,
 * boundary and file name held by the FileUtils that created it. doInBackground runs uploadLogFile
 * with the path passed to execute. onPostExecute then hands the result to handleResult on the main
 * thread, which logs it and deletes the local log file.
 */
package kaer.utils;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LogUploadTask extends AsyncTask<String, Void, Integer> {


    final FileUtils fileUtils;

    LogUploadTask(FileUtils fileutils) {
        super();
        fileUtils = fileutils;
    }

    /**
     * Returns 0 when the whole exchange completes and -1 when any step throws, whether opening the
     * file, connecting, writing or reading the reply.
     */
    protected Integer uploadLogFile(String[] params) {
       int result = 0;
        try {
            String strPath = params[0];
            URL url = new URL(fileUtils.serverUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + fileUtils.boundary);
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            // The body is an opening boundary line, a part header naming the field logfile, a
            // blank line, the raw file bytes, a line end, and the closing boundary with a trailing
            // "--".
            outStream.writeBytes(fileUtils.boundaryPrefix + fileUtils.boundary + fileUtils.lineEnd);
            outStream.writeBytes("Content-Disposition: form-data; name=\"logfile\";filename=\"" + fileUtils.logFileName + "\"" + fileUtils.lineEnd);
            outStream.writeBytes(fileUtils.lineEnd);
            FileInputStream fileInputStream = new FileInputStream(strPath);
            byte buffer[] = new byte[1024];
            int n;
            while ((n = fileInputStream.read(buffer)) != -1) 
                outStream.write(buffer, 0, n);
            outStream.writeBytes(fileUtils.lineEnd);
            outStream.writeBytes(fileUtils.boundaryPrefix + fileUtils.boundary + fileUtils.boundaryPrefix + fileUtils.lineEnd);
            fileInputStream.close();
            outStream.flush();
            // Reading the response waits for the server's reply; the text gathered into strBuffer
            // is not used further.
            InputStream in = conn.getInputStream();
            StringBuffer strBuffer = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) 
                strBuffer.append((char)ch);
            outStream.close();
        }
        catch(Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * The log file is deleted whether the upload returned 0 or -1; because LogUtils.i first
     * appends the result line to that file, the line is deleted with it.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        LogUtils.i("运行结果" + result);
        LogUtils.deleteFile();
    }

    @Override
    protected Integer doInBackground(String... params) {
        return uploadLogFile(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

}
