// Stand-in for JVerification's auth page UI config: the builder keeps every value by its setter's
// name; the auth page (LoginAuthActivity) shows the navigation text, the login button and the
// privacy checkbox from it.
package cn.jiguang.verifysdk.api;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class JVerifyUIConfig {
    final Map<String, Object> values;
    final Toast hintToast;

    private JVerifyUIConfig(Builder builder) {
        values = builder.values;
        hintToast = builder.hintToast;
    }

    Object get(String name, Object fallback) {
        Object value = values.get(name);
        return value != null ? value : fallback;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private Toast hintToast;

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        /**
         * Colours, sizes, image paths and offsets are stored but never read by this stub's auth
         * page, so they change nothing there, unlike the SDK, which lays its page out with them.
         */
        public Builder setNavColor(int color) { return set("navColor", color); }
        public Builder setNavText(String text) { return set("navText", text); }
        public Builder setNavTextSize(int size) { return set("navTextSize", size); }
        public Builder setNavTextBold(boolean bold) { return set("navTextBold", bold); }
        public Builder setNavTextColor(int color) { return set("navTextColor", color); }
        public Builder setNavReturnImgPath(String path) { return set("navReturnImgPath", path); }
        public Builder setLogoWidth(int width) { return set("logoWidth", width); }
        public Builder setLogoHeight(int height) { return set("logoHeight", height); }
        public Builder setLogoImgPath(String path) { return set("logoImgPath", path); }
        public Builder setLogoOffsetY(int offset) { return set("logoOffsetY", offset); }
        public Builder setNumberSize(int size) { return set("numberSize", size); }
        public Builder setNumberColor(int color) { return set("numberColor", color); }
        public Builder setNumberTextBold(boolean bold) { return set("numberTextBold", bold); }
        public Builder setSloganTextColor(int color) { return set("sloganTextColor", color); }
        public Builder setNumFieldOffsetY(int offset) { return set("numFieldOffsetY", offset); }
        public Builder setSloganOffsetY(int offset) { return set("sloganOffsetY", offset); }
        public Builder setLogBtnImgPath(String path) { return set("logBtnImgPath", path); }
        public Builder setLogBtnText(String text) { return set("logBtnText", text); }
        public Builder setLogBtnTextColor(int color) { return set("logBtnTextColor", color); }
        public Builder setLogBtnHeight(int height) { return set("logBtnHeight", height); }
        public Builder setLogBtnWidth(int width) { return set("logBtnWidth", width); }
        public Builder setLogBtnOffsetY(int offset) { return set("logBtnOffsetY", offset); }
        public Builder setUncheckedImgPath(String path) { return set("uncheckedImgPath", path); }
        public Builder setCheckedImgPath(String path) { return set("checkedImgPath", path); }
        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }
        public Builder setPrivacyCheckboxSize(int size) { return set("privacyCheckboxSize", size); }
        public Builder setPrivacyOffsetY(int offset) { return set("privacyOffsetY", offset); }
        public Builder setPrivacyOffsetX(int offset) { return set("privacyOffsetX", offset); }

        public Builder enableHintToast(boolean enable, Toast toast) {
            hintToast = enable ? toast : null;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
