// Stand-in for the app's HTTP server: its message translation endpoint (NewAPIConst.source2targetLang).
// No translation service can be had here, so the stand-in translates word by word with a small
// Chinese-English glossary: it finds the text's language by its script (Han characters: Chinese,
// otherwise English), translates every glossary word into the target language and keeps the rest.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Hooked in by one line in the StandInServer constructor: {@code new TranslateApi(sessions).register(routes);}. */
final class TranslateApi {

    static final String SOURCE_TO_TARGET = "/api/im/translate/source2target";
    /** Language ids of the client (Language): 7 simplified Chinese, 8 English, 9 traditional Chinese. */
    private static final String ENGLISH = "8";

    private static final Map<String, String> ZH_EN = new LinkedHashMap<>();

    static {
        String[][] words = {
                {"你好", "hello"}, {"谢谢", "thanks"}, {"好的", "ok"}, {"我们", "we"}, {"明天", "tomorrow"},
                {"今天", "today"}, {"上午", "morning"}, {"下午", "afternoon"}, {"开会", "meet"}, {"会议", "meeting"},
                {"文件", "file"}, {"项目", "project"}, {"见", "see you"},
        };
        for (String[] pair : words) {
            ZH_EN.put(pair[0], pair[1]);
        }
    }

    private final Sessions sessions;

    TranslateApi(Sessions sessions) {
        this.sessions = sessions;
    }

    void register(Map<String, AppApi.Endpoint> routes) {
        routes.put(SOURCE_TO_TARGET, this::translate);
    }

    /** {"content","targetLanguageId"} -> data {"status":1,"trans"} or {"status":0,"errormsg"}. */
    private void translate(ServerRequest request) throws IOException {
        if (request.session(sessions) == null) {
            request.sendJson(401, AppApi.fail(-1, "Not signed in"));
            return;
        }
        String content = request.param("content");
        String target = request.param("targetLanguageId");
        JsonObject data = new JsonObject();
        String trans = content == null ? null : translate(content, ENGLISH.equals(target));
        if (trans == null) {
            data.addProperty("status", 0);
            data.addProperty("errormsg", "No translation for this text");
        } else {
            data.addProperty("status", 1);
            data.addProperty("trans", trans);
        }
        request.sendJson(200, AppApi.ok(data));
    }

    /** The text in the target language, or null when it has no word to translate into it. */
    static String translate(String text, boolean toEnglish) {
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        if (chinese != toEnglish) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        boolean translated = false;
        if (toEnglish) {
            for (int i = 0; i < text.length(); ) {
                String word = null;
                for (String zh : ZH_EN.keySet()) {
                    if (text.startsWith(zh, i) && (word == null || zh.length() > word.length())) {
                        word = zh;
                    }
                }
                if (word == null) {
                    out.append(text.charAt(i++));
                    continue;
                }
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                out.append(ZH_EN.get(word));
                translated = true;
                i += word.length();
            }
        } else {
            for (String token : text.split("(?<=\\W)|(?=\\W)")) {
                String zh = null;
                for (Map.Entry<String, String> entry : ZH_EN.entrySet()) {
                    if (entry.getValue().equals(token.toLowerCase(Locale.ENGLISH))) {
                        zh = entry.getKey();
                    }
                }
                translated |= zh != null;
                out.append(zh != null ? zh : token.trim().isEmpty() ? "" : token);
            }
        }
        return translated ? out.toString().trim().replaceAll(" {2,}", " ") : null;
    }
}
