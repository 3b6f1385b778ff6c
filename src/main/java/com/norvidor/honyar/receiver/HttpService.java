/*
 * Runs a minimal file server: onCreate binds the port and starts one thread that accepts
 * connections and hands each to serve, which discards the request headers and streams the WEBROOT
 * file back under a fixed HTTP/1.0 header. Connections are handled one after another on that
 * thread, so a slow client holds up the next. onDestroy closes the socket, which makes accept
 * throw and ends the loop.
 */
package com.norvidor.honyar.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * While started, answers every HTTP request on port 48815 with the file WEBROOT (the data-share
 * zip a phone on the LAN downloads).
 */
public class HttpService extends Service {
    private static final String TAG = "HttpService";
    private static final int PORT = 48815;

    /**
     * Read anew for every request, so changing it changes what the next client gets; a null value
     * makes new File throw, which serve logs before closing the connection.
     */
    public static String WEBROOT;

    private ServerSocket mServerSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mServerSocket = new ServerSocket(PORT);
        } catch (Exception e) {
            Log.e(TAG, "cannot listen on " + PORT, e);
            // Without a socket no accept thread is started, so the service stays created but
            // serves nothing.
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        serve(mServerSocket.accept());
                    }
                } catch (Exception e) {
                    // the socket was closed in onDestroy
                }
            }
        }.start();
    }

    private void serve(Socket socket) {
        InputStream in = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Stops at the blank line that ends the headers or at end of stream; any request body
            // is never read.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // request line and headers: every request gets the file
            }
            File file = new File(WEBROOT);
            in = new FileInputStream(file);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: " + file.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "serving " + WEBROOT + " failed", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
