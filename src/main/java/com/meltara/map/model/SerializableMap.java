/*
 * Base for models that carry a loose key/value map and can rebuild themselves from it. builder
 * turns dataMap into JSON with Gson and parses it back into the runtime subclass, so keys matching
 * field names fill those fields, then merges the same entries into the new object. toBundle and
 * fromBundle pass an instance through an Android Bundle under the key "info".
 */
package com.meltara.map.model;

import android.os.Bundle;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 *  序列化Map
 */
public class SerializableMap<T> implements Serializable {
    /**
     *  标注标签
     */
    public String tagId = "";

    /**
     *  默认数据
     */
    private Map<String, Object> dataMap = new HashMap<>();

    /**
     *  Bundle反序列化
     */
    public static <T> T fromBundle(Class<T> clazz, Bundle bundle) {
        // A null bundle yields a default instance, which needs an accessible no-argument
        // constructor; null is returned if that fails.
        if (bundle == null) {
            try {
                return clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                return null;
            }
        }
        else {
            return (T)bundle.getSerializable("info");
        }
    }

    /**
     *  Object反序列化
     */
    public static <T> T fromObject(Class<T> clazz, Object object) {
        if (object != null) {
            // The cast is unchecked, so an object of another type fails with ClassCastException
            // where the caller uses the result.
            return (T)object;
        }
        else {
            try {
                return clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                return null;
            }
        }
    }

    /**
     *  添加Map
     */
    public void addEntries(Map<String, Object> map) {
        if (map == null)
            return;
        dataMap.putAll(map);
    }

    /**
     *  构造Map
     */
    public T builder() {
        T mSerializableMap = null;
        if (dataMap != null) {
            Gson mGson = new Gson();
            String mJSONString = mGson.toJson(dataMap);
            // Example: dataMap {"title":"A","scale":2} on a MarkerInfo yields a new MarkerInfo
            // with title "A" and scale 2.0; the "tagId" entry fills tagId the same way.
            mSerializableMap = (T)mGson.fromJson(mJSONString, getClass());
        }
        if (mSerializableMap == null) {
            try {
                mSerializableMap = (T)this.getClass().newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        ((SerializableMap<T>)mSerializableMap).addEntries(dataMap);
        return mSerializableMap;
    }

    /**
     *  构造Map
     */
    public T builder(Map<String, Object> map) {
        if (map != null) {
            this.dataMap.putAll(map);
        }
        return builder();
    }

    /**
     *  获取字典
     */
    public Map<String, Object> getMap() {
        return dataMap;
    }

    /**
     *  添加数据
     */
    public void put(String key, Object value) {
        dataMap.put(key, value);
    }

    /**
     *  添加map(tagId 做标记)
     */
    public SerializableMap(String tagId, Map<String, Object> map) {
        if (map != null) {
            // The caller's map is kept, not copied, so the tagId entry and later put calls write
            // into that same map.
            this.dataMap = map;
        }
        if (tagId != null) {
            this.dataMap.put("tagId", tagId);
            this.tagId = tagId;
        }
    }

    public SerializableMap() {

    }

    /**
     *  生成Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", this);
        return bundle;
    }
}
