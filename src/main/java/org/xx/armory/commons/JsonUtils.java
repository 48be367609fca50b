/*
 * Serializes arbitrary object graphs to indented JSON text with the Jackson streaming generator.
 * toJson unwraps Optional, writes into an in-memory UTF-8 buffer and decodes it to a String.
 * writeJsonObject chooses a JSON form by runtime type and recurses through writeJsonArray and
 * writeJsonMap for arrays, collections and maps. Any other object becomes a map of its non-null
 * public getter results: getPropAccessors finds the getters by name, and PROPS_CACHE stores them
 * once per class. The nested Constants holder creates the shared factory and pretty printer the
 * first time toJson needs them.
 */
package org.xx.armory.commons;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * json 序列化工具。
 * <ul>
 * <li>序列化为 json string；</li>
 * <li>支持 Array数组、Collection以及Map作为根对象；</li>
 * </ul>
 */
public final class JsonUtils {
    
    /**
     * Holds one entry per serialized class, filled by computeIfAbsent in toPropsMap and never
     * cleared. The concurrent map lets several threads serialize at the same time.
     */
    private static final Map<Class<?>, Map<String, Method>> PROPS_CACHE =
            new ConcurrentHashMap<Class<?>, Map<String, Method>>();
    
    /**
     * Instances whose canonical class name is in this set are written as their toString text
     * instead of being reflected into an object. Because the match is on a name string, the listed
     * class does not have to be on the classpath.
     */
    private static final Set<String> CLASSES_AS_PRIMITIVE_TYPE = createPrimitiveClasses();
    
    private static final String JSON_NULL = "null";
    
    // ------------------------------------------------------------------------
    
    private JsonUtils() {
        // constructor
    }
    
    // ------------------------------------------------------------------------
    
    private static Set<String> createPrimitiveClasses() {
        Set<String> ret = new HashSet<String>();
        ret.add("org.apache.logging.log4j.Level");
        return ret;
    }
    
    private static JsonFactory createJsonFactory() {
        // With this feature, a flush on the generator is passed on to the underlying output
        // stream.
        return new JsonFactory().enable(JsonGenerator.Feature.FLUSH_PASSED_TO_STREAM);
    }
    
    private static DefaultPrettyPrinter createDefaultPretty() {
        // Fills the shared space buffer before any indenter can use it. Because Constants.PRETTY
        // is created once during class initialization, this normally runs once.
        NewLineIndent.initOnce();
        return new DefaultPrettyPrinter().withObjectIndenter(new NewLineIndent());
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * 序列化为json string，数组、collection以及map<br>
     * <br>
     * <b>注意：</b>
     * 如果obj是一个类对象，那么会被序列化为一个json object，target为obj.getClass()的public属性访问方法
     * （getXxx / isXxx）所提供的非null值。
     * 
     * @param obj object to serialize
     * @return json string
     */
    public static String toJson(final Object obj) {
        if (obj == null) {
            return JSON_NULL;
        } else if (obj instanceof Optional) {
            Optional<?> opt = (Optional<?>) obj;
            // An empty Optional becomes null. A present value is unwrapped by a recursive call, so
            // Optional<Optional<X>> is unwrapped twice.
            return opt.isPresent() ? toJson(opt.get()) : JSON_NULL;
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Closing the generator at the end of the try block flushes all output into the buffer
            // before it is decoded, and AUTO_CLOSE_TARGET also closes the buffer. createInstance
            // gives each call its own printer, because a pretty printer tracks nesting depth while
            // writing.
            try (JsonGenerator jg = Constants.FACTORY.createGenerator(buffer, JsonEncoding.UTF8)
                    .enable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
                    .setPrettyPrinter(Constants.PRETTY.createInstance()))
            {
                writeJsonObject(jg, obj);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            try {
                // The bytes were written as UTF-8, so they are decoded with the same charset.
                // UTF-8 is always supported by the platform; the catch exists only because this
                // String overload declares the checked exception.
                return buffer.toString(StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }
    
    /**
     * 序列化为json obj，数组、collection以及map<br>
     * <br>
     * <b>注意：</b>
     * 如果obj是一个类对象，那么会被序列化为一个json object，target为obj.getClass()的public属性访问方法
     * （getXxx / isXxx）所提供的非null值。
     * 
     * @param jsonGenerator jsonGenerator to use
     * @param obj obj to serialize
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void writeJsonObject(final JsonGenerator jsonGenerator, final Object obj) {
        Validators.notNull(jsonGenerator, "jsonGenerator");
        try {
            if (obj == null) {
                jsonGenerator.writeNull();
            } else if (obj instanceof BigDecimal) {
                // BigDecimal is written as a JSON string in plain notation to keep every digit,
                // e.g. 1E+3 becomes "1000".
                jsonGenerator.writeString(((BigDecimal) obj).toPlainString());
            } else if (obj instanceof Number) {
                Number n = (Number) obj;
                if (n instanceof Integer) {
                    jsonGenerator.writeNumber(n.intValue());
                } else if (n instanceof Long) {
                    jsonGenerator.writeNumber(n.longValue());
                } else if (n instanceof Double) {
                    jsonGenerator.writeNumber(n.doubleValue());
                } else if (n instanceof Float) {
                    jsonGenerator.writeNumber(n.floatValue());
                } else if (n instanceof Short) {
                    jsonGenerator.writeNumber(n.shortValue());
                } else if (n instanceof Byte) {
                    // The cast selects the short overload of writeNumber; a byte 7 is written as
                    // 7.
                    jsonGenerator.writeNumber((short) n.byteValue());
                } else if (n instanceof BigInteger) {
                    jsonGenerator.writeNumber((BigInteger) n);
                } else if (n instanceof AtomicInteger) {
                    jsonGenerator.writeNumber(((AtomicInteger) n).get());
                } else if (n instanceof AtomicLong) {
                    jsonGenerator.writeNumber(((AtomicLong) n).get());
                } else {
                    // Reached by Number types not listed above, such as Decimal24: their toString
                    // text is parsed and written as a plain-notation string, so
                    // Decimal24.of("1E+3") becomes "1000". Text that does not parse throws
                    // NumberFormatException.
                    jsonGenerator.writeString(new BigDecimal(n.toString()).toPlainString());
                }
            } else if ((obj instanceof Character) || (obj instanceof CharSequence)) {
                jsonGenerator.writeString(obj.toString());
            } else if (obj instanceof Boolean) {
                jsonGenerator.writeBoolean(((Boolean) obj).booleanValue());
            } else if (obj instanceof AtomicBoolean) {
                jsonGenerator.writeBoolean(((AtomicBoolean) obj).get());
            } else if (obj instanceof Date) {
                // Dates become a number of epoch milliseconds, not a formatted string.
                jsonGenerator.writeNumber(((Date) obj).getTime());
            } else if (obj.getClass().isEnum() && (obj instanceof ValueEnum)) {
                jsonGenerator.writeNumber(((ValueEnum) obj).value());
            } else if (obj instanceof byte[]) {
                // Tested before the general array case, so byte[] becomes a base64 string instead
                // of a JSON array of numbers.
                jsonGenerator.writeBinary((byte[]) obj);
            } else if (obj.getClass().isArray()) {
                writeJsonArray(jsonGenerator, obj);
            } else if (obj instanceof Collection) {
                // The array keeps the collection's own iteration order, e.g. insertion order for a
                // List and no fixed order for a HashSet.
                writeJsonArray(jsonGenerator, ((Collection) obj).toArray());
            } else if (obj instanceof Map) {
                writeJsonMap(jsonGenerator, (Map<Object, Object>) obj);
            } else {
                // getCanonicalName returns null for anonymous and local classes, and
                // contains(null) is then false, so such objects take the getter-map path.
                if (CLASSES_AS_PRIMITIVE_TYPE.contains(obj.getClass().getCanonicalName())) {
                    jsonGenerator.writeString(obj.toString());
                } else {
                    writeJsonMap(jsonGenerator, toPropsMap(obj));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
    
    /**
     * 将array对象序列化为一个json array对象，写入至jsonGenerator中。
     * 
     * @param jsonGenerator
     *            JsonGenerator
     * @param array
     *            要序列化的array对象
     */
    private static void writeJsonArray(final JsonGenerator jsonGenerator, final Object array) {
        Validators.notNull(jsonGenerator, "jsonGenerator");
        Validators.notNull(array, "array");
        try {
            jsonGenerator.writeStartArray();
            // java.lang.reflect.Array handles primitive arrays too and boxes each element, so new
            // int[] {1, 2} is written as [1,2].
            int size = Array.getLength(array);
            for (int i = 0; i < size; i++) {
                writeJsonObject(jsonGenerator, Array.get(array, i));
            }
            jsonGenerator.writeEndArray();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
    
    private static void writeJsonMap(final JsonGenerator jsonGenerator, final Map<?, ?> map) {
        Validators.notNull(jsonGenerator, "jsonGenerator");
        Validators.notNull(map, "map");
        try {
            jsonGenerator.writeStartObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys are turned into text with String.valueOf, so a null key becomes "null" and
                // keys of different types can produce the same field name.
                jsonGenerator.writeFieldName(String.valueOf(entry.getKey()));
                writeJsonObject(jsonGenerator, entry.getValue());
            }
            jsonGenerator.writeEndObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
    
    // ------------------------------------------------------------------------
    
    private static Map<String, Object> toPropsMap(final Object obj) {
        Validators.notNull(obj, "obj");
        // A LinkedHashMap keeps the sorted order of the TreeMap from getPropAccessors, so fields
        // are written alphabetically by property name.
        Map<String, Object> ret = new LinkedHashMap<String, Object>();
        final Map<String, Method> accessors = //
                PROPS_CACHE.computeIfAbsent(obj.getClass(), JsonUtils::getPropAccessors);
        for (Map.Entry<String, Method> accessor : accessors.entrySet()) {
            String key = accessor.getKey();
            Method method = accessor.getValue();
            Object value;
            // Needed when a public getter is declared in a non-public class; without it, invoke
            // would throw IllegalAccessException.
            method.setAccessible(true);
            try {
                value = method.invoke(obj, (Object[]) null);
            } catch (ReflectiveOperationException ex) {
                // Exceptions thrown by a getter arrive wrapped as InvocationTargetException, which
                // is a ReflectiveOperationException, and are rethrown here as
                // IllegalStateException.
                throw new IllegalStateException("cannot invoke method", ex);
            }
            // Null-valued properties are left out completely instead of being written as null.
            if (value != null) {
                ret.put(key, value);
            }
        }
        return ret;
    }
    
    public static Map<String, Method> getPropAccessors(Class<?> clazz) {
        Validators.notNull(clazz, "clazz");
        Map<String, Method> ret = new TreeMap<String, Method>();
        // Enums, and classes loaded by the bootstrap loader (getClassLoader() is null), use only
        // their own declared methods; any other class uses getMethods, which includes inherited
        // public methods. An enum constant with its own body is not isEnum(), so it inherits
        // getDeclaringClass, which is excluded by name below.
        final boolean includeSuperClass //
                = (!clazz.isEnum()) && (clazz.getClassLoader() != null);
        for (Method method : (includeSuperClass ? clazz.getMethods() : clazz.getDeclaredMethods())) {
            // Required because getDeclaredMethods also returns non-public methods.
            if (Modifier.isPublic(method.getModifiers())) { // candidate: public
                String key = "";
                String name = method.getName();
                if (name.startsWith("get")) {
                    if ((!"getClass".equals(name)) && (!"getDeclaringClass".equals(name))) {
                        key = name.substring(3);
                    }
                } else if (name.startsWith("is")) {
                    key = name.substring(2);
                }
                // A property needs an upper-case letter right after the prefix and no parameters.
                // So isOk gives "ok", issue() does not match because "sue" starts in lower case,
                // and a method named just get gives an empty key and is skipped.
                if ((key.length() > 0) //
                        && Character.isUpperCase(key.charAt(0)) //
                        && method.getParameterTypes().length == 0)
                {
                    if (key.length() == 1) {
                        key = key.toLowerCase();
                    } else {
                        // Only the first letter is lowered, so getURL gives "uRL" and getX gives
                        // "x".
                        key = key.substring(0, 1).toLowerCase() + key.substring(1);
                    }
                    // If getFoo and isFoo both exist they map to the same key "foo", and the
                    // method seen later in the reflection order replaces the earlier one.
                    ret.put(key, method);
                }
            }
        }
        return ret;
    }
    
    // ========================================================================
    
    private static class Constants {
        
        /**
         * Both fields are created when the holder class is first used, which is the first toJson
         * call with a non-null, non-Optional argument.
         */
        static final JsonFactory FACTORY = JsonUtils.createJsonFactory();
        
        static final DefaultPrettyPrinter PRETTY = JsonUtils.createDefaultPretty();
        
    }
    
    // ========================================================================
    
    /**
     * 格式化的json输出，便于阅读。
     * 
     * @see com.fasterxml.jackson.core.util.DefaultPrettyPrinter.Lf2SpacesIndenter
     */
    private static class NewLineIndent implements DefaultPrettyPrinter.Indenter {
        
        // ------------------------------------------------------------------------
        
        static final int SPACE_COUNT = 64;
        /**
         * Shared buffer of spaces that indentation is copied from in slices; it holds '\0'
         * characters until initOnce fills it.
         */
        static final char[] SPACES = new char[SPACE_COUNT];
        
        /**
         * Returning false makes DefaultPrettyPrinter call writeIndentation for object entries, so
         * each field starts on its own line.
         */
        public final boolean isInline() {
            return false;
        }
        
        static void initOnce() {
            Arrays.fill(SPACES, ' ');
        }
        
        // ------------------------------------------------------------------------
        
        /** @see com.fasterxml.jackson.core.util.DefaultPrettyPrinter$Indenter#writeIndentation(com.fasterxml.jackson.core.JsonGenerator, int) */
        @Override
        public void writeIndentation(final JsonGenerator jgen, int level) throws IOException {
            // Writes a newline, then two spaces per nesting level in slices of at most 64. For
            // level 40 that is 80 spaces: one slice of 64 in the loop, then 16 at the end. For
            // level 32 the loop is skipped and 64 are written at once.
            jgen.writeRaw('\n');
            // two spaces per level, written in chunks of at most SPACE_COUNT
            for (level += level; level > SPACE_COUNT; level -= SPACES.length) {
                jgen.writeRaw(SPACES, 0, SPACE_COUNT);
            }
            jgen.writeRaw(SPACES, 0, level);
        }
        
    }
    
}
