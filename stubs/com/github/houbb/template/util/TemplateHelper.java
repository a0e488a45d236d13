/*
 * Stand-in for the template library's TemplateHelper: fills ${key} placeholders through
 * commons-text's StringSubstitutor.
 */
package com.github.houbb.template.util;

import org.apache.commons.text.StringSubstitutor;

import java.util.Map;

public final class TemplateHelper {

    private TemplateHelper() {
    }

    /**
     * Replaces each ${key} with its value; the values are taken as they are.
     * @param template template text
     * @param data values by key
     * @return filled text
     */
    public static String process(String template, Map<String, Object> data) {
        return new StringSubstitutor(data).setDisableSubstitutionInValues(true).replace(template);
    }

}
