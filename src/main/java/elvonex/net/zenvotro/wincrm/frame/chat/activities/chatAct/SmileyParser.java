/*
 * Turns smiley texts in a message into ImageSpans. init must be called first: it reads the smiley
 * texts and drawable names from resources, maps each text to a drawable id and builds one
 * alternation regex of all texts. addSmileySpans then runs that regex over a message. The state is
 * static, so every instance shares the last init.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.activities.chatAct;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elvonex.net.zenvotro.wincrm.R;

/**
 * Turns smiley texts (R.array.default_smiley_texts) in a message into pictures: the drawable of a
 * smiley is named by the same position of R.array.default_smiley_names.
 */
public class SmileyParser {

    public static String[] mSmileyTexts = new String[0];

    private static SmileyParser sInstance;
    private static Context mContext;
    private static final Map<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
    private static Pattern mPattern;

    public static SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
        }
        return sInstance;
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        Resources res = mContext.getResources();
        mSmileyTexts = res.getStringArray(R.array.default_smiley_texts);
        String[] names = res.getStringArray(R.array.default_smiley_names);
        mSmileyToRes.clear();
        // Each text is quoted so its symbols match literally. Alternatives are tried in array
        // order, so at the same start an earlier text wins over a later one.
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < mSmileyTexts.length; i++) {
            // The names array must be at least as long as the texts array. getIdentifier gives 0
            // when no drawable has that name.
            mSmileyToRes.put(mSmileyTexts[i], res.getIdentifier(names[i], "drawable", mContext.getPackageName()));
            regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(mSmileyTexts[i]));
        }
        mPattern = Pattern.compile(regex.toString());
    }

    /** The text with each smiley text shown as its picture; the text itself when not initialised. */
    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null || mPattern == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int resId = mSmileyToRes.get(matcher.group());
            // A text without a drawable (id 0) stays plain text.
            if (resId != 0) {
                builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
