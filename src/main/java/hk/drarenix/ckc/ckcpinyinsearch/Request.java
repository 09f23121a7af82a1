/*
 * Sends a text body by HTTP POST, encoded as UTF-8, and returns the reply as a string, or null on
 * an unknown host, a failed connection, any other I/O error or a status other than 200.
 */
package hk.drarenix.ckc.ckcpinyinsearch;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("FieldCanBeLocal")
class Request {
    private final static String TAG = "Request";
    /**
     * Shared by every call: each post stores its connection here and disconnects it in finally.
     */
    private static HttpURLConnection con;

    static String post(String url, String payload) {

        try {
            con = (HttpURLConnection) new URL(url).openConnection();

            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            // Needed before getOutputStream, which is how the body is written.
            con.setDoOutput(true);

            OutputStream OS = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(OS, StandardCharsets.UTF_8));
            writer.write(payload);
            writer.flush();
            writer.close();
            OS.close();

            int responseCode = con.getResponseCode();

            // Only status 200 is read; any other code is logged and yields null.
            if(responseCode==HttpURLConnection.HTTP_OK){
                //Read
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line;
                StringBuilder responseOutput = new StringBuilder();
                while((line = br.readLine()) != null ) {
                    // A newline is added before a line only once the output is non-empty, so lines
                    // "a" and "b" give "a\nb" and leading empty lines are dropped.
                    if (!responseOutput.toString().isEmpty()) { responseOutput.append("\n"); }
                    responseOutput.append(line);
                }
                br.close();

                // Every U+FEFF is removed, wherever it appears.
                return responseOutput.toString().replaceAll("\\uFEFF",""); //Remove BOM
            }else{
                Log.e(TAG, "ERROR - Invalid response code from server " + responseCode);
                return null;
            }
        }catch (UnknownHostException e){
            Log.e(TAG, "UnknownHostException: " + e);
            return null;
        }catch(ConnectException e){
            Log.e(TAG,"ConnectException: " + e);
            return null;
        }catch (IOException e){
            Log.e(TAG,"IOException: " + e);
            return null;
        }finally {
            // Runs after the return value is chosen, on success and after each caught error.
            if(con != null) { con.disconnect(); }
        }
    }

}
