/*
 * Sends one multipart/form-data POST in a fixed order of calls. The constructor opens the
 * connection and its output stream, addFormField and addFilePart write each part straight to that
 * stream in the order they are called, and finish writes the closing boundary and reads the reply.
 * Nothing is buffered, so each part goes out as soon as it is added. Because finish closes the
 * stream, no part can be added after it. All header text passes through write and is encoded in
 * the charset given to the constructor.
 */
package com.valrivik.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Posts form fields and files to a server as one multipart/form-data request over
 * HttpURLConnection.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    /**
     * Opens a POST connection to requestURL; the form is sent in the given charset.
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is declared once in the Content-Type header below, and every part must
        // repeat it exactly after a leading "--".
        boundary = "----MultipartBoundary" + System.currentTimeMillis();
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects at once, so every request property has to be set before this
        // call; HttpURLConnection rejects header changes once it is connected.
        outputStream = httpConn.getOutputStream();
    }

    public void addFormField(String name, String value) throws IOException {
        // The CRLF after the value lets the next "--boundary" line start on its own line, as the
        // multipart format requires.
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED
                + LINE_FEED + value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The type is guessed from the file extension only. An unknown extension yields null, and
        // the part is then sent as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        // The file bytes are copied raw in chunks of up to 4096 bytes. The finally block closes
        // the file even when writing to the connection fails.
        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        // Ends the file content so that the next delimiter begins a new line.
        write(LINE_FEED);
    }

    /**
     * Ends the form and reads the reply. A 2xx reply gives its body as a JSONObject, or null when
     * the body is not a JSON object; any other status throws an IOException.
     */
    public JSONObject finish() throws IOException {
        // The closing delimiter is the boundary with a trailing "--".
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();
        try {
            // Any status from 200 to 299 is accepted (201 passes, 404 throws). The IOException
            // still passes through the finally block, so the connection is disconnected.
            int status = httpConn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Server returned non-OK status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so each line is rejoined with '\n'. This has
                // no effect on JSON parsing.
                response.append(line).append('\n');
            }
            reader.close();
            try {
                // A reply that is a JSON array, empty or plain text raises JSONException and
                // becomes null, so callers must check for null as well as catching IOException.
                return new JSONObject(response.toString());
            } catch (JSONException e) {
                return null;
            }
        } finally {
            httpConn.disconnect();
        }
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
