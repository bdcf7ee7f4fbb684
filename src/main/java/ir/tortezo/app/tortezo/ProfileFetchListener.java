/*
 * Builds the POST body and headers for a profile request and handles the reply for a
 * ProfileViewFragment. The listener shows the fragment's progress dialog on start and hides it on
 * error or completion. A reply that carries a profile array replaces the session profile,
 * broadcasts the session change and reloads the fragment's profile field. Otherwise the reply's
 * message is shown as a toast.
 */
package ir.tortezo.app.tortezo;

import android.widget.Toast;

import com.drasatro.fucktor.net.HttpBinaryListener;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import ir.tortezo.app.components.SessionUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

class ProfileFetchListener extends HttpBinaryListener {
    private final ProfileViewFragment fragment;

    ProfileFetchListener(ProfileViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public byte[] onPostData() {
        // Starts empty, so if building the JSON throws, the body is still sent as just "data=".
        String con = "";
        try {
            JSONObject ob = new JSONObject();
            ob.put("first_name", "");
            if ((1 & 0) != 0) {
                ob.put("last_name", "");
            }
            con = ob.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON is sent as a form-style "data" field, encoded with the platform default
        // charset.
        return ("data=" + con).getBytes();
    }

    @Override
    public void onSetHeader(HttpURLConnection connection) {
        try {
            connection.setRequestMethod("POST");
            // Any failure here, such as a detached fragment returning a null activity, is only
            // printed, and the input and output flags below are still set.
            SessionUtils.get(fragment.getActivity().getApplicationContext()).addToken(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    @Override
    public void onStart() {
        fragment.showProgressDialog();
    }

    @Override
    public void onError(int status_code, InputStream in) {
        fragment.hideProgressDialog();
    }

    @Override
    public void onComplete(BinaryBase map) {
        fragment.hideProgressDialog();
        BinaryMap m;
        try {
            m = map.map();
            // When the session layer reports an error for this reply, it handles the error itself,
            // and nothing below runs.
            if (SessionUtils.get().sendSessionError(m)) {
                return;
            }
            boolean ok = false;
            if (m.has((byte) 5)) {
                ok = (Byte) m.get((byte) 5) > 0;
            }
            String message = "";
            if (m.has((byte) 61)) {
                message = m.getString((byte) 61);
            }
            BinaryArray arr = null;
            if (m.has((byte) 63)) {
                arr = (BinaryArray) m.get((byte) 63);
            }
            // Only the presence of key 63 decides the outcome. If key 61 is missing, the toast
            // text is the empty string.
            if (arr != null) {
                SessionUtils.get().setProfile(arr);
                SessionUtils.get().sendSessionChanged();
                fragment.loadProfile();
            } else {
                Toast.makeText(fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
