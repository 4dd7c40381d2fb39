// Stand-in for vivo's IPushActionListener: told the state code of a push call (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
