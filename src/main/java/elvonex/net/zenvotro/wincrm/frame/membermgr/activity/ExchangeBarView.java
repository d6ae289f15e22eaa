/*
 * Bar showing how many gifts are selected, using the member_selected_gifts format string, next to
 * an exchange-now button whose click handler the caller supplies. The count lives in the same
 * "exchange_selected_count" preferences file and key as ExchangeBarForDianhonetView, so it
 * persists across screens and is shown as soon as the bar is built.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

public class ExchangeBarView extends RelativeLayout {
    private LayoutInflater mInflater;
    private View mLayout;
    private Button mExchangeNow;
    private TextView mTitle;

    private static final String EXCHANGE_SELECTED_COUNT = "exchange_selected_count";
    private static final String COUNT = "count";

    public ExchangeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        mLayout = mInflater.inflate(R.layout.acvt_mmbr_member_score_bar_layout, this);

        mTitle = (TextView) mLayout.findViewById(R.id.selected_product);
        mExchangeNow = (Button) mLayout.findViewById(R.id.exchange_now);
        // Shows the stored count right after inflation, so a newly created bar reflects selections
        // made earlier.
        setTitle();
    }

    public void setTitle(int count) {
        String selectedproduct = getContext().getString(R.string.member_selected_gifts);
        // The resource string must contain one integer format specifier that count fills, e.g. 3
        // gives the string with "3" in place.
        String info = String.format(selectedproduct, count);
        mTitle.setText(info);
    }

    public void setTitle() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        int count = shared.getInt(COUNT, 0);
        setTitle(count);
    }

    public void setExchangeBtnListener(OnClickListener listner) {
        mExchangeNow.setOnClickListener(listner);
    }

    public void addSelectCount() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        
        int count = shared.getInt(COUNT, 0);
        // No upper bound; each call adds one.
        count++;

        shared.edit().putInt(COUNT, count).apply();
        setTitle(count);
    }

    public void reduceSelectCount() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        int count = shared.getInt(COUNT, 0);
        if (count > 0)
            count--;

        shared.edit().putInt(COUNT, count).apply();
        setTitle(count);
    }

    public void disableExchangeNow() {
        // INVISIBLE hides the button but keeps its space in the layout.
        mExchangeNow.setVisibility(View.INVISIBLE);
    }
}
