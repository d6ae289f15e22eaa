/*
 * Plain holder filled by SyncRequest.getTN; a field left null was absent.
 */
package net.zenvotro.winbase.pay.unionpay;

/**
 * Function : 跟银联交互返回的tn码包装类
 */

public class ResultTN {

    public String tn;
    public String signature;
    public String orderno;
    public String ordertime;  //订单时间
    public String poi;
}
