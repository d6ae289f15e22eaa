/*
 * A centred TextView for one countdown cell, coloured by its type and showing its value padded to
 * at least two digits.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.timecount;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 倒计时中的一格数字（两位），按类型着色：灰底黑字（未开始）或红底白字（抢购中）。
 */
public class TimerView extends TextView
{
    public static final int TYPE_GRAY_BLACK = 0;
    public static final int TYPE_RED_WHITE = 1;

    public TimerView(Context context)
    {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setType(TYPE_GRAY_BLACK);
    }

    public void setType(int type)
    {
        // Any type other than TYPE_RED_WHITE, including unknown values, gets the gray background
        // with black text.
        if (type == TYPE_RED_WHITE)
        {
            setBackgroundColor(Color.RED);
            setTextColor(Color.WHITE);
        }
        else
        {
            setBackgroundColor(Color.LTGRAY);
            setTextColor(Color.BLACK);
        }
    }

    public void setValue(int value)
    {
        // Pads only single-digit values: 7 gives "07", while 42 and 123 are shown as they are.
        setText(value < 10 ? "0" + value : String.valueOf(value));
    }
}
