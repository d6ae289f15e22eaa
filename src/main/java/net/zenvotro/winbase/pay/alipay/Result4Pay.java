/*
 * One-method callback through which a payment result string is handed back.
 */
package net.zenvotro.winbase.pay.alipay;

public interface Result4Pay {

    /**
     * 支付宝支付结果处理的回调接口
     * 
     * @param result
     */

    void onResultPay(String result);

}
