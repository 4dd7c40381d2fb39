/*
 * Process-wide session state, created lazily through getInstance. Only the user type is persisted:
 * the constructor reads it from ZJUserStorage and setUserType writes it back.
 */
package com.brirodor;

import android.content.Context;
import android.os.Bundle;

import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;

public class AppData {
  public boolean loggedIn = false;
  public int userType = 0;
  public boolean loginAuthPending = false;
  public Object pendingJumpLink = null;
  public String language = "zh";
  public String accountId = null;

  public AppData() {
    userType = ZJUserStorage.getInstance().getIntOrDefault("kAccountUserType", 0);
  }

  private static AppData instance = null;

  /**
   * Synchronized, so concurrent first calls still construct a single instance.
   */
  public synchronized static AppData getInstance() {
    if (instance == null) {
      instance = new AppData();
    }
    return instance;
  }

  public void attachContext(Context context) {
    
  }

  /**
   * 设置用户类型
   */
  public void setUserType(int type) {
    this.userType = type;
    // Stored under the key the constructor reads, so the value survives a restart.
    ZJUserStorage.getInstance().putInt("kAccountUserType", type);
  }

  public void configureLaunchOptions(Bundle props) {
  }

  public void saveState(Bundle savedInstanceState) {}
}
