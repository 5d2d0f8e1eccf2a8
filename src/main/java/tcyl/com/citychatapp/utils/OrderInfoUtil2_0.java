package tcyl.com.citychatapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝订单串（2.0 接口）：由支付页面传来的参数拼出订单参数，签名也由页面（服务端）给出，
 * 本地不保存密钥，也不做签名
 */
public class OrderInfoUtil2_0 {

    /**
     * 订单参数，action 为页面给出的接口名，商品信息放在 biz_content 中
     */
    public static Map<String, String> buildOrderParamMap(String action, String outTradeNo,
                                                         String subject, String body, String price) {
        Map<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("method", action);
        keyValues.put("charset", "utf-8");
        keyValues.put("version", "1.0");
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("out_trade_no", outTradeNo);
            bizContent.put("subject", subject);
            bizContent.put("body", body);
            bizContent.put("total_amount", price);
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        keyValues.put("biz_content", bizContent.toString());
        return keyValues;
    }

    /**
     * 拼接订单参数：key=value（value 经 URL 编码），以 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 签名参数：signurl 是服务端对这些订单参数的签名（已 URL 编码），由页面传入，原样使用
     */
    public static String getSign(Map<String, String> map, String signurl) {
        return "sign=" + signurl;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
