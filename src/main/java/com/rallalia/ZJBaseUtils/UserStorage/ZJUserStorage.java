/*
 * Singleton that wraps one app-private SharedPreferences file for typed key-value reads and
 * writes, plus a separate ".IMEI" preferences file that holds a device identifier. That identifier
 * can be saved to, and restored from, a serialized map file on external storage. init, called
 * directly or through getInstanceWithContext, must run first. Until it does, writes return false
 * and reads return their defaults. Removals can be collected on a shared editor and applied
 * together by commitEditor. Each init also tries to restore the identifier from its external
 * backup.
 */
package com.rallalia.ZJBaseUtils.UserStorage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.rallalia.ZJBaseUtils.System.ZJSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 用户存储
 */
public class ZJUserStorage {

    /**
     * Only these class names may be resolved when restoring a backup. Number is listed because
     * deserializing Integer, Long or Float also resolves their serializable superclass.
     */
    private static final Set<String> PREFERENCE_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.Boolean",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Number",
            "java.lang.String"));

    private static ZJUserStorage sInstance = null;
    /**
     * Used only when the main preferences are first opened in init. It stays "default_name" unless
     * init gets a non-empty name.
     */
    private String prefsName = "default_name";
    private Context context = null;
    private SharedPreferences preferences = null;
    /**
     * Editor shared by stageRemove and commitEditor, so removals staged by several calls land in
     * one commit. It is null whenever nothing is staged.
     */
    SharedPreferences.Editor editor = null;
    /**
     * Opened lazily in getIMEI. It always points at the ".IMEI" file, which is the same file
     * backupToFile and restorePreferences read and write.
     */
    private SharedPreferences imeiPreferences = null;

    /**
     * 当前单例的构造器
     */
    private ZJUserStorage() {}

    /**
     * 获取当前单例
     * @return  单例对象
     */
    public synchronized static ZJUserStorage getInstance() {
        if(sInstance == null) {
            sInstance = new ZJUserStorage();
        }
        return sInstance;
    }

    /**
     * 使用上下文需手动初始化以传递参数，不带有初始化过程的实例调用{@link #getInstance()}即可
     * @param context   上下文
     * @return          单例对象
     */
    public synchronized static ZJUserStorage getInstanceWithContext(Context context) {
        // If an instance already exists, for example from getInstance, the context is ignored here
        // and init is not run; call init yourself in that case.
        if(sInstance == null) {
            sInstance = new ZJUserStorage();
            sInstance.initDefault(context);
        }
        return sInstance;
    }

    //region 请求缓存操作;
    /**
     * 获取与此手机设备绑定的唯一设备码
     *
     * @return  获取的设备码
     */
    @SuppressLint("MissingPermission")
    public String getIMEI() {
        // context is only set by init. Without it there is no way to open preferences, so an empty
        // string is returned and nothing is stored.
        if(context == null) {
            return "";
        }
        if(imeiPreferences == null) {
            imeiPreferences = context.getSharedPreferences(".IMEI", Context.MODE_PRIVATE);
        }
        String IMEI = imeiPreferences.getString("IMEI", "");
        if(IMEI == null || IMEI.length() <= 0) {
            IMEI = preferences.getString("IMEI", null);
            if(IMEI != null && IMEI.length() > 0) {
                imeiPreferences.edit().putString("IMEI", IMEI).commit();
                return IMEI;
            }
        }
        else {
            return IMEI;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 权限检查
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // The hardware ID is read only with READ_PHONE_STATE granted and on versions below Q;
        // otherwise IMEI stays as read from storage, which is null or empty.
        if(permission == PackageManager.PERMISSION_GRANTED && tm != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            IMEI = tm.getDeviceId();
        }

        // Any null value, or one whose length is not 15, is replaced by 15 random digits.
        if(IMEI == null || IMEI.length() != 15) {
            // 无法获取有效设备码时生成15位随机数字
            Random r = new Random();
            StringBuffer sb = new StringBuffer();
            final int DIGITS = 15;
            for(int i = 0; i < DIGITS; i++) {
                // nextInt(8) gives 0..7, so each digit is 1..8. For example, draws 0, 7, 3 append
                // "184".
                sb.append(r.nextInt(8) + 1);
            }
            IMEI = sb.toString();
        }
        imeiPreferences.edit().putString("IMEI", IMEI).commit();

        return IMEI;
    }

    /**
     * 存储中写入字符串
     *
     * @param key       键字符串
     * @param value     要写入的值
     * @return          执行结果；true = 写入成功；false = 写入失败或者ZJUserStorage未正确初始化
     */
    public boolean putString(String key, String value) {
        if(preferences == null) {
            return false;
        }
        // commit is synchronous and returns whether the write reached disk. The other put methods
        // follow the same pattern.
        return preferences.edit().putString(key, value).commit();
    }

    /**
     * 存储中写入布尔值
     *
     * @param key       键字符串
     * @param value     要写入的值
     * @return          执行结果；true = 写入成功；false = 写入失败或者ZJUserStorage未正确初始化
     */
    public boolean putBoolean(String key, boolean value) {
        if(preferences == null) {
            return false;
        }
        return preferences.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        if(preferences == null) {
            return false;
        }
        return preferences.edit().putInt(key, value).commit();
    }

    /**
     * 从存储中读取字符串
     *
     * @param key       键字符串
     * @param defValue  默认值
     * @return          读取的值；ZJUserStorage未正确初始化时返回默认值
     */
    public String getStringOrDefault(String key, String defValue) {
        if(preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    /**
     * 从存储中读取字符串
     *
     * @param key       键字符串
     * @return          读取的值，不存在时为{@code null}；ZJUserStorage未正确初始化时返回空字符串
     */
    public String getString(String key) {
        if(preferences == null) {
            return "";
        }
        // Unlike the other getters, an uninitialized storage returns "" but a missing key returns
        // null, so callers can tell the two apart.
        return preferences.getString(key, null);
    }

    /**
     * 从存储中读取布尔值
     *
     * @param key       键字符串
     * @param defValue  默认值
     * @return          读取的值；ZJUserStorage未正确初始化时返回默认值
     */
    public boolean getBooleanOrDefault(String key, boolean defValue) {
        if(preferences == null) {
            return defValue;
        }
        return preferences.getBoolean(key, defValue);
    }

    /**
     * 从存储中读取布尔值
     *
     * @param key       键字符串
     * @return          读取的值；不存在或ZJUserStorage未正确初始化时返回false
     */
    public boolean getBoolean(String key) {
        if(preferences == null) {
            return false;
        }
        return preferences.getBoolean(key, false);
    }

    /**
     * 从存储中读取整数
     *
     * @param key       键字符串
     * @param defValue  默认值
     * @return          读取的值；ZJUserStorage未正确初始化时返回默认值
     */
    public int getIntOrDefault(String key, int defValue) {
        if(preferences == null) {
            return defValue;
        }
        return preferences.getInt(key, defValue);
    }

    /**
     * 从存储中读取整数
     *
     * @param key       键字符串
     * @return          读取的值；不存在或ZJUserStorage未正确初始化时返回0
     */
    public int getInt(String key) {
        if(preferences == null) {
            return 0;
        }
        return preferences.getInt(key, 0);
    }

    public boolean putLong(String key, long value) {
        if(preferences == null) {
            return false;
        }
        return preferences.edit().putLong(key, value).commit();
    }

    /**
     * 从存储中读取长整数
     *
     * @param key       键字符串
     * @param defValue  默认值
     * @return          读取的值；ZJUserStorage未正确初始化时返回默认值
     */
    public long getLongOrDefault(String key, long defValue) {
        if(preferences == null) {
            return defValue;
        }
        return preferences.getLong(key, defValue);
    }

    /**
     * Removes and commits right away. Use stageRemove plus commitEditor to batch several removals
     * into one write.
     */
    public boolean remove(String key) {
        if(preferences == null) {
            return false;
        }
        return preferences.edit().remove(key).commit();
    }

    /**
     * Adds a removal to the shared editor, creating it on first use. Nothing is written until
     * commitEditor. Without preferences, nothing is staged, but this is still returned for
     * chaining.
     */
    public ZJUserStorage stageRemove(String key) {
        if(preferences == null) {
            return this;
        }
        if(editor == null) {
            editor = preferences.edit();
        }
        editor = editor.remove(key);
        return this;
    }

    public boolean commitEditor() {
        if(preferences != null && editor != null){
            boolean ok = editor.commit();
            // Clearing the editor after commit means the next stageRemove starts a fresh batch.
            editor = null;
            return ok;
        }
        return false;
    }

    /**
     * 根据预设关键字批量删除本地存储
     *
     * @param keyword   去除的关键字，不能为{@code null}
     * @param mode      去除的方式
     *                 <ul>
     *                 <li> 0: 去除正好等于关键字的
     *                 <li> 1: 去除开头为关键字的
     *                 <li> 2: 去除结尾为关键字的
     *                 <li> 3: 包含关键字的都去除
     *                 </ul>
     * @return          {@code true}如果正常结束
     */
    public boolean removeKeysMatching(String keyword, int mode) {
        // Returns false only for invalid arguments. For example, keyword "user_" with mode 1
        // removes "user_id" and "user_name" but keeps "old_user_".
        if (keyword == null || mode < 0 || mode > 3) {
            return false;
        }
        // Matches are only staged inside the loop, and all of them are applied by one commit after
        // it.
        Set<String> keys = getAllKeys();
        for (String k : keys) {
            if (mode == 0 && k.equals(keyword)) {
                stageRemove(k);
            } else if (mode == 1 && k.startsWith(keyword)) {
                stageRemove(k);
            } else if(mode == 2 && k.endsWith(keyword)) {
                stageRemove(k);
            } else if(mode == 3 && k.contains(keyword)) {
                stageRemove(k);
            }
        }
        // The commit result is not passed on, so true is returned even when no key matched or
        // nothing could be committed.
        commitEditor();
        return true;
    }

    /**
     * Returns the key set of getAll(), or an empty new set before init.
     */
    public Set<String> getAllKeys() {
        if(preferences == null) {
            return new HashSet<String>();
        }
        Map<String, ?> map = preferences.getAll();
        return map.keySet();
    }
    //endregion

    //region 私有初始化等;
    public void init(Context c, String name) {
        // Only the first non-null context is kept. Later init calls with another context do not
        // replace it.
        if(c != null && context == null) {
            context = c;
        }
        // The preference file name applies only when preferences are first opened. A different name
        // on a later init has no effect. A null or empty name keeps "default_name".
        if(preferences == null) {
            if( name != null && name.length() > 0) {
                prefsName = name;
            }
            if(context != null) {
                preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
        }
        // 尝试恢复
        restoreImeiFromExternal(context);
    }

    /**
     * Same as init with no name, so the file name stays "default_name" unless an earlier init set
     * it.
     */
    public void initDefault(Context c) {
        init(c, null);
    }
    //endregion

    //region 数据备份;
    public void backupImeiToExternal(Activity activity) {
        if(activity == null) {
            // 参数非法
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Target is <external root>/.<app name>/.IMEI; restoreImeiFromExternal builds the same
        // path.
        path = path + File.separator + '.' + ZJSystem.getAppName(activity)
                                                + File.separator + ".IMEI";
        File backupFile = new File(path);
        // An existing backup is never overwritten. Only a missing file leads to its parent
        // directories being created and the write continuing.
        if(!backupFile.exists()) {
            // 创建备份目录
            backupFile.getParentFile().mkdirs();
        }
        else {
            // 不强制更新当前
            return;
        }
        // 权限检查
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The parent directories are created before this check, so they can exist even when the
        // write is then skipped.
        if(permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getIMEI opens the ".IMEI" preferences and stores an ID in them, so the backup has a
        // value to save.
        if(imeiPreferences == null) {
            getIMEI();
        }

        backupToFile(activity, backupFile, ".IMEI");
    }

    /**
     * Serializes the whole map of the named preferences file as one object. It returns true only
     * when writeObject finished without an IOException; errors are printed, not thrown.
     */
    private boolean backupToFile(Context c, File file, String fileName) {
        boolean succeeded = false;

        ObjectOutputStream outStream = null;
        try {
            outStream = new ObjectOutputStream(new FileOutputStream(file));
            SharedPreferences pref = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            outStream.writeObject(pref.getAll());
            succeeded = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(outStream != null){
                try {
                    // Flush and close run in finally, so the stream is released even when
                    // writeObject fails.
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return succeeded;
    }

    /**
     * Called from every init. It does nothing without READ_EXTERNAL_STORAGE or when no backup file
     * exists at the path backupImeiToExternal uses.
     */
    public void restoreImeiFromExternal(Context c) {
        if(c == null) {
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = path + File.separator + '.' + ZJSystem.getAppName(c)
                                                + File.separator + ".IMEI";
        // 权限检查
        int permission = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE);

        if(permission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        File backupFile = new File(path);
        if(!backupFile.exists()) {
            return;
        }

        restorePreferences(c, backupFile, ".IMEI");
    }

    /**
     * Reads one serialized Map from the file and writes its String-keyed entries into the named
     * preferences with a single commit. It returns those preferences, or null when the object is
     * not a Map or reading fails.
     */
    private SharedPreferences restorePreferences(Context c, File f, String fileName) {
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(f)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Any class outside PREFERENCE_CLASSES throws InvalidClassException. That is
                    // caught as an IOException below, so nothing is written and null is returned.
                    if(!PREFERENCE_CLASSES.contains(name)) {
                        throw new InvalidClassException(name, "Unsupported class");
                    }
                    return super.resolveClass(desc);
                }
            };

            SharedPreferences pref = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            Object stored = inputStream.readObject();
            // A valid stream holding something other than a Map restores nothing.
            if(!(stored instanceof Map)) {
                return null;
            }
            Map<?, ?> entries = (Map<?, ?>)stored;
            for(Map.Entry<?, ?> entry : entries.entrySet()) {
                // Entries whose key is not a String are skipped, as are values of any type not
                // handled below, such as string sets.
                if(!(entry.getKey() instanceof String)) {
                    continue;
                }
                Object v = entry.getValue();
                String key = (String)entry.getKey();
                if(v instanceof Boolean) {
                    edit.putBoolean(key, (boolean)v);
                }
                else if(v instanceof  Float) {
                    edit.putFloat(key, (float)v);
                }
                else if(v instanceof Integer) {
                    edit.putInt(key, (int)v );
                }
                else if(v instanceof Long) {
                    edit.putLong(key, (long)v);
                }
                else if(v instanceof String) {
                    edit.putString(key, (String)v);
                }
            }
            // Entries are merged into the existing file without clearing it, so keys absent from
            // the backup keep their current values.
            edit.commit();
            return pref;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after any caught exception.
        return null;
    }
    //endregion
}
