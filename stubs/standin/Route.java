/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: one handler of the stand-in server's HTTP side. */
package standin;

/**
 * Answers the requests for one path, registered with {@link StandInServer#route} or {@link StandInServer#routePrefix}.
 * What it returns becomes the response: a {@link Reply} as it is; null gives 404; a byte[] goes out as
 * application/octet-stream; a String goes out as it is, typed application/json; anything else (a fastjson
 * JSONObject, a Map, a List, a bean) is written as JSON with fastjson. An exception gives 500.
 */
public interface Route {
    Object handle(Request req) throws Exception;
}
