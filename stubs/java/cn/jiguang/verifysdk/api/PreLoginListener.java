// Stand-in for JVerification's pre-login (number pre-fetch) listener.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
