package testsupport;

import android.content.Context;

import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.StandInServer;

/** Points the app at a running stand-in server and signs in as the server's user "demo"; returns the login result. */
public final class StandInSignIn {

    private StandInSignIn() {
    }

    public static JSONObject signInAsDemo(StandInServer server, Context context) throws Exception {
        NewAPIConst.HOST = server.getBaseUrl();
        Request login = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", "demo").add("password", "demo123").build()).build();
        JSONObject data = new JSONObject(new OkHttpClient().newCall(login).execute().body().string()).getJSONObject("data");
        EmOkHttp.clearInstance();
        EmOkHttp.saveOkhttpToken(data.getString("loginkey"), context);
        return data;
    }
}
