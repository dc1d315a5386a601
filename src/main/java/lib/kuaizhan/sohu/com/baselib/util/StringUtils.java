package lib.kuaizhan.sohu.com.baselib.util;

public class StringUtils {

    public static String transformHttpsToHttp(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
