/*
 * Uses the Apache HttpClient to POST either raw bytes or a JSON object and read the reply back as
 * a string. The constructor builds shared HttpParams once, with 30-second connect and read
 * timeouts and redirects turned on. Each post method creates a fresh DefaultHttpClient from those
 * params, stores it in the httpClient field and shuts its connection manager down in a finally
 * block. Failures come back as marker strings such as "exception" or "-1" instead of exceptions.
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.dps.utils.LogTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 该类的作用是利用http提供的请求的方式，提供请求数据、接收数据和处理数据的功能。
 */
public class HttpUtils
{
    private static final String TAG = "httpUtils";

    /**
     * Built by setHttpTimeOut in the constructor and reused by every client this object creates.
     */
    private HttpParams httpParams = null;
    /**
     * Shared by both post methods, each of which overwrites it with the client for the current
     * request.
     */
    private HttpClient httpClient = null;


    public HttpUtils()
    {
        // Both values are milliseconds: 30000 gives a 30-second connect timeout and a 30-second
        // socket read timeout.
        setHttpTimeOut(30000, 30000);
    }

    /**
     * 以二进制数据的形式提交到服务器
     *
     * @param data
     *            发送到服务器的数据
     * @return 返回请求返回来的值
     * @param baoliaoServer
     *            获取该文章用户行为数据的地址
     * @param baoliaoUrl
     *            上传用户行为的具体地址
     */
    public String httpPostData(String baoliaoServer, byte[] data, String baoliaoUrl)
    {
        String strResult;

        // An empty path returns an empty result without any network call.
        if ("".equals(baoliaoUrl))
        {
            strResult = "";
        }
        else
        {
            // The two parts are joined with no separator, so any slash between them must already
            // be in one of the strings.
            String url = baoliaoServer + baoliaoUrl;
            try
            {
                ByteArrayEntity bytArrayEntity = new ByteArrayEntity(data);
                bytArrayEntity.setContentEncoding("UTF-8");
                bytArrayEntity.setContentType("application/octet-stream");
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(bytArrayEntity);
                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Only HTTP 200 is read. Any other status returns "-1", while transport errors
                // return "exception", so a caller can tell the two apart.
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity entity = httpResponse.getEntity();
                    strResult = EntityUtils.toString(entity, "UTF-8");
                    // Only CRLF pairs are stripped, so the reply comes back as one line; a lone \n
                    // stays in the text.
                    strResult = strResult.replaceAll("\r\n", "");
                }
                else
                {
                    strResult = "-1";
                }
            }
            catch (ClientProtocolException e)
            {
                strResult = "exception";
                e.printStackTrace();
            }
            catch (IOException e0)
            {
                strResult = "exception";
                e0.printStackTrace();
            }
            finally
            {
                // Shuts down whichever client the field holds, releasing its connections whether
                // the request succeeded or failed.
                if (httpClient != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        return strResult;
    }

    /**
     * 将json数据提交到postUrl的地址
     * @param postUrl
     * @param jsonObject
     * @return 服务器返回的内容，出错时为"exception"
     */
    public String httpPostJsonObject(String postUrl, JSONObject jsonObject)
    {
        String strResult = "";
        // jsonObject must not be null. An empty JSONObject still prints as "{}" and is sent, so
        // only an empty string skips the request.
        String strContent = jsonObject.toString();
        if ("".equals(strContent))
        {
            strResult = "";
        }
        else
        {
            LogTag.i(TAG, strContent);

            try
            {
                HttpPost httpPost = new HttpPost(postUrl);
                // The body is encoded as UTF-8; no Content-Type header is set here.
                StringEntity entity = new StringEntity(strContent, "UTF-8");
                entity.setContentEncoding("UTF-8");
                httpPost.setEntity(entity);
                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    HttpEntity het = httpResponse.getEntity();
                    InputStream is = het.getContent();
                    // The InputStreamReader is given no charset, so the reply is decoded with the
                    // platform default rather than the UTF-8 used to send.
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    try
                    {
                        // readLine drops line terminators, so a multi-line reply is joined with no
                        // separators: "a\nb" becomes "ab".
                        while ((line = br.readLine()) != null)
                        {
                            strResult = strResult + line;
                        }
                    }
                    finally
                    {
                        // Both streams are closed even if reading fails. An IOException from
                        // reading or closing reaches the outer catch and yields "exception".
                        is.close();
                        br.close();
                    }
                }
                else
                {
                    // Here a non-200 status gives the same "exception" marker as a thrown error,
                    // and HttpManager turns that marker into null.
                    strResult = "exception";
                }
            }
            catch (UnsupportedEncodingException e)
            {
                strResult = "exception";
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                strResult = "exception";
                e.printStackTrace();
            }
            catch (IOException e)
            {
                strResult = "exception";
                e.printStackTrace();
            }
            finally
            {
                if (httpClient != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return strResult;
    }

    /**
     * 方法功能：设置参数的值
     * @param iCTime 连接超时时间
     * @param iRTime 获取超时时间
     */
    @SuppressWarnings("deprecation")
    private void setHttpTimeOut(int iCTime, int iRTime)
    {
        httpParams = new BasicHttpParams();
        // A negative value leaves that timeout unset and keeps the library default. Zero is passed
        // on, and the library reads it as no timeout.
        if (iCTime >= 0)
        {
            HttpConnectionParams.setConnectionTimeout(httpParams, iCTime);
        }
        if (iRTime >= 0)
        {
            HttpConnectionParams.setSoTimeout(httpParams, iRTime);
        }

        // Every client built from these params follows redirects.
        HttpClientParams.setRedirecting(httpParams, true);
    }

}
