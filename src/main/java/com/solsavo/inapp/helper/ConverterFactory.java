/*
 * Builds one converter per key at class load into an unmodifiable map and hands out that shared
 * instance, with the "gson" one as default.
 */
package com.solsavo.inapp.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConverterFactory {

    private static final Map<String, Converter> converterMap;

    public static final String GSON = "gson";
    public static final String JSON_SIMPLE = "json";


    static {
        Map<String, Converter> converterHashMap = new HashMap<String, Converter>();
        converterHashMap.put(GSON,  new GsonConverter() );
        converterHashMap.put(JSON_SIMPLE, new JsonConverter() );
        converterMap = Collections.unmodifiableMap(converterHashMap);
    }

    public static Converter getConverter(){
        return getConverter(GSON);
    }
    public static Converter getConverter(String key){
        // An unknown or null key yields null rather than an exception.
        return converterMap.get(key);
    }
}
