/*
 * Decodes an encrypted API answer in three steps. It parses the envelope as a plain BaseResult,
 * decrypts its data text with the provider's key, then parses the decrypted JSON as one T or a
 * list of T with the stored Jackson features. The constructor fixes the target class, shape,
 * result form, key source and features, so one parser instance serves one kind of answer.
 */
package com.dravilix.topvideo.core.api.json.encrypt;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.IDataParser;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.base.utils.json.JacksonUtils;

/**
 * Parses the API's answer {ok, reason, data}, where data is the encrypted JSON of the payload:
 * data is decrypted with the key of the {@link EncryptKeyProvider} and parsed into T (or a list of
 * T).
 * With fullData false the result is the payload itself, and null when the answer is not ok or
 * can't be read; with fullData true it is a {@link BaseFullDataResult} that also carries ok and
 * reason (null only when the answer can't be read).
 */
public class EncryptJsonParser<T> implements IDataParser {
    private static final String TAG = "EncryptJsonParser";

    public enum TargetType {
        OBJECT, LIST
    }

    private final Class<T> clazz;
    private final TargetType targetType;
    private final boolean fullData;
    private final EncryptKeyProvider keyProvider;
    private final JacksonUtils.FeatureType[] features;

    public EncryptJsonParser(Class<T> clazz, TargetType targetType, boolean fullData,
                             EncryptKeyProvider keyProvider, JacksonUtils.FeatureType... features) {
        this.clazz = clazz;
        this.targetType = targetType;
        this.fullData = fullData;
        this.keyProvider = keyProvider;
        this.features = features;
    }

    @Override
    public Object parseData(String data) {
        BaseResult envelope = JacksonUtils.shareJacksonUtils().parseJson2Obj(data, BaseResult.class);
        if (envelope == null) {
            Log.w(TAG, "parseData not an answer: " + data);
            return null;
        }
        Object payload = null;
        // An empty data field skips decryption and leaves payload null. A non-full parser then
        // returns null even for an ok answer, and a full parser returns a result whose getData is
        // null.
        if (!StringUtils.isEmpty(envelope.data)) {
            // A null provider passes a null key to decrypt.
            String json = EncryptUtils.decrypt(envelope.data, keyProvider != null ? keyProvider.getKey() : null);
            if (json == null) {
                Log.w(TAG, "parseData can't decrypt the data of " + clazz.getSimpleName());
                return null;
            }
            if (targetType == TargetType.LIST) {
                payload = JacksonUtils.shareJacksonUtils().parseJson2List(json, clazz, features);
            } else {
                payload = JacksonUtils.shareJacksonUtils().parseJson2Obj(json, clazz, features);
            }
            if (payload == null) {
                Log.w(TAG, "parseData can't parse the data into " + clazz.getSimpleName());
                return null;
            }
        }
        if (fullData) {
            BaseFullDataResult<Object> result = new BaseFullDataResult<Object>();
            result.ok = envelope.ok;
            result.reason = envelope.reason;
            // The inherited data field keeps the raw encrypted text, while the parsed payload goes
            // into fullData through setData.
            result.data = envelope.data;
            result.setData(payload);
            return result;
        }
        // Example: an answer with ok false still yields null here, even when its payload was
        // decrypted and parsed.
        return envelope.ok ? payload : null;
    }
}
