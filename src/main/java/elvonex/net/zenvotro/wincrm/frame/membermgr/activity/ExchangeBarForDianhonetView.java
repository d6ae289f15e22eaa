/*
 * Custom bar that inflates a score-exchange layout into itself and shows a user name, a shop
 * address and a number in the points field. The number comes either from the caller or from a
 * selection counter kept in the "exchange_selected_count" preferences file, which addSelectCount
 * and reduceSelectCount update and then redisplay. ExchangeBarView uses the same file and key, so
 * both bars share one counter.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;

/**
 * 兑换Bar：显示用户名、店铺地址和积分
 */
public class ExchangeBarForDianhonetView extends RelativeLayout {
    private LayoutInflater mInflater;
    private View mLayout;
    private TextView mUsername,mShopAddress,mMypointTV;
    private static final String EXCHANGE_SELECTED_COUNT = "exchange_selected_count";
    private static final String COUNT = "count";

    public ExchangeBarForDianhonetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout to this view, so the returned mLayout is
        // this view and the lookups below search its new children.
        mLayout = mInflater.inflate(R.layout.wgt_mmbr_score_exchange_layout, this);

        mUsername = (TextView) mLayout.findViewById(R.id.usernameTV);
        mShopAddress = (TextView) mLayout.findViewById(R.id.shopAddressTV);
        mMypointTV = (TextView) mLayout.findViewById(R.id.mypointTV);
    }

    public void setTitle(String UserName,String ShopAddress,int points) {
        // A null name or address is shown as empty text instead of "null".
        String usernameStr = (UserName==null) ? "":UserName;
        String shopaddressStr = (ShopAddress==null) ? "":ShopAddress;

        mUsername.setText(usernameStr);
        mShopAddress.setText(shopaddressStr);

        // Concatenating with "" turns the int into its decimal text, e.g. 25 becomes "25".
        mMypointTV.setText(points+"");
    }

    public void setTitle(int points) {
        mMypointTV.setText(points+"");
    }

    public void setTitle() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        // Reads 0 when the counter has never been written.
        int count = shared.getInt(COUNT, 0);
        setTitle(count);
    }

    public void setExchangeBtnListener(OnClickListener listner) {
        // The points text itself acts as the exchange trigger here.
        mMypointTV.setOnClickListener(listner);
    }

    public void addSelectCount() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        int count = shared.getInt(COUNT, 0);
        count++;
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate re-read sees the new count.
        shared.edit().putInt(COUNT, count).apply();
        setTitle(count);
    }

    public void reduceSelectCount() {
        SharedPreferences shared = getContext().getSharedPreferences(
                EXCHANGE_SELECTED_COUNT, Context.MODE_PRIVATE);
        int count = shared.getInt(COUNT, 0);
        // Clamps at zero: a count of 0 stays 0 and is written back unchanged.
        if (count > 0)
            count--;
        shared.edit().putInt(COUNT, count).apply();
        setTitle(count);
    }

    public void disableExchangeNow() {
        // INVISIBLE hides the field but keeps its space in the layout.
        mMypointTV.setVisibility(View.INVISIBLE);
    }
}
