// Stand-in for the smart access-card (door-card) SDK's server API unnamed.CardApis (outside code, not in the tree; the
// package name is the SDK's obfuscated one). The door-card server does not exist here: each call is posted as JSON to
// the backend address setting (com.elterix.net.BackendAddress, `wallet.backend`) under /smartac/..., and the reply
// {"code": 0, "msg", "data": {...}} is read into a script batch ({"session", "endAction", "commands": [{"index",
// "command", "checker"}]}) or a card list ({"cards": [{"appCode", "name"}]}). A "next" call sends the batch's session
// and the executed commands with their answers. A non-zero code or no reply is a SmartAccessCardException.
package unnamed;

import com.elterix.net.BackendAddress;
import com.elterix.smartAC.common.SmartAccessCardException;
import com.elterix.smartAC.common.bean.Command;
import com.elterix.smartAC.common.bean.MifareCardData;
import com.elterix.smartAC.common.bean.Script;
import com.elterix.smartAC.common.bean.SmartCard;
import com.elterix.smartAC.common.bean.VerificationData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardApis {
    public static final int ERROR_NETWORK = 1500;
    private static final CardApis INSTANCE = new CardApis();

    public static CardApis getInstance() {
        return INSTANCE;
    }

    public Script getAuthScript(String cplc, String appCode, String action) {
        return script("/smartac/script/auth", body("cplc", cplc, "appCode", appCode, "action", action));
    }

    public Script nextAuthScript(String cplc, Script script, List<Command> commands) {
        return next("auth", cplc, script, commands);
    }

    public Script getUpdateScript(String appCode, String cplc, VerificationData data) {
        JSONObject body = body("appCode", appCode, "cplc", cplc);
        JSONObject sections = new JSONObject();
        try {
            for (Map.Entry<Integer, String> s : data.getSectionData().entrySet()) {
                sections.put(String.valueOf(s.getKey()), s.getValue());
            }
            body.put("sections", sections);
        } catch (JSONException e) {
            throw new SmartAccessCardException(ERROR_NETWORK, e.getMessage());
        }
        return script("/smartac/script/update", body);
    }

    public Script nextUpdateScript(String cplc, Script script, List<Command> commands) {
        return next("update", cplc, script, commands);
    }

    public Script getOpenCardScript(String appCode, String cplc) {
        return script("/smartac/script/open", body("appCode", appCode, "cplc", cplc));
    }

    public Script nextDeleteScript(String cplc, Script script, List<Command> commands) {
        return next("delete", cplc, script, commands);
    }

    public Script getIssueScript(String aid, String cplc, MifareCardData data) {
        StringBuilder hex = new StringBuilder();
        if (data != null && data.getData() != null) {
            for (byte b : data.getData()) {
                hex.append(String.format("%02X", b & 0xff));
            }
        }
        return script("/smartac/script/issue", body("aid", aid, "cplc", cplc,
                "uid", data == null ? null : data.getUid(), "data", hex.toString()));
    }

    public Script nextIssueScript(String cplc, Script script, List<Command> commands) {
        return next("issue", cplc, script, commands);
    }

    public List<SmartCard> getCardList(String cplc) {
        JSONArray cards = post("/smartac/cards", body("cplc", cplc)).optJSONArray("cards");
        List<SmartCard> list = new ArrayList<>();
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            list.add(new SmartCard(c.optString("appCode"), c.optString("name")));
        }
        return list;
    }

    private Script next(String kind, String cplc, Script script, List<Command> commands) {
        JSONObject body = body("kind", kind, "cplc", cplc, "session", script.getSession());
        JSONArray results = new JSONArray();
        try {
            for (Command c : commands) {
                results.put(new JSONObject().put("index", c.getIndex()).put("command", c.getCommand())
                        .put("result", c.getResult()));
            }
            body.put("results", results);
        } catch (JSONException e) {
            throw new SmartAccessCardException(ERROR_NETWORK, e.getMessage());
        }
        return script("/smartac/script/next", body);
    }

    private Script script(String path, JSONObject body) {
        JSONObject data = post(path, body);
        JSONArray array = data.optJSONArray("commands");
        List<Command> commands = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            commands.add(new Command(c.optInt("index", i), c.optString("command"), c.optString("checker", null)));
        }
        return new Script(data.optString("session", null), commands, data.optBoolean("endAction"));
    }

    private static JSONObject body(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new SmartAccessCardException(ERROR_NETWORK, e.getMessage());
        }
        return o;
    }

    /** The reply's data object; throws on a non-zero code or when the server cannot be reached. */
    private static JSONObject post(String path, JSONObject body) {
        JSONObject reply;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendAddress.get() + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            reply = new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            throw new SmartAccessCardException(ERROR_NETWORK, "door-card server: " + e.getMessage());
        }
        int code = reply.optInt("code", -1);
        if (code != 0) {
            throw new SmartAccessCardException(code, reply.optString("msg"));
        }
        JSONObject data = reply.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
