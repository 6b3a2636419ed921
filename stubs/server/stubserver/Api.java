// A replacement for the app's HTTP API, which cannot be had here: the JSON endpoints, one
// handler each, computed from catalog.json (the live data) and the in-memory accounts.
package stubserver;

import static stubserver.ReplacementServer.Sig.OPTIONAL;
import static stubserver.ReplacementServer.Sig.REQUIRED;
import static stubserver.ReplacementServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.ReplacementServer.HttpError;
import stubserver.ReplacementServer.Reply;
import stubserver.ReplacementServer.Req;

/**
 * All state lives in static fields shared by every handler, so requests see each other's changes
 * at once. Handlers report failure by throwing HttpError with a status code, a status word and a
 * message.
 */
final class Api {
    /**
     * Parsed catalogue that every lookup reads live, so a reset takes effect on the next request.
     * It stays null until reset runs, and handlers that read it cannot work before then.
     */
    static JSONObject data;
    /**
     * Accounts keyed by id, in creation order, so the scans in byEmail, byReferral and the
     * Facebook lookup return the oldest matching account.
     */
    static final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Both maps key random hex tokens to their account. Each login or registration adds a fresh
     * pair, so one account can hold many live access tokens. A refresh token is removed when it is
     * used, and access tokens stay until reset.
     */
    static final Map<String, User> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    /** Entries made into each sweepstakes by everyone, by uuid. */
    static final Map<String, Integer> sweepTotals = new HashMap<>();
    /**
     * Append-only logs of feedback, opened notifications and reported views. Reset replaces them
     * with new arrays rather than clearing them.
     */
    static JSONArray feedback = new JSONArray(), opened = new JSONArray(), views = new JSONArray();
    /**
     * Epoch seconds of the last reset; sweepstakes given as ends_in_hours count from this moment.
     */
    static long loadedAt;
    /**
     * Counters for account ids and order numbers. After a reset the first account is "1001" and
     * the first order is "RD100001".
     */
    static int nextUserId, nextOrder;
    /**
     * One shared generator serves referral codes, token pairs and phone verification codes.
     */
    static final SecureRandom RND = new SecureRandom();
    /**
     * Shipping and contact keys that userInfo reports and checkout copies from the request into
     * the stored address.
     */
    static final String[] USER_INFO = {"first_name", "last_name", "address", "address2", "city", "state", "zip", "country", "phone", "email"};

    static void reset(JSONObject fresh) {
        data = fresh;
        users.clear(); accessTokens.clear(); refreshTokens.clear(); sweepTotals.clear();
        feedback = new JSONArray(); opened = new JSONArray(); views = new JSONArray();
        // Restarts the clock for every relative sweepstakes, so a 48-hour one ends 172800 seconds
        // after this reset.
        loadedAt = now();
        nextUserId = 1001; nextOrder = 100001;
    }

    /**
     * Paths are regular expressions, so each dot is escaped and each ([^/]+) becomes r.group(1)
     * inside the handler.
     */
    static void register() {
        // Hosts: api-v2-dev (TV_API_DOMAIN_NAME), search-dev; the pages of api-v1-dev are in Pages.
        route("GET", "/v2/movies/trailers\\.json", REQUIRED, r -> playlist(r, "movie_trailers", "movies"));
        route("GET", "/v2/apps/trailers\\.json", REQUIRED, r -> playlist(r, "app_trailers", "apps"));
        route("GET", "/v2/popular/playlists\\.json", REQUIRED, Api::popularPlaylists);
        route("GET", "/v2/popular/playlists/([^/]+)\\.json", REQUIRED, Api::popularPlaylist);
        route("GET", "/v2/movies/trailers/([^/]+)\\.json", REQUIRED, Api::singleMovie);
        route("GET", "/v2/apps/trailers/([^/]+)\\.json", REQUIRED, Api::singleApp);
        route("GET", "/v2/popular/videos/([^/]+)\\.json", REQUIRED, Api::singlePopular);
        route("GET", "/v2/videos/data\\.json", REQUIRED, Api::videoData);
        route("POST", "/v2/videos/views\\.json", REQUIRED, Api::view);
        route("POST", "/v2/videos/ratings\\.json", REQUIRED, Api::rating);
        route("GET", "/v3/waterfall\\.json", REQUIRED, Api::waterfall);
        route("GET", "/v1/notifications/opened\\.json", REQUIRED, Api::notificationOpened);
        route("GET", "/v1/time\\.json", REQUIRED, r -> Reply.ok(obj("RFC2822", rfc(new Date()), "unix", now())));
        route("GET", "/v1/settings\\.json", REQUIRED, Api::settingsReply);
        route("GET", "/v2/notifications\\.json", REQUIRED, Api::notifications);
        route("POST", "/v1/feedback\\.json", REQUIRED, Api::feedbackPost);
        route("POST", "/v2/login\\.json", REQUIRED, Api::login);
        route("POST", "/v2/users\\.json", REQUIRED, Api::registerUser);
        route("POST", "/v2/referrals\\.json", REQUIRED, Api::referral);
        route("POST", "/v2/users/([^/]+)/devices\\.json", REQUIRED, Api::assignDevice);
        // Sent unsigned by UnAssignUserDevice, and by the rewards library for the rest below.
        route("DELETE", "/v2/users/([^/]+)/devices\\.json", OPTIONAL, Api::unassignDevice);
        // The path segment is resolved as an access token through user, so a stale or unknown one
        // gives a 401.
        route("GET", "/v2/users/([^/]+)\\.json", OPTIONAL, r -> Reply.ok(obj("user", userJson(user(r.group(1))))));
        route("GET", "/v2/sweepstakes/sweepstakes\\.json", OPTIONAL, Api::sweepstakes);
        route("POST", "/v3/sweepstakes/entries\\.json", OPTIONAL, Api::sweepEntry);
        route("GET", "/v1/geo\\.json", OPTIONAL, r -> Reply.ok(obj("geo", obj("country", setting("geo_country", "US")))));
        route("GET", "/rewards/v2/init\\.json", OPTIONAL, Api::rewardsInit);
        route("GET", "/rewards/v2/rewards\\.json", OPTIONAL, Api::rewardsList);
        // The wallet identifies the caller by its access_token parameter, and a missing token is a
        // 401.
        route("GET", "/wallet/v2/info\\.json", OPTIONAL, r -> walletInfo(user(r.p("access_token"))));
        route("GET", "/wallet/v2/codes\\.json", OPTIONAL, Api::sendCode);
        route("POST", "/wallet/v2/verify\\.json", OPTIONAL, Api::verifyCode);
        route("POST", "/wallet/v2/redemptions\\.json", OPTIONAL, Api::checkout);
        route("GET", "/v1/search\\.json", OPTIONAL, Api::search);
    }

    // ---- accounts ----

    static User byToken(String token) { return token == null || token.isEmpty() ? null : accessTokens.get(token); }

    /** The user of a live access token, or a 401. */
    static User user(String token) {
        // byToken gives null for a null or empty token, so both reach the same 401 as an unknown
        // token.
        User u = byToken(token);
        if (u == null) throw new HttpError(401, "fail", "Authorization failure: invalid access token");
        return u;
    }

    /** No token is a guest; a token that is given must be live. */
    static User optionalUser(String token) { return token.isEmpty() ? null : user(token); }

    static Reply login(Req r) {
        User u;
        if (r.p("grant_type").equals("refresh_token")) {
            // Removing the token makes it single-use. tokenReply then issues a new pair, and the
            // old access token stays live.
            u = refreshTokens.remove(r.p("refresh_token"));
            if (u == null) throw new HttpError(400, "error", "Your session has expired, please log in again");
        } else {
            String email = r.p("username"), password = r.params.getOrDefault("password", "");
            if (email.isEmpty() || password.isEmpty()) throw new HttpError(400, "error", "Please enter your email and password");
            u = byEmail(email);
            // Unknown email and wrong password share one message, so the reply does not tell which
            // one failed.
            if (u == null || !u.password.equals(password)) throw new HttpError(400, "error", "Invalid email or password");
        }
        // Passing null leaves existing_user out of the login reply.
        return tokenReply(u, null);
    }

    static Reply registerUser(Req r) {
        String type = r.p("type");
        if (type.equals("email")) {
            String email = r.p("email"), password = r.params.getOrDefault("password", "");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "error", "Please enter a valid email address");
            if (password.length() < 6) throw new HttpError(400, "error", "Password must be at least 6 characters long");
            if (byEmail(email) != null) throw new HttpError(400, "error", "An account with this email already exists");
            User u = newUser(r);
            u.email = email;
            u.password = password;
            // existing_user is false because the account was just made.
            return tokenReply(u, false);
        }
        if (type.equals("facebook")) {
            String fbId = r.p("fb_user_id");
            // access_token here is the Facebook token, not one of ours.
            if (fbId.isEmpty() || fbId.equals("null") || r.p("access_token").isEmpty())
                throw new HttpError(400, "error", "Facebook sign-in failed, please try again");
            // A Facebook id already on file signs that account in with fresh tokens and
            // existing_user true, and no second account is made.
            for (User u : users.values()) if (u.fbUserId.equals(fbId)) return tokenReply(u, true);
            User u = newUser(r);
            u.fbUserId = fbId;
            // The email may be empty here. byEmail skips accounts with an empty email, so such
            // accounts never clash on email or match a password login.
            u.email = r.p("email");
            return tokenReply(u, false);
        }
        throw new HttpError(400, "error", "Unknown account type");
    }

    static User byEmail(String email) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /**
     * A new account: 8-character referral code, the sign-up bonus as pending points. The app
     * sends no names or age; first_name, last_name and 21_and_over are taken when given.
     */
    static User newUser(Req r) {
        // The id is the counter's current value as a string, and the counter then moves on by one.
        User u = new User(String.valueOf(nextUserId++));
        u.firstName = r.p("first_name");
        u.lastName = r.p("last_name");
        // Only "false" or "0" marks the account as under 21. Any other value, including an empty
        // one, counts as over 21.
        u.over21 = !r.p("21_and_over").matches("false|0");
        // The sign-up bonus goes to pending points, not available ones. It is 0 when
        // signup_pending_points is unset.
        u.pending = settings().optInt("signup_pending_points", 0);
        // The alphabet has 32 symbols and leaves out I, O, 0 and 1.
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        // Draws again until no other account holds the code. byReferral ignores case, but the
        // generated codes are upper-case anyway.
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append(alphabet.charAt(RND.nextInt(alphabet.length())));
            u.referralCode = code.toString();
        } while (byReferral(u.referralCode) != null);
        // The account is stored only after its code is chosen, so the uniqueness check never finds
        // the new account itself.
        users.put(u.id, u);
        return u;
    }

    static User byReferral(String code) {
        for (User u : users.values()) if (u.referralCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** Login and register replies: the token fields at the top level, as the login screen reads them. */
    static Reply tokenReply(User u, Boolean existing) {
        // Each token is 16 random bytes written as 32 hex characters.
        String access = randomHex(), refresh = randomHex();
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        // expires_in is only reported, as a string with a default of "86400". Nothing in this
        // class expires a token by time.
        JSONObject o = obj("status", "success", "access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", setting("expires_in", "86400"), "user_id", u.id,
                "fb_user_id", u.fbUserId.isEmpty() ? JSONObject.NULL : u.fbUserId);
        if (existing != null) put(o, "existing_user", existing);
        return new Reply(200, "application/json; charset=utf-8", o.toString());
    }

    /**
     * Counts go out as strings through str, while 21_and_over and is_verified stay JSON booleans.
     */
    static JSONObject userJson(User u) {
        return obj("id", u.id, "email", u.email, "first_name", u.firstName, "last_name", u.lastName,
                "available_perks", str(u.points), "pending_perks", str(u.pending), "available_tokens", str(u.tokens),
                "referral_id", u.referralCode, "21_and_over", u.over21, "lifetime_count", str(u.views),
                "fb_user_id", u.fbUserId, "is_verified", u.verified);
    }

    static Reply assignDevice(Req r) {
        // The user segment of the path is used as an access token, not as the account id.
        User u = user(r.group(1));
        if (r.p("device_id").isEmpty()) throw new HttpError(400, "fail", "device_id is required");
        u.devices.add(r.p("device_id"));
        return Reply.ok(null);
    }

    static Reply unassignDevice(Req r) {
        // device_id is not checked here, and an unknown token still gives a 401.
        user(r.group(1)).devices.remove(r.p("device_id"));
        return Reply.ok(null);
    }

    /** Referral code: 8 characters, someone else's, once per account; both sides are credited. */
    static Reply referral(Req r) {
        User u = user(r.p("access_token"));
        String code = r.p("referral_code");
        // The length is checked before the lookup, so "ABC" gets the length message and not
        // "Invalid referral code".
        if (code.length() != 8)
            throw new HttpError(400, "fail", "Invalid referral code, referral code must be of exactly 8 characters length.");
        User referrer = byReferral(code);
        if (referrer == null) throw new HttpError(400, "fail", "Invalid referral code");
        // The order of checks decides the message. Using your own code reports the self-use error
        // even if a code was already applied.
        if (referrer == u) throw new HttpError(400, "fail", "You cannot use your own referral code");
        if (u.referredBy != null) throw new HttpError(400, "fail", "You have already used a referral code");
        // The same bonus, 50 unless referral_points is set, goes to both accounts as available
        // points.
        int bonus = settings().optInt("referral_points", 50);
        u.referredBy = referrer.id;
        u.points += bonus;
        referrer.points += bonus;
        u.tell("You earned " + bonus + " points for joining with a referral code", "points");
        referrer.tell("You earned " + bonus + " points: a friend joined with your referral code", "points");
        return Reply.ok(obj("status", "codeapproved", "points_awarded", bonus));
    }

    // ---- videos ----

    /** A video item with the seven keys the grids and players read; media URLs derived from the id when absent. */
    static JSONObject video(JSONObject src, String kind) {
        JSONObject s = settings();
        String id = src.optString("id");
        String media = s.optString("media_base") + kind + "/" + id, image = s.optString("image_base") + kind + "/" + id + ".jpg";
        JSONObject v = obj("id", id, "title", src.optString("title"), "description", src.optString("description"),
                "tags", src.optString("tags"), "url", src.optString("url", media + ".mp4"),
                "url_low", src.optString("url_low", media + "_low.mp4"), "thumbnail", src.optString("thumbnail", image));
        // link is copied only when the item has one; search reads it for app_download_link.
        if (src.has("link")) put(v, "link", src.optString("link"));
        return v;
    }

    /**
     * key picks the catalogue array, and kind picks the media path segment used for derived URLs.
     */
    static Reply playlist(Req r, String key, String kind) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : list(data, key)) items.add(video(o, kind));
        return Reply.ok(obj("playlist", r.page(items)));
    }

    static Reply popularPlaylists(Req r) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject p : list(data, "popular_playlists")) {
            String id = p.optString("id");
            // video_count counts every video in the playlist, not a page, and is sent as a string.
            items.add(obj("id", id, "playlist_name", p.optString("playlist_name"), "partner_name", p.optString("partner_name"),
                    "video_count", str(list(p, "videos").size()),
                    "thumbnail", p.optString("thumbnail", settings().optString("image_base") + "playlists/" + id + ".jpg")));
        }
        return Reply.ok(obj("playlists", r.page(items)));
    }

    static Reply popularPlaylist(Req r) {
        for (JSONObject p : list(data, "popular_playlists")) {
            // Matches the playlist id taken from the path; the first match wins, and no match
            // falls through to the 404.
            if (!p.optString("id").equals(r.group(1))) continue;
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject v : list(p, "videos")) items.add(video(v, "popular"));
            return Reply.ok(obj("playlist_id", p.optString("id"), "playlist_name", p.optString("playlist_name"), "playlist", r.page(items)));
        }
        throw new HttpError(404, "fail", "Playlist not found");
    }

    static JSONObject find(String key, String kind, String id) {
        // The first item with a matching id wins, and it is returned already shaped by video.
        for (JSONObject o : list(data, key)) if (o.optString("id").equals(id)) return video(o, kind);
        return null;
    }

    static JSONObject findPopular(String id) {
        for (JSONObject p : list(data, "popular_playlists"))
            for (JSONObject v : list(p, "videos"))
                if (v.optString("id").equals(id)) return put(video(v, "popular"), "playlist_id", p.optString("id"));
        return null;
    }

    /** Any catalogue video by id (ids are unique across movies, apps and popular videos). */
    static JSONObject anyVideo(String id) {
        // Lookup order is movies, then apps, then popular videos, and the first hit wins.
        JSONObject v = find("movie_trailers", "movies", id);
        if (v == null) v = find("app_trailers", "apps", id);
        return v != null ? v : findPopular(id);
    }

    static Reply singleMovie(Req r) { return Reply.ok(found(find("movie_trailers", "movies", r.group(1)))); }

    static Reply singleApp(Req r) {
        JSONObject v = found(find("app_trailers", "apps", r.group(1)));
        // An app also repeats its url and url_low as trailer_url and trailer_url_low.
        return Reply.ok(put(put(v, "trailer_url", v.optString("url")), "trailer_url_low", v.optString("url_low")));
    }

    /**
     * A popular video is wrapped under "video", while movies and apps are returned bare.
     */
    static Reply singlePopular(Req r) { return Reply.ok(obj("video", found(findPopular(r.group(1))))); }

    static JSONObject found(JSONObject v) {
        if (v == null) throw new HttpError(404, "fail", "Video not found");
        return v;
    }

    static Reply videoData(Req r) { return Reply.ok(obj("lifetime_count", str(user(r.p("access_token")).views))); }

    /** A reported view counts toward the lifetime count and pays points once per video and user. */
    static Reply view(Req r) {
        User u = user(r.p("access_token"));
        JSONObject v = anyVideo(r.p("video_id"));
        if (v == null) throw new HttpError(404, "fail", "Video not found");
        // Every report is logged, including repeats for the same video.
        views.put(obj("video_id", r.p("video_id"), "view_type", r.p("view_type"), "ad_sdk", r.p("ad_sdk"), "filled", r.p("filled"), "bonus", r.p("bonus")));
        // The lifetime count rises before the payment check, so repeat views still count.
        u.views++;
        // If add reports the id as already present, the reply says no points and the balance is
        // unchanged.
        if (!u.paidVideos.add(v.optString("id")))
            return Reply.ok(obj("points_awarded", false, "points", 0, "toast_message", "You already earned points for this video",
                    "user_point_balance", str(u.balance())));
        // v comes from video, which builds no "points" key, so the amount is points_per_view from
        // settings, or 5 when that is unset.
        int pts = v.optInt("points", settings().optInt("points_per_view", 5));
        u.points += pts;
        u.tell("You earned " + pts + " points for watching " + v.optString("title"), "points");
        return Reply.ok(obj("points_awarded", true, "points", pts, "toast_message", "You earned " + pts + " points!",
                "user_point_balance", str(u.balance())));
    }

    /** A thumbs up (thumb=1) or down (thumb=0) pays tokens once per video and user. */
    static Reply rating(Req r) {
        User u = user(r.p("access_token"));
        JSONObject v = anyVideo(r.p("video_id"));
        if (v == null) throw new HttpError(404, "error", "Video not found");
        String thumb = r.p("thumb");
        // Only the exact strings "1" and "0" are accepted.
        if (!thumb.equals("1") && !thumb.equals("0")) throw new HttpError(400, "error", "A rating must be thumb=1 or thumb=0");
        // Ratings are keyed by video id, so a second rating in either direction is refused.
        if (u.ratings.containsKey(v.optString("id"))) throw new HttpError(400, "error", "You have already rated this video");
        u.ratings.put(v.optString("id"), thumb);
        int t = settings().optInt("tokens_per_rating", 1);
        u.tokens += t;
        // One token reads "1 token", and three read "3 tokens".
        String amount = t + (t == 1 ? " token" : " tokens");
        u.tell("You earned " + amount + " for rating " + v.optString("title"), "tokens");
        return Reply.ok(obj("tokens_awarded", t, "toast_message", "You earned " + amount + " for rating this video!",
                "user_token_balance", str(u.tokens)));
    }

    static Reply waterfall(Req r) {
        JSONObject all = data.optJSONObject("waterfalls");
        // The placement name keys the waterfalls object. A missing object or placement gives an
        // empty sdks array.
        JSONArray sdks = all == null ? null : all.optJSONArray(r.p("placement"));
        // The array is copied so the reply never shares objects with the catalogue.
        return Reply.ok(obj("waterfall", obj("placement", r.p("placement"), "sdks", sdks == null ? new JSONArray() : copy(sdks))));
    }

    static Reply notificationOpened(Req r) {
        // This is logged without any account check.
        opened.put(obj("uid", r.p("uid"), "notification_id", r.p("notification_id"), "device_id", r.p("device_id"), "time", now()));
        return Reply.ok(null);
    }

    static Reply settingsReply(Req r) {
        // The result is unused. The call only rejects a token that is given but not live.
        optionalUser(r.p("access_token"));
        JSONObject s = settings();
        // Unset keys default to 0 bonus ads, empty strings and no forced update.
        return Reply.ok(obj("bonus_ads", s.optInt("bonus_ads", 0), "active_duration", s.optString("active_duration"),
                "video_session_timeout", s.optString("video_session_timeout"), "lr_duration", s.optString("lr_duration"),
                "version", s.optString("version"), "force_update", s.optBoolean("force_update", false)));
    }

    /** Currency notifications, newest first; each is returned as "new" once, then "read". */
    static Reply notifications(Req r) {
        // The page holds the account's own notification objects, not copies.
        JSONArray page = r.page(user(r.p("access_token")).notifications), out = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject n = page.optJSONObject(i);
            // The copy is taken before the state is set, so this reply shows each notification as
            // it was, and only later calls see "read".
            out.put(copy(n));
            put(n, "state", "read");
        }
        return Reply.ok(obj("notifications", out));
    }

    static Reply feedbackPost(Req r) {
        // Guests may send feedback, and they are logged with an empty id and email.
        User u = optionalUser(r.p("access_token"));
        if (r.p("message").isEmpty()) throw new HttpError(400, "fail", "Please write your feedback first");
        feedback.put(obj("user_id", u == null ? "" : u.id, "email", u == null ? "" : u.email, "message", r.p("message"),
                "log", r.params.getOrDefault("log", ""), "time", rfc(new Date())));
        return Reply.ok(null);
    }

    /** Catalogue search by title (case-insensitive). */
    static Reply search(Req r) {
        // Item fields picked here (the app leaves them to SearchListAdapter): the trailer keys
        // id, title, description, tags, url, url_low, thumbnail, plus "video_type" (the
        // SingleVideoActivity extra: video_trailer, app_trailer or popular_trailer) and
        // "app_download_link" (the app's store link, "" for other videos).
        String q = r.p("q").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        // An empty query returns no hits and a total of 0.
        if (!q.isEmpty()) {
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject o : list(data, "movie_trailers")) all.add(put(video(o, "movies"), "video_type", "video_trailer"));
            for (JSONObject o : list(data, "app_trailers")) all.add(put(video(o, "apps"), "video_type", "app_trailer"));
            for (JSONObject p : list(data, "popular_playlists"))
                for (JSONObject o : list(p, "videos")) all.add(put(video(o, "popular"), "video_type", "popular_trailer"));
            for (JSONObject v : all)
                if (v.optString("title").toLowerCase(Locale.ROOT).contains(q)) hits.add(put(v, "app_download_link", v.optString("link")));
        }
        // total counts every hit, not just the returned page.
        return Reply.ok(obj("videos", r.page(hits), "total", hits.size()));
    }

    // ---- sweepstakes ----

    static long endTime(JSONObject s) { return s.has("end_time") ? s.optLong("end_time") : loadedAt + s.optLong("ends_in_hours") * 3600; }

    /**
     * Only "time" sweepstakes can end. An end_time in the catalogue wins; otherwise the end is
     * ends_in_hours after loadedAt.
     */
    static boolean ended(JSONObject s) { return s.optString("type").equals("time") && endTime(s) <= now(); }

    /**
     * The cap is shared by everyone, so remaining falls as any account enters.
     */
    static int remaining(JSONObject s) { return s.optInt("numberofentries") - sweepTotals.getOrDefault(s.optString("uuid"), 0); }

    /** Every key of both types, so either parser finds what it reads. */
    static JSONObject sweepJson(JSONObject s) {
        // An entry sweepstakes reports 0 for both time fields, and a time sweepstakes reports 0
        // for both entry counts. timeremaining never drops below 0.
        boolean entry = s.optString("type").equals("entry");
        return obj("uuid", s.optString("uuid"), "type", s.optString("type"), "title", s.optString("title"),
                "image", s.optString("image"), "price", str(s.optInt("price")), "description", s.optString("description"),
                "featured", s.optBoolean("featured"), "currency_type", s.optString("currency_type"),
                "numberofentries", str(entry ? s.optInt("numberofentries") : 0), "entriesremaining", str(entry ? remaining(s) : 0),
                "timeremaining", str(entry ? 0 : Math.max(0, endTime(s) - now())), "end_time", str(entry ? 0 : endTime(s)));
    }

    /** Open sweepstakes; filter=points|tokens keeps one currency, featured=true the featured ones. */
    static Reply sweepstakes(Req r) {
        List<JSONObject> items = new ArrayList<>();
        // The currency filter ignores case. featured narrows the list only when it is exactly
        // "true".
        for (JSONObject s : list(data, "sweepstakes"))
            if (!ended(s) && (r.p("filter").isEmpty() || s.optString("currency_type").equalsIgnoreCase(r.p("filter")))
                    && (!r.p("featured").equals("true") || s.optBoolean("featured")))
                items.add(sweepJson(s));
        return Reply.ok(obj("sweepstakes", r.page(items)));
    }

    /** Entries cost price x entries in the sweepstakes' currency. */
    static Reply sweepEntry(Req r) {
        User u = user(r.p("access_token"));
        JSONObject s = null;
        // The loop has no break, so if two sweepstakes share a uuid the last one is used.
        for (JSONObject o : list(data, "sweepstakes")) if (o.optString("uuid").equals(r.p("uuid"))) s = o;
        if (s == null) throw new HttpError(404, "fail", "Sweepstakes not found");
        // A missing count defaults to 0 and so fails the 1 to 50 check.
        int n = r.i("number_of_entries", 0);
        if (n < 1 || n > 50) throw new HttpError(400, "fail", "Choose between 1 and 50 entries");
        if (ended(s)) throw new HttpError(400, "fail", "This sweepstakes has ended");
        boolean entry = s.optString("type").equals("entry");
        // Only entry sweepstakes are capped; a time sweepstakes takes any count within 1 to 50.
        if (entry && n > remaining(s)) throw new HttpError(400, "fail", "Only " + remaining(s) + " entries remaining");
        boolean inTokens = s.optString("currency_type").equalsIgnoreCase("tokens");
        String currency = inTokens ? "tokens" : "points";
        // Price 10 and 3 entries cost 30. Any currency_type other than "tokens", in any case, is
        // paid in points.
        int cost = s.optInt("price") * n, have = inTokens ? u.tokens : u.points;
        if (have < cost)
            throw new HttpError(400, "fail", "You don't have enough " + currency + " to enter: " + cost + " needed, " + have + " available");
        if (inTokens) u.tokens -= cost; else u.points -= cost;
        String uuid = s.optString("uuid");
        // The per-account tally and the shared total both grow by n, so remaining reflects this
        // purchase at once.
        u.sweepEntries.merge(uuid, n, Integer::sum);
        sweepTotals.merge(uuid, n, Integer::sum);
        u.tell("You entered " + s.optString("title") + " " + n + (n == 1 ? " time" : " times") + " for " + cost + " " + currency, currency);
        // Points are reported through balance(), and tokens as the raw count. entries is this
        // account's running total for the sweepstakes.
        JSONObject d = obj(inTokens ? "users_tokens" : "users_points", str(inTokens ? u.tokens : u.balance()), "entries", u.sweepEntries.get(uuid));
        if (entry) put(d, "entries_remaining", str(remaining(s)));
        return Reply.ok(d);
    }

    // ---- rewards ----

    static JSONObject rewards() { return data.optJSONObject("rewards"); }

    static Reply rewardsInit(Req r) {
        JSONArray types = new JSONArray(), brands = new JSONArray();
        JSONObject t = rewards().optJSONObject("types");
        // types maps each type title to its uuid; rewardsList later compares reward_type against
        // these uuids.
        for (Iterator<String> it = t.keys(); it.hasNext(); ) { String k = it.next(); types.put(obj("title", k, "uuid", t.optString(k))); }
        for (JSONObject c : list(rewards(), "gift_cards")) brands.put(obj("brand_name", c.optString("title"), "terms", c.optString("terms")));
        return Reply.ok(obj("types", types, "brands", brands));
    }

    /** Gift cards (paged, filter=price or A-Z by title) or the prize and token-pack lists. */
    static Reply rewardsList(Req r) {
        JSONObject types = rewards().optJSONObject("types");
        String type = r.p("reward_type");
        JSONArray page;
        // reward_type holds a type uuid, not a title, so it is matched against the uuid stored
        // under "Giftcards".
        if (type.equals(types.optString("Giftcards"))) {
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject c : list(rewards(), "gift_cards")) {
                List<JSONObject> kids = list(c, "children");
                // Sorts the fresh list from list, so the catalogue's array order is left as it
                // was, and denominations go out cheapest first.
                kids.sort(Comparator.comparingInt(k -> k.optInt("reward_price")));
                cards.add(obj("uuid", c.optString("uuid"), "type", "giftcard", "title", c.optString("title"),
                        "image_filename", c.optString("image_filename"), "description", c.optString("description"), "children", new JSONArray(kids)));
            }
            Comparator<JSONObject> byTitle = Comparator.comparing(c -> c.optString("title").toLowerCase(Locale.ROOT));
            // A card is priced by its cheapest denomination, which is first after the sort above.
            // Cards without denominations sort last through Integer.MAX_VALUE.
            Comparator<JSONObject> byPrice = Comparator.comparingInt(c -> c.optJSONArray("children").length() == 0
                    ? Integer.MAX_VALUE : c.optJSONArray("children").optJSONObject(0).optInt("reward_price"));
            // Matches "az", "a_z", "alpha", "title" or "name" in any case; any other filter sorts
            // by price.
            boolean az = r.p("filter").matches("(?i)a_?z|alpha|title|name");
            // Cards with the same price are ordered by title.
            cards.sort(az ? byTitle : byPrice.thenComparing(byTitle));
            page = r.page(cards);
            // An empty page, including one past the end, falls through to the "No rewards to
            // display" reply with status 200.
            if (page.length() > 0) return Reply.ok(obj("rewards", page));
        } else if (type.equals(types.optString("Prizes")) || type.equals(types.optString("Tokens"))) {
            boolean prizes = type.equals(types.optString("Prizes"));
            page = r.page(list(rewards(), prizes ? "prizes" : "token_packs"));
            if (page.length() > 0)
                return Reply.ok(obj("rewards", new JSONArray().put(obj("uuid", type, "title", prizes ? "Prizes" : "Tokens", "children", page))));
        } else {
            throw new HttpError(404, "fail", "Unknown reward type");
        }
        return Reply.fail(200, "fail", "No rewards to display");
    }

    /** A redeemable item by uuid: a gift card denomination, a prize or a token pack. */
    static JSONObject findReward(String uuid) {
        for (JSONObject c : list(rewards(), "gift_cards"))
            for (JSONObject k : list(c, "children"))
                if (k.optString("uuid").equals(uuid)) return put(copy(k), "title", c.optString("title") + " " + k.optString("reward_value"));
        // Gift card denominations are searched first, then prizes, then token packs, and the first
        // uuid match wins.
        for (JSONObject p : list(rewards(), "prizes")) if (p.optString("uuid").equals(uuid)) return copy(p);
        for (JSONObject t : list(rewards(), "token_packs"))
            if (t.optString("uuid").equals(uuid)) return put(copy(t), "tokens", t.optInt("tokens", t.optInt("reward_value")));
        return null;
    }

    static JSONObject userInfo(User u) {
        JSONObject info = obj("first_name", u.firstName, "last_name", u.lastName, "phone", u.phone, "email", u.email);
        // Stored address values override the profile. Keys missing from both come out as "", so
        // every USER_INFO key is present.
        for (String k : USER_INFO) put(info, k, u.address.optString(k, info.optString(k)));
        return info;
    }

    /**
     * is_verified is sent as the string "true" or "false".
     */
    static Reply walletInfo(User u) { return Reply.ok(obj("is_verified", str(u.verified), "user_info", userInfo(u))); }

    /** Sends (here: keeps) a 4-digit code for the phone; 204 on success. */
    static Reply sendCode(Req r) {
        User u = user(r.p("access_token"));
        // The number is the digits of the country code followed by the phone, so "+1" and
        // "555-0100" give "15550100".
        String number = digits(r.p("country_code") + r.p("phone"));
        if (!r.p("mode").matches("call|sms")) throw new HttpError(400, "fail", "mode must be call or sms");
        // The phone itself must have digits; a country code alone is not enough.
        if (digits(r.p("phone")).isEmpty()) throw new HttpError(400, "fail", "Please enter your phone number");
        u.pendingNumber = number;
        // %04d pads the code, so 42 becomes "0042". Sending again replaces the pending code and
        // number.
        u.pendingCode = u.lastCode = String.format("%04d", RND.nextInt(10000));
        return Reply.empty(204);
    }

    /** 204 when the code (and the number, when sent) match the last code sent. */
    static Reply verifyCode(Req r) {
        User u = user(r.p("access_token"));
        String number = digits(r.p("number"));
        // The code must match exactly. A number is optional, but when given its digits must equal
        // the pending number.
        if (u.pendingCode == null || !u.pendingCode.equals(r.p("code")) || !(number.isEmpty() || number.equals(u.pendingNumber)))
            throw new HttpError(400, "fail", "Verification failed");
        u.verified = true;
        // The stored phone is the pending digits with a leading "+".
        u.phone = "+" + u.pendingNumber;
        // Clearing the code makes it single-use, so a repeated verify fails.
        u.pendingCode = null;
        return Reply.empty(204);
    }

    /** Deducts the reward's price (points unless it says "currency":"tokens"), records an order. */
    static Reply checkout(Req r) {
        User u = user(r.p("access_token"));
        JSONObject rw = findReward(r.p("reward_uuid"));
        if (rw == null) throw new HttpError(404, "fail", "Reward not found");
        // Only an exact "tokens" currency is paid in tokens; anything else, or no currency, is
        // paid in points.
        boolean inTokens = rw.optString("currency", "points").equals("tokens");
        int price = rw.optInt("reward_price"), have = inTokens ? u.tokens : u.points;
        if (have < price)
            throw new HttpError(400, "fail", "You don't have enough " + (inTokens ? "tokens" : "points") + " for this reward: "
                    + price + " needed, " + have + " available");
        // The price is taken before the pack's tokens are added, so a token pack bought with
        // tokens nets its tokens minus its price.
        if (inTokens) u.tokens -= price; else u.points -= price;
        // Rewards without a tokens key add 0.
        u.tokens += rw.optInt("tokens", 0);
        // Only keys present in the request overwrite the stored address, and the shipping block
        // below then reflects them.
        for (String k : USER_INFO) if (r.params.containsKey(k)) put(u.address, k, r.p(k));
        SimpleDateFormat day = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        // With the default 7 days the due date is now plus 604800 seconds, converted to
        // milliseconds. It is formatted in the server's default time zone, unlike rfc, which uses
        // UTC.
        String due = day.format(new Date((now() + settings().optInt("fulfillment_days", 7) * 86400L) * 1000));
        // Order ids are "RD" plus the counter, starting at "RD100001".
        String id = "RD" + nextOrder++;
        u.orders.put(obj("redemption_uuid", id, "reward_uuid", rw.optString("uuid"), "reward_title", rw.optString("title"),
                "price", price, "currency", inTokens ? "tokens" : "points", "status", "processing", "created", rfc(new Date()),
                "fulfillment_dt", due, "shipping", userInfo(u)));
        return Reply.ok(obj("redemption_uuid", id, "reward_title", rw.optString("title"), "fulfillment_dt", due,
                "updated_points", str(u.balance()), "updated_tokens", str(u.tokens)));
    }

    // ---- helpers ----

    static JSONObject settings() { JSONObject s = data.optJSONObject("settings"); return s == null ? new JSONObject() : s; }

    /**
     * Falls back to dflt when the key is absent from settings or when settings itself is missing.
     */
    static String setting(String key, String dflt) { return settings().optString(key, dflt); }

    static List<JSONObject> list(JSONObject parent, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = parent == null ? null : parent.optJSONArray(key);
        // Entries that are not objects are skipped, and a missing parent or key gives an empty
        // list. The list is new on each call, but it holds the catalogue's own objects.
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments are key and value pairs; an odd trailing key is ignored, and a key that is not
        // a String throws ClassCastException.
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        // org.json's put declares JSONException, which is rethrown unchecked here with the key as
        // the message.
        try { return o.put(k, v); } catch (Exception e) { throw new IllegalArgumentException(k, e); }
    }

    static JSONObject copy(JSONObject o) {
        // A round trip through text gives a deep copy that shares nothing with the source.
        try { return new JSONObject(o.toString()); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static JSONArray copy(JSONArray a) {
        try { return new JSONArray(a.toString()); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String str(Object o) { return String.valueOf(o); }

    /**
     * Keeps only ASCII digits, so "+1 (555)" becomes "1555".
     */
    static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    static long now() { return java.time.Instant.now().getEpochSecond(); }

    static String rfc(Date d) {
        // Gives day and month names in English with a numeric offset, which is "+0000" once the
        // zone is set to UTC.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String randomHex() {
        StringBuilder b = new StringBuilder();
        // %02x pads each byte to two lowercase hex digits, so 10 becomes "0a" and the result is
        // always 32 characters.
        for (int i = 0; i < 16; i++) b.append(String.format("%02x", RND.nextInt(256)));
        return b.toString();
    }
}
