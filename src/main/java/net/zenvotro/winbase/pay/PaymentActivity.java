package net.zenvotro.winbase.pay;

import android.content.Intent;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

/**
 * Function: 支付界面基类
 */

public abstract class PaymentActivity extends WinStatBaseActivity {

    /**
     * 支付界面处理支付宝支付回调结果的方法
     * 
     * @param result
     */
    public abstract void aliPayResult(String result);

    /* 
     * 处理支付返回的结果
     */
    @Override
    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
