// Stand-in for Xiaomi's MiPushMessage: a pushed message with its extra key-value pairs, as the
// SDK hands it to the receiver or, under "key_message", to the activity that a tap opens.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = new HashMap<>(extra);
    }
}
