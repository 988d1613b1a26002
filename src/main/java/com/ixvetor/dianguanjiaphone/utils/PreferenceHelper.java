/*
 * Stores values in SharedPreferences in two ways. The instance methods work on the file named in
 * the constructor through one editor created there, and commit after each put. The static getList
 * and putList use the file named by the static configName field instead. They store a list as
 * Java-serialized bytes, encoded as Base64 text under the given key.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class PreferenceHelper {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The constructor parameter with the same name shadows this field, so instance methods read
     * the file passed in, not this one.
     */
    static String configName="config1";
    Context context;

    @SuppressLint("CommitPrefEdits")
    public PreferenceHelper(Context context,String configName) {
        this.context = context;
        preferences = this.context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        // One editor is reused by every put; commit writes synchronously before the put method
        // returns.
        editor = preferences.edit();
    }

    private static String serialize(List list) throws IOException {

        ByteArrayOutputStream buff = new ByteArrayOutputStream();

        ObjectOutputStream ous = new ObjectOutputStream(buff);

        // Every element must be Serializable, otherwise writeObject throws an IOException, which
        // putList catches and prints.
        ous.writeObject(list);

        String result = new String(Base64.encode(buff.toByteArray(),
                Base64.DEFAULT));

        ous.close();

        return result;

    }



    public static List getList(Context context, String key) {

        List list = null;

        SharedPreferences prefs = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);

        String strJson = prefs.getString(key, "");
        // A missing key reads as "" and returns null; a decode or class failure also returns null
        // after the stack trace is printed.
        if (strJson != null &&strJson.length()>0) {


            try {

                list = (List) deserialize(strJson);
                Log.e("onGetList: ", "已经执行了L");

            } catch (IOException e) {

                e.printStackTrace();

            } catch (ClassNotFoundException e) {

                e.printStackTrace();

            }

        } else {
            Log.e("onGetList: ", "L已经执行了Null");
        }

        return list;

    }

    public static void putList(Context context, List list, String key) {
        SharedPreferences prefs = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        try {
            String json = PreferenceHelper.serialize(list);
            prefEditor.putString(key, json);
            prefEditor.commit();
            Log.e("putList:", "保存完成！");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")

    private static List deserialize(String str) throws IOException,
            ClassNotFoundException {

        // Base64 text is ASCII, so the default charset in getBytes doesn't change the bytes;
        // DEFAULT decoding accepts the line breaks that DEFAULT encoding inserted.
        byte[] redBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);

        ByteArrayInputStream bais = new ByteArrayInputStream(redBytes);

        ObjectInputStream  ois = new ObjectInputStream (bais);

        List list = (List)ois.readObject();

        ois.close();

        return list;
    }

    public String getString3(String key) {
        // A missing key gives "" here, and getInt returns 0 for a missing key.
        return preferences.getString(key, "");
    }
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
    public Boolean getBoolean(String key,boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString2(String key, String defaltValue) {
        return preferences.getString(key, defaltValue);
    }

}
