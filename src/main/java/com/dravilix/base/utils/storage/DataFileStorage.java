/*
 * Saves an object as JSON text in a file and loads it back as one object or as a list, optionally
 * passing the text through an AbsStorageEncryptor. The two-argument overloads pass a null
 * encryptor, so their files hold plain JSON. save serializes with the shared JacksonUtils
 * instance, encrypts and then writes. load and loadList read, decrypt and then parse, so a file
 * must be read with the same encryptor choice it was saved with.
 */
package com.dravilix.base.utils.storage;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;

import java.util.ArrayList;

public class DataFileStorage{
    private static final String TAG =  "DataFileStorage";

    public static boolean save(String filePath, Object jsonObj) {
        return save(filePath, jsonObj, null);
    }

    public static <T> T  load(String filePath, Class<T> cls) {
        return load(filePath, cls, null);
    }

    public static <T> ArrayList<T>  loadList(String filePath, Class<T> cls) {
        return loadList(filePath, cls, null);
    }

    public static boolean save(String filePath, Object jsonObj, AbsStorageEncryptor encryptor) {
        Log.d(TAG, "saveData filePath: " + filePath + " jsonObj: " + jsonObj + " encryptor: " + encryptor);
        boolean result = false;
        // An empty path returns false without touching any file.
        if (StringUtils.isEmpty(filePath)) {
            return result;
        }

        String data = JacksonUtils.shareJacksonUtils().parseObj2Json(jsonObj);
        Log.d(TAG, "saveData data: " + data);

        // When serialization yields an empty string, the file is deleted instead of written, and
        // the result is whether that delete succeeded.
        if (!StringUtils.isEmpty(data)) {
            if (encryptor != null) {
                data = encryptor.encrypt(data);
            }
            Log.d(TAG, "saveData encryptor data: " + data);

            result = FileUtils.writeText(data, filePath, false);
        } else {
            result = FileUtils.deleteFile(filePath);
        }

        Log.d(TAG, "saveData result: " + result);
        return result;
    }

    public static <T> T  load(String filePath, Class<T> cls, AbsStorageEncryptor decryptor) {
        String data = FileUtils.readText(filePath);
        // Decryption is applied to whatever readText returns; with no decryptor the raw text is
        // parsed directly.
        String json = (decryptor != null) ? decryptor.decrypt(data) : data;

        Log.d(TAG, "getData filePath: " + filePath + " cls: " + cls + " data: " + data + " json: " + json);
        return JacksonUtils.shareJacksonUtils().parseJson2Obj(json, cls);
    }


    public static <T> ArrayList<T>  loadList(String filePath, Class<T> cls, AbsStorageEncryptor decryptor) {
        String data = FileUtils.readText(filePath);
        String json = (decryptor != null) ? decryptor.decrypt(data) : data;

        Log.d(TAG, "getList filePath: " + filePath + " cls: " + cls + " data: " + data + " json: " + json);
        return JacksonUtils.shareJacksonUtils().parseJson2List(json, cls);
    }
}
