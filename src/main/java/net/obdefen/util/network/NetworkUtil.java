/*
 * Sends a GET request on a new background thread for each call and returns at once. The caller
 * gets no result; the status code or any error is only logged.
 */
package net.obdefen.util.network;

import android.util.Log;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/*通信の共通クラス*/
public class NetworkUtil {

    //==================
    // GET通信 パラメータはUTF-8でURLエンコードしてurlの後ろに付けます。
    // 呼び出し元はメインスレッドなので、別スレッドで送信します。
    //==================
    public void doGetHttp(final String url, final List<NameValuePair> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloseableHttpClient httpClient = HttpClients.createDefault();
                    // The encoded parameters are appended with no separator, so url must already
                    // end with ? or &. For example, a=1 and b="x y" become a=1&b=x+y.
                    HttpGet httpGet = new HttpGet(url + URLEncodedUtils.format(params, "UTF-8"));
                    CloseableHttpResponse response = httpClient.execute(httpGet);
                    Log.v("NetworkUtil", url + " " + response.getStatusLine().getStatusCode());
                    // The body is read to its end, then the response and the client are closed, so
                    // the connection is released.
                    EntityUtils.consume(response.getEntity());
                    response.close();
                    httpClient.close();
                } catch (Exception e) {
                    Log.w("NetworkUtil", url + " " + e);
                }
            }
        }).start();
    }
}
