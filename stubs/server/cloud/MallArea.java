/*
 * Serves the mall routes from data held in the server store: per-user accounts plus shared goods
 * and sign-in gift configuration. Routes registered through on() take their path and HTTP method
 * from the annotations of the named interface method, wait LATENCY_MS, and look up the token's
 * user before calling the handler; only the PUBLIC routes run without a user. An order is settled
 * in coins at once when nothing is left to pay in cash, and otherwise waits for markPaid. install
 * registers nothing when the interface class cannot be loaded.
 */
package cloud;

import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the points mall part of the cloud API (what com.altavan.mall.api.MallApi and the
 * community's SurprisedApi call; the real server can't be had). Each route's path is read from the
 * interface's own Retrofit annotation, so the two always agree. Data is in memory: per user
 * (keyed by the userId of the account the "token" header names) the coin balances, the daily
 * sign-in, the ledger, addresses, orders and gift boxes; for all, the goods and the sign-in gift
 * configuration. Coins: akb is the mall coin, 100 of them are worth one unit of money.
 * The cash part of an order is paid elsewhere (billing is not rebuilt): such an order stays unpaid
 * unless a test calls {@link #markPaid}.
 */
public final class MallArea {
    public static final int OK = AccountArea.OK;
    public static final int FAIL = 500;
    public static final int VERIFY_EMAIL = -100;
    public static final int COINS_PER_MONEY = 100;
    public static final int SIGN_REWARD = 10;
    /** How long an answer takes, as over a network (milliseconds). */
    public static final long LATENCY_MS = 80;

    private static final String MALL_API = "com.altavan.mall.api.MallApi";
    private static final AtomicLong IDS = new AtomicLong(1000);

    private MallArea() {
    }

    /** One user's mall data. */
    public static final class Account {
        public long akb;
        public long cjb;
        public int unbrokenCount;
        public LocalDate lastSign;
        public final List<Map<String, Object>> ledger = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> addresses = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> gifts = new CopyOnWriteArrayList<>();
    }

    /** The day the server counts as today (a test may move it). */
    public static LocalDate today(CloudServer s) {
        Object day = s.store.get("mall.today");
        return day instanceof LocalDate ? (LocalDate) day : LocalDate.now();
    }

    public static void setToday(CloudServer s, LocalDate day) {
        s.store.put("mall.today", day);
    }

    @SuppressWarnings("unchecked")
    public static Account account(CloudServer s, String userId) {
        Map<String, Account> all = (Map<String, Account>) s.store.computeIfAbsent("mall.accounts", k -> new ConcurrentHashMap<>());
        return all.computeIfAbsent(userId, k -> new Account());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> goods(CloudServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent("mall.goods", k -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> giftConfigs(CloudServer s) {
        return (List<Map<String, Object>>) s.store.computeIfAbsent("mall.giftConfigs", k -> new CopyOnWriteArrayList<>());
    }

    /** Adds a product with one SKU (as the operator would); recommended and new decide its lists. */
    public static Map<String, Object> addGoods(CloudServer s, String name, float price, int stock,
            boolean recommended, boolean isNew, String promoterId) {
        Map<String, Object> g = new LinkedHashMap<>();
        long id = IDS.incrementAndGet();
        g.put("id", id);
        g.put("name", name);
        g.put("pic", "");
        g.put("productCategoryName", "");
        g.put("brandName", "");
        g.put("subTitle", name);
        g.put("albumPicsList", new ArrayList<String>());
        g.put("detailMobileHtmlList", new ArrayList<String>());
        g.put("detailHtml", "");
        g.put("giftPoint", 0);
        g.put("productSn", "P" + id);
        g.put("promotionPrice", price);
        g.put("price", price);
        g.put("originalPrice", price);
        g.put("stock", stock);
        g.put("lowStock", 0);
        g.put("promoterId", promoterId);
        g.put("sale", 0);
        g.put("commissionPrice", null);
        g.put("recommended", recommended);
        g.put("new", isNew);
        goods(s).add(g);
        return g;
    }

    /** A sign-in gift: reached after everydayCount days in a row; giftType 1 coins, 3 goods. */
    public static Map<String, Object> addGiftConfig(CloudServer s, int everydayCount, int giftType, long akGold, Long productId) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", IDS.incrementAndGet());
        c.put("everydayCount", everydayCount);
        c.put("giftType", giftType);
        c.put("akGold", akGold);
        c.put("productId", productId);
        giftConfigs(s).add(c);
        return c;
    }

    /** Hands the user the gift box of that configuration (what reaching its day does). */
    public static Map<String, Object> giveGift(CloudServer s, String userId, Map<String, Object> config) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", IDS.incrementAndGet());
        g.put("minPic", null);
        g.put("maxPic", null);
        g.put("everydayCount", config.get("everydayCount"));
        g.put("receiveDate", null);
        g.put("indexInvalidTime", null);
        g.put("isExprees", 0); // 1 once expired (the list's second tab)
        Map<String, Object> product = config.get("productId") == null ? null : product(s, (Long) config.get("productId"));
        g.put("name", product != null ? product.get("name") : "coins");
        g.put("productPic", product != null ? product.get("pic") : null);
        g.put("productId", config.get("productId"));
        g.put("giftType", config.get("giftType"));
        g.put("akGold", config.get("akGold"));
        g.put("ocSignGiftConfigId", config.get("id"));
        g.put("isExchange", 0);
        g.put("orderId", null);
        account(s, userId).gifts.add(g);
        return g;
    }

    /** The operator ships an order: it can then be received. */
    public static void ship(CloudServer s, String userId, long orderId) {
        Map<String, Object> order = order(account(s, userId), orderId);
        order.put("shoppingStatus", 1);
        order.put("shipCode", "SHIP" + orderId);
        order.put("shipCompany", "post");
    }

    /** Only a test calls this: the cash part of the order was paid, so its coins are taken too. */
    public static void markPaid(CloudServer s, String userId, long orderId) {
        Account a = account(s, userId);
        Map<String, Object> order = order(a, orderId);
        if (((int) order.get("orderStatus")) == 0) {
            pay(a, order);
        }
    }

    static Map<String, Object> product(CloudServer s, long id) {
        for (Map<String, Object> g : goods(s)) {
            if (((Number) g.get("id")).longValue() == id) return g;
        }
        return null;
    }

    static Map<String, Object> order(Account a, long orderId) {
        for (Map<String, Object> o : a.orders) {
            if (((Number) ((Map<?, ?>) o.get("order")).get("orderId")).longValue() == orderId) {
                @SuppressWarnings("unchecked")
                Map<String, Object> order = (Map<String, Object>) o.get("order");
                return order;
            }
        }
        return null;
    }

    static void ledger(Account a, long integrals, String remark) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("integrals", integrals);
        e.put("remark", remark);
        e.put("id", IDS.incrementAndGet());
        e.put("dateAdded", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        e.put("akOrCj", 0);
        a.ledger.add(0, e);
    }

    static void pay(Account a, Map<String, Object> order) {
        long used = ((Number) order.get("usedIntegrals")).longValue();
        a.akb -= used;
        if (used > 0) ledger(a, -used, "order " + order.get("orderSn"));
        order.put("orderStatus", 1);
    }

    static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        int from = Math.max(0, (pageNum - 1) * pageSize);
        List<Object> list = new ArrayList<>();
        for (int i = from; i < all.size() && i < from + pageSize; i++) list.add(all.get(i));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("list", list);
        p.put("pageNum", pageNum);
        p.put("pageSize", pageSize);
        p.put("total", all.size());
        p.put("totalPage", pageSize <= 0 ? 0 : (all.size() + pageSize - 1) / pageSize);
        return p;
    }

    static int intParam(CloudServer.Request r, String name, int fallback) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    interface UserHandler {
        Object handle(CloudServer.Request r, String userId, Account a) throws Exception;
    }

    /** The Retrofit path of the interface's method of that name. */
    static String path(Class<?> api, String method) {
        for (Method m : api.getMethods()) {
            if (!m.getName().equals(method)) continue;
            for (Annotation an : m.getAnnotations()) {
                try {
                    Object value = an.annotationType().getMethod("value").invoke(an);
                    if (value instanceof String) return (String) value;
                } catch (ReflectiveOperationException ignored) {
                    // not an HTTP method annotation
                }
            }
        }
        throw new IllegalArgumentException(method);
    }

    static String httpMethod(Class<?> api, String method) {
        for (Method m : api.getMethods()) {
            if (!m.getName().equals(method)) continue;
            for (Annotation an : m.getAnnotations()) {
                String n = an.annotationType().getSimpleName();
                if (n.equals("GET") || n.equals("POST")) return n;
            }
        }
        throw new IllegalArgumentException(method);
    }

    /** Routes that anyone may call (the shop's goods): they answer without a signed-in user too. */
    static final java.util.Set<String> PUBLIC = new java.util.HashSet<>(java.util.Arrays.asList(
            "recommendProductList", "callProductList", "getGoodsAttrs", "getScrollAdvice"));

    static void on(CloudServer s, Class<?> api, String method, UserHandler h) {
        String path = path(api, method);
        if (path.contains("{")) path = path.substring(0, path.indexOf('{')) + "*";
        s.route(httpMethod(api, method), path, r -> {
            // The real server is across the network: an answer takes a while, so the app's screens
            // have drawn their first frame (and shown their loading page) before it comes.
            Thread.sleep(LATENCY_MS);
            JsonObject user = AccountArea.userOf(s, r);
            if (user == null && PUBLIC.contains(method)) return h.handle(r, null, null);
            if (user == null) return AccountArea.tokenRefused(r);
            String userId = user.get("userId").getAsString();
            return h.handle(r, userId, account(s, userId));
        });
    }

    public static void install(CloudServer s) throws Exception {
        Class<?> api;
        try {
            api = Class.forName(MALL_API);
        } catch (ClassNotFoundException absent) {
            return;
        }
        if (goods(s).isEmpty()) {
            Map<String, Object> camera = addGoods(s, "Action camera strap", 9.9f, 20, true, false, null);
            addGoods(s, "Camera bag", 19.9f, 10, false, true, null);
            addGiftConfig(s, 3, 1, 50, null);
            addGiftConfig(s, 7, 3, 0, ((Number) camera.get("id")).longValue());
        }

        // recommendProductList and likeProductList share one path: the field sent tells the list.
        on(s, api, "recommendProductList", (r, u, a) -> goodsPage(s, r, r.param("recommandStatus") != null ? "recommended" : "new"));
        on(s, api, "callProductList", (r, u, a) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : goods(s)) {
                if (r.param("promoterId") != null && r.param("promoterId").equals(g.get("promoterId"))) list.add(g);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 16)));
        });
        on(s, api, "scanQrcode", (r, u, a) -> AccountArea.ok(r.param("qrcode")));
        on(s, api, "getGoodsAttrs", (r, u, a) -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1);
            Map<String, Object> g = product(s, Long.parseLong(id));
            if (g == null) return AccountArea.answer(FAIL, "no such goods", null);
            Map<String, Object> sku = new LinkedHashMap<>();
            sku.put("id", g.get("id"));
            sku.put("productId", g.get("id"));
            sku.put("skuCode", "SKU" + g.get("id"));
            sku.put("price", g.get("price"));
            sku.put("stock", g.get("stock"));
            sku.put("lowStock", 0);
            sku.put("lockStock", 0);
            sku.put("pic", g.get("pic"));
            sku.put("giftPoint", 0);
            sku.put("sale", 0);
            sku.put("promotionPrice", g.get("price"));
            // one option, as the shop lists it: the buyer picks it in the redeem dialog
            sku.put("spData", "[{\"key\":\"Colour\",\"value\":\"Black\"}]");
            sku.put("attrList", new ArrayList<>());
            List<Object> list = new ArrayList<>();
            list.add(sku);
            return AccountArea.ok(list);
        });

        on(s, api, "getAccountInfo", (r, u, a) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("isSignIn", today(s).equals(a.lastSign) ? 1 : 0);
            info.put("couponCount", 0);
            info.put("unbrokenCount", a.unbrokenCount);
            info.put("level", 1);
            info.put("levelPoint", 0);
            info.put("nextPoint", 100);
            info.put("currentPoint", 0);
            info.put("cjb", a.cjb);
            info.put("akb", a.akb);
            return AccountArea.ok(info);
        });
        on(s, api, "getUnreadMsgCount", (r, u, a) -> {
            // the notification centre's notices this user has not marked read
            Map<String, Object> read = AccountArea.map(s, "noticeRead");
            int unread = 0;
            for (Object n : AccountArea.list(s, "notices")) {
                if (!read.containsKey(u + "/" + ((JsonObject) n).get("id").getAsString())) unread++;
            }
            return AccountArea.ok(unread);
        });
        on(s, api, "getUserInfo", (r, u, a) -> {
            JsonObject user = AccountArea.userOf(s, r).deepCopy();
            user.remove("password");
            return AccountArea.ok(user);
        });
        on(s, api, "sendActivationMail", (r, u, a) -> AccountArea.ok(null));

        on(s, api, "signToday", (r, u, a) -> {
            LocalDate day = today(s);
            if (day.equals(a.lastSign)) return AccountArea.answer(FAIL, "already signed in today", null);
            a.unbrokenCount = day.minusDays(1).equals(a.lastSign) ? a.unbrokenCount + 1 : 1;
            a.lastSign = day;
            a.akb += SIGN_REWARD;
            ledger(a, SIGN_REWARD, "daily sign-in");
            for (Map<String, Object> c : giftConfigs(s)) {
                if (((int) c.get("everydayCount")) == a.unbrokenCount) giveGift(s, u, c);
            }
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put("customerId", u);
            reward.put("incrPoint", String.valueOf(SIGN_REWARD));
            reward.put("isFirst", a.unbrokenCount == 1 ? "1" : "0");
            return AccountArea.ok(reward);
        });
        on(s, api, "getSignTodayAndGiftList", (r, u, a) -> {
            List<Object> list = new ArrayList<>();
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("type", 1);
            summary.put("integrals", SIGN_REWARD);
            summary.put("posterImg", null);
            long signed = 0;
            for (Map<String, Object> e : a.ledger) if ("daily sign-in".equals(e.get("remark"))) signed += ((Number) e.get("integrals")).longValue();
            summary.put("signedIntegrals", signed);
            summary.put("signedInDay", a.unbrokenCount);
            summary.put("childList", new ArrayList<>());
            Map<String, Object> reached = null;
            for (Map<String, Object> g : a.gifts) if (((int) g.get("everydayCount")) == a.unbrokenCount && today(s).equals(a.lastSign)) reached = g;
            summary.put("exitsSignGift", reached);
            list.add(summary);
            Map<String, Object> boxes = new LinkedHashMap<>();
            boxes.put("type", 2);
            boxes.put("integrals", 0);
            boxes.put("signedIntegrals", signed);
            boxes.put("signedInDay", a.unbrokenCount);
            List<Object> children = new ArrayList<>();
            for (Map<String, Object> c : giftConfigs(s)) {
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("id", c.get("id"));
                child.put("type", c.get("giftType"));
                child.put("everydayCount", c.get("everydayCount"));
                child.put("childList", new ArrayList<>());
                children.add(child);
            }
            boxes.put("childList", children);
            list.add(boxes);
            return AccountArea.ok(list);
        });

        on(s, api, "getReceivedBoxList", (r, u, a) -> {
            int type = intParam(r, "type", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : a.gifts) {
                boolean expired = g.get("indexInvalidTime") != null
                        && LocalDate.parse((String) g.get("indexInvalidTime")).isBefore(today(s));
                g.put("isExprees", expired ? 1 : 0);
                if ((type == 1) == expired) list.add(g);
            }
            return AccountArea.ok(page(list, 1, Math.max(1, list.size())));
        });
        on(s, api, "receiveGift", (r, u, a) -> {
            long configId = Long.parseLong(r.param("giftId"));
            for (Map<String, Object> g : a.gifts) {
                if (((Number) g.get("ocSignGiftConfigId")).longValue() != configId || g.get("receiveDate") != null) continue;
                g.put("receiveDate", today(s).toString());
                if (((int) g.get("giftType")) == 1) {
                    long gold = ((Number) g.get("akGold")).longValue();
                    a.akb += gold;
                    g.put("isExchange", 1);
                    ledger(a, gold, "gift box");
                }
                return AccountArea.ok(null);
            }
            return AccountArea.answer(FAIL, "no such gift to claim", null);
        });

        on(s, api, "getPointDetail", (r, u, a) -> {
            int type = intParam(r, "type", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : a.ledger) {
                long v = ((Number) e.get("integrals")).longValue();
                if (((int) e.get("akOrCj")) != intParam(r, "akOrCj", 0)) continue;
                if (type == 0 || (type == 1 && v > 0) || (type == 2 && v < 0)) list.add(e);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 15)));
        });

        on(s, api, "getDailyTasks", (r, u, a) -> {
            Map<String, Object> tasks = new LinkedHashMap<>();
            // Task types as the tasks dialog names them: 2 daily sign-in (done on the mall tab itself),
            // 22 complete the profile (action 1: the Me tab), 36 connect a camera (action 3: the device tab).
            List<Object> daily = new ArrayList<>();
            daily.add(task(2, 0, today(s).equals(a.lastSign) ? 1 : 0, SIGN_REWARD));
            List<Object> person = new ArrayList<>();
            person.add(task(22, 1, 0, 20));
            person.add(task(36, 3, 0, 50));
            tasks.put("personTask", person);
            tasks.put("everyDayTask", daily);
            return AccountArea.ok(tasks);
        });
        on(s, api, "getNoviceTask", (r, u, a) -> {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("status", 0);
            t.put("integrals", 0);
            return AccountArea.ok(t);
        });

        on(s, api, "getScrollAdvice", (r, u, a) -> {
            Map<String, Object> advice = new LinkedHashMap<>();
            advice.put("id", 1);
            advice.put("describe", "");
            advice.put("isOpen", 0);
            advice.put("type", intParam(r, "type", 0));
            return AccountArea.ok(advice);
        });
        on(s, api, "getOrderAddressList", (r, u, a) -> AccountArea.ok(a.addresses));
        on(s, api, "saveOrderAddress", (r, u, a) -> {
            for (String f : new String[]{"firstname", "telephone", "country", "province", "street", "postcode"}) {
                if (empty(r.param(f))) return AccountArea.answer(FAIL, f + " is empty", null);
            }
            Map<String, Object> address = null;
            String id = r.param("addressId");
            for (Map<String, Object> old : a.addresses) {
                if (!empty(id) && String.valueOf(old.get("addressId")).equals(id)) address = old;
            }
            if (address == null) {
                address = new LinkedHashMap<>();
                address.put("addressId", IDS.incrementAndGet());
                address.put("customerId", Long.parseLong(u));
                address.put("createTime", LocalDateTime.now().toString());
                address.put("lastname", "");
                a.addresses.add(address);
            }
            for (String f : new String[]{"firstname", "telephone", "country", "province", "city", "street", "unit", "postcode", "telCode", "countryCode"}) {
                address.put(f, r.param(f) == null ? "" : r.param(f));
            }
            address.put("isDefault", intParam(r, "isDefault", 0));
            if (((int) address.get("isDefault")) == 1) {
                for (Map<String, Object> other : a.addresses) if (other != address) other.put("isDefault", 0);
                a.addresses.remove(address);
                a.addresses.add(0, address);
            }
            return AccountArea.ok(address);
        });

        on(s, api, "generateConfirmOrder", (r, u, a) -> {
            Map<String, Object> g = product(s, Long.parseLong(r.param("productId")));
            if (g == null) return AccountArea.answer(FAIL, "no such goods", null);
            Map<String, Object> confirm = new LinkedHashMap<>();
            confirm.put("ocOrderIntegralsProduct", orderProduct(g, r.param("productSkuCode"), intParam(r, "quantity", 1)));
            confirm.put("orderAddressDtoList", a.addresses);
            confirm.put("freightAmount", 0f);
            confirm.put("haveIntegrals", a.akb);
            return AccountArea.ok(confirm);
        });
        on(s, api, "generateOrder", (r, u, a) -> {
            JsonObject user = AccountArea.userOf(s, r);
            Map<String, Object> address = null;
            for (Map<String, Object> ad : a.addresses) if (String.valueOf(ad.get("addressId")).equals(r.param("addressId"))) address = ad;
            if (address == null) return AccountArea.answer(FAIL, "no such address", null);
            String giftId = r.param("receiveGiftId");
            Map<String, Object> g = product(s, Long.parseLong(r.param("productId")));
            if (g == null) return AccountArea.answer(FAIL, "no such goods", null);
            int quantity = intParam(r, "quantity", 1);
            long used = Long.parseLong(r.param("useIntegration"));
            float total = empty(giftId) ? ((Number) g.get("price")).floatValue() * quantity : 0f;
            if (used < 0 || used > a.akb) return AccountArea.answer(FAIL, "not enough coins", null);
            if (used > Math.round(total * COINS_PER_MONEY)) return AccountArea.answer(FAIL, "more coins than the price", null);
            if (!empty(giftId) && user.has("isVerify") && user.get("isVerify").getAsInt() == 0) {
                return AccountArea.answer(VERIFY_EMAIL, "e-mail not verified", null);
            }
            long orderId = IDS.incrementAndGet();
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("orderId", orderId);
            order.put("customerId", Long.parseLong(u));
            order.put("customerEmail", user.get("email").getAsString());
            order.put("addressId", address.get("addressId"));
            order.put("usedIntegrals", used);
            order.put("orderAmount", total);
            order.put("orderStatus", 0);
            order.put("shoppingStatus", 0);
            order.put("orderType", empty(giftId) ? 1 : 2);
            order.put("remarks", "");
            order.put("createTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000'Z'")));
            order.put("sourceType", 1);
            order.put("orderSn", "SN" + orderId);
            order.put("payType", 0);
            order.put("payAmount", Math.max(0f, total - (float) used / COINS_PER_MONEY));
            order.put("freightAmount", 0f);
            order.put("isPromote", r.param("promoterId") == null ? 0 : 1);
            order.put("promoterId", r.param("promoterId"));
            order.put("shipCode", null);
            order.put("shipCompany", null);
            Map<String, Object> item = orderItem(g, orderId, quantity, used);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("order", order);
            row.put("item", item);
            row.put("address", address);
            a.orders.add(0, row);
            if (((Number) order.get("payAmount")).floatValue() == 0f) pay(a, order);
            if (!empty(giftId)) {
                for (Map<String, Object> gift : a.gifts) if (String.valueOf(gift.get("id")).equals(giftId)) {
                    gift.put("orderId", orderId);
                    gift.put("isExchange", 1);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("orderItem", item);
            result.put("order", order);
            result.put("payOrderId", ((Number) order.get("payAmount")).floatValue() > 0 ? "PAY" + orderId : null);
            return AccountArea.ok(result);
        });
        on(s, api, "getOrderList", (r, u, a) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> row : a.orders) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("order", row.get("order"));
                info.put("item", row.get("item"));
                list.add(info);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 15)));
        });
        on(s, api, "getOrderDetail", (r, u, a) -> {
            long orderId = Long.parseLong(r.param("orderId"));
            for (Map<String, Object> row : a.orders) {
                if (((Number) ((Map<?, ?>) row.get("order")).get("orderId")).longValue() != orderId) continue;
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("orderItem", row.get("item"));
                info.put("order", row.get("order"));
                info.put("receiveAddress", row.get("address"));
                info.put("signDays", null);
                return AccountArea.ok(info);
            }
            return AccountArea.answer(FAIL, "no such order", null);
        });
        on(s, api, "confirmReceiveOrder", (r, u, a) -> {
            Map<String, Object> order = order(a, Long.parseLong(r.param("orderId")));
            if (order == null) return AccountArea.answer(FAIL, "no such order", null);
            if (((int) order.get("orderStatus")) != 1 || ((int) order.get("shoppingStatus")) != 1) {
                return AccountArea.answer(FAIL, "the order is not on its way", null);
            }
            order.put("shoppingStatus", 2);
            return AccountArea.ok(null);
        });

        // The address check (MallApi.geocodeAddress goes to the map service's geocoder at the
        // address of the setting maps.geocode.url; the tests point it here): a known postal code in the components is OK.
        s.route("GET", "/maps/api/geocode/json", r -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            String components = r.param("components");
            answer.put("status", components != null && components.matches("postal_code:\\d{5}([ \\-]\\d{4})?") ? "OK" : "ZERO_RESULTS");
            return answer;
        });

    }

    static Object goodsPage(CloudServer s, CloudServer.Request r, String flag) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : goods(s)) if (Boolean.TRUE.equals(g.get(flag))) list.add(g);
        return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 100)));
    }

    static Map<String, Object> task(int type, int action, int finished, int integrals) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("total", 1);
        t.put("get", finished * integrals);
        t.put("count", integrals);
        t.put("action", action);
        t.put("isFinish", finished);
        t.put("type", type);
        t.put("textRes", 0);
        t.put("titleRes", 0);
        return t;
    }

    static Map<String, Object> orderProduct(Map<String, Object> g, String sku, int quantity) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("productId", g.get("id"));
        p.put("productName", g.get("name"));
        p.put("productIntegrals", Math.round(((Number) g.get("price")).floatValue() * COINS_PER_MONEY));
        p.put("productPrice", g.get("price"));
        p.put("quantity", quantity);
        p.put("productType", "1");
        p.put("productPic", g.get("pic"));
        p.put("productBrand", g.get("brandName"));
        p.put("productAttr", "[]");
        p.put("skuCode", sku == null ? "SKU" + g.get("id") : sku);
        return p;
    }

    static Map<String, Object> orderItem(Map<String, Object> g, long orderId, int quantity, long used) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", orderId);
        item.put("orderId", orderId);
        item.put("productId", g.get("id"));
        item.put("productName", g.get("name"));
        item.put("productIntegrals", used);
        item.put("productPrice", g.get("price"));
        item.put("quantity", quantity);
        item.put("productType", 1);
        item.put("couponId", "");
        item.put("createTime", LocalDateTime.now().toString());
        item.put("productSn", g.get("productSn"));
        item.put("orderSn", "SN" + orderId);
        item.put("productPic", g.get("pic"));
        item.put("productBrand", g.get("brandName"));
        item.put("productAttr", "[]");
        item.put("skuCode", "SKU" + g.get("id"));
        return item;
    }
}
