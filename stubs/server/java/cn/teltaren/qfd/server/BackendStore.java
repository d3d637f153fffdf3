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
import java.util.Map;
import java.util.UUID;

/**
 * The data the stand-in serves: sections with their grades and subjects, provinces with their
 * cities, schools, and the users with their roles. Gson fills the non-transient fields from the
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
        transient long validToken;
        transient String accessToken;
        transient User user;
    }

    List<Section> sections = new ArrayList<Section>();
    List<Province> provinces = new ArrayList<Province>();
    List<School> schools = new ArrayList<School>();
    List<User> users = new ArrayList<User>();
    JsonArray notices = new JsonArray();
    JsonObject version = new JsonObject();

    private final transient Map<String, Role> byToken = new HashMap<String, Role>();
    private final transient Map<String, String> codes = new HashMap<String, String>();
    private final transient SecureRandom random = new SecureRandom();
    private transient long stamp = System.currentTimeMillis();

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
            }
        }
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
}
