/* Stand-in for the app's own server (its PHP endpoints and IM socket), which cannot be had: the order endpoints (delivery addresses, orders, the Alipay order string and Alipay's payment notify), answering as the app's order screens parse them. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * An order is placed unpaid (status 0, a current order) at the catalogue's prices, which the sum the app
 * sends must agree with. The app never tells the server about a payment: an order becomes paid (4) only
 * when Alipay's asynchronous notify for it arrives at alipay_notify.php, the notify_url the order string
 * from alipay.php names. The user may cancel (5) an unpaid order. Paid and cancelled orders are history.
 * Lists are newest first, pageSize items a page from pageNumber 1.
 */
public final class Orders {
    static final String UNPAID = "0", PAID = "4", CANCELLED = "5";
    /** Where Alipay posts its notify of a payment. */
    static final String NOTIFY = "/service/alipay_notify.php";

    private static final class Address {
        final String id, name, mobile, address;
        final int userId;

        Address(String id, int userId, String name, String mobile, String address) {
            this.id = id;
            this.userId = userId;
            this.name = name;
            this.mobile = mobile;
            this.address = address;
        }
    }

    private static final class Line {
        final Shop.Product product;
        final int num;

        Line(Shop.Product product, int num) {
            this.product = product;
            this.num = num;
        }
    }

    private static final class Order {
        final String id, addTime, addressName, mobile, address;
        final int userId;
        final List<Line> lines;
        final BigDecimal sum;
        String status = UNPAID;

        Order(String id, int userId, String addressName, String mobile, String address, List<Line> lines, BigDecimal sum) {
            this.id = id;
            this.userId = userId;
            this.addTime = LocalDateTime.now().format(Shop.TIME);
            this.addressName = addressName;
            this.mobile = mobile;
            this.address = address;
            this.lines = lines;
            this.sum = sum;
        }
    }

    private static final List<Address> addresses = new ArrayList<>();
    /** Oldest first. */
    private static final List<Order> orders = new ArrayList<>();
    private static int addressCount, orderCount;

    private Orders() {
    }

    public static void register(StandInServer s) {
        s.route("/service/address.php", Orders::addresses);
        s.route("/service/address_add.php", Orders::addAddress);
        s.route("/service/address_del.php", Orders::deleteAddress);
        s.route("/service/order_add.php", Orders::addOrder);
        s.route("/service/alipay.php", Orders::alipay);
        s.route(NOTIFY, Orders::alipayNotify);
        s.route("/service/current_order.php", Orders::currentOrders);
        s.route("/service/history_order.php", Orders::historyOrders);
        s.route("/service/order_detail.php", Orders::detail);
        s.route("/service/order_update.php", Orders::update);
    }

    // ---- addresses ----

    /** address.php (token, pageSize, pageNumber): a page of the user's addresses as resultCode. */
    static synchronized Object addresses(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        return listed(req, addresses, a -> a.userId == u.id,
                a -> Reply.obj("id", a.id, "name", a.name, "address", a.address, "mobile", a.mobile));
    }

    /** address_add.php POST (token, name, mobile, address, remark): name, a mobile number and the address are needed. */
    static synchronized Object addAddress(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        String name = req.str("name"), mobile = req.str("mobile"), address = req.str("address");
        if (name.isEmpty()) return Reply.fail("请填写收件人");
        if (!Accounts.isMobile(mobile)) return Reply.fail("请输入正确的手机号");
        if (address.isEmpty()) return Reply.fail("请填写详细地址");
        addresses.add(new Address(String.valueOf(++addressCount), u.id, name, mobile, address));
        return Reply.ok("添加成功");
    }

    /** address_del.php POST (token, id): deletes one of the user's addresses. */
    static synchronized Object deleteAddress(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        boolean removed = addresses.removeIf(a -> a.userId == u.id && a.id.equals(req.str("id")));
        return removed ? Reply.ok("删除成功") : Reply.fail("地址不存在");
    }

    // ---- orders ----

    /**
     * order_add.php POST (token, product_str and quantity as comma-separated lists, order_sumPrice, address,
     * address_name, mobile, ...): places an unpaid order, answering its orderId.
     */
    static synchronized Object addOrder(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        String[] ids = req.str("product_str").split(","), nums = req.str("quantity").split(",");
        if (req.str("product_str").isEmpty() || ids.length != nums.length) return Reply.fail("请选择商品");
        List<Line> lines = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < ids.length; i++) {
            Shop.Product p = Shop.product(ids[i].trim());
            if (p == null) return Reply.fail("商品不存在");
            int num = Shop.number(nums[i]);
            if (num < 1) return Reply.fail("商品数量有误");
            lines.add(new Line(p, num));
            sum = sum.add(new BigDecimal(p.price).multiply(BigDecimal.valueOf(num)));
        }
        String address = req.str("address");
        if (address.isEmpty()) return Reply.fail("请选择收货地址");
        if (!sameAmount(req.str("order_sumPrice"), sum)) return Reply.fail("订单金额与商品价格不符");
        String id = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", ++orderCount);
        orders.add(new Order(id, u.id, req.str("address_name"), req.str("mobile"), address, lines,
                sum.setScale(2, RoundingMode.HALF_UP)));
        JSONObject answer = Reply.ok("下单成功");
        answer.put("orderId", id);
        return answer;
    }

    /**
     * alipay.php (token, orderId): Alipay's order string for the user's unpaid order as resultCode (no orderId
     * key: the order screen would take the answer for a new order).
     */
    static synchronized Object alipay(Request req) {
        Object o = own(req, true);
        if (!(o instanceof Order)) return o;
        Order order = (Order) o;
        StringBuilder body = new StringBuilder();
        for (Line l : order.lines) {
            body.append(body.length() == 0 ? "" : "，").append(l.product.title).append("×").append(l.num);
        }
        String subject = order.lines.get(0).product.title + (order.lines.size() > 1 ? "等" + order.lines.size() + "件商品" : "");
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", "out_trade_no=\"" + order.id + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + order.sum.toPlainString() + "\"&notify_url=\"" + StandInServer.baseUrl() + NOTIFY + "\"");
        return answer;
    }

    /**
     * alipay_notify.php POST, as Alipay's server sends it after a payment (out_trade_no, trade_status,
     * total_fee, ...): a successful trade of the order's whole sum makes an unpaid order paid. Answers the
     * plain "success" Alipay waits for (again for an order already paid), else "fail". Alipay's signature
     * is not checked: the stand-in holds no Alipay keys.
     */
    static synchronized Object alipayNotify(Request req) {
        Order order = null;
        for (Order o : orders) {
            if (o.id.equals(req.str("out_trade_no"))) order = o;
        }
        String trade = req.str("trade_status");
        boolean paid = trade.equals("TRADE_SUCCESS") || trade.equals("TRADE_FINISHED");
        if (order == null || !paid || !sameAmount(req.str("total_fee"), order.sum) || CANCELLED.equals(order.status)) {
            return Reply.text(200, "text/plain", "fail");
        }
        order.status = PAID;
        return Reply.text(200, "text/plain", "success");
    }

    /** current_order.php (token, pageSize, pageNumber, stauts): the user's orders of that status (0 when not sent). */
    static synchronized Object currentOrders(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        String status = req.str("stauts").isEmpty() ? UNPAID : req.str("stauts");
        return listed(req, orders, o -> o.userId == u.id && o.status.equals(status), Orders::json);
    }

    /** history_order.php (token, pageSize, pageNumber): the user's paid and cancelled orders. */
    static synchronized Object historyOrders(Request req) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        return listed(req, orders, o -> o.userId == u.id && !o.status.equals(UNPAID), Orders::json);
    }

    /** order_detail.php (token, orderId): the user's order with its address and products as resultCode. */
    static synchronized Object detail(Request req) {
        Object o = own(req, false);
        if (!(o instanceof Order)) return o;
        Order order = (Order) o;
        JSONObject detail = json(order);
        detail.put("address_name", order.addressName);
        detail.put("mobile", order.mobile);
        detail.put("address", order.address);
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", detail);
        return answer;
    }

    /** order_update.php (token, orderId, stauts): the user cancels (5) an unpaid order; no other change is taken. */
    static synchronized Object update(Request req) {
        if (!CANCELLED.equals(req.str("stauts"))) return Reply.fail("订单状态有误");
        Object o = own(req, true);
        if (!(o instanceof Order)) return o;
        ((Order) o).status = CANCELLED;
        return Reply.ok("取消成功");
    }

    // ---- helpers ----

    /** The logged-in user's order named by orderId (only while unpaid, if asked), else the refusal to answer. */
    private static Object own(Request req, boolean unpaid) {
        State.User u = State.userByToken(req.str("token"));
        if (u == null) return Reply.fail("请先登录");
        for (Order o : orders) {
            if (o.userId != u.id || !o.id.equals(req.str("orderId"))) continue;
            if (!unpaid || UNPAID.equals(o.status)) return o;
            return Reply.fail(PAID.equals(o.status) ? "订单已付款" : "订单已取消");
        }
        return Reply.fail("订单不存在");
    }

    /** A page of the items that pass, newest first, as resultCode. */
    private static <T> Object listed(Request req, List<T> all, Predicate<T> pass, Function<T, JSONObject> json) {
        int size = Shop.number(req.param("pageSize")), page = Shop.number(req.param("pageNumber"));
        if (size < 1 || page < 1) return Reply.fail("分页参数错误");
        List<T> found = new ArrayList<>();
        for (T t : all) {
            if (pass.test(t)) found.add(0, t);
        }
        JSONObject answer = Reply.ok("OK");
        answer.put("resultCode", Shop.page(found, page, size, json));
        return answer;
    }

    /** An order as the order lists show it. */
    private static JSONObject json(Order o) {
        JSONArray products = new JSONArray();
        for (Line l : o.lines) {
            products.add(Reply.obj("productId", l.product.id, "title", l.product.title, "img", l.product.pic,
                    "num", String.valueOf(l.num), "price", l.product.price));
        }
        return Reply.obj("orderId", o.id, "add_time", o.addTime, "status", o.status,
                "order_sumPrice", o.sum.toPlainString(), "products", products);
    }

    /** Whether the amount the client sent is the sum, to the cent. */
    private static boolean sameAmount(String sent, BigDecimal sum) {
        try {
            return new BigDecimal(sent).setScale(2, RoundingMode.HALF_UP).compareTo(sum) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
