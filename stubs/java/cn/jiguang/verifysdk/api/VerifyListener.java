// Stand-in for JVerification's sign-in result listener: code 6000 with a token, 6002 cancelled.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface VerifyListener {
    void onResult(int code, String content, String operator, JSONObject operatorReturn);
}
