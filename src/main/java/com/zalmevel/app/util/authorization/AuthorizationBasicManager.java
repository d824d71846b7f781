package com.zalmevel.app.util.authorization;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.authorization.model.AuthRule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The server's auth rules for requests to other systems. The rule set is stored per server as
 * JSON under KEY_AUTHORIZATION_RULES:
 * {"rules":[AuthRule...],"specialUrls":[...],"customUrls":[...]}. specialUrls are never given auth
 * parameters; customUrls take care of their own auth.
 */
public class AuthorizationBasicManager {

    static final String KEY_RULES = "KEY_AUTHORIZATION_RULES";
    /** Key of a server reply or parameter map that overrides the rule's append type. */
    static final String KEY_VAR_APPEND_TYPE = "varAppendType";

    private static class Holder {
        private static final AuthorizationBasicManager INSTANCE = new AuthorizationBasicManager();
    }

    public static AuthorizationBasicManager getInstance() {
        return Holder.INSTANCE;
    }

    private AuthorizationBasicManager() {
    }

    private static class RuleSet {
        List<AuthRule> rules;
        List<String> specialUrls;
        List<String> customUrls;
    }

    private String cachedJson;
    private RuleSet cachedSet;

    private synchronized RuleSet ruleSet() {
        String json = AppCacheUtils.get(CacheType.SERVER_KEY, KEY_RULES, "");
        if (!json.equals(cachedJson)) {
            cachedJson = json;
            RuleSet set = GsonUtil.getObject(json, new TypeToken<RuleSet>() {
            }.getType());
            cachedSet = set == null ? new RuleSet() : set;
        }
        return cachedSet;
    }

    private static boolean matches(String pattern, String url) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(pattern)) {
            return true;
        }
        try {
            return Pattern.compile(pattern).matcher(url).find();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean matchesAny(List<String> patterns, String url) {
        if (patterns == null) {
            return false;
        }
        for (String pattern : patterns) {
            if (matches(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    /** The first rule whose match URL (substring or regular expression) fits the URL, or null. */
    public AuthRule obtainMatchedAuthRule(String url) {
        List<AuthRule> rules = ruleSet().rules;
        if (rules == null || TextUtils.isEmpty(url)) {
            return null;
        }
        for (AuthRule rule : rules) {
            if (rule != null && matches(rule.getMatchUrl(), url)) {
                return rule;
            }
        }
        return null;
    }

    /** URLs that never get auth parameters. */
    public boolean isSpecialUrl(String url) {
        return matchesAny(ruleSet().specialUrls, url);
    }

    /** URLs that carry their own auth and are left alone by the request builder. */
    public boolean containAuthCustomUrl(String url) {
        return matchesAny(ruleSet().customUrls, url);
    }

    /** The parameters in the server reply's "data" object (values as text). */
    public Map<String, String> parseAuthParamFromServer(JSONObject response) {
        Map<String, String> map = new LinkedHashMap<>();
        if (response == null) {
            return map;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return map;
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!data.isNull(key)) {
                map.put(key, data.optString(key));
            }
        }
        return map;
    }

    /** Builds the rule's parameters on the client. */
    public Map<String, String> obtainAuthParamFromClientGenerate(AuthRule rule) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rule == null || rule.getParams() == null) {
            return map;
        }
        for (AuthRule.AuthParam param : rule.getParams()) {
            if (param == null || TextUtils.isEmpty(param.getName())) {
                continue;
            }
            String type = param.getType() == null ? "" : param.getType();
            String value;
            if ("timestamp".equalsIgnoreCase(type)) {
                value = String.valueOf(System.currentTimeMillis());
            } else if ("uuid".equalsIgnoreCase(type)) {
                value = UUID.randomUUID().toString();
            } else {
                value = param.getValue();
            }
            map.put(param.getName(), value == null ? "" : value);
        }
        return map;
    }

    /**
     * Keeps the parameters with a name and a value; when the rule lists its parameters, only
     * those (and the append-type override) are kept.
     */
    public Map<String, String> filterFinalAuthParam(Map<String, String> params, AuthRule rule) {
        Map<String, String> result = new LinkedHashMap<>();
        if (params == null) {
            return result;
        }
        List<String> allowed = new ArrayList<>();
        if (rule != null && rule.getParams() != null && rule.getAuthCreateType() != 2) {
            for (AuthRule.AuthParam param : rule.getParams()) {
                if (param != null && !TextUtils.isEmpty(param.getName())) {
                    allowed.add(param.getName());
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (allowed.isEmpty() || allowed.contains(entry.getKey()) || KEY_VAR_APPEND_TYPE.equals(entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /** The append type: a "varAppendType" entry in the parameters wins over the rule's. */
    public int getFinalVarAppendType(Map<String, String> params, AuthRule rule) {
        if (params != null && !TextUtils.isEmpty(params.get(KEY_VAR_APPEND_TYPE))) {
            try {
                return Integer.parseInt(params.get(KEY_VAR_APPEND_TYPE).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return rule == null ? 0 : rule.getVarAppendType();
    }

    /** Drops the append-type override so that it is not sent as a parameter. */
    public void filterFinalAuthParamWithVarAppendTypeRemoved(Map<String, String> params) {
        if (params != null) {
            params.remove(KEY_VAR_APPEND_TYPE);
        }
    }
}
