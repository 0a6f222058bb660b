/*
 * Sends JSON requests to the server on an AsyncTask and hands the reply text to the Handler given
 * at construction. requestNetAddress does a GET with the JSON URL-encoded into the path, then
 * posts the reply with what = getServerWhat. requestNet serializes a JSONObject or JSONArray, and
 * requestNetConn POSTs it to the host, port and base path held in BaseApp, posting with what =
 * strWhat. Failures arrive as strings, not exceptions: 0000 when the request fails before a reply
 * is read, 0001 for a null or illegal argument, and a 网络状态 prefix with the HTTP code for non-200
 * replies. Each call starts its own task, so replies may arrive out of order.
 */
package apputil;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppNet {
    /**
     * msg.what codes that let one Handler tell the two kinds of reply apart; NetHandler acts only
     * on strWhat.
     */
    public static int getServerWhat = 1;
    public static int strWhat = 2;
    private Handler handler;
    private static String[] resultEnd;
    /**
     * Used for both the connect and read timeouts in requestNetConn: 15 gives 15000 ms each.
     * requestNetAddress ignores it and uses fixed 10-second timeouts.
     */
    private int time = 15;//超时时间(秒)
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

    public AppNet(Handler handler) {
        this.handler = handler;
    }

    public AppNet(Handler handler, int time) {
        this.handler = handler;
        this.time = time;
    }

    /**
     * 请求服务器主机信息
     */
    public void requestNetAddress(String strServerName, String IpPort, JSONObject json) {
        new AsyncTask<String, Void, String>() {
            // Starts as 0000 and keeps that value when an exception is caught, which is how the
            // Handler learns the connection failed.
            String result = "0000";

            @Override
            protected String doInBackground(String... params) {
                try {
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                    HttpConnectionParams.setSoTimeout(httpParams, 10000);
                    HttpClient hc = new DefaultHttpClient(httpParams);
                    // The whole JSON object is URL-encoded and becomes the last path segment, so
                    // its encoded form must fit in a URL.
                    HttpGet hg = new HttpGet("http://" + strServerName + ":" + IpPort + "/datasnap/rest/ws/gethostinfo/" + URLEncoder.encode(json.toString(), "UTF-8"));
                    Log.i("发送数据", "数据：" + "http://" + strServerName + ":" + IpPort + "/datasnap/rest/ws/gethostinfo/" + json.toString());
                    HttpResponse hr = hc.execute(hg);
                    // Any status other than 200 returns e.g. 网络状态：404 without reading the body.
                    if (hr.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
                        return result = "网络状态：" + hr.getStatusLine().getStatusCode();
                    result = EntityUtils.toString(hr.getEntity(), "UTF-8");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Message msg = new Message();
                msg.what = getServerWhat;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        }.execute("");
    }

    public void requestNet(JSONObject json, String strUrl) {
        String jsonStr = json.toString();
        requestNetConn(jsonStr, strUrl);
    }

    public void requestNet(JSONArray jsonArray, String strUrl) {
        requestNetConn(jsonArray.toString(), strUrl);
    }

    public void requestNetConn(String jsonStr, String strUrl) {
        new AsyncTask<String, Void, String>() {
            String result = "0000";

            @Override
            protected String doInBackground(String... params) {
                try {
                    URL url = null;
                    // Both branches build the same URL and differ only in what they log.
                    if (jsonStr != null) {
                        url = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + strUrl);
                        // the request body carries the session token, so it is not logged
                        String num = "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + strUrl;
                        Log.i("发送数据", "num" + num);
                    } else {
                        url = new URL("http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + strUrl);
                        Log.i("发送数据", "http://" + BaseApp.strHost + ":" + BaseApp.strPort + "/" + BaseApp.strUrl + strUrl);
                    }
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Connection: close asks the server not to keep the socket open after this
                    // reply.
                    httpURLConnection.setRequestProperty("Connection", "close");
                    // Timeouts are given in milliseconds, hence the factor of 1000 on the seconds
                    // value.
                    httpURLConnection.setConnectTimeout(time * 1000);
                    httpURLConnection.setReadTimeout(time * 1000);

                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);

                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("accept", "*/*");
                    httpURLConnection.setRequestProperty("user-agent", "Android/1.0");
                    httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");

                    httpURLConnection.connect();
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android. A
                    // null jsonStr throws NullPointerException here, which the catch below turns
                    // into 0001.
                    outputStream.write(jsonStr.getBytes());
                    outputStream.flush();
                    // getResponseCode completes the request; only HTTP 200 leads to reading the
                    // body.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Cleared so the body replaces 0000. If an IOException hits mid-read,
                        // result keeps the partial or empty text instead of 0000.
                        result = "";
                        InputStream inStream = httpURLConnection.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // readLine drops line breaks, so a two-line body a then b arrives as
                            // ab.
                            result += line;
                        }
                        in.close();
                        inStream.close();
                        httpURLConnection.disconnect();
                    } else {
                        return result = "网络状态：" + httpURLConnection.getResponseCode();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                    result = "0001";
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                    result = "0001";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Message msg = new Message();
                // strWhat marks this as a requestNetConn reply for NetHandler.
                msg.what = strWhat;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        }.execute("");
    }

}
