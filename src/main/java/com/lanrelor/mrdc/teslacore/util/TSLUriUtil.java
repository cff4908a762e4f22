/*
 * Derives values from an Android Uri. getJsonInitDataInUri merges the Uri's query parameters with
 * an optional JSON object into a new JSONObject. getPathByScheme picks a root path from the
 * scheme, and getPathSegmentsBetWeenRootPathAndBase removes that root from the Uri to get the
 * remaining path segments. getPackageNameByUri takes the first of those segments and caches it in
 * a static map keyed by the full Uri string.
 */
package com.lanrelor.mrdc.teslacore.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TSLUriUtil {
    //保存一个 uri对应的 package map
    private static HashMap<String,String>  packageNameMap = new HashMap<>();
    /**
     * Query values go in first as strings, then each entry of data overwrites a shared key; e.g.
     * "?a=1&b=2" with data {a:3} gives {a:3, b:"2"}.
     */
    public static JSONObject getJsonInitDataInUri(Uri uri, JSONObject data){
        Set<String> set = uri.getQueryParameterNames();
        JSONObject object = new JSONObject();
        for(String key:set){
            String value = uri.getQueryParameter(key);
            object.put(key,value);
        }
        if(data != null){
            Set<String> dataKeys = data.keySet();
            for(String key:dataKeys){
                Object value = data.get(key);
                object.put(key,value);
            }
        }
        return  object;
    }

    /**
     * get path by scheme
     */
    public static String getPathByScheme(Uri uri){
        String path = "";
        String scheme = uri.getScheme();
        // A Uri with no scheme, such as a bare relative path, gets an empty root.
        if(scheme == null){
            return  path;
        }
        //如果是网络请求，则统一rootUri拼接 "/dist/"
        if(scheme.equals("http") || scheme.equals("https")){
            path = "/dist/";
        }else{
            //其他情况使用本地代码包根路径
            path = TSLFileUtil.getTSLCodeRootPath();
        }
        return path;

    }

    /**
     * get the path segments after the root
     */
    public static List<String> getPathSegmentsBetWeenRootPathAndBase(Uri uri){
        String urlString = uri.toString();
        Uri.Builder rootPathUrlBuilder = new Uri.Builder();
        Uri rootUri = rootPathUrlBuilder.scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(getPathByScheme(uri)).build();
        String rootPathUriString = rootUri.toString();
        String findPathString = urlString.replace(rootPathUriString,"");
        Uri findUri = Uri.parse(findPathString);
        List<String> pathSegments = findUri.getPathSegments();
        return  pathSegments;
    }

    /**
     * 取根路径之后的第一个路径段作为包名，并缓存
     */
    public static String getPackageNameByUri(Uri uri){

        String packageName = packageNameMap.get(uri.toString());
        // Only non-empty results are cached, so a Uri that yields no segment is recomputed on
        // every call and returns "".
        if(TextUtils.isEmpty(packageName)){
            List<String> pathSegments = getPathSegmentsBetWeenRootPathAndBase(uri);
            if(pathSegments != null && pathSegments.size() > 0){
                packageName = pathSegments.get(0);
                packageNameMap.put(uri.toString(),packageName);
            }else {
                packageName = "";
            }

        }
        return  packageName;
    }

}
