package net.zenvotro.winbase.pay;

/**
 * Function: 订单信息
 */

public class OrderInfo {

    public String orderno; 	  //订单号
    /**
     * The amount is kept as text; no number format is checked.
     */
    public String ordersum;   //订单金额
    public String ordertime;  //订单时间
    public String orderdesc;  //订单描述
    
}
