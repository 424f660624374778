/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the in-memory state its areas share (users, login tokens, stored files). Areas keep their own further state in their own classes. */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class State {
    /** A registered user. The ids never change; the other fields may be changed by any area. */
    public static final class User {
        /** Row number (1, 2, ...), sent as "id" at login. */
        public final int id;
        /** The IM / VoIP account number (10001, 10002, ...), sent as "account". */
        public final int account;
        public volatile String mobile, password, nickname, slogan, sex, pic;

        User(int id, int account, String mobile, String password) {
            this.id = id;
            this.account = account;
            this.mobile = mobile;
            this.password = password;
            this.nickname = mobile;
            this.slogan = "";
            this.sex = "";
            this.pic = "";
        }

        /** The name shown for the user: the nickname, else the mobile. */
        public String name() {
            String n = nickname;
            return n == null || n.isEmpty() ? mobile : n;
        }

        /** The avatar as an absolute URL, "" if none. */
        public String picUrl() {
            return StandInServer.url(pic);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final List<User> users = new ArrayList<>();
    private static final Map<Integer, User> byAccount = new HashMap<>();
    private static final Map<String, User> byToken = new HashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static int fileCount;

    private State() {
    }

    /** Creates a user; null if that mobile is already registered. */
    public static synchronized User addUser(String mobile, String password) {
        if (userByMobile(mobile) != null) return null;
        int id = users.size() + 1;
        User u = new User(id, 10000 + id, mobile, password);
        users.add(u);
        byAccount.put(u.account, u);
        return u;
    }

    public static synchronized User userByMobile(String mobile) {
        if (mobile == null) return null;
        for (User u : users) {
            if (mobile.equals(u.mobile)) return u;
        }
        return null;
    }

    public static synchronized User userByAccount(int account) {
        return byAccount.get(account);
    }

    /** By the account number as the app sends it ("10001"); null if not a number or unknown. */
    public static synchronized User userByAccount(String account) {
        try {
            return account == null ? null : byAccount.get(Integer.parseInt(account.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user a login token belongs to; null if the token is unknown. */
    public static synchronized User userByToken(String token) {
        return token == null ? null : byToken.get(token.trim());
    }

    /** Opens a login session: a fresh token for the user (earlier sessions stay valid). */
    public static synchronized String login(User u) {
        String token = newToken();
        byToken.put(token, u);
        return token;
    }

    /** A random, unguessable token (32 hex digits). */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random 6-digit code, as an SMS gateway sends. */
    public static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    /**
     * Keeps uploaded bytes and answers the relative path they are served at, "upload/<n>.<ext>"; the
     * extension is the filename's (if plain), else "jpg" (the app uploads only pictures).
     */
    public static synchronized String storeFile(byte[] bytes, String filename) {
        String ext = "jpg";
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            String e = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
            if (e.matches("[a-z0-9]{1,5}")) ext = e;
        }
        String path = "upload/" + (++fileCount) + "." + ext;
        files.put(path, bytes);
        return path;
    }

    /** Keeps bytes under a path of the caller's choosing (e.g. seeded catalogue pictures), served at "/" + path. */
    public static synchronized void putFile(String path, byte[] bytes) {
        files.put(strip(path), bytes);
    }

    /** The bytes stored under that path (with or without a leading "/"); null if none. */
    public static synchronized byte[] file(String path) {
        return path == null ? null : files.get(strip(path));
    }

    private static String strip(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }
}
