/*
 * Keeps users in one static list that all methods share and that is guarded by a single lock, and
 * fills each user's fields from a binary array in parseBinary. updateExistingUser is the merge
 * point: it finds the stored user with the same userId and copies new values into it, or stores
 * the incoming user if none is found, then stamps lastUpdate. needUpdate reports true once that
 * stamp is more than a minute old. The two picture getters turn the stored pic value into an
 * avatar URL.
 */
package ir.tortezo.app.models;

import com.drasatro.fucktor.net.Config;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;

import ir.tortezo.app.R;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

@SuppressWarnings("SizeReplaceableByIsEmpty")
public class User implements BinaryImp {

    public static final int                 TYPE_USER               = 1;
    public static final int                 TYPE_ROBOT              = 2;

    /**
     * Every read or change of users goes through this lock, so lookups, adds, removals and
     * getByType see a consistent list.
     */
    private static final Object             lock                    = new Object();
    private static ArrayList<User>          users                   = new ArrayList<>();
    public  boolean                         isSaved                 = false;
    /**
     * -1 stays until parseBinary or a caller sets a real id.
     */
    public  int userId = -1;
    public  String firstName = "";
    public  String lastName = "";
    public  String userName = null;
    public  String number = null;
    public  String pic = null;
    public  int status = -1;
    /**
     * Each new instance gets its own random color; updateExistingUser does not copy it, but from
     * does.
     */
    public  int color = Utils.newRandomColor();
    public  int type = TYPE_USER;
    /**
     * A value of 0 makes needUpdate return true until setUpdated runs.
     */
    public  long                            lastUpdate              = 0;

    public String getName () {
        return firstName + " " + lastName;
    }

    public boolean isOnline () {
        return status == 0;
    }

    /**
     * Returns the stored instance, not the argument, when a match exists, so callers should keep
     * the returned reference. number and color are not merged into the existing entry.
     */
    public static User updateExistingUser (User user) {

        User found = getByUserId(user.userId);

        if (found == null) {
            found = user;
            addUser(user);
        } else {
            found.lastName  = user.lastName;
            found.firstName = user.firstName;
            found.userName  = user.userName;
            found.pic       = user.pic;
            found.type      = user.type;
            found.status    = user.status;
        }

        // Runs on both branches, so a newly added user is also marked fresh.
        found.setUpdated();
        return found;
    }

    /**
     * Linear scan that returns the first match; addUser does not reject duplicate ids, so later
     * entries with the same id are never found here.
     */
    public static final User getByUserId(int userId) {
        synchronized (lock) {
            for (User user : users) {
                if (user.userId == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    public static final void addUser(User user) {
        synchronized (lock) {
            users.add(user);
        }
    }

    /**
     * Matching uses equals, which needs the same userId and all five string fields equal. Only the
     * first match is removed.
     */
    public static final void removeUser(User user) {
        synchronized (lock) {
            for (Iterator<User> itr = users.iterator(); itr.hasNext(); ) {
                User u = itr.next();
                if (u.equals(user)) {
                    itr.remove();
                    break;
                }
            }
        }
    }

    public static void removeAll () {

        if (users == null) {
            return;
        }

        synchronized (lock) {
            try {
                // Removing the list from itself empties it.
                users.removeAll(users);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new list, so the caller can change it without touching the shared list, though the
     * User objects are shared.
     */
    public static final ArrayList<User> getByType(int type) {
        synchronized (lock) {

            ArrayList<User> busers = new ArrayList<User>();

            for (User user : users) {
                if (user.type == type) {
                    busers.add(user);
                }
            }

            return busers;
        }
    }

    @Override
    public String toString() {
        return firstName + " " + lastName;
    }

    public boolean isRobot () {
        // A user whose userName matches "familydoctor" in any case counts as a robot even if type
        // is TYPE_USER.
        return type == TYPE_ROBOT || (userName != null && userName.equalsIgnoreCase("familydoctor"));
    }

    public boolean isUser () {
        return this.type == TYPE_USER;
    }

    public String getPicUrl () {

        if (pic == null) {
            return null;
        }

        // The literal text "null" is treated the same as a missing picture.
        if (pic.equals("null")) {
            return null;
        }

        // Values that already start with "http" are used as full URLs.
        if (pic.startsWith("http")) {
            return pic;
        }

        // For pic "a.jpg" the result is the avatar base, then the size string from resources, then
        // "/a.jpg".
        return Config.avatar() + Utils.getStringResource(R.string.original_cover_size) + "/" + pic;
    }

    public String getPicThumbUrl () {

        if (pic == null) {
            return null;
        }

        if (pic.equals("null")) {
            return null;
        }

        if (pic.startsWith("http")) {
            return pic;
        }

        // Uses a fixed "64" size segment where getPicUrl uses the resource value.
        return Config.avatar() + "64" + "/" + pic;
    }

    public boolean needUpdate () {
        // 60000 ms is one minute. With lastUpdate 0 the difference is the whole clock value, so
        // this is true.
        return (System.currentTimeMillis() - lastUpdate) > 60000;
    }

    public void setUpdated () {
        lastUpdate = System.currentTimeMillis();
    }

    @Override
    public BinaryBase toBinary () {
        return null;
    }

    @Override
    public void parseBinary (BinaryBase base) throws Exception {

        // Element 0 is read and ignored, userId comes from index 1, then type, five strings in
        // field order, and status are read one after another.
        BinaryArray array = base.array();
        BinaryBase.dump(base);

        // the first element is not used
        array.get(0);
        userId    = (int)array.get(1);
        type      = (byte)array.get();
        firstName = BinaryBase.getString(array);
        lastName  = BinaryBase.getString(array);
        userName  = BinaryBase.getString(array);
        number    = BinaryBase.getString(array);
        pic       = BinaryBase.getString(array);
        status    = (int)array.get();
    }

    /**
     * Users are equal when they have the same userId and the same five string fields; status, type
     * and color do not count.
     */
    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    @Override
    public boolean equals (Object o) {

        if (o == null || !(o instanceof User)) {
            return false;
        }

        User u = (User)o;
        // Two nulls in the same string field count as equal.
        return this.userId == u.userId &&
                Objects.equals(this.firstName, u.firstName) &&
                Objects.equals(this.lastName, u.lastName) &&
                Objects.equals(this.userName, u.userName) &&
                Objects.equals(this.number, u.number) &&
                Objects.equals(this.pic, u.pic);
    }

    /**
     * Copies every descriptive field, including color, but leaves userId, isSaved and lastUpdate
     * as they are.
     */
    public void from (User user) {

        this.firstName = user.firstName;
        this.lastName  = user.lastName;
        this.userName  = user.userName;
        this.number    = user.number;
        this.pic       = user.pic;
        this.status    = user.status;
        this.color     = user.color;
        this.type      = user.type;

    }
}
