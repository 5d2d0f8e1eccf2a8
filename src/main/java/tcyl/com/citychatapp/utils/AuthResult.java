package tcyl.com.citychatapp.utils;

import java.util.Map;

/**
 * 授权结果：解析 AuthTask.authV2 返回的 Map（resultStatus、result），
 * 并从 result 中以 & 分隔的字段读出 result_code
 * resultStatus 为 "9000" 且 result_code 为 "200" 表示授权成功
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * @param removeBrackets 为 true 时去掉字段值两端的双引号（如 result_code="200"）
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String field : result.split("&")) {
            int eq = field.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = field.substring(0, eq);
            String value = field.substring(eq + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            }
        }
    }

    /**
     * 授权状态码
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 授权结果码，"200" 表示成功
     */
    public String getResultCode() {
        return resultCode;
    }
}
