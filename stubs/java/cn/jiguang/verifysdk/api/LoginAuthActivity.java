// Stand-in for JVerification's auth page: the navigation text, the privacy checkbox and the login
// button of the UI config. Login without the box checked shows the hint toast; login with it
// answers 6000 with a token; the back key answers 6002.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginAuthActivity extends Activity {
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JVerifyUIConfig config = JVerificationInterface.uiConfig;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nav = new TextView(this);
        nav.setText(config == null ? "" : (String) config.get("navText", ""));
        CheckBox privacy = new CheckBox(this);
        privacy.setChecked(config != null && (Boolean) config.get("privacyState", false));
        Button login = new Button(this);
        login.setText(config == null ? "" : (String) config.get("logBtnText", ""));
        login.setOnClickListener(v -> {
            if (!privacy.isChecked()) {
                if (config != null && config.hintToast != null) {
                    config.hintToast.show();
                }
                return;
            }
            answer(6000, JVerificationInterface.newToken(this));
            if (JVerificationInterface.autoFinish) {
                finish();
            }
        });
        layout.addView(nav);
        layout.addView(privacy);
        layout.addView(login);
        setContentView(layout);
        // Only the page-opened event is sent here; the SDK also reports close, checkbox and button
        // events.
        if (JVerificationInterface.pageListener != null) {
            JVerificationInterface.pageListener.onEvent(2, "auth page opened");
        }
    }

    @Override
    public void onBackPressed() {
        answer(6002, "user cancelled");
        super.onBackPressed();
    }

    private void answer(int code, String content) {
        if (!answered && JVerificationInterface.verifyListener != null) {
            answered = true;
            // The operator is always "CM" and its data null here; the SDK reports the SIM's
            // carrier.
            JVerificationInterface.verifyListener.onResult(code, content, "CM", null);
        }
    }
}
