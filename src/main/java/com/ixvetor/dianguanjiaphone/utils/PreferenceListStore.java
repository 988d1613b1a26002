/*
 * Stores lists in a private SharedPreferences file as Gson JSON. The element class name is saved
 * under key + "_class", and getList reads the list back typed as that class.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 以 JSON 形式把列表存到 SharedPreferences，同时记下元素的类名以便原样读回
 */
public class PreferenceListStore {

    private static final String CLASS_SUFFIX = "_class";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public PreferenceListStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 保存列表；传 null 或空列表即删除该项
     */
    public void putList(String key, List<?> list) {
        SharedPreferences.Editor editor = preferences.edit();
        if (list == null || list.isEmpty()) {
            editor.remove(key).remove(key + CLASS_SUFFIX);
        } else {
            // The class comes from the first element only, so every element is read back as that
            // type. commit writes synchronously.
            editor.putString(key, gson.toJson(list))
                    .putString(key + CLASS_SUFFIX, list.get(0).getClass().getName());
        }
        editor.commit();
    }

    /**
     * 读取列表，没有保存过时返回 null
     */
    public List getList(String key) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A class that cannot be loaded makes getList return null instead of throwing.
            Class<?> itemClass = Class.forName(preferences.getString(key + CLASS_SUFFIX, ""));
            return gson.fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void clear() {
        preferences.edit().clear().commit();
    }
}
