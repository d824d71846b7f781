package testsupport;

import android.content.Context;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.StandInServer;

/** Points the app at a running stand-in server and signs in as the server's user "demo". */
public final class StandInSignIn {

    private StandInSignIn() {
    }

    public static void signInAsDemo(StandInServer server, Context context) throws Exception {
        NewAPIConst.HOST = server.getBaseUrl();
        Request login = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", "demo").add("password", "demo123").build()).build();
        String key = new JSONObject(new OkHttpClient().newCall(login).execute().body().string())
                .getJSONObject("data").getString("loginkey");
        EmOkHttp.clearInstance();
        EmOkHttp.saveOkhttpToken(key, context);
    }
}
