/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the topic ("blog") endpoints: the feed, a user's own topics, writing one with pictures, deleting, praising and forwarding. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Topics are listed newest first, a page at a time (pageSize, and the page number starting at 1: the
 * feed names it pageCount, a user's own list pageNumber). Pictures are stored uploads; a topic keeps
 * their paths joined by ",", relative to the server root, as the app builds the picture addresses.
 * Forwarding with a comment makes a new topic of the forwarder's with the original's title, text and
 * pictures and the comment as its reply, and counts one forward on the original.
 */
public final class Topics {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One topic. */
    public static final class Topic {
        public final int id;
        public final State.User author;
        public final String title, content, pics, replay, addTime;
        final Set<Integer> praisedBy = new HashSet<>();
        int forwards;

        Topic(int id, State.User author, String title, String content, String pics, String replay) {
            this.id = id;
            this.author = author;
            this.title = title;
            this.content = content;
            this.pics = pics;
            this.replay = replay;
            this.addTime = LocalDateTime.now().format(TIME);
        }
    }

    /** Oldest first. */
    private static final List<Topic> topics = new ArrayList<>();
    private static int lastId;

    private Topics() {
    }

    public static void register(StandInServer s) {
        s.route("/service/blog_index.php", Topics::index);
        s.route("/service/blog_list.php", Topics::list);
        s.route("/service/blog_add.php", Topics::add);
        s.route("/service/blog_del.php", Topics::delete);
        s.route("/service/blog_praise.php", Topics::praise);
        s.route("/service/blog_forward.php", Topics::forward);
    }

    /** Adds a topic dated now, the newest of all; pics: stored paths joined by "," ("" for none). */
    public static synchronized Topic add(State.User author, String title, String content, String pics, String replay) {
        Topic t = new Topic(++lastId, author, title, content, pics, replay);
        topics.add(t);
        return t;
    }

    /** The topic with that id; null if there is none (any more). */
    public static synchronized Topic topic(int id) {
        for (Topic t : topics) {
            if (t.id == id) return t;
        }
        return null;
    }

    private static Topic topic(Request req) {
        try {
            return topic(Integer.parseInt(req.str("blogId")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(Request req, String name, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(req.str(name)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page, newest first, of the topics of that author (null: of everyone), in the app's envelope. */
    private static synchronized JSONObject page(State.User author, int pageSize, int page) {
        List<Topic> newestFirst = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            if (author == null || topics.get(i).author == author) newestFirst.add(topics.get(i));
        }
        JSONArray items = new JSONArray();
        long from = (long) (page - 1) * pageSize;
        for (long i = from; i < Math.min(newestFirst.size(), from + pageSize); i++) {
            Topic t = newestFirst.get((int) i);
            items.add(Reply.obj("id", String.valueOf(t.id), "nick", t.author.name(), "headpic", headpic(t.author),
                    "title", t.title, "content", t.content, "pics", t.pics, "add_time", t.addTime,
                    "replay", t.replay, "forward", String.valueOf(t.forwards)));
        }
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", items);
        return answer;
    }

    /** The author's avatar as a path from the server root, starting with "/" (the app puts the host before it); "" if none. */
    private static String headpic(State.User u) {
        String url = u.picUrl();
        return url.isEmpty() ? "" : URI.create(url).getRawPath();
    }

    // ---- endpoints ----

    /** GET token, pageSize, pageCount (the page number): everyone's topics. */
    static Object index(Request req) {
        if (State.userByToken(req.str("token")) == null) return Reply.fail("请先登录");
        return page(null, number(req, "pageSize", 10), number(req, "pageCount", 1));
    }

    /** GET token, pageSize, pageNumber: the user's own topics. */
    static Object list(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        return page(u, number(req, "pageSize", 10), number(req, "pageNumber", 1));
    }

    /** POST (multipart when there are pictures) token, title, content, pics[0]..pics[n-1]: a new topic of the user's. */
    static Object add(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        String title = req.str("title"), content = req.str("content");
        if (title.isEmpty()) return Reply.fail("请输入标题");
        if (content.isEmpty()) return Reply.fail("请输入内容");
        List<String> paths = new ArrayList<>();
        for (int i = 0; req.file("pics[" + i + "]") != null; i++) {
            Request.Upload pic = req.file("pics[" + i + "]");
            paths.add(State.storeFile(pic.bytes, pic.filename));
        }
        add(u, title, content, String.join(",", paths), "");
        return Reply.ok("发表成功");
    }

    /** GET token, blogId: deletes a topic of the user's own. */
    static Object delete(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        synchronized (Topics.class) {
            Topic t = topic(req);
            if (t == null) return Reply.fail("文章不存在");
            if (t.author != u) return Reply.fail("只能删除自己的文章");
            topics.remove(t);
        }
        return Reply.ok("删除成功");
    }

    /** GET token, blogId: the user praises a topic, once. */
    static Object praise(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        synchronized (Topics.class) {
            Topic t = topic(req);
            if (t == null) return Reply.fail("文章不存在");
            if (!t.praisedBy.add(u.id)) return Reply.fail("您已经赞过了");
        }
        return Reply.ok("赞成功");
    }

    /** POST token, blogId, content (the comment): the user forwards a topic. */
    static Object forward(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        synchronized (Topics.class) {
            Topic t = topic(req);
            if (t == null) return Reply.fail("文章不存在");
            t.forwards++;
            add(u, t.title, t.content, t.pics, req.str("content"));
        }
        return Reply.ok("转发成功");
    }
}
