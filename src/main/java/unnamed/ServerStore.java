/*
 * Keeps two JSON records in one preferences file: an ordered array of saved servers, and an object
 * of direct-access accounts keyed by scheme plus lowercased host. The saved servers are edited by
 * position through read-modify-write calls that each reload the whole list and write it back.
 * Every write goes out with apply. Each parse or write failure is logged and swallowed, so callers
 * get an empty or partial result instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The saved network servers of the network tab, and the credentials remembered for hosts opened by
 * direct access. Both live in the private preferences file "network_servers" as JSON. Accounts are
 * stored as the server dialog gives them, with domain, user and password URL-encoded.
 */
public class ServerStore {
    private static final String PREFS_NAME = "network_servers";
    private static final String KEY_SERVERS = "servers";
    private static final String KEY_DIRECT = "direct_access";

    public static ArrayList<RemoteAccount> load(Context context) {
        ArrayList<RemoteAccount> list = new ArrayList<RemoteAccount>();
        try {
            // A missing key reads as "[]", so a fresh install gives an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_SERVERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Entries parsed before a bad one stay in the returned list; the ones after it are
            // dropped.
            Logger.error("SERVERS: load: " + e.toString());
        }
        return list;
    }

    public static void add(Context context, RemoteAccount item) {
        // The indices used by update and remove are positions in this load order, so they match
        // the list the caller last showed only if nothing was saved in between.
        ArrayList<RemoteAccount> list = load(context);
        list.add(item);
        save(context, list);
    }

    /**
     * An index outside the list leaves the store unchanged.
     */
    public static void update(Context context, int index, RemoteAccount item) {
        ArrayList<RemoteAccount> list = load(context);
        if (index >= 0 && index < list.size()) {
            list.set(index, item);
            save(context, list);
        }
    }

    public static void remove(Context context, int index) {
        ArrayList<RemoteAccount> list = load(context);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            save(context, list);
        }
    }

    /**
     * Direct access without credentials: anything remembered for the host is forgotten.
     */
    public static void connect(Context context, RemoteAccount item) {
        try {
            // A missing key reads as "{}", and removing a key that is not there leaves the object
            // as it was.
            JSONObject direct = new JSONObject(prefs(context).getString(KEY_DIRECT, "{}"));
            direct.remove(hostKey(item));
            prefs(context).edit().putString(KEY_DIRECT, direct.toString()).apply();
        } catch (Exception e) {
            Logger.error("SERVERS: connect: " + e.toString());
        }
    }

    /**
     * Direct access with credentials: they are remembered for the host, replacing earlier ones.
     */
    public static void connectWithCredentials(Context context, RemoteAccount item) {
        try {
            JSONObject direct = new JSONObject(prefs(context).getString(KEY_DIRECT, "{}"));
            // put replaces any entry under the same key, so one host keeps one account.
            direct.put(hostKey(item), toJson(item));
            prefs(context).edit().putString(KEY_DIRECT, direct.toString()).apply();
        } catch (Exception e) {
            Logger.error("SERVERS: connectWithCredentials: " + e.toString());
        }
    }

    /**
     * The account last given to connectWithCredentials for the same scheme and host, or null.
     */
    public static RemoteAccount findCredentials(Context context, RemoteAccount item) {
        try {
            JSONObject direct = new JSONObject(prefs(context).getString(KEY_DIRECT, "{}"));
            // optJSONObject gives null both when the key is missing and when its value is not an
            // object.
            JSONObject json = direct.optJSONObject(hostKey(item));
            if (json != null) {
                return fromJson(json);
            }
        } catch (Exception e) {
            Logger.error("SERVERS: findCredentials: " + e.toString());
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, ArrayList<RemoteAccount> list) {
        try {
            JSONArray array = new JSONArray();
            for (RemoteAccount item : list) {
                array.put(toJson(item));
            }
            // apply writes to disk asynchronously, but a load right after already sees the new
            // value through the same preferences instance.
            prefs(context).edit().putString(KEY_SERVERS, array.toString()).apply();
        } catch (Exception e) {
            Logger.error("SERVERS: save: " + e.toString());
        }
    }

    /**
     * An empty scheme is SMB, as in JNetworkUtils.buildPath.
     */
    private static String hostKey(RemoteAccount item) {
        String scheme = TextUtils.isEmpty(item.getUrl()) ? "smb://" : item.getUrl();
        return (scheme + item.getHost()).toLowerCase();
    }

    private static JSONObject toJson(RemoteAccount item) throws Exception {
        JSONObject json = new JSONObject();
        json.put("url", item.getUrl());
        json.put("path", item.getFullPath());
        json.put("domain", item.getDomain());
        json.put("name", item.getName());
        json.put("user", item.getUser());
        json.put("pass", item.getPassword());
        json.put("options", item.getOptions());
        return json;
    }

    private static RemoteAccount fromJson(JSONObject json) {
        RemoteAccount item = new RemoteAccount();
        // optString turns a missing field into an empty string, so an account read here never has
        // null fields.
        item.setUrl(json.optString("url"));
        item.setFullPath(json.optString("path"));
        item.setDomain(json.optString("domain"));
        item.setName(json.optString("name"));
        item.setUser(json.optString("user"));
        item.setPassword(json.optString("pass"));
        item.setOptions(json.optString("options"));
        return item;
    }
}
