package com.pelvario.net;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.util.Translate;

/**
 * 认证探测: probes NetConstant.DETECT_URL and tells the delegate whether the access controller
 * wants a login, and where.
 */
public class NetResponseManager extends ResponseCodeBase {

    private static final Pattern LOGIN_URL =
            Pattern.compile("<LoginURL>(.*?)</LoginURL>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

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
     * The portal address in a page's WISPr LoginURL tag, its entities decoded, or null. The tag is
     * read by hand: htmlparser does not know it and keeps its text beside it, not inside it.
     */
    @Override
    public String getParserData(Object item) {
        Matcher matcher = LOGIN_URL.matcher(item == null ? "" : (String) item);
        return matcher.find() ? Translate.decode(matcher.group(1).trim()) : null;
    }
}
