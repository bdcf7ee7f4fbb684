package ir.tortezo.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drasatro.fucktor.net.Config;
import com.drasatro.fucktor.net.Getter;
import com.drasatro.fucktor.net.HttpJsonListener;

import ir.tortezo.app.R;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.MenuItem;
import ir.tortezo.app.fm.OnMenuItemClickListener;
import ir.tortezo.app.fm.SimpleActionBar;
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.DiagnosisTalk;
import ir.tortezo.app.utils.TextUtils;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.BaseDialog;
import ir.tortezo.app.views.NewKeyPadView;
import ir.tortezo.app.views.PopupAlert;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DigitalDiagnosisFragment extends Fragment {

    private View entry = null;
    private TextView entryTxt = null;
    private NewKeyPadView keyPad = null;
    private RecyclerView list = null;
    private Adapter adapter = null;
    private View progress = null, placeHolder = null;
    private FrameLayout frame = null;
    private PopupAlert errorAlert = null;
    private HashMap<String,ArrayList<Attachment>> relations = null;
    private String start = null;
    private boolean loaded = false;

    public DigitalDiagnosisFragment() {
        progress = placeHolder = null;
    }

    /**
     * start is passed when a session is created. It is cleared when the user cancels the entry
     * point.
     */
    public DigitalDiagnosisFragment(String start){
        this();
        this.start = start;
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_digital_diagnosis,null,false);
        frame = (FrameLayout) view.findViewById(R.id.frame);
        entry = view.findViewById(R.id.entry_point);
        entryTxt = (TextView) view.findViewById(R.id.entry_txt);
        list = (RecyclerView) view.findViewById(R.id.list);
        keyPad = (NewKeyPadView) view.findViewById(R.id.keypad);
        progress = view.findViewById(R.id.pr);
        placeHolder = view.findViewById(R.id.ph);
        placeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        keyPad.setKeyPadInputListener(new NewKeyPadView.KeyPadInputListener() {
            @Override
            public void onTyped(Editable e) {

            }

            @Override
            public void onValueReady(String type, Object value) {

                Log.d("DigitalDiagnosisFragment", "onValueReady(" + type + ", " + value + ")");

                // Any JSON or cast failure only prints the trace, and nothing is sent.
                try {
                    if ("input".equalsIgnoreCase(type)) {
                        if (value instanceof String) {
                            String val = (String) value;
                            talk(
                                    new JSONObject()
                                            .put("type", "input")
                                            .put("value", val)
                                    ,
                                    new DiagnosisTalk.SentMessage(val)
                            );
                        }
                    } else if ("radio".equalsIgnoreCase(type)) {
                        // Only one entry is expected from a radio answer. The first non-null key
                        // is sent as the value and its mapped label is shown as the bubble. An
                        // empty map sends nothing.
                        if (value instanceof HashMap) {
                            HashMap<String, String> items = (HashMap<String, String>) value;
                            String key = null;
                            for (Map.Entry<String, String> entry : items.entrySet()) {
                                key = entry.getKey();
                                if (key != null) break;
                            }
                            if (key != null) {
                                talk(
                                        new JSONObject()
                                                .put("type", "radio")
                                                .put("value", key),
                                        new DiagnosisTalk.SentMessage(items.get(key))
                                );
                            }

                        }
                    } else if ("check".equalsIgnoreCase(type)) {
                        if (value instanceof HashMap) {
                            HashMap<String, String> items = (HashMap<String, String>) value;
                            JSONArray arr = new JSONArray();
                            StringBuilder msg = new StringBuilder();
                            int count = 0;
                            // Keys go to the server and labels to the bubble, one per line. The
                            // count check avoids a leading newline, so {a:"x", b:"y"} shows
                            // "x\ny". An empty map still sends an empty array.
                            for (Map.Entry<String, String> item : items.entrySet()) {
                                arr.put(item.getKey());
                                count++;
                                if(count>1){
                                    msg.append('\n');
                                }
                                msg.append(item.getValue());
                            }
                            talk(
                                    new JSONObject()
                                            .put("type", "check")
                                            .put("value", arr),
                                    new DiagnosisTalk.SentMessage(msg.toString())
                            );
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onHintButtonClicked() {

            }

            @Override
            public void onRecordButtonClicked() {

            }

            @Override
            public void onKeyPadButtonClicked() {
                Utils.hideKeyboard(getWindow());
            }
        });

        SimpleActionBar bar = new SimpleActionBar(getActivity(),true);
        bar.setIconResource(R.mipmap.ic_arrow_right);
        bar.setTitle("تشخیص بیماری");
        bar.setOnIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
        bar.setMenuItems(new MenuItem(R.mipmap.ic_refresh));
        bar.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onItemClicked(MenuItem menuItem, int position) {
                resetScenario();
            }
        });
        setActionBar(bar);

        adapter = new Adapter(new ArrayList<DiagnosisTalk.Message>());
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        // Stacking from the end keeps a short conversation at the bottom, as in a chat.
        lm.setStackFromEnd(true);
        list.setLayoutManager(lm);
        list.setAdapter(adapter);

        init();

        return view;
    }

    /**
     * A missing or expired talk is cleared and a fresh session is requested. Otherwise the stored
     * one is resumed from the server.
     */
    public void init(){
        final DiagnosisTalk current = DiagnosisTalk.getCurrent();
        if(current == null||current.isExpired()){
            DiagnosisTalk.setCurrent(null);
            newSession();
        } else {
            current();
        }
    }

    public void startProgressing(){

    }

    public void stopProgressing(){

    }

    public void showProgress(){
        if(progress.getVisibility()!= View.VISIBLE){
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress(){
        if(progress.getVisibility()!= View.GONE){
            progress.setVisibility(View.GONE);
        }
    }

    public void showPlaceHolder(){
        if(placeHolder.getVisibility()!= View.VISIBLE){
            placeHolder.setVisibility(View.VISIBLE);
        }
    }

    public void hidePlaceHolder(){
        if(placeHolder.getVisibility()!= View.GONE){
            placeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The keypad is hidden while the request runs, so no answer can be sent before a session
     * exists.
     */
    public void newSession(){
        hideError();
        hidePlaceHolder();
        showProgress();

        lockKeyPad();

        Getter getter = new Getter(Config.diagnosisCreate(start),new HttpJsonListener(){

            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                super.onSetHeader(conn);
            }

            @Override
            public void onComplete(JSONObject object) {
                hideProgress();
                try {
                    if(object.has("error")){
                        showError();
                    } else {
                        // init(talk) must run before talked() so the current talk exists when
                        // talked() stores the diseases on it.
                        DiagnosisTalk diagnosisTalk = DiagnosisTalk.parseJSONObject(object);
                        init(diagnosisTalk);
                        talked(diagnosisTalk);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream inputStream) {
                hideProgress();
                // On failure the placeholder appears, and tapping it calls init() to retry.
                showPlaceHolder();
                unlockKeyPad();
                super.onError(code, inputStream);
            }
        });
        getter.get();
    }

    public void current(){
        hideError();
        hidePlaceHolder();
        showProgress();

        lockKeyPad();

        Getter getter = new Getter(Config.diagnosisCurrent(),new HttpJsonListener(){

            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                super.onSetHeader(conn);
            }

            @Override
            public void onComplete(JSONObject object) {
                hideProgress();
                try {
                    if(object.has("error")){
                        JSONObject error = object.getJSONObject("error");
                        // Error code 3 here starts a new session instead of showing the network
                        // error.
                        if(error.getInt("code")==3){
                            newSession();
                        } else {
                            showError();
                        }
                    } else {
                        DiagnosisTalk talk = DiagnosisTalk.parseJSONObject(object);
                        // On resume the list is rebuilt from the stored history. talked(talk,
                        // false) then only restores the keypad options and diseases, so history
                        // messages are not appended twice.
                        init(DiagnosisTalk.getMessages());
                        unlockKeyPad();
                        scrollToBottom();
                        talked(talk,false);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream inputStream) {
                showPlaceHolder();
                hideProgress();
                unlockKeyPad();
                super.onError(code, inputStream);
            }
        });
        getter.get();
    }

    public void resetScenario(){
        // Reset is ignored until a session or reply has loaded once.
        if(!loaded) return;
        BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setMessage("آیا مایل به شروع مجدد مکالمه هستید؟");
        dialog.setPositiveButtonTitle("بله");
        dialog.setNegativeButtonTitle("خیر");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                // Button index 0 clears the talk and the list. init() then opens a new session
                // because no current talk remains.
                if(which==0){
                    DiagnosisTalk.setCurrent(null);
                    adapter.empty();
                    init();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The sent message is added to the shared DiagnosisTalk store and to the adapter before the
     * request finishes. On a failed request both copies are removed again, so the list and the
     * store stay in step.
     */
    public void talk(final JSONObject value, final DiagnosisTalk.SentMessage msg){

        Log.d("DigitalDiagnosisFragment", "talk(" + value + ", msg)");

        hideError();
        showProgress();

        lockKeyPad();

        DiagnosisTalk.addMessage(msg);
        adapter.add(msg);
        scrollToBottom();

        Utils.hideKeyboard(getWindow());

        Log.d("DigitalDiagnosis", "talk(" + value + ")");

        Getter getter = new Getter(Config.diagnosisTalk(),new HttpJsonListener(){

            @Override
            public void onSetHeader(HttpURLConnection conn) throws Exception {
                SessionUtils.get().addToken(conn);
                // POST with the JSON body is used only when a value is given.
                if(value!=null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                }
                super.onSetHeader(conn);
            }

            @Override
            public void onComplete(byte[] data) {
                hideProgress();
                // Marks the bubble as delivered once raw data arrives, before the JSON is handled.
                msg.setSent(true);
                adapter.notifyDataSetChanged();
                super.onComplete(data);
            }

            @Override
            public byte[] onPostData() {
                if(value!=null)
                    return value.toString().getBytes();
                return super.onPostData();
            }

            @Override
            public void onComplete(JSONObject object) {
                try {
                    if(object.has("error")) {
                        JSONObject error = object.getJSONObject("error");
                        // Error code 3 drops the current talk. init() then finds none and opens a
                        // new session. Other error codes give the keypad back and show the error.
                        if(error.getInt("code")==3){
                            DiagnosisTalk.setCurrent(null);
                            init();
                        } else {
                            unlockKeyPad();
                            showError();
                        }
                    } else {
                        DiagnosisTalk talk = DiagnosisTalk.parseJSONObject(object);
                        talked(talk);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int code, InputStream inputStream) {
                hideProgress();
                unlockKeyPad();
                adapter.remove(msg);
                DiagnosisTalk.removeMessage(msg);
                super.onError(code, inputStream);
            }
        });
        getter.get();
    }

    public void init(ArrayList<DiagnosisTalk.Message> messages){
        loaded = true;
        adapter.setMessages(messages);
    }

    public void showEntryPointDialog(final DiagnosisTalk.EntryPoint entryPoint){
        Log.d("showEntryPointDialog", "clicked");
        final BaseDialog dialog = new BaseDialog(getActivity());
        if("disease".equalsIgnoreCase(entryPoint.getType()))
            dialog.setMessage("در حال ارزیابی بیماری " + entryPoint.getTitle());
        else
            dialog.setMessage("شروع با علامت " + entryPoint.getTitle());
        dialog.setPositiveButtonTitle("باشه");
        dialog.setNegativeButtonTitle("بیخیال");
        dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onClick(BaseDialog dialog, int which) {
                // Button index 1 leads to a second confirmation. Only index 0 there clears start
                // and the session, so the next session is created without it.
                if(which==1){
                    final BaseDialog dialog1 = new BaseDialog(getActivity());
                    dialog1.setMessage("آیا مایل به لغو ارزیابی این بیماری هستید؟");
                    dialog1.setNegativeButtonTitle("خیر");
                    dialog1.setPositiveButtonTitle("بله");
                    dialog1.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, int which) {
                            if(which==0){
                                start = null;
                                DiagnosisTalk.setCurrent(null);
                                init();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog1.show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stores the talk as current and shows its entry point bar. Tapping the bar opens the cancel
     * dialog.
     */
    public void init(final DiagnosisTalk talk){
        DiagnosisTalk.setCurrent(talk);
        adapter.setMessages(DiagnosisTalk.getMessages());
        final DiagnosisTalk.EntryPoint entryPoint = talk.getEntryPoint();
        if(entryPoint!=null){
            entry.setVisibility(View.VISIBLE);
            if("disease".equalsIgnoreCase(entryPoint.getType()))
                entryTxt.setText("درحال ارزیابی بیماری "+entryPoint.getTitle());
            else
                entryTxt.setText("شروع با علامت "+entryPoint.getTitle());
            entryTxt.setClickable(true);
            entryTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEntryPointDialog(entryPoint);
                }
            });
        } else {
            entry.setVisibility(View.GONE);
        }
    }

    public HashMap<String, ArrayList<Attachment>> getRelations() {
        return relations;
    }

    public void talked(DiagnosisTalk talk){
        talked(talk, true);
    }

    /**
     * With add false, server messages are skipped. Disease cards are still appended to the store
     * and the adapter in both modes.
     */
    public void talked(DiagnosisTalk talk, boolean add){

        loaded = true;
        unlockKeyPad();
        if(add) {

            // A server error message is shown as a received bubble ahead of the normal messages.
            DiagnosisTalk.ReceivedMessage error = null;
            if (talk.getErrorMessage() != null) {
                error = new DiagnosisTalk.ReceivedMessage(talk.getErrorMessage());
            }

            ArrayList<String> messages = talk.messages();

            Log.d("DigitalDiagnosis", "message = " + talk.messages());

            if (error != null) {
                DiagnosisTalk.addMessage(error);
            }
            if (messages != null) {
                // The store and the adapter each get their own ReceivedMessage instance for the
                // same text.
                for (String message : messages) {
                    DiagnosisTalk.addMessage(new DiagnosisTalk.ReceivedMessage(message));
                }
            }

            Log.d("DigitalDiagnosis", "messages = " + DiagnosisTalk.getMessages());

            if (error != null) {
                adapter.add(error);
            }
            if (messages != null) {
                for (String message : messages) {
                    DiagnosisTalk.ReceivedMessage msg = new DiagnosisTalk.ReceivedMessage(message);
                    adapter.add(msg);
                }
            }
        }
        // Options from every reply replace the keypad keys.
        keyPad.setKeySets(talk.getOptions());
        final ArrayList<DiagnosisTalk.Disease> diseases = talk.getDiseases();
        if(diseases!=null){
            if(DiagnosisTalk.getCurrent()!=null){
                DiagnosisTalk.getCurrent().setDiseases(diseases);
            }
            for (DiagnosisTalk.Disease disease : diseases) {
                final DiagnosisTalk.DiseaseMessage message = new DiagnosisTalk.DiseaseMessage(disease);
                DiagnosisTalk.addMessage(message);
                adapter.add(message);
            }
        }
        scrollToBottom();
    }

    private static final class Adapter extends RecyclerView.Adapter<MessageHolder> {

        private ArrayList<DiagnosisTalk.Message> messages = null;

        public Adapter(ArrayList<DiagnosisTalk.Message> messages) {
            this.messages = messages;
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.digital_diagnosis_message_view,null,false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            holder.init(messages.get(position));
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * The caller's list is copied, so later add and remove calls here do not change it.
         */
        public void setMessages(ArrayList<DiagnosisTalk.Message> messages) {
            this.messages = new ArrayList<>();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

        public Adapter add(DiagnosisTalk.Message message) {
            this.messages.add(message);
            notifyDataSetChanged();
            return this;
        }

        public Adapter remove(DiagnosisTalk.Message message) {
            // Removes the first element equal to the given message.
            this.messages.remove(message);
            notifyDataSetChanged();
            return this;
        }

        public Adapter empty(){
            // Removing the list from itself leaves it empty.
            this.messages.removeAll(messages);
            notifyDataSetChanged();
            return this;
        }

        public Adapter add(ArrayList<DiagnosisTalk.Message> messages) {
            this.messages.addAll(messages);
            notifyDataSetChanged();
            return this;
        }
    }

    public static final class MessageHolder extends RecyclerView.ViewHolder {

        private LinearLayout view = null, base = null, diseasesHolder = null;
        private TextView msg = null;

        public MessageHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            view = (LinearLayout) itemView;
            base = (LinearLayout) view.findViewById(R.id.base);
            diseasesHolder = (LinearLayout) view.findViewById(R.id.diseases_holder);
            msg = (TextView) view.findViewById(R.id.msg);
        }

        public void hideDiseasesHolder() {
            if (diseasesHolder.getVisibility() != View.GONE) {
                diseasesHolder.setVisibility(View.GONE);
            }
        }

        public void showDiseasesHolder() {
            if (diseasesHolder.getVisibility() != View.VISIBLE) {
                diseasesHolder.setVisibility(View.VISIBLE);
            }
        }

        public void showMsg() {
            if (msg.getVisibility() != View.VISIBLE) {
                msg.setVisibility(View.VISIBLE);
            }
        }

        public void hideMsg() {
            if (msg.getVisibility() != View.GONE) {
                msg.setVisibility(View.GONE);
            }
        }

        /**
         * Holders are recycled, so every branch resets layout params, visibility, background and
         * gravity. The click listener is cleared first so a reused holder never keeps an earlier
         * disease card's listener.
         */
        public void init(final DiagnosisTalk.Message msgx) {

            msg.setOnClickListener(null);

            if (msgx instanceof DiagnosisTalk.SentMessage) {
                base.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                hideDiseasesHolder();
                showMsg();
                base.setBackgroundResource(R.drawable.chat_out);
                msg.setTextColor(Color.BLACK);
                // Sent bubbles sit on the right. The text is gray until the server answers, when
                // setSent(true) turns it white.
                view.setGravity(Gravity.RIGHT);
                if (((DiagnosisTalk.SentMessage) msgx).isSent()) {
                    msg.setTextColor(Color.WHITE);
                } else {
                    msg.setTextColor(Color.GRAY);
                }
            } else if (msgx instanceof DiagnosisTalk.ReceivedMessage) {
                base.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                hideDiseasesHolder();
                showMsg();
                base.setBackgroundResource(R.drawable.chat_in);
                view.setGravity(Gravity.LEFT);
                msg.setTextColor(Color.BLACK);
            } else if (msgx instanceof DiagnosisTalk.DiseaseMessage) {
                // The disease card is fixed at 70% of the window width. For example, a 1080 px
                // window gives (int)(1080 * 0.7f) = 756 px. Text bubbles switch back to
                // WRAP_CONTENT.
                base.setLayoutParams(new LinearLayout.LayoutParams((int)(Utils.getWindowWidth()*0.7f), LinearLayout.LayoutParams.WRAP_CONTENT));
                showDiseasesHolder();
                hideMsg();
                base.setBackgroundResource(R.drawable.chat_in);
                view.setGravity(Gravity.LEFT);
                DiagnosisTalk.DiseaseMessage dMsg = (DiagnosisTalk.DiseaseMessage) msgx;
                // Disease cards are marked animated before the check below, so they never get the
                // entry animation.
                dMsg.animated(true);
                final DiagnosisTalk.Disease disease = dMsg.getDisease();
                int dp = (int) Utils.dp(5);
                LinearLayout holder = new LinearLayout(view.getContext());
                holder.setOrientation(LinearLayout.VERTICAL);
                // This local TextView shadows the holder's view field inside this branch, which is
                // why the context comes from this.view. After the branch, view refers to the field
                // again.
                TextView view = new TextView(this.view.getContext());
                String html = "<b><font color=\"" + (disease.isEmergency() ? "red" : "blue") + "\">" + TextUtils.convertToPersianDigits(disease.getFormattedPercentage()) + "%</font></b> <b>" + disease.getFullName() + "</b>";
                view.setText(Html.fromHtml(html));
                view.setTextColor(Color.BLACK);
                view.setPadding(dp, dp, dp, dp);
                // A recycled holder may still hold an earlier card, so it is cleared before
                // exactly one card is added.
                diseasesHolder.removeAllViews();
                SeekBar bar = (SeekBar)LayoutInflater.from(this.view.getContext()).inflate(R.layout.bar,null,false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,dp*2,0,dp*2);
                bar.setLayoutParams(params);
                bar.setProgressDrawable(this.view.getResources().getDrawable(disease.isEmergency()?R.drawable.bar_red:R.drawable.bar_blue));
                bar.setEnabled(false);
                bar.setMax(100);
                // The cast truncates, so 73.6 gives progress 73 on a 0..100 bar.
                bar.setProgress((int)disease.getPercentage());
                bar.setThumb(null);
                holder.addView(view);
                holder.addView(bar);
                diseasesHolder.addView(holder);

                // Opens the disease page on fragment stack 2 and switches to that stack. If no
                // fragment matches the URI, the tap does nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Fragment fragment = AttachmentDialogShower.getFragment(disease.getUri());

                        if (fragment == null) {
                            Log.d("DigitalDiagnosisFragment","fragment = null");
                            return;
                        }

                        ((FragmentActivity) v.getContext()).getCustomFragmentManager().add(2, fragment);
                        ((FragmentActivity) v.getContext()).getCustomFragmentManager().switchStack(2);
                    }
                });
            }
            // Text is set for every type, including disease cards, where msg is hidden.
            msg.setText(msgx.getMessage());
            Animation animation = AnimationUtils.loadAnimation(view.getContext(),R.anim.grid_item_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    msgx.animated(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation plays only for messages not yet marked. The end listener marks them,
            // so scrolling back does not replay it.
            if(!msgx.animated())
                view.setAnimation(animation);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            view.requestLayout();
            msg.requestLayout();
        }
    }

    public void scrollToBottom() {
        list.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void showError() {
        // The alert is built once and reused.
        if (errorAlert == null)
            errorAlert = PopupAlert.makeNetErrorAlert(getActivity());
        errorAlert.show(frame);
    }

    public void hideError() {
        // Does nothing if no error was ever shown.
        if (errorAlert == null) return;
        errorAlert.dismiss();
    }

    /**
     * Hiding the keypad is how input is blocked while a request is pending.
     */
    public void lockKeyPad() {
        keyPad.setVisibility(View.GONE);
    }

    public void unlockKeyPad() {
        keyPad.setVisibility(View.VISIBLE);
    }
}
