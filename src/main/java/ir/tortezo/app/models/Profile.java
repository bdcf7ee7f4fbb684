package ir.tortezo.app.models;

import com.solnelor.BinaryArray;

public class Profile {

    public int id = 0;
    public String first_name = "";
    public String last_name = "";
    public String email = "";
    public String mobile_number = "";

    /**
     * Copies name, id and number from a parsed User, which joins the User registry. Email is never
     * set here and stays "". On any exception the profile is returned with whatever was copied
     * before the failure.
     */
    public static final Profile parseBinaryArray(BinaryArray binaryArray) {
        Profile model = new Profile();
        try {
            User user = new User();
            user.parseBinary(binaryArray);
            model.first_name = user.firstName;
            model.last_name = user.lastName;
            model.id = user.userId;
            model.mobile_number = user.number;
            User.updateExistingUser(user);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public String getName() {
        String name = first_name;
        // A last name stored as the literal text "null" is treated as absent.
        if (last_name != null && !last_name.equals("null"))
            name += (" " + last_name);
        return name;
    }

    public String getHint() {
        // Uses the mobile number when it is non-empty, otherwise the email.
        if (mobile_number != null && mobile_number.length() > 0)
            return mobile_number;
        else
            return email;
    }


}
