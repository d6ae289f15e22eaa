package elvonex.net.zenvotro.wincrm.frame.membermgr.award;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import net.zenvotro.winbase.utils.DateUtils;

public class AwardInfoUtils {

    public static final String AWARD_PREFERENCES_NAME = "basic_info";
    public static final String AWARD_IS_AWARDED_PREF = "is_awarded";
    public static final String AWARD_DEADLINE = "2013-03-10 00:00:00";
    
    // fun for whether is awarded
    public static boolean isAwarded(Context context){
        // isAwarded and setAwarded must use the same file and key so they share one flag.
        SharedPreferences sp = context.getSharedPreferences(AWARD_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns false when the flag was never written, so a fresh install counts as not yet
        // awarded.
        boolean isAwarded = sp.getBoolean(AWARD_IS_AWARDED_PREF, false);
        return isAwarded;
    }
    
    // fun for setting whether is awarded
    public static void setAwarded(Context context, boolean isAwarded){
        SharedPreferences sp = context.getSharedPreferences(AWARD_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread before returning.
        sp.edit().putBoolean(AWARD_IS_AWARDED_PREF, isAwarded).commit();
    }
    
    // fun for whether the award is still open before deadline
    public static boolean canAward(){
    	Calendar calendar = Calendar.getInstance();

    	long nowTimeMillis = calendar.getTimeInMillis();
    	// The deadline string is parsed again on every call.
    	long deadlineTimeMillis = DateUtils.getLongFromyyyyMMddHHmmss(AWARD_DEADLINE);
        // The comparison is strict, so the award is already closed at the exact deadline instant.
        return nowTimeMillis < deadlineTimeMillis;
    }
    
    // fun for getting message of award regulation
    public static String getRegulation(){
        String message = "<html><body>"
                + "<font size='4' color='#C1A163'>活动时间:</font><br><br>"
                + "<font size='4' color='#C1A163'>奖品设置:</font><br>"
                + "一等奖2个：iPad mini ，于活动结束后产生<br>"
                + "二等奖10个：欧莱雅精美护肤套装，每周产生<br>"
                + "分享参与奖30个：欧莱雅护肤体验装，每周产生（可重复参与）<br><br>"
                + "<font size='4' color='#C1A163'>活动参与流程:</font><br>"
                + "提交您的手机号码和姓名即可参与抽奖（此信息将作为抽奖和领奖的唯一凭证,请确保个人信息准确无误）每个手机号码仅可参与一次抽奖；<br>"
                + "参与抽奖后分享到微博，可增加一次获得护肤体验装的机会<br>"
                + "抽奖活动结束后,工作人员将与中奖者联系领奖细节<br><br>"
                + "活动声明：<br>"
                + "本活动解释权归欧莱雅公司所有<br>"
                + "客服电话……</body></html>";
        
        return message;
    }
    
    // fun for getting message of weibo sharing
    public static String getWeiboShareMessage(){
        String message = "#欧莱雅掌上美丽殿堂#上线啦，来自法国巴黎的 @欧莱雅 将成为您的贴身专属护肤专家，现在安装更有iPad mini和精美护肤套装等丰厚好礼等你拿！快猛戳这里，一起下载体验吧！http://203.0.113.10/app.apk";
        return message;
    }
    
    // fun for getting message of weibo sharing doing
    public static String getWeiboSharingMessage(){
        String message = "正发布到您的微博，请等待...";
        return message;
    }
    
    /**
     * Unlike the other getters this is not static, so callers need an AwardInfoUtils instance.
     */
    public String getAwardSuccessMessage(){
        String message = "感谢您的参与，如果您中奖，工作人员会在每周抽奖结果产生后一周内与您联系，"
                + " 请保持手机畅通，祝您好运！"
                + " <br><br>动动手指，分享到微博，即有机会再获得护肤体验装<br>";
        
        return message;
    }
}
