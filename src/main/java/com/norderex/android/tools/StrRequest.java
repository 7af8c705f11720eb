/*
 * Volley string request that, when given a parameter map, sends it as a form-encoded POST body and
 * prints a GET-style URL with those parameters to standard output. The map constructors store the
 * map for getParams. The plain constructors leave it null, so getParams falls back to the
 * superclass.
 */
package com.norderex.android.tools;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 自定义网络请求封装，带参数时只支持post
 * 
 *
 */
public class StrRequest extends StringRequest {

    /**
     * Form parameters; null when a constructor without a map was used.
     */
    private HashMap<String, String> mDatas;

    public StrRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, HashMap<String, String> datas) {
        // The method argument is not used here; POST is passed whatever it holds.
        super(Method.POST, url, listener, errorListener);
        mDatas = datas;
        // datas must be non-null, since getUrlSpell iterates its keys.
        System.out.println(getUrlSpell(datas,url));
    }

    public StrRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, HashMap<String, String> datas) {
        super(Method.POST, url, listener, errorListener);
        mDatas = datas;
        System.out.println(getUrlSpell(datas,url));
    }

    public StrRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StrRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call, so Content-Type is the only header sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type",
                "application/x-www-form-urlencoded;charset=UTF-8");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        if (mDatas != null) {
            return mDatas;
        }
        return super.getParams();
    }

    private static String getUrlSpell(HashMap<String, String> datas, String url) {
        StringBuffer resultUrl = new StringBuffer(url);
        Iterator<String> iterator = datas.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = "";
            try {
                value = datas.get(key);
                if (value != null) {
                    value = URLEncoder.encode(datas.get(key), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 第一个参数前用 "?"，其余用 "&"
            resultUrl.append(resultUrl.indexOf("?") < 0 ? "?" : "&");
            resultUrl.append(key).append("=").append(value);
        }
        return resultUrl.toString();
    }
}
