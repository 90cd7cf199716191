/*
 * Builds the signed order string that an app hands to the Alipay payment SDK, using the Alipay
 * Java SDK with JSON format and UTF-8.
 */
package cn.brisavik.app.utils;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayTradeAppPayModel;
import com.alipay.api.request.AlipayTradeAppPayRequest;

public class AlipayOrederInfo {

    //生成签名后的APP支付订单信息，交给PayTask.pay
    public static String addPay(String outTradeNo, int totalAmount, String subject, String productCode,
                                String privateKey, String alipayPublicKey, String serverUrl,
                                String signType, String appId) throws AlipayApiException {
        AlipayClient alipayClient = new DefaultAlipayClient(serverUrl, appId, privateKey, "json", "UTF-8",
                alipayPublicKey, signType);
        AlipayTradeAppPayModel model = new AlipayTradeAppPayModel();
        model.setOutTradeNo(outTradeNo);
        // The int amount goes out as a whole-number string; for example 12 becomes "12".
        // Fractional amounts cannot be expressed.
        model.setTotalAmount(String.valueOf(totalAmount));
        model.setSubject(subject);
        model.setProductCode(productCode);
        AlipayTradeAppPayRequest request = new AlipayTradeAppPayRequest();
        request.setBizModel(model);
        // sdkExecute signs the request locally with the private key and returns the encoded order
        // string, not the result of a payment.
        return alipayClient.sdkExecute(request).getBody();
    }
}
