/*
 * Parses the key/value map returned by an Alipay authorisation call. resultStatus is read
 * directly. result is split on '&' into key=value pairs, and only result_code and auth_code are
 * kept. A null map or missing result leaves the remaining fields null.
 */
package com.veldavio.payservice;

import java.util.Map;

/**
 * The answer of an Alipay authorisation: resultStatus, and from its result text
 * ("key=value&..."), result_code and auth_code; removeBrackets drops the quotes around values.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all three fields null and does not throw.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Pairs without '=' are skipped. A value may itself contain '=', since only the first one
        // splits.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // For example, with removeBrackets set, auth_code="abc" becomes abc. The length check
            // leaves a value made of a single quote character as it is.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            // Keys are matched by prefix on the whole pair; other keys are ignored, and a repeated
            // key keeps its last value.
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
