/*
 * Shows a full-screen line of text built from two string resources placed around the intent's
 * "name" extra, with two stretches recoloured blue.
 */
package elvonex.net.zenvotro.wincrm.frame.extension.barscan;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;

public class ResultActivity extends WinStatBaseActivity {
    private TextView tv_search_result;
    private String name="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acvt_cmmn_search_result_layout);
        name=getIntent().getStringExtra("name");
        tv_search_result = (TextView) findViewById(R.id.tv_search_result);
        String test= getResultStr();
        SpannableStringBuilder style= setStringStyle(test);
        tv_search_result.setText(style);

    }

    /**
     * Spans use fixed offsets into the joined string: characters 6 to 16, then name.length()
     * characters from offset 19. The second span lines up with name only when the first resource
     * is 19 characters long. For example, the name "milk" colours offsets 19 to 23.
     */
    private SpannableStringBuilder setStringStyle(String test) {
        SpannableStringBuilder style = new SpannableStringBuilder(test);
        //蓝色
        style.setSpan(new ForegroundColorSpan(0xFF1E4E9A), 6, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //蓝色
        style.setSpan(new ForegroundColorSpan(0xFF1E4E9A), 19, name.length()+19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * The result is the first resource, then name, then the second resource, and setStringStyle's
     * offsets rely on this order.
     */
    private String getResultStr() {
        String first_test=getString(R.string.search_result_first);
        String second_test=getString(R.string.search_result_second);
        return first_test+name+second_test;
    }
}
