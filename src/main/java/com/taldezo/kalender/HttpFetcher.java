/*
 * Performs a plain GET and returns the whole body as text, or null when any step fails. download
 * opens the connection and disconnects it in its finally block, while readStream drains and closes
 * the stream.
 */
package com.taldezo.kalender;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpFetcher {

    /**
     * Appends '\n' after every line, so line endings come back uniform and a non-empty body ends
     * with a newline. An IOException during reading is printed, and the text read up to that point
     * is returned.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    public String download(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // HttpURLConnection throws an IOException here for error statuses, so those responses
            // also end in null.
            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            return readStream(is);
        } catch (final MalformedURLException e) {
            System.out.println("MalformedURLException: " + e.getMessage());
        } catch (final ProtocolException e) {
            System.out.println("ProtocolException: " + e.getMessage());
        } catch (final IOException e) {
            System.out.println("IOException: " + e.getMessage());
        } catch (final Exception e) {
            System.out.println("Exception: " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only through one of the catches, after the finally block has disconnected.
        return null;
    }
}
