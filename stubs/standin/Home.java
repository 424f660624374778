/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the home tab's index (HttpConstant.INDEX, the service folder itself), the focus pictures of the home banner, seeded from standin/index.json and the pictures beside it on the class path. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner's pictures are stored files (State.putFile) under the paths the data file names; the index
 * answers those paths, relative to the image address the app puts before them.
 */
public final class Home {
    private static final String DATA = "/standin/";
    private static final List<String> focusPictures = new ArrayList<>();

    private Home() {
    }

    public static void register(StandInServer s) {
        seed();
        s.route("/service", Home::index);
    }

    /** Stores each picture the data file lists and remembers its path, in the file's order. */
    private static synchronized void seed() {
        JSONArray pictures = JSON.parseObject(new String(read("index.json"), StandardCharsets.UTF_8))
                .getJSONArray("focusPictures");
        for (int i = 0; i < pictures.size(); i++) {
            String pic = pictures.getJSONObject(i).getString("pic");
            State.putFile(pic, read(pic));
            focusPictures.add(pic);
        }
    }

    private static byte[] read(String name) {
        try (InputStream in = Home.class.getResourceAsStream(DATA + name)) {
            if (in == null) throw new IllegalStateException("missing data file " + DATA + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- endpoints ----

    /** GET (no params): {"code","message","focusPictures":[{"pic":path}, ...]}. */
    static synchronized Object index(Request req) {
        JSONArray pictures = new JSONArray();
        for (String pic : focusPictures) pictures.add(Reply.obj("pic", pic));
        JSONObject answer = Reply.ok("OK");
        answer.put("focusPictures", pictures);
        return answer;
    }
}
