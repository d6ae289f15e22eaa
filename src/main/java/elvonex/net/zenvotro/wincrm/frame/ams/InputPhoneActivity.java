/*
 * Screen that asks for a phone number, checks it, passes the trimmed number to AmsModule.send and
 * closes. On creation it calls AmsModule.processNotifies. When the screen is left, phoneFlag is
 * raised to at least 1 and AMS_INPUT_PHONE_END is fired through MsgCenter, so other code learns
 * that input has ended.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.zenvotro.winbase.msg.MsgCenter;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;

public class InputPhoneActivity extends WinStatBaseActivity {

    private EditText phone;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.acvt_ams_input_phone_layout);

        this.phone = (EditText) this.findViewById(R.id.editPhone);
        this.submit = (Button) this.findViewById(R.id.submitBtn);
        this.submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputPhoneActivity.this.onSubmit();
            }
        });

        AmsModule.processNotifies(this);

    }

    private void onSubmit() {

        String input = this.phone.getText().toString();
        // The check runs on the raw text; only the value passed to AmsModule.send is trimmed.
        if (Utils.isEmpty(input) || !UserAccountMatcher.isPhoneNum(input)) {
            this.toast(R.string.input_valid_phone);
            return;
        }

        String phoneNO = input.trim();

        AmsModule.send(this, phoneNO);

        this.finish();

    }

    @Override
    public void onBackPressed() {
        // phoneFlag is raised only when below 1, so a higher value set elsewhere is kept.
        if(AmsModule.phoneFlag.get().intValue() < 1) {
            AmsModule.phoneFlag.set(1);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This is repeated here because a successful submit calls finish() without going through
        // onBackPressed.
        if(AmsModule.phoneFlag.get().intValue() < 1) {
            AmsModule.phoneFlag.set(1);
        }

        // Fired on every destroy, whether the user submitted a number or backed out.
        MsgCenter.fire(MsgID.AMS_INPUT_PHONE_END);
    }

}
