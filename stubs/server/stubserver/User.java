// A replacement for the app's HTTP API, which cannot be had here: one account of the
// replacement server, kept in memory only.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class User {
    final String id;
    String email = "", password = "", fbUserId = "", firstName = "", lastName = "";
    String referralCode, referredBy;
    boolean over21 = true, verified;
    int points, pending, tokens, views;
    /** Videos already paid for a view, and videos already rated (thumb value by video id). */
    final Set<String> paidVideos = new HashSet<>();
    final Map<String, String> ratings = new HashMap<>();
    final Map<String, Integer> sweepEntries = new HashMap<>();
    final Set<String> devices = new LinkedHashSet<>();
    /** Currency notifications, newest first: {"text","state","currency_type"}. */
    final LinkedList<JSONObject> notifications = new LinkedList<>();
    final JSONArray orders = new JSONArray();
    /** Shipping and contact details, under the keys of wallet/v2/info.json's user_info. */
    final JSONObject address = new JSONObject();
    String phone = "", pendingNumber, pendingCode, lastCode;

    User(String id) { this.id = id; }

    /** Points as the app shows its balance: available plus pending. */
    int balance() { return points + pending; }

    void tell(String text, String currency) {
        notifications.addFirst(Api.obj("text", text, "state", "new", "currency_type", currency));
    }
}
