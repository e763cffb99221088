package com.pelvario.net;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 认证探测: probes NetConstant.DETECT_URL and tells the delegate whether the access controller
 * wants a login, and where.
 */
public class NetResponseManager extends ResponseCodeBase {

    public NetResponseManager(Context context) {
        super(context);
        setUrl(NetConstant.DETECT_URL);
    }

    /**
     * A redirect gives SUCCESS with the item parsed from its Location; 200 gives 200 with the item
     * of the portal that the page names (null when it names none, meaning online already); anything
     * else gives FAILED with no item.
     */
    @Override
    public void onResponseData(Map<String, List<String>> headMap, String body, int respCode) {
        String location = headerMap(headMap);
        if (location != null) {
            delegate.onNetResponseCode(SUCCESS, parserItem(location));
        } else if (respCode == 200) {
            delegate.onNetResponseCode(200, parserItem(getParserData(body)));
        } else {
            delegate.onNetResponseCode(FAILED, null);
        }
    }

    /**
     * The portal address in a page's WISPr LoginURL tag, or null.
     */
    @Override
    public String getParserData(Object item) {
        if (item == null) {
            return null;
        }
        return getTagContent((String) item, "LoginURL", null);
    }
}
