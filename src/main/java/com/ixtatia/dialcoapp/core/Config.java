/*
 * Holds the protocol, host and base path that Request joins into every API URL, plus the static
 * debug flag that NetworkConnection reads. Each getInstance call creates the single instance if
 * needed and then reruns checkConfig, so the values are reloaded on every access. On a debuggable
 * build with a readable config file in external storage, the values come from key=value lines in
 * that file. Otherwise the prod constants are copied in and debug is cleared.
 */
package com.ixtatia.dialcoapp.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.ixtatia.dialcoapp.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/*
=========================================================================================================
CLASS: Config
=========================================================================================================
A class to store configuration parameters.
In debug mode, values are set in a txt file on device.
in prod mode, values are stored here.
=========================================================================================================
 */

public class Config {

    static private Config instance;

    private static final String prod_protocol = "https";
    private static final String prod_host = "server.example";
    private static final String prod_baseUri = "" ;

    private String protocol;
    private String host;
    private String baseUri;
    /**
     * Static, so it reflects the most recent checkConfig call; NetworkConnection appends
     * debugString to each request URL while it is true.
     */
    public static boolean debug;
    public static final String debugString = "?XDEBUG_SESSION_START=PHPSTORM";

    /*= Singleton setup   ==========================================================================*/
    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        // Runs on every call, not only on creation, so a config file that is added, edited or
        // removed takes effect at the next access.
        instance.checkConfig();
        return instance;
    }

    public void checkConfig() {
        File f = getDebugFile();
        if (isDebuggableBuild() && f.exists() && f.canRead()) {
            FileReader file_to_read= null;
            BufferedReader bf = null;
            try {
                // Set before the file is read, so debug stays true even if reading fails part way;
                // any fields already read keep their new values.
                debug = true;
                file_to_read = new FileReader(f);
                bf = new BufferedReader(file_to_read);

                String currentline;
                while((currentline = bf.readLine()) != null)
                {
                	// StringTokenizer splits on '=' and collapses runs of it: "host = myhost"
                	// gives "host " and " myhost", trimmed to host and myhost, while
                	// "baseUri=/a=b" keeps only "/a" because tokens after the second are ignored.
                	StringTokenizer st = new StringTokenizer(currentline, "=");
                	// A line with no '=', or with nothing on one side of it, gives one token and
                	// is skipped. Unknown keys fall through the switch, and a key absent from the
                	// file leaves its field as it was, which is null on a fresh instance.
                	if (st.countTokens() > 1) {
                		String currentword = st.nextToken();
                		String currentstr = st.nextToken();
                		// The key is lowercased so "baseUri" and "BASEURI" both match "baseuri";
                		// the value keeps its case.
                		currentword = currentword.trim().toLowerCase();
                		currentstr = currentstr.trim();
                		switch (currentword) {
                		case "protocol" : protocol = currentstr;
                			break;
                		case "host" : host = currentstr;
                			break;
                		case "baseuri" : baseUri = currentstr;
                			break;
                		}
                	}
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bf != null) {
                        bf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
        	debug = false;
            protocol = prod_protocol;
            host = prod_host;
            baseUri = prod_baseUri;
        }
    }

    private static File getDebugFile() {
        return new File(Environment.getExternalStorageDirectory(), "patient_app_config.txt");
    }

    /**
     * A null application context counts as not debuggable, so checkConfig falls back to the prod
     * values.
     */
    private static boolean isDebuggableBuild() {
        Context context = Application.getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugFileExists() {
        File myFile = getDebugFile();
        if (myFile != null) {
            return myFile.exists();
        }
        return false;
    }

    public static String getBaseURL() {
        Config config = Config.getInstance();
        // No separator is added between host and baseUri, so a non-empty baseUri has to start with
        // '/'. With the prod values baseUri is empty, so the result ends at the host.
        return config.protocol + "://" + config.host + config.baseUri;
    }

    public static String getHost() {
        Config config = Config.getInstance();
        return config.host;
    }
}
