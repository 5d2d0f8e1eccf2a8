package tcyl.com.citychatapp.utils;

import java.util.Map;

/**
 * 支付结果：解析 PayTask.payV2 返回的 Map（resultStatus、result）
 * resultStatus 为 "9000" 表示支付成功
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * 支付状态码
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * 同步返回的支付结果信息
     */
    public String getResult() {
        return result;
    }
}
