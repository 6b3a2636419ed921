// A replacement for the app's HTTP API, which cannot be had here: the web pages the app opens
// in its WebViews (my account, forgot password, privacy, terms).
package stubserver;

import static stubserver.ReplacementServer.Sig.OPTIONAL;
import static stubserver.ReplacementServer.route;

import stubserver.ReplacementServer.Reply;
import stubserver.ReplacementServer.Req;

final class Pages {
    /** The link MyAccountFragment takes as logout. */
    private static final String LOGOUT = "perklogout:";
    /** WebActivity closes the page for any link starting with this. */
    private static final String CANCEL = "forgetpasswdcancel:";

    static void register() {
        route("GET", "/account", OPTIONAL, Pages::account);
        route("GET", "/password/forgot", OPTIONAL, r -> page("Forgot password", form("")));
        route("POST", "/password/forgot", OPTIONAL, Pages::forgotPosted);
        route("GET", "/privacy", OPTIONAL, r -> page("Privacy Policy",
                "<p>We keep your email address, your balances and the videos you watch to run the service.</p>"
                        + "<p>We do not sell your personal information. Write to support to have your account deleted.</p>"));
        route("GET", "/terms", OPTIONAL, r -> page("Terms and Conditions",
                "<p>Points and tokens have no cash value and may not be transferred.</p>"
                        + "<p>One account per person. Accounts that abuse the service may be closed.</p>"));
    }

    /** My Account: the session's cookies (email, id, token, device_id) pick the account shown. */
    static Reply account(Req r) {
        User u = Api.byToken(r.cookie("token"));
        StringBuilder b = new StringBuilder();
        if (u == null) {
            b.append("<p>You are not signed in.</p>");
        } else {
            String email = r.cookie("email").isEmpty() ? u.email : r.cookie("email");
            b.append("<p>Email: <span id=\"email\">").append(esc(email)).append("</span></p>")
                    .append("<p>Points: <span id=\"points\">").append(u.points).append("</span> available, <span id=\"pending\">")
                    .append(u.pending).append("</span> pending</p>")
                    .append("<p>Tokens: <span id=\"tokens\">").append(u.tokens).append("</span></p>")
                    .append("<p>Referral code: <span id=\"referral\">").append(esc(u.referralCode)).append("</span></p>")
                    .append("<p>Orders: ").append(u.orders.length()).append("</p>");
        }
        b.append("<p><a id=\"logout\" href=\"").append(LOGOUT).append("\">Log out</a></p>");
        return page("My Account", b.toString());
    }

    static Reply forgotPosted(Req r) {
        String email = r.p("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return page("Forgot password", form("Please enter a valid email address."));
        return page("Forgot password", "<p>If an account exists for " + esc(email)
                + ", we have sent it a link to reset the password.</p><p><a href=\"" + CANCEL + "\">Back</a></p>");
    }

    static String form(String error) {
        return (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/password/forgot\"><p>Enter your email and we will send you a reset link.</p>"
                + "<p><input type=\"email\" name=\"email\" placeholder=\"Email\"></p><p><button type=\"submit\">Send</button> "
                + "<a id=\"cancel\" href=\"" + CANCEL + "\">Cancel</a></p></form>";
    }

    static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
