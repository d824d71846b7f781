// Stand-in for the app's HTTP server: its user directory (teams, accounts and the employees that
// tie an account to a team), kept in memory.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Teams (tenants), accounts and employees. An account may belong to several teams, with one
 * employee id in each; the first membership is the team a login lands in. All methods are
 * thread-safe. Tests may add their own records.
 */
public final class Directory {

    /** A team (tenant): customer id, tenant key, name and the colours of its theme. */
    public static final class Team {
        public final String cid;
        public final String tenantKey;
        public final String name;
        public final String mainColor;
        public final String topBgColor;

        Team(String cid, String tenantKey, String name, String mainColor, String topBgColor) {
            this.cid = cid;
            this.tenantKey = tenantKey;
            this.name = name;
            this.mainColor = mainColor;
            this.topBgColor = topBgColor;
        }
    }

    /** An account: user name, password, display name and contact data; birthday as "MM-dd". */
    public static final class User {
        public final String username;
        final String password;
        public final String name;
        public final String email;
        public final String mobile;
        public final String birthday;

        User(String username, String password, String name, String email, String mobile, String birthday) {
            this.username = username;
            this.password = password;
            this.name = name;
            this.email = email;
            this.mobile = mobile;
            this.birthday = birthday;
        }
    }

    /** An account's identity in one team; its id is the user id (uid) of the app and of IM. */
    public static final class Employee {
        public final String id;
        public final String cid;
        public final String username;
        public final String position;
        public final String department;

        Employee(String id, String cid, String username, String position, String department) {
            this.id = id;
            this.cid = cid;
            this.username = username;
            this.position = position;
            this.department = department;
        }
    }

    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Employee> employees = new ArrayList<>();

    /**
     * The demo data: teams 21001 "Demo Company" and 21002 "Partner Studio"; "demo" / "demo123" is
     * employee 31001 in the first and 20001 in the second team, "alice" / "alice123" is
     * employee 31002 in the first team only. Teams and people are numbered above 20000, as the app
     * keeps cid and uid 1..20000 for its system accounts (helper, robots, assistants).
     */
    public static Directory withDemoData() {
        Directory directory = new Directory();
        directory.addTeam("21001", "tk21001", "Demo Company", "#0560A3", "#0560A3");
        directory.addTeam("21002", "tk21002", "Partner Studio", "#2E7D32", "#FFFFFF");
        directory.addUser("demo", "demo123", "Demo User", "demo@example.com", "13800000001", "01-15");
        directory.addUser("alice", "alice123", "Alice Chen", "alice@example.com", "13800000002", "07-02");
        directory.addEmployee("31001", "21001", "demo", "Product manager", "Product");
        directory.addEmployee("31002", "21001", "alice", "Engineer", "Development");
        directory.addEmployee("20001", "21002", "demo", "Consultant", "Projects");
        return directory;
    }

    private static String key(String username) {
        return username == null ? "" : username.trim().toLowerCase(Locale.ROOT);
    }

    public synchronized Team addTeam(String cid, String tenantKey, String name, String mainColor, String topBgColor) {
        Team team = new Team(cid, tenantKey, name, mainColor, topBgColor);
        teams.put(cid, team);
        return team;
    }

    public synchronized User addUser(String username, String password, String name, String email, String mobile,
                                     String birthday) {
        User user = new User(username, password, name, email, mobile, birthday);
        users.put(key(username), user);
        return user;
    }

    /** Adds the account to the team under that employee id. */
    public synchronized Employee addEmployee(String id, String cid, String username, String position, String department) {
        if (!teams.containsKey(cid) || !users.containsKey(key(username)) || employee(id) != null) {
            throw new IllegalArgumentException("unknown team or account, or employee id in use: " + id);
        }
        Employee employee = new Employee(id, cid, users.get(key(username)).username, position, department);
        employees.add(employee);
        return employee;
    }

    /** @return the account when the password is its password, else null */
    public synchronized User authenticate(String username, String password) {
        User user = users.get(key(username));
        if (user == null || password == null || !user.password.equals(password)) {
            return null;
        }
        return user;
    }

    public synchronized User user(String username) {
        return users.get(key(username));
    }

    public synchronized Team team(String cid) {
        return cid == null ? null : teams.get(cid);
    }

    public synchronized Employee employee(String id) {
        for (Employee employee : employees) {
            if (employee.id.equals(id)) {
                return employee;
            }
        }
        return null;
    }

    /** @return the account's employees, in the order they were added (the first is its home team) */
    public synchronized List<Employee> employeesOf(String username) {
        List<Employee> result = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.username.equalsIgnoreCase(username)) {
                result.add(employee);
            }
        }
        return result;
    }

    public synchronized List<Employee> employeesOfTeam(String cid) {
        List<Employee> result = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.cid.equals(cid)) {
                result.add(employee);
            }
        }
        return result;
    }

    public synchronized List<Team> teams() {
        return Collections.unmodifiableList(new ArrayList<>(teams.values()));
    }
}
