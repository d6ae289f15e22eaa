/*
 * Runs a seckill purchase as a chain of dialogs and requests. buy shows a progress dialog and
 * sends request 653 for the ticket. On success it saves a new unpaid order in OrderPersist and
 * asks for an ID card number, which checkOrder sends with the order number as request 654. The 654
 * status is set on the order, the order is saved again, and one of four messages is shown. A
 * failed reply ends the chain with the server's error text or a default message.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

/**
 * 抢购一套房源：653 下单得到订单号（本机记为未支付的订单），再请用户输入身份证号，
 * 用 654 查询该订单的状态，结果记入 OrderPersist 并提示用户。
 */
public class DoSecOrder
{
    public static void buy(final Context context, final String ticketId)
    {
        // The dialog is dismissed first in the callback, before the result is checked, so it also
        // closes on failure.
        final ProgressDialog dlg = ProgressDialog.show(context, null, "正在抢购，请稍候…");
        RequestHelper.request653(new RequestHelper.OnResult()
        {
            @Override
            public void onResult(int type, Object result)
            {
                dlg.dismiss();
                // The cast requires request653 to deliver a Result653 to this callback; the type
                // argument is not checked.
                Result653 r653 = (Result653) result;
                if (!r653.success)
                {
                    showMessage(context, failMessage(r653, "抢购失败，请稍后再试"));
                    return;
                }
                // Saved as unpaid before the ID card is asked for, so the order is kept even if
                // the user cancels the next dialog.
                SeckilllOrderInfo order = new SeckilllOrderInfo();
                order.orderno653 = r653.orderno;
                order.id = ticketId;
                // Stamped with ResultBase's server time, not the device clock.
                order.orderTime = formatNow();
                order.updateOrderStatus(SeckilllOrderInfo.ORDER_UNPAID);
                OrderPersist.saveOrder(order);
                askIdCard(context, order);
            }
        }, ticketId);
    }

    /**
     * The order is checked under the buyer's ID card number; without one it stays unpaid.
     */
    private static void askIdCard(final Context context, final SeckilllOrderInfo order)
    {
        final EditText input = new EditText(context);
        input.setHint("请输入身份证号");
        new AlertDialog.Builder(context).setTitle("订单号：" + order.orderno653).setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String idCard = input.getText().toString().trim();
                        // An empty entry closes the dialog with no query, just as cancel does.
                        if (!TextUtils.isEmpty(idCard))
                        {
                            checkOrder(context, order, idCard);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private static void checkOrder(final Context context, final SeckilllOrderInfo order, final String idCard)
    {
        final ProgressDialog dlg = ProgressDialog.show(context, null, "正在查询订单，请稍候…");
        RequestHelper.request654(new RequestHelper.OnResult()
        {
            @Override
            public void onResult(int type, Object result)
            {
                dlg.dismiss();
                Result654 r654 = (Result654) result;
                if (!r654.success)
                {
                    showMessage(context, failMessage(r654, "订单查询失败，请稍后再试"));
                    return;
                }
                // The ID card and status are stored only after a successful reply, and saveOrder
                // replaces the earlier record that has the same order number.
                order.customerIdCardNum = idCard;
                order.updateOrderStatus(r654.status);
                OrderPersist.saveOrder(order);
                // Each status is compared with the constant first, so a null status reaches the
                // last branch.
                if (SeckilllOrderInfo.ORDER_PAID.equals(r654.status))
                {
                    showMessage(context, "抢购成功！\n订单号：" + order.orderno653);
                }
                else if (SeckilllOrderInfo.ORDER_UNPAID.equals(r654.status))
                {
                    showMessage(context, "订单尚未支付\n订单号：" + order.orderno653);
                }
                else if (SeckilllOrderInfo.ORDER_INVAILD.equals(r654.status))
                {
                    showMessage(context, "订单已失效");
                }
                else
                {
                    showMessage(context, "订单不存在");
                }
            }
        }, idCard, order.orderno653);
    }

    /**
     * Uses the server's message when it has one, otherwise the caller's default.
     */
    private static String failMessage(ResultBase result, String def)
    {
        return TextUtils.isEmpty(result.errMsg) ? def : result.errMsg;
    }

    private static void showMessage(Context context, String msg)
    {
        WinCrmDialog dlg = new WinCrmDialog(context);
        dlg.setMessage(msg);
        dlg.show();
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatNow()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ResultBase.getServerTime()));
    }
}
