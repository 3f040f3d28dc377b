package com.wellaren.service;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to each forum module's server over HTTP: loads its config, signs the service's user in and
 * out. The server answers in the properties format.
 */
public class ForumService {
    public String userName;
    public String password;
    /**
     * Keyed by module id, so of two modules with the same id the later one wins.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
    /** The session token of the user signed in on each module's server, until sign-out. */
    private final Map<Long, String> sessions = new ConcurrentHashMap<Long, String>();

    public ForumService(ForumModule... forumModules) {
        for (ForumModule module : forumModules) {
            modules.put(module.id, module);
        }
    }

    public ForumModule getForumModule(long id) {
        return modules.get(id);
    }

    public void loadConfig(long id) throws IOException {
        ForumModule module = getForumModule(id);
        // A reply other than 200 comes back null and is turned into an IOException here. Any other
        // failure is thrown as it is.
        Properties reply = call(module, "config", null);
        if (reply == null) {
            throw new IOException("No forum config from " + module.url);
        }
        // The whole config is replaced at once, and keys the reply lacks stay null, which means
        // off.
        ForumModule.Config config = new ForumModule.Config();
        config.signUpEnabled = reply.getProperty("signUpEnabled");
        config.guestMemberListEnabled = reply.getProperty("guestMemberListEnabled");
        config.guestSearchEnabled = reply.getProperty("guestSearchEnabled");
        config.memberListHidden = reply.getProperty("memberListHidden");
        config.messagesEnabled = reply.getProperty("messagesEnabled");
        config.conversationsEnabled = reply.getProperty("conversationsEnabled");
        module.config = config;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Signs the service's user in; without credentials, or with ones the server refuses, nobody is. */
    public void signIn(long id) throws IOException {
        // Without both a name and a password there is no request, and the module's user stays as
        // it was.
        if (!hasCredentials()) {
            return;
        }
        ForumModule module = getForumModule(id);
        // Both values are URL-encoded, so an '&' or '=' in a password can't split the form.
        Properties reply = call(module, "signin",
                "userName=" + encode(userName) + "&password=" + encode(password));
        if (reply == null) {
            return;
        }
        ForumModule.User user = new ForumModule.User();
        user.userName = reply.getProperty("userName");
        user.userId = Long.parseLong(reply.getProperty("userId"));
        user.avatarUrl = reply.getProperty("avatarUrl");
        // The token is kept apart from the user, and only signOut sends it back.
        sessions.put(id, reply.getProperty("token"));
        module.user = user;
    }

    /** Ends the signed-in user's session on the server; says whether there was one to end. */
    public boolean signOut(long id) {
        // The token is dropped before the call. So even when the server can't be reached, a later
        // signOut for this id finds no session and returns false without a request.
        String token = sessions.remove(id);
        try {
            return token != null
                    && call(getForumModule(id), "signout", "token=" + encode(token)) != null;
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /** GETs the path, or POSTs the form to it; the reply, or null when the server refuses. */
    private static Properties call(ForumModule module, String path, String form) throws IOException {
        // The URL is module.url followed by "/" and the path, e.g. module.url + "/signin".
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + "/" + path)
                .openConnection();
        try {
            if (form != null) {
                // Sending a body turns the request into a POST, and without a form it stays a GET.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request. Any status but 200 returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Properties reply = new Properties();
            try (InputStream in = connection.getInputStream()) {
                // This is read through a UTF-8 reader, because Properties.load on a bare stream
                // would decode it as ISO-8859-1.
                reply.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            return reply;
        } finally {
            // The connection is let go on every path: a reply, a null or an exception.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // The charset-name overload throws UnsupportedEncodingException, an IOException, hence the
        // throws clause.
        return URLEncoder.encode(value, "UTF-8");
    }
}
