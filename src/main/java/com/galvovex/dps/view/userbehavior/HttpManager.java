/*
 * Sends one user action to the server as JSON and turns the raw reply into either usable text or
 * null. The constructor stores the UserBehavior and creates its own HttpUtils. getResponseData
 * calls postJsonObject, which picks the request by the behavior's type string and posts that
 * object's JSON through HttpUtils.httpPostJsonObject. getResponseData then sorts the reply into
 * one of four cases and logs each.
 */
package com.galvovex.dps.view.userbehavior;

import com.galvovex.dps.utils.LogTag;

import org.json.JSONException;

/**
 * 该类的作用是访问网络，得到服务器返回来的数据
 */
public class HttpManager
{
    private static final String TAG = "httpManager";

    // 访问网络的地址
    public static final String votingUrlAddress = "http://203.0.113.23:8080/mall/cs/interactive.if";
    public static final String rankUrlAddress = "http://203.0.113.23:8080/mall/cs/interactive.if";
    private UserBehavior userBehavior = null;
    private HttpUtils httpUtils = null;

    public HttpManager(UserBehavior userBehavior)
    {
        this.userBehavior = userBehavior;
        httpUtils = new HttpUtils();
    }

    /**
     * 方法作用：将本地用户的某一动作，用json数据的形式发送给服务器端，目前只有rank和stats类型才用这个方法
     * @return 返回的字符串可能是任意值，也可能是null值
     */
    private String postJsonObject() throws JSONException
    {
        String url = null;
        String responseString = null;
        // Only the types "rank" and "stats" post anything; any other type skips the request and
        // leaves responseString null. The cast must match the type string, or a ClassCastException
        // is thrown before any request is made.
        if (userBehavior.getType().equals("rank"))
        {
            url = rankUrlAddress;
            responseString = httpUtils.httpPostJsonObject(url, ((RankBehavior) userBehavior).getJsonObject());
        }
        else if (userBehavior.getType().equals("stats"))
        {
            url = rankUrlAddress;
            responseString = httpUtils.httpPostJsonObject(url, ((StatsBehavior) userBehavior).getJsonObject());
        }

        return responseString;
    }

    /**
     * 方法作用：根据要连接的服务器的url的类型，返回来的数据也肯定不同
     * @return 返回值可能为null,也可以是Http请求返回的任意String字符串
     */
    public String getResponseData() throws JSONException
    {
        String returnString = postJsonObject();
        String responseData = null;

        // Null, an empty string and the "exception" marker from HttpUtils all end as null, so
        // callers need only a null check. For example, a reply of "exception" logs the failure and
        // returns null, while a reply of "ok" is logged and returned unchanged.
        if (returnString == null)
        {
            LogTag.i(TAG, "从服务器返回来的数据为空值");
        }
        else if (returnString.length() == 0)
        {
            LogTag.i(TAG, "jsonObject什么都没有");
        }
        else if (returnString.equals("exception"))
        {
            LogTag.i(TAG, "跟服务端交互出错");
        }
        else
        {
            LogTag.i(TAG, "跟服务端交互成功，并且返回来不为空的数据");
            responseData = returnString;
            LogTag.i(TAG, "返回来的数据为：" + responseData);
        }

        return responseData;
    }

}
