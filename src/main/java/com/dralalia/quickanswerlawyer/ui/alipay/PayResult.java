/*
 * Splits the raw string into key={value} items. For each item, the text before "={" is the key,
 * and the text up to its last "}" is the value. Only resultStatus and result are kept; memo and
 * any other keys are dropped.
 */
package com.dralalia.quickanswerlawyer.ui.alipay;

/**
 * Alipay's answer "resultStatus={..};memo={..};result={..}" split into its fields.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null input leaves both fields null.
        if (rawResult == null) return;
        // Splits at each ";" that follows a "}", dropping only the semicolon; "a={1};b={2}" gives
        // "a={1}" and "b={2}".
        for (String item : rawResult.split("(?<=\\});")) {
            int start = item.indexOf("={");
            int end = item.lastIndexOf('}');
            // Items with no "={", or with no closing brace after it, are skipped, so that field
            // stays null.
            if (start < 0 || end < start) continue;
            String key = item.substring(0, start).trim();
            String value = item.substring(start + 2, end);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
