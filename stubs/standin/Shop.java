/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the shop endpoints (store home, categories, products, product detail, product comments), answering as the app's shop screens parse them. The catalogue is seeded from the data file standin/shop.json on the class path (src/main/resources); its pictures are served as small solid-colour PNGs. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Pages: pageNumber counts from 1, pageSize items each. products.php sorts by orderby: "" the catalogue's
 * order, "1" price from low to high, "2" most sold first, "3" newest first; keywords picks the titles holding
 * it. A comment needs a logged-in user, an order and some text; an order's product is commented once.
 */
public final class Shop {
    /** The data file, relative to the project's root (the working directory of runs and tests). */
    static final String CATALOGUE = "/standin/shop.json";
    /** The app shows at most 5 focus pictures and 7 category tiles on the store home. */
    private static final int FOCUS_MAX = 5, TILES_MAX = 7;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final class Category {
        public final String id, name, pic;

        Category(JSONObject o) {
            id = o.getString("id");
            name = o.getString("name");
            pic = o.getString("pic");
        }
    }

    public static final class Product {
        public final String id, category, title, price, pic, content, publish;
        public final int sold;
        public final boolean recommend;

        Product(JSONObject o) {
            id = o.getString("id");
            category = o.getString("category");
            title = o.getString("title");
            price = o.getString("price");
            pic = o.getString("pic");
            content = o.getString("content");
            publish = o.getString("publish");
            sold = o.getIntValue("sold");
            recommend = o.getBooleanValue("recommend");
        }
    }

    private static final class Comment {
        final int userId;
        final String productId, orderId, nickname, content, addTime;

        Comment(int userId, String productId, String orderId, String nickname, String content) {
            this.userId = userId;
            this.productId = productId;
            this.orderId = orderId;
            this.nickname = nickname;
            this.content = content;
            this.addTime = LocalDateTime.now().format(TIME);
        }
    }

    private static final List<String> focusPictures = new ArrayList<>();
    private static final Map<String, Category> categories = new LinkedHashMap<>();
    private static final Map<String, Product> products = new LinkedHashMap<>();
    /** Oldest first. */
    private static final List<Comment> comments = new ArrayList<>();

    private Shop() {
    }

    public static void register(StandInServer s) {
        load();
        s.route("/service/shop_index.php", Shop::index);
        s.route("/service/ptype.php", Shop::categories);
        s.route("/service/products.php", Shop::products);
        s.route("/service/product_detail.php", Shop::detail);
        s.route("/service/comment.php", Shop::comments);
        s.route("/service/comment_add.php", Shop::addComment);
    }

    private static synchronized void load() {
        if (!products.isEmpty()) return;
        JSONObject data;
        try (InputStream in = Shop.class.getResourceAsStream(CATALOGUE)) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the shop's catalogue " + CATALOGUE, e);
        }
        for (JSONObject o : data.getJSONArray("focusPictures").toJavaList(JSONObject.class)) {
            focusPictures.add(picture(o));
        }
        for (JSONObject o : data.getJSONArray("categories").toJavaList(JSONObject.class)) {
            picture(o);
            categories.put(o.getString("id"), new Category(o));
        }
        for (JSONObject o : data.getJSONArray("products").toJavaList(JSONObject.class)) {
            picture(o);
            products.put(o.getString("id"), new Product(o));
        }
    }

    /** Stores the entry's picture ("pic", drawn in its "color") to be served, and returns its path. */
    private static String picture(JSONObject o) {
        State.putFile(o.getString("pic"), png(o.getString("color"), 96, 96));
        return o.getString("pic");
    }

    // ---- endpoints ----

    /**
     * shop_index.php, a posted form (source, pageSize, pageNumber): focus pictures, category tiles and a page
     * of the recommended products.
     */
    static synchronized Object index(Request req) {
        int size = number(req.form("pageSize")), page = number(req.form("pageNumber"));
        if (size < 1 || page < 1) return Reply.fail("分页参数错误");
        JSONArray focus = new JSONArray();
        for (String pic : focusPictures.subList(0, Math.min(FOCUS_MAX, focusPictures.size()))) {
            focus.add(Reply.obj("pic", pic));
        }
        JSONArray tiles = new JSONArray();
        for (Category c : categories.values()) {
            if (tiles.size() < TILES_MAX) tiles.add(Reply.obj("id", c.id, "name", c.name, "pic", c.pic));
        }
        List<Product> recommended = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.recommend) recommended.add(p);
        }
        JSONObject answer = Reply.ok("OK");
        answer.put("focusPictures", focus);
        answer.put("product_tuijian", tiles);
        answer.put("products", page(recommended, page, size, Shop::brief));
        return answer;
    }

    /** ptype.php (token, pageSize, pageNumber): a page of the categories as resultCode. */
    static synchronized Object categories(Request req) {
        int size = number(req.param("pageSize")), page = number(req.param("pageNumber"));
        if (size < 1 || page < 1) return Reply.fail("分页参数错误");
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", page(new ArrayList<>(categories.values()), page, size,
                c -> Reply.obj("id", c.id, "name", c.name, "pic", c.pic)));
        return answer;
    }

    /**
     * products.php (token, categoryId, pageSize, pageNumber, keywords[, orderby]): a page of the category's
     * products as "products". The answer holds no resultCode: the category screen reads that key as categories.
     */
    static synchronized Object products(Request req) {
        Category category = categories.get(req.str("categoryId"));
        if (category == null) return Reply.fail("分类不存在");
        int size = number(req.param("pageSize")), page = number(req.param("pageNumber"));
        if (size < 1 || page < 1) return Reply.fail("分页参数错误");
        Comparator<Product> order;
        switch (req.str("orderby")) {
            case "": order = null; break;
            case "1": order = Comparator.comparingDouble(p -> Double.parseDouble(p.price)); break;
            case "2": order = Comparator.comparingInt((Product p) -> p.sold).reversed(); break;
            case "3": order = Comparator.comparing((Product p) -> p.publish).reversed(); break;
            default: return Reply.fail("排序方式不存在");
        }
        String keywords = req.str("keywords").toLowerCase(Locale.ROOT);
        List<Product> found = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.category.equals(category.id) && p.title.toLowerCase(Locale.ROOT).contains(keywords)) found.add(p);
        }
        if (order != null) found.sort(order);
        JSONObject answer = Reply.ok("OK");
        answer.put("products", page(found, page, size, Shop::brief));
        return answer;
    }

    /** product_detail.php (id): the product as resultCode, "comment" its number of comments. */
    static synchronized Object detail(Request req) {
        Product p = products.get(req.str("id"));
        if (p == null) return Reply.fail("商品不存在");
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", Reply.obj("id", p.id, "title", p.title, "price", p.price,
                "comment", String.valueOf(commentsOf(p.id).size()), "pic", p.pic, "content", p.content));
        return answer;
    }

    /** comment.php (token, productId, pageNumber, pageSize): a page of the product's comments, newest first. */
    static synchronized Object comments(Request req) {
        Product p = products.get(req.str("productId"));
        if (p == null) return Reply.fail("商品不存在");
        int size = number(req.param("pageSize")), page = number(req.param("pageNumber"));
        if (size < 1 || page < 1) return Reply.fail("分页参数错误");
        List<Comment> list = commentsOf(p.id);
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", page(list, page, size,
                c -> Reply.obj("nickname", c.nickname, "content", c.content, "add_time", c.addTime)));
        answer.put("totalNumber", String.valueOf(list.size()));
        return answer;
    }

    /** comment_add.php POST (token, productId, orderId, nickname, content): the user comments on a product of an order. */
    static synchronized Object addComment(Request req) {
        State.User user = State.userByToken(req.str("token"));
        if (user == null) return Reply.fail("请先登录");
        Product p = products.get(req.str("productId"));
        if (p == null) return Reply.fail("商品不存在");
        String orderId = req.str("orderId"), content = req.str("content");
        if (orderId.isEmpty()) return Reply.fail("订单不存在");
        if (content.isEmpty()) return Reply.fail("评论内容不能为空");
        for (Comment c : comments) {
            if (c.userId == user.id && c.orderId.equals(orderId) && c.productId.equals(p.id)) {
                return Reply.fail("该订单的商品已评价过");
            }
        }
        String nickname = req.str("nickname");
        comments.add(new Comment(user.id, p.id, orderId, nickname.isEmpty() ? user.name() : nickname, content));
        return Reply.ok("评论成功");
    }

    // ---- helpers ----

    /** The catalogue's product of that id, null if none: orders take their prices from here. */
    static synchronized Product product(String id) {
        return products.get(id);
    }

    private static List<Comment> commentsOf(String productId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.productId.equals(productId)) list.add(0, c);
        }
        return list;
    }

    private static JSONObject brief(Product p) {
        return Reply.obj("id", p.id, "title", p.title, "pic", p.pic, "price", p.price);
    }

    /** Page number (from 1) of the list, size items a page, each item as JSON. */
    static <T> JSONArray page(List<T> list, int page, int size, Function<T, JSONObject> json) {
        JSONArray out = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < list.size() && i < from + size; i++) {
            out.add(json.apply(list.get((int) i)));
        }
        return out;
    }

    /** The value as a whole number; -1 when it is missing or not one. */
    static int number(String value) {
        try {
            return Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A width x height PNG of one colour "#rrggbb". */
    static byte[] png(String color, int width, int height) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        byte[] row = new byte[1 + 3 * width]; // filter byte 0, then the pixels
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
