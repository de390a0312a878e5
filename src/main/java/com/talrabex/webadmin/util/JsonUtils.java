package com.talrabex.webadmin.util;

import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtils {

    /**
     * A JSONObject holding the bean's readable properties; null properties are left out.
     */
    public static JSONObject constructJsonObject(Object bean) {
        return new JSONObject(bean);
    }
}
