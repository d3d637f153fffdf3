// Stand-in for the app's backend: the in-memory store behind BackendServer, seeded from stubs/server/store.json.
package cn.teltaren.qfd.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The data the stand-in serves: sections with their grades and subjects, provinces with their
 * cities, schools, the users with their roles, and the course catalogue (banners, notices,
 * replays, courses, topics, enrolments) with the orders made on it. Gson fills the non-transient fields from the
 * data file; the transient ones (tokens, codes, links) live only in memory. Not thread-safe on its
 * own: BackendServer calls it under its lock.
 */
final class BackendStore {

    static final class Section {
        long id;
        String name;
        List<Grade> grades = new ArrayList<Grade>();
        List<Subject> subjects = new ArrayList<Subject>();
    }

    /** Grade ids are numeric text ("1".."12"), so a school's grade range can be compared. */
    static final class Grade {
        String id;
        String name;
    }

    static final class Subject {
        long id;
        String name;
    }

    static final class Province {
        String provinceCode;
        String provinceName;
        String englishName;
        List<City> cities = new ArrayList<City>();
    }

    static final class City {
        String areaCode;
        String areaName;
    }

    /** A school in a city (areaCode) teaching grades minGrade..maxGrade. */
    static final class School {
        String schoolCode;
        String schoolName;
        String areaCode;
        int minGrade;
        int maxGrade;
    }

    /** A third-party account: type 1 WeChat, 2 QQ, 3 Weibo. */
    static final class Bind {
        String openId;
        int type;
    }

    static final class User {
        String phone;
        String password;
        /** Real name. */
        String name;
        String nickname;
        int sex;
        String headImg;
        String qq;
        Bind bind3rdInfo;
        List<Role> roles = new ArrayList<Role>();
        /** Stamp of the last password change; validTokens issued before it are refused. */
        transient long passwordStamp;
    }

    /** One role of a user: 1 teacher, 2 parent, 4 student (the app's codes). */
    static final class Role {
        String uid;
        int role;
        String provinceCode;
        String areaCode;
        String schoolCode;
        String gradeCode;
        /** Teachers: ids of the grades and subjects taught. */
        List<String> teaGrades = new ArrayList<String>();
        List<Long> teaSubjects = new ArrayList<Long>();
        int level;
        /** Teachers: the praise rate shown on their courses, in percent. */
        String teaRate;
        /** Teachers: the introduction of the home page, and followers outside the store. */
        String teaDesc;
        int fans;
        /** Students: the account balance (yuan, as text) and coins. */
        String balance;
        int coins;
        /** The balance and coins of the data file, for resetEnrolments. */
        transient String seedBalance;
        transient int seedCoins;
        transient long validToken;
        transient String accessToken;
        transient User user;
    }

    /** A picture of the home page carousel (type 1) or elsewhere, and the page it opens. */
    static final class Banner {
        long bannerId;
        int type;
        String imgUrl;
        String adUrl;
    }

    /** A rolling notice; type 2 notices open htmlUrl. */
    static final class CourseNotice {
        String noticeId;
        int type;
        String content;
        String htmlUrl;
    }

    static final class Replay {
        String videoId;
        long sectionId;
        String title;
        String videoUrl;
        String coverUrl;
        int playCount;
    }

    /**
     * A course: courseType 1 single (one lesson), 2 series (lessons lessons, a week apart). Times
     * are given in hours from the store's load, so the data stays current: the first lesson
     * starts startInHours from then and each lasts minutes. saleStatus is 0 on sale, 2
     * cancelled, 4 pre-sale until saleInHours, 5 suspended; a course whose enrolments reach
     * applyCount (when above 0) is full. payCount counts the enrolments of users outside the store.
     */
    static final class Course {
        String sketchId;
        int courseType;
        String title;
        String titleTags;
        String description;
        long sectionId;
        List<String> gradeIds = new ArrayList<String>();
        long subjectId;
        List<String> teachers = new ArrayList<String>();
        String price;
        String originPrice;
        String coins;
        String promotion;
        List<String> promotionDesc = new ArrayList<String>();
        double startInHours;
        int minutes;
        int lessons;
        int saleStatus;
        double saleInHours;
        int applyCount;
        int payCount;
        /** Teachers' courses: true while not published (new courses start so); hidden from students. */
        boolean draft;
        /** Set by a teacher's edit: the province codes and textbook ids as the app sends them, the pictures (imgType 1 the cover). */
        String provinceCode;
        String textbookId;
        List<JsonObject> images;
    }

    /** A course's courseware pages (media paths), the teacher's and the assistant's. */
    static final class Coursewares {
        List<String> teacher = new ArrayList<String>();
        List<String> assistant = new ArrayList<String>();
    }

    static final class Tag {
        String name;
        int type;
    }

    /** A topic: its courses sold together at price; homeRow above 0 puts it on the home page. */
    static final class Topic {
        long topicId;
        String title;
        String titleTags;
        String description;
        String coverUrl;
        long sectionId;
        List<String> gradeIds = new ArrayList<String>();
        long subjectId;
        List<String> courses = new ArrayList<String>();
        String price;
        String originPrice;
        String matchGrade;
        List<Tag> tags = new ArrayList<Tag>();
        int homeRow;
        int homeLayout;
    }

    /** A user's place in a course (sketchType 1, 2) or topic (3), paid or free. */
    static final class Enrolment {
        String uid;
        String sketchId;
        int sketchType;
        /** The lesson ids the user attended. */
        List<String> attended = new ArrayList<String>();
    }

    /**
     * A student's comment on a lesson (courseId, "200801") for its teacher (teaId): rating 1 good,
     * 2 normal, 3 bad. The data file gives its time in hours from the load (tsInHours); ts is the
     * time in milliseconds.
     */
    static final class Comment {
        String uid;
        String courseId;
        String teaId;
        int rating;
        String content;
        double tsInHours;
        long ts;
    }

    /**
     * A message to the user uid from the system (senderType 1) or a teacher (2, senderId), sent
     * tsInHours from the store's load (negative: before it).
     */
    static final class Message {
        String msgId;
        String uid;
        String senderId;
        String senderName;
        String senderHeadImg;
        int senderType;
        String message;
        double tsInHours;
    }

    static final class Qqun {
        long sectionId;
        String qunInfo;
        String qunNumber;
    }

    /**
     * An order; state 0 unpaid, 1 paid, 3 cancelled (the app's order types). sketchType 0 is a
     * recharge of the account (sketchId ""). The data file's orders give their time in hours from
     * the load (createdInHours); the others are kept in memory only.
     */
    static final class Order {
        String orderId;
        String uid;
        String sketchId;
        int sketchType;
        String price;
        String payPhone;
        String payWay;
        long created;
        int state;
        double createdInHours;
        /** When it was paid (0: never) and cancelled; why: 1 by hand, 2 not paid in time, 4 refunded. */
        long paid;
        long cancelled;
        int refundType;

        Order copy() {
            Order o = new Order();
            o.orderId = orderId;
            o.uid = uid;
            o.sketchId = sketchId;
            o.sketchType = sketchType;
            o.price = price;
            o.payPhone = payPhone;
            o.payWay = payWay;
            o.created = created;
            o.state = state;
            o.paid = paid;
            o.cancelled = cancelled;
            o.refundType = refundType;
            return o;
        }
    }

    /**
     * A line of a user's money log (payType 1 recharge, 2 refund; price in yuan) or coin log
     * (payType 1 got, 2 spent; coins, payInfo), tsInHours from the load (negative: before it).
     */
    static final class PayLog {
        String payId;
        String uid;
        int payType;
        String price;
        String coins;
        String payInfo;
        double tsInHours;
        long ts;
    }

    List<Section> sections = new ArrayList<Section>();
    List<Province> provinces = new ArrayList<Province>();
    List<School> schools = new ArrayList<School>();
    List<User> users = new ArrayList<User>();
    List<Banner> banners = new ArrayList<Banner>();
    List<CourseNotice> courseNotices = new ArrayList<CourseNotice>();
    List<Replay> replays = new ArrayList<Replay>();
    List<Course> courses = new ArrayList<Course>();
    List<Topic> topics = new ArrayList<Topic>();
    List<Enrolment> enrolments = new ArrayList<Enrolment>();
    List<Integer> prices = new ArrayList<Integer>();
    List<Qqun> qquns = new ArrayList<Qqun>();
    List<Comment> comments = new ArrayList<Comment>();
    List<Message> messages = new ArrayList<Message>();
    JsonArray notices = new JsonArray();
    JsonObject version = new JsonObject();
    /** The customer-service contacts (qq, tel and their hours: sysService) and the function introduction page (introUrl: intro). */
    JsonObject service = new JsonObject();
    /** The courseware pages by sketch id. */
    Map<String, Coursewares> coursewares = new HashMap<String, Coursewares>();
    /** Feedback sent with suggest, in order: uid, content, contact, images. Kept in memory only. */
    transient List<JsonObject> suggestions = new ArrayList<JsonObject>();
    /** Files sent to the upload endpoint, by their URL. Kept in memory only. */
    transient Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Media files served by GET at their path ("/media/..."), by length in bytes; the bytes are made up. */
    Map<String, Long> mediaFiles = new HashMap<String, Long>();

    private final transient Map<String, Role> byToken = new HashMap<String, Role>();
    private final transient Map<String, String> codes = new HashMap<String, String>();
    private final transient SecureRandom random = new SecureRandom();
    private transient long stamp = System.currentTimeMillis();
    /** The clock at load: course times count from here. */
    transient long base = System.currentTimeMillis();
    List<Order> orders = new ArrayList<Order>();
    List<PayLog> payLogs = new ArrayList<PayLog>();
    List<PayLog> coinLogs = new ArrayList<PayLog>();
    /** The orders and logs of the data file, for resetEnrolments. */
    private transient List<Order> seedOrders = new ArrayList<Order>();
    private transient List<PayLog> seedPayLogs = new ArrayList<PayLog>();
    private transient List<PayLog> seedCoinLogs = new ArrayList<PayLog>();
    private transient int logCount;
    /** The enrolments of the data file, for resetEnrolments. */
    private transient List<Enrolment> seedEnrolments = new ArrayList<Enrolment>();
    /** The comments of the data file, for resetEnrolments. */
    private transient List<Comment> seedComments = new ArrayList<Comment>();
    private transient int orderCount;

    static BackendStore load(Path file) throws IOException {
        BackendStore store;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(in, BackendStore.class);
        }
        if (store == null) {
            throw new IOException("empty store file " + file);
        }
        for (User u : store.users) {
            for (Role r : u.roles) {
                r.user = u;
                r.seedBalance = r.balance;
                r.seedCoins = r.coins;
            }
        }
        store.seedEnrolments = new ArrayList<Enrolment>(store.enrolments);
        for (Comment m : store.comments) {
            m.ts = store.base + (long) (m.tsInHours * 3600000L);
        }
        store.seedComments = new ArrayList<Comment>(store.comments);
        for (Order o : store.orders) {
            o.created = store.base + (long) (o.createdInHours * 3600000L);
            o.paid = o.state == 1 || o.refundType == 4 ? o.created : 0;
            o.cancelled = o.state == 3 ? o.created + 30 * 60000L : 0;
            store.seedOrders.add(o.copy());
        }
        for (PayLog l : store.payLogs) {
            l.ts = store.base + (long) (l.tsInHours * 3600000L);
        }
        for (PayLog l : store.coinLogs) {
            l.ts = store.base + (long) (l.tsInHours * 3600000L);
        }
        store.seedPayLogs = new ArrayList<PayLog>(store.payLogs);
        store.seedCoinLogs = new ArrayList<PayLog>(store.coinLogs);
        return store;
    }

    // ---- look-ups (null when absent) ----

    Section section(long id) {
        for (Section s : sections) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Section sectionOfGrade(String gradeId) {
        for (Section s : sections) {
            for (Grade g : s.grades) {
                if (g.id.equals(gradeId)) {
                    return s;
                }
            }
        }
        return null;
    }

    Grade grade(String id) {
        Section s = sectionOfGrade(id);
        if (s != null) {
            for (Grade g : s.grades) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
        }
        return null;
    }

    Subject subject(long id) {
        for (Section s : sections) {
            for (Subject sub : s.subjects) {
                if (sub.id == id) {
                    return sub;
                }
            }
        }
        return null;
    }

    Province province(String code) {
        for (Province p : provinces) {
            if (p.provinceCode.equals(code)) {
                return p;
            }
        }
        return null;
    }

    Province provinceOfCity(String cityCode) {
        for (Province p : provinces) {
            for (City c : p.cities) {
                if (c.areaCode.equals(cityCode)) {
                    return p;
                }
            }
        }
        return null;
    }

    City city(String code) {
        Province p = provinceOfCity(code);
        if (p != null) {
            for (City c : p.cities) {
                if (c.areaCode.equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    School school(String code) {
        for (School s : schools) {
            if (s.schoolCode.equals(code)) {
                return s;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User userByBind(String openId, int type) {
        for (User u : users) {
            if (u.bind3rdInfo != null && u.bind3rdInfo.type == type && openId.equals(u.bind3rdInfo.openId)) {
                return u;
            }
        }
        return null;
    }

    Role roleByUid(String uid) {
        for (User u : users) {
            for (Role r : u.roles) {
                if (r.uid.equals(uid)) {
                    return r;
                }
            }
        }
        return null;
    }

    Role roleByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    // ---- changes ----

    /** A new user with one student role and a fresh uid. */
    User addStudent(String phone) {
        User u = new User();
        u.phone = phone;
        Role r = new Role();
        r.uid = nextUid();
        r.role = 4;
        r.user = u;
        u.roles.add(r);
        users.add(u);
        return u;
    }

    private String nextUid() {
        long max = 100000;
        for (User u : users) {
            for (Role r : u.roles) {
                try {
                    max = Math.max(max, Long.parseLong(r.uid));
                } catch (NumberFormatException ignored) {
                    // non-numeric uids don't take part in numbering
                }
            }
        }
        return String.valueOf(max + 1);
    }

    /** Increasing stamps, used for validTokens and password changes. */
    long nextStamp() {
        stamp = Math.max(stamp + 1, System.currentTimeMillis());
        return stamp;
    }

    /** Gives the role a new access token; its previous one stops working. */
    String issueToken(Role r) {
        if (r.accessToken != null) {
            byToken.remove(r.accessToken);
        }
        r.accessToken = UUID.randomUUID().toString().replace("-", "");
        byToken.put(r.accessToken, r);
        return r.accessToken;
    }

    void revokeToken(Role r) {
        if (r.accessToken != null) {
            byToken.remove(r.accessToken);
            r.accessToken = null;
        }
    }

    /** A new password: every session and validToken of the user stops working. */
    void setPassword(User u, String password) {
        u.password = password;
        u.passwordStamp = nextStamp();
        for (Role r : u.roles) {
            revokeToken(r);
            r.validToken = 0;
        }
    }

    /** Issues a 6-digit code for the phone; it replaces the previous one. */
    String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    String lastCode(String phone) {
        return codes.get(phone);
    }

    // ---- courses, topics, orders ----

    Course course(String sketchId) {
        for (Course c : courses) {
            if (c.sketchId.equals(sketchId)) {
                return c;
            }
        }
        return null;
    }

    Topic topic(String topicId) {
        for (Topic t : topics) {
            if (String.valueOf(t.topicId).equals(topicId)) {
                return t;
            }
        }
        return null;
    }

    /** Start of lesson n (0-based) of the course, in milliseconds. */
    long lessonStart(Course c, int n) {
        return base + (long) (c.startInHours * 3600000L) + n * 7L * 24 * 3600000L;
    }

    long lessonEnd(Course c, int n) {
        return lessonStart(c, n) + c.minutes * 60000L;
    }

    int lessonCount(Course c) {
        return c.courseType == 2 ? Math.max(c.lessons, 1) : 1;
    }

    /** A lesson's id: the sketch id and its number, "200301" for the first lesson of 2003. */
    String lessonId(Course c, int n) {
        return c.sketchId + String.format("%02d", n + 1);
    }

    /** Course status: 1 not started, 4 a lesson is on now, 3 over. */
    int status(Course c, long now) {
        int count = lessonCount(c);
        if (now >= lessonEnd(c, count - 1)) {
            return 3;
        }
        for (int i = 0; i < count; i++) {
            if (now >= lessonStart(c, i) && now < lessonEnd(c, i)) {
                return 4;
            }
        }
        return 1;
    }

    long saleTime(Course c) {
        return base + (long) (c.saleInHours * 3600000L);
    }

    /** Sale status now: the stored one, pre-sale (4) turning 0 at saleTime, and 3 when full. */
    int saleStatus(Course c, long now) {
        if (c.saleStatus == 4 && now >= saleTime(c)) {
            return c.applyCount > 0 && payCount(c) >= c.applyCount ? 3 : 0;
        }
        if (c.saleStatus == 0 && c.applyCount > 0 && payCount(c) >= c.applyCount) {
            return 3;
        }
        return c.saleStatus;
    }

    int payCount(Course c) {
        int n = c.payCount;
        for (Enrolment e : enrolments) {
            if (e.sketchId.equals(c.sketchId) && e.sketchType != 3) {
                n++;
            }
        }
        return n;
    }

    int topicPayCount(Topic t) {
        int n = 0;
        for (Enrolment e : enrolments) {
            if (e.sketchType == 3 && e.sketchId.equals(String.valueOf(t.topicId))) {
                n++;
            }
        }
        return n;
    }

    boolean enrolled(String uid, String sketchId, boolean topic) {
        for (Enrolment e : enrolments) {
            if (e.uid.equals(uid) && e.sketchId.equals(sketchId) && (e.sketchType == 3) == topic) {
                return true;
            }
        }
        return false;
    }

    void enrol(String uid, String sketchId, int sketchType) {
        if (!enrolled(uid, sketchId, sketchType == 3)) {
            Enrolment e = new Enrolment();
            e.uid = uid;
            e.sketchId = sketchId;
            e.sketchType = sketchType;
            enrolments.add(e);
        }
    }

    /** The user's unpaid order for the sketch, or null. */
    Order openOrder(String uid, String sketchId, int sketchType) {
        for (Order o : orders) {
            if (expire(o).state == 0 && o.uid.equals(uid) && o.sketchId.equals(sketchId) && (o.sketchType == 3) == (sketchType == 3)) {
                return o;
            }
        }
        return null;
    }

    Order order(String orderId) {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return expire(o);
            }
        }
        return null;
    }

    /** An unpaid order whose 30 minutes to pay are over is cancelled (the app's pay countdown). */
    private static Order expire(Order o) {
        if (o.state == 0 && System.currentTimeMillis() > o.created + 30 * 60000L) {
            o.state = 3;
            o.cancelled = o.created + 30 * 60000L;
            o.refundType = 2;
        }
        return o;
    }

    Order addOrder(String uid, String sketchId, int sketchType, String price) {
        Order o = new Order();
        o.orderId = String.valueOf(900000 + ++orderCount);
        o.uid = uid;
        o.sketchId = sketchId;
        o.sketchType = sketchType;
        o.price = price;
        o.created = System.currentTimeMillis();
        orders.add(o);
        return o;
    }

    /** Drops every order and the enrolments (and the comments they allowed) made since the load; orders, money and coin logs, balances and coins are the data file's again. */
    void resetEnrolments() {
        orders.clear();
        for (Order o : seedOrders) {
            orders.add(o.copy());
        }
        payLogs = new ArrayList<PayLog>(seedPayLogs);
        coinLogs = new ArrayList<PayLog>(seedCoinLogs);
        enrolments = new ArrayList<Enrolment>(seedEnrolments);
        comments = new ArrayList<Comment>(seedComments);
        for (User u : users) {
            for (Role r : u.roles) {
                r.balance = r.seedBalance;
                r.coins = r.seedCoins;
            }
        }
    }

    /** The lesson's comments, newest first. */
    List<Comment> comments(String courseId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment m : comments) {
            if (m.courseId.equals(courseId)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.ts, a.ts));
        return list;
    }

    /** The user's comment on the lesson, or null. */
    Comment comment(String uid, String courseId) {
        for (Comment m : comments) {
            if (m.uid.equals(uid) && m.courseId.equals(courseId)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Marks the order paid and enrols its user (in every course of a topic, too; a course's coins
     * are returned to the user and the coin log); a recharge goes to the balance and the money log instead.
     */
    void pay(Order o) {
        o.state = 1;
        o.paid = System.currentTimeMillis();
        if (o.sketchType == 0) {
            Role r = roleByUid(o.uid);
            r.balance = String.format(Locale.ROOT, "%.2f", (money(r.balance) + money(o.price)) / 100.0);
            log(payLogs, o.uid, 1, o.price, null, null);
            return;
        }
        enrol(o.uid, o.sketchId, o.sketchType);
        Course paid = o.sketchType == 3 ? null : course(o.sketchId);
        if (paid != null && paid.coins != null) {
            roleByUid(o.uid).coins += Integer.parseInt(paid.coins);
            log(coinLogs, o.uid, 1, null, paid.coins, "报名课程返金币");
        }
        if (o.sketchType == 3) {
            Topic t = topic(o.sketchId);
            for (String id : t.courses) {
                Course c = course(id);
                enrol(o.uid, id, c == null ? 1 : c.courseType);
            }
        }
    }

    /** When the message was sent, in milliseconds. */
    long messageTs(Message m) {
        return base + (long) (m.tsInHours * 3600000L);
    }

    /** A price in yuan ("19.9", null: 0) in fen. */
    static long money(String yuan) {
        return yuan == null || yuan.isEmpty() ? 0 : Math.round(Double.parseDouble(yuan) * 100);
    }

    /** Adds a line to the user's money or coin log, stamped now. */
    PayLog log(List<PayLog> logs, String uid, int payType, String price, String coins, String payInfo) {
        PayLog l = new PayLog();
        l.payId = String.valueOf(700000 + ++logCount);
        l.uid = uid;
        l.payType = payType;
        l.price = price;
        l.coins = coins;
        l.payInfo = payInfo;
        l.ts = System.currentTimeMillis();
        logs.add(l);
        return l;
    }

    /** The user's log lines, newest first. */
    static List<PayLog> logsOf(List<PayLog> logs, String uid) {
        List<PayLog> list = new ArrayList<PayLog>();
        for (PayLog l : logs) {
            if (l.uid.equals(uid)) {
                list.add(l);
            }
        }
        list.sort((a, b) -> Long.compare(b.ts, a.ts));
        return list;
    }

    // ---- teachers: follows, textbooks, teachers' courses ----

    /** The user uid follows the teacher teaId. */
    static final class Follow {
        String uid;
        String teaId;
    }

    /** A textbook version used in the given sections and subjects. */
    static final class Textbook {
        long id;
        String name;
        List<Long> sectionIds = new ArrayList<Long>();
        List<Long> subjectIds = new ArrayList<Long>();
    }

    List<Follow> follows = new ArrayList<Follow>();
    List<Textbook> textbooks = new ArrayList<Textbook>();

    Follow follow(String uid, String teaId) {
        for (Follow f : follows) {
            if (f.uid.equals(uid) && f.teaId.equals(teaId)) {
                return f;
            }
        }
        return null;
    }

    /** Followers in the store plus those outside it. */
    int fans(Role teacher) {
        int n = teacher.fans;
        for (Follow f : follows) {
            if (f.teaId.equals(teacher.uid)) {
                n++;
            }
        }
        return n;
    }

    /** A new course id: one above the highest numeric id. */
    String nextSketchId() {
        long max = 0;
        for (Course c : courses) {
            try {
                max = Math.max(max, Long.parseLong(c.sketchId));
            } catch (NumberFormatException e) {
                // not numeric: not counted
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- script replay and offline downloads ----

    /**
     * A lesson's recorded script (courseId is the lesson id, "200801"): the voice's length in
     * bytes, the chat lines and the doodle actions (page, type 1 draw, 2 clean, 3 page select),
     * times in milliseconds from the start of the recording.
     */
    static final class Script {
        String courseId;
        int voiceBytes;
        List<ScriptLine> chats = new ArrayList<ScriptLine>();
        List<ScriptLine> doodles = new ArrayList<ScriptLine>();
    }

    static final class ScriptLine {
        long time;
        int page;
        int type;
        String text;
    }

    List<Script> scripts = new ArrayList<Script>();

    /** The script recorded for the lesson, or null. */
    Script script(String courseId) {
        for (Script s : scripts) {
            if (s.courseId.equals(courseId)) {
                return s;
            }
        }
        return null;
    }

    /** The course a lesson id belongs to, or null. */
    Course courseOfLesson(String lessonId) {
        for (Course c : courses) {
            for (int n = 0; n < lessonCount(c); n++) {
                if (lessonId(c, n).equals(lessonId)) {
                    return c;
                }
            }
        }
        return null;
    }
}
