package com.ixtatia.dialcoapp.core;

import com.ixtatia.dialcoapp.Application;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnection {

	private static final String TAG = "NetworkConnection";
	/**
	 * Connect timeout in milliseconds. No read timeout is set.
	 */
	private static final int TIMEOUT = 7000;
	
	/*= call a web services   ======================================================================*/
    public String callWebservice(String type, String url, String json) throws IOException {

        HttpURLConnection conn = null;
		// debugString starts with "?", so in debug mode the url must not already carry a query
		// string.
		if (Config.debug) {
            conn = (HttpURLConnection) new URL(url+Config.debugString).openConnection();
        } else {
            conn = (HttpURLConnection) new URL(url).openConnection();
        }
        if (conn != null) {
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod(type);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");

            // The request body is always sent as UTF-8 JSON.
            byte[] bytes = json.getBytes("UTF-8");

            conn.connect();
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(bytes);
            out.flush();
            out.close();

            InputStream in;
            // Every 2xx code reads the input stream. Every other code reads the error stream.
            int responseCode = conn.getResponseCode();
            // success
            if (responseCode >= 200 && responseCode <= 299) {
                in = new BufferedInputStream(conn.getInputStream()); // read data
            }
            // 403
            else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                // On 403 the registered flag is cleared and SHOW_LOGIN is posted only once, while
                // still registered. The body is still read and returned.
                PrefsHelper prefsHelper = PrefsHelper.init(Application.getAppContext());
                if (prefsHelper.isRegistered()) {
                    prefsHelper.setRegistered(false);
                    EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, null, null));
                }
                in = new BufferedInputStream(conn.getErrorStream()); // read data
            }
            // error
            else {
                in = new BufferedInputStream(conn.getErrorStream()); // read data
            }

            // The response is read in 255-byte chunks until read returns 0 or -1, then decoded as
            // UTF-8 as a whole, so that a character split between two chunks stays whole.
            byte[] rbuf = new byte[255];
            int n;
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            while ((n = in.read(rbuf)) > 0)
            {
                received.write(rbuf, 0, n);
            }
            String data = received.toString("UTF-8");
            in.close();

            conn.disconnect();
            return data;
        }
        // Empty result, which Request.doRequest turns into a null response.
        return "";
    }
}
