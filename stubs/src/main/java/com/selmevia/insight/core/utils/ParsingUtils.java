/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.utils;

/**
 * String parsing helpers.
 */
public class ParsingUtils {

    /**
     * Replaces every occurrence of each target in text with the replacement.
     */
    public static String replace(String[] targets, String text, String replacement) {
        for (String target : targets) {
            text = text.replace(target, replacement);
        }
        return text;
    }
}
