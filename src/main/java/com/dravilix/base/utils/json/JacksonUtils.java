/*
 * Central JSON conversion built on two Jackson 1 mappers configured the same way. One reads
 * annotations and one has annotation use turned off, and the feature flags pick between them on
 * each call. The annotation-aware side asks the codehaus introspector first and a nested adapter
 * second. The adapter maps com.fasterxml property names, ignore markers and unknown-property
 * settings onto Jackson 1 queries. When a Jackson 2 annotation names a custom (de)serializer, the
 * adapter returns a bridge that hands that value to a copied Jackson 2 mapper and splices the
 * result back into the Jackson 1 stream.
 */
package com.dravilix.base.utils.json;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.introspect.Annotated;
import org.codehaus.jackson.map.introspect.AnnotatedClass;
import org.codehaus.jackson.map.introspect.AnnotatedField;
import org.codehaus.jackson.map.introspect.AnnotatedMember;
import org.codehaus.jackson.map.introspect.AnnotatedMethod;
import org.codehaus.jackson.map.introspect.AnnotatedParameter;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.map.introspect.NopAnnotationIntrospector;
import org.codehaus.jackson.map.type.CollectionType;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON mapping shared by the whole app. The models carry Jackson 1 (org.codehaus) annotations and
 * newer ones Jackson 2 (com.fasterxml) annotations, sometimes inside one tree, so the mapper reads
 * both: names, ignore markers, (de)serializers given by {@code using}.
 * Unknown properties are skipped; a failure is logged and gives null.
 */
public class JacksonUtils {
    private static final String TAG = "JacksonUtils";

    public enum FeatureType {
        /** map by field names only, annotations are not read */
        IGNORE_ANNOTATIONS
    }

    /**
     * Created lazily and shared across the process; only read and written inside the synchronized
     * accessor.
     */
    private static JacksonUtils sInstance;

    /**
     * Annotation-aware mapper, used whenever no feature asks otherwise.
     */
    private final ObjectMapper mapper;
    /**
     * Same configuration as mapper but with annotation use disabled both ways, so properties map
     * by their Java names and renames or ignores have no effect.
     */
    private final ObjectMapper plainMapper;

    private JacksonUtils() {
        mapper = createMapper();
        plainMapper = createMapper();
        plainMapper.configure(DeserializationConfig.Feature.USE_ANNOTATIONS, false);
        plainMapper.configure(SerializationConfig.Feature.USE_ANNOTATIONS, false);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance; both mappers are then
     * shared by every caller.
     */
    public static synchronized JacksonUtils shareJacksonUtils() {
        if (sInstance == null) {
            sInstance = new JacksonUtils();
        }
        return sInstance;
    }

    /**
     * The mapper needs nothing from the context; kept for the services that call it first.
     */
    public void init(Context context) {
    }

    /**
     * Both mappers come from here, so the plain one differs only in the two annotation switches
     * the constructor turns off afterwards.
     */
    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Jackson 1 annotations are asked first and the Jackson 2 adapter answers where they give
        // no name. A field with com.fasterxml @JsonProperty("user_id") and no codehaus name is
        // therefore read and written as user_id. An ignore marker from either side takes effect.
        AnnotationIntrospector introspector = AnnotationIntrospector.pair(new JacksonAnnotationIntrospector(),
                new Jackson2AnnotationIntrospector());
        mapper.setDeserializationConfig(mapper.getDeserializationConfig().withAnnotationIntrospector(introspector));
        mapper.setSerializationConfig(mapper.getSerializationConfig().withAnnotationIntrospector(introspector));
        // Extra JSON properties with no matching member are dropped instead of failing the whole
        // parse.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A bean with nothing to serialize is written as {} instead of raising an exception.
        mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
        return mapper;
    }

    /**
     * Returns the plain mapper as soon as any flag is IGNORE_ANNOTATIONS; a null or empty varargs
     * array, as from a call with no flags, gives the annotation-aware mapper.
     */
    private ObjectMapper mapperFor(FeatureType... features) {
        if (features != null) {
            for (FeatureType feature : features) {
                if (feature == FeatureType.IGNORE_ANNOTATIONS) {
                    return plainMapper;
                }
            }
        }
        return mapper;
    }

    /**
     * Any serialization exception is logged with the object's class name (or null) and turned into
     * a null result.
     */
    public String parseObj2Json(Object obj, FeatureType... features) {
        try {
            return mapperFor(features).writeValueAsString(obj);
        } catch (Exception e) {
            Log.e(TAG, "parseObj2Json " + (obj != null ? obj.getClass().getName() : null), e);
            return null;
        }
    }

    /**
     * Null or empty input returns null without logging; malformed JSON or a type mismatch is
     * logged and also returns null.
     */
    public <T> T parseJson2Obj(String json, Class<T> clazz, FeatureType... features) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return mapperFor(features).readValue(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseJson2Obj " + clazz.getName(), e);
            return null;
        }
    }

    /**
     * The element type is built at runtime because a generic ArrayList class literal cannot carry
     * T; [{...},{...}] becomes an ArrayList of two clazz objects.
     */
    public <T> ArrayList<T> parseJson2List(String json, Class<T> clazz, FeatureType... features) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ObjectMapper m = mapperFor(features);
            CollectionType type = m.getTypeFactory().constructCollectionType(ArrayList.class, clazz);
            return m.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "parseJson2List " + clazz.getName(), e);
            return null;
        }
    }

    /**
     * Keys are always String and values are read as valueClass into a HashMap, so {"a":1,"b":2}
     * with Integer.class gives a two-entry map.
     */
    public <V> Map<String, V> parseJson2Map(String json, Class<V> valueClass, FeatureType... features) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ObjectMapper m = mapperFor(features);
            return m.readValue(json, m.getTypeFactory().constructMapType(HashMap.class, String.class, valueClass));
        } catch (Exception e) {
            Log.e(TAG, "parseJson2Map " + valueClass.getName(), e);
            return null;
        }
    }

    /**
     * Reads the com.fasterxml annotations for the Jackson 1 mapper.
     */
    private static class Jackson2AnnotationIntrospector extends NopAnnotationIntrospector {

        /**
         * Tells the paired introspector which annotations belong to this side: anything from a
         * com.fasterxml.jackson package.
         */
        @Override
        public boolean isHandled(Annotation ann) {
            return ann.annotationType().getName().startsWith("com.fasterxml.jackson");
        }

        private static String name(Annotated a) {
            com.fasterxml.jackson.annotation.JsonProperty p =
                    a.getAnnotation(com.fasterxml.jackson.annotation.JsonProperty.class);
            return p == null ? null : p.value();
        }

        @Override
        public String findDeserializablePropertyName(AnnotatedField af) {
            return name(af);
        }

        @Override
        public String findSerializablePropertyName(AnnotatedField af) {
            return name(af);
        }

        @Override
        public String findGettablePropertyName(AnnotatedMethod am) {
            return name(am);
        }

        @Override
        public String findSettablePropertyName(AnnotatedMethod am) {
            return name(am);
        }

        @Override
        public String findPropertyNameForParam(AnnotatedParameter param) {
            return name(param);
        }

        private static boolean ignored(Annotated a) {
            com.fasterxml.jackson.annotation.JsonIgnore ignore =
                    a.getAnnotation(com.fasterxml.jackson.annotation.JsonIgnore.class);
            return ignore != null && ignore.value();
        }

        @Override
        public boolean hasIgnoreMarker(AnnotatedMember m) {
            return ignored(m);
        }

        @Override
        public boolean isIgnorableField(AnnotatedField f) {
            return ignored(f);
        }

        @Override
        public boolean isIgnorableMethod(AnnotatedMethod m) {
            return ignored(m);
        }

        /**
         * Null means no setting, which leaves the decision to the other introspector and to the
         * mapper-wide rule that already skips unknown properties.
         */
        @Override
        public Boolean findIgnoreUnknownProperties(AnnotatedClass ac) {
            com.fasterxml.jackson.annotation.JsonIgnoreProperties p =
                    ac.getAnnotation(com.fasterxml.jackson.annotation.JsonIgnoreProperties.class);
            return p == null ? null : p.ignoreUnknown();
        }

        /**
         * JsonDeserializer.None is the default of using, so it means no custom deserializer was
         * named. Otherwise a bridge bound to the annotated element's raw type is returned, and
         * Jackson 1 calls it for that value.
         */
        @Override
        public Object findDeserializer(Annotated am) {
            com.fasterxml.jackson.databind.annotation.JsonDeserialize d =
                    am.getAnnotation(com.fasterxml.jackson.databind.annotation.JsonDeserialize.class);
            if (d == null || d.using() == com.fasterxml.jackson.databind.JsonDeserializer.None.class) {
                return null;
            }
            return new Jackson2Deserializer(am.getRawType(), d.using());
        }

        /**
         * Same rule as findDeserializer, with JsonSerializer.None as the unset value.
         */
        @Override
        public Object findSerializer(Annotated am) {
            com.fasterxml.jackson.databind.annotation.JsonSerialize s =
                    am.getAnnotation(com.fasterxml.jackson.databind.annotation.JsonSerialize.class);
            if (s == null || s.using() == com.fasterxml.jackson.databind.JsonSerializer.None.class) {
                return null;
            }
            return new Jackson2Serializer(am.getRawType(), s.using());
        }
    }

    /**
     * Base Jackson 2 configuration, built once; each bridge works on a copy, so the module it
     * registers never reaches this shared instance or the other bridges.
     */
    private static com.fasterxml.jackson.databind.ObjectMapper sJackson2Mapper;

    /**
     * Synchronized lazy creation with the same lenient handling of unknown properties and empty
     * beans as the Jackson 1 mappers.
     */
    private static synchronized com.fasterxml.jackson.databind.ObjectMapper jackson2Mapper() {
        if (sJackson2Mapper == null) {
            sJackson2Mapper = new com.fasterxml.jackson.databind.ObjectMapper()
                    .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(com.fasterxml.jackson.databind.SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        }
        return sJackson2Mapper;
    }

    /**
     * Hands a value whose class names a Jackson 2 deserializer to Jackson 2.
     */
    private static class Jackson2Deserializer extends JsonDeserializer<Object> {
        /**
         * Target class handed to Jackson 2 so it selects the deserializer registered for it.
         */
        private final Class<?> type;
        private final com.fasterxml.jackson.databind.ObjectMapper jackson2;

        @SuppressWarnings("unchecked")
        Jackson2Deserializer(Class<?> type, Class<? extends com.fasterxml.jackson.databind.JsonDeserializer> using) {
            this.type = type;
            // The named deserializer class is instantiated once per bridge and registered for
            // exactly this raw type in a private mapper copy.
            this.jackson2 = jackson2Mapper().copy().registerModule(new com.fasterxml.jackson.databind.module.SimpleModule()
                    .addDeserializer((Class<Object>) type, (com.fasterxml.jackson.databind.JsonDeserializer<Object>)
                            com.fasterxml.jackson.databind.util.ClassUtil.createInstance(using, true)));
        }

        @Override
        public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Consumes the current value as a Jackson 1 tree, prints it back to JSON text and
            // parses that text again with Jackson 2, so the custom deserializer sees an ordinary
            // standalone document.
            return jackson2.readValue(jp.readValueAsTree().toString(), type);
        }
    }

    /**
     * Writes a value whose class names a Jackson 2 serializer through Jackson 2.
     */
    private static class Jackson2Serializer extends JsonSerializer<Object> {
        private final com.fasterxml.jackson.databind.ObjectMapper jackson2;

        @SuppressWarnings("unchecked")
        Jackson2Serializer(Class<?> type, Class<? extends com.fasterxml.jackson.databind.JsonSerializer> using) {
            // Same setup as the deserializer bridge, registering the named serializer for this raw
            // type in its own copy.
            this.jackson2 = jackson2Mapper().copy().registerModule(new com.fasterxml.jackson.databind.module.SimpleModule()
                    .addSerializer((Class<Object>) type, (com.fasterxml.jackson.databind.JsonSerializer<Object>)
                            com.fasterxml.jackson.databind.util.ClassUtil.createInstance(using, true)));
        }

        @Override
        public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // The Jackson 2 output is inserted as an already encoded value, so Jackson 1 still
            // places separators and field names around it but doesn't quote or escape it again.
            jgen.writeRawValue(jackson2.writeValueAsString(value));
        }
    }
}
