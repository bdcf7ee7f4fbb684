/*
 * Hosts the app's main screen. onCreate first sends the user to the splash, initializer or login
 * activity when setup or registration is incomplete; otherwise it builds four tabs, each backed by
 * its own FragmentStack in the custom fragment manager. A stack-state listener fills each stack
 * with its root fragment on first show and keeps tab bar visibility, title and action bar in step
 * with the active fragment. Deep links from the launch intent or onNewIntent are matched by URI
 * path and open fragments in stack 0 or 2. Listeners registered in onCreate are removed in
 * onDestroy.
 */
package ir.tortezo.app.tortezo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drasatro.fucktor.verc.VersionController;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import ir.tortezo.app.R;
import ir.tortezo.app.components.ConnectionController;
import ir.tortezo.app.components.NotificationCenter;
import ir.tortezo.app.components.SessionUtils;
import ir.tortezo.app.fm.ActionBar;
import ir.tortezo.app.fm.BundleUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.fm.FragmentManager;
import ir.tortezo.app.fm.FragmentStack;
import ir.tortezo.app.fm.OnFragmentStackChanged;
import ir.tortezo.app.fm.SuckView;
import ir.tortezo.app.fragments.ContentMainFragment;
import ir.tortezo.app.fragments.DigitalDiagnosisFragment;
import ir.tortezo.app.fragments.InteractionFragment;
import ir.tortezo.app.fragments.LabTestFragment;
import ir.tortezo.app.fragments.MapViewFragment;
import ir.tortezo.app.fragments.PageViewFragment;
import ir.tortezo.app.fragments.ToolsFragment;
import ir.tortezo.app.models.DiagnosisTalk;
import ir.tortezo.app.models.MenuItem;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.AnimatingIcon;
import ir.tortezo.app.views.AttachmentDialogShower;
import ir.tortezo.app.views.DrawerMenu;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements SessionUtils.SessionChangedListener, NotificationCenter.Delegate {


    private TextView titleBar = null;
    private DrawerMenu drawerMenu = null;
    private DrawerLayout drawerLayout = null;
    private SuckView suckView = null;
    private CommonTabLayout tl = null;
    /**
     * Package-private so MainConnectionDelegate can animate it; every use checks it for null.
     */
    AnimatingIcon aIcon = null;
    private ConnectionController.ConnectionDelegate conDelegate = null;
    /**
     * Package-private so MainConnectionDelegate can set its text and visibility; it must be looked
     * up before the connection delegate is added.
     */
    TextView netStatus = null;
    private FrameLayout actionBarHolder = null;
    private FrameLayout main;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main = (FrameLayout) findViewById(R.id.main);
        drawerMenu = (DrawerMenu) findViewById(R.id.menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs main and drawerMenu, so it must run after their lookups and before any early
        // return.
        initStatusBar();
        // When doNeedInit has started another activity and finished this one, the rest of setup is
        // skipped; conDelegate and delegate then stay null, which removeConnectionDelegate and
        // removeDelegates check for.
        if (doNeedInit()) return;


        suckView = (SuckView) findViewById(R.id.suckv);

        tl = (CommonTabLayout) findViewById(R.id.tl);
        actionBarHolder = (FrameLayout) findViewById(R.id.actionbar_holder);
        netStatus = (TextView) findViewById(R.id.net_status);
        // initTabs uses tl and suckView, and its listener later uses actionBarHolder, so all three
        // are looked up first.
        initTabs();

        initAnimatingIcon();
        drawerMenu.setMenuItems(MenuItem.getMenus(this));

        // The version check runs here only for registered sessions; setting checked stops the
        // first onResume, which follows right after, from repeating it.
        if (SessionUtils.get(this.getApplicationContext()).isRegistered()) {
            App.app.checkVersion(this);
            checked = true;
        }

        addConnectionDelegate();
        addDelegates();
        SessionUtils.get().addSessionChangedListener(this);

    }

    public void addDelegates() {
        // One delegate instance is kept in the field so removeDelegates can unregister exactly the
        // object that was added for all three events.
        NotificationCenter.getInstance().addDelegate(delegate = new NotificationCenter.Delegate() {
            @Override
            public void onReceived(int whichEvent, Object o) {
            }
        }, NotificationCenter.CHAT_LIST_SHOULD_UPDATE);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.MESSAGE_RECEIVED);
        NotificationCenter.getInstance().addDelegate(delegate, NotificationCenter.CHAT_UPDATED);
    }

    public void removeDelegates() {
        if (delegate == null) {
            return;
        }
        NotificationCenter.getInstance().removeDelegate(delegate, NotificationCenter.CHAT_LIST_SHOULD_UPDATE);
        NotificationCenter.getInstance().removeDelegate(delegate, NotificationCenter.MESSAGE_RECEIVED);
        NotificationCenter.getInstance().removeDelegate(delegate, NotificationCenter.CHAT_UPDATED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.get().setExpireable();
        if (aIcon != null) {
            aIcon.setOffScreen();
        }
        // Cleared so the next onResume runs the version check again.
        checked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App app = App.get();
        app.setExpireable(false);
        if (aIcon != null) {
            aIcon.setOffScreen(false);
        }
        // checked is true only between onCreate's own check and the first pause, so a fresh start
        // checks once and each later resume checks again.
        if (!checked) {
            if (SessionUtils.get(this.getApplicationContext()).isRegistered()) {
                App.app.checkVersion(this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.app.expireInitId();
        DiagnosisTalk.setCurrent(null);
        removeConnectionDelegate();
        removeDelegates();
        SessionUtils.get().removeSessionChangedListener(this);
    }

    /**
     * Removes the active fragment of the active stack; does nothing when no stack is active.
     */
    public void back(View v) {
        FragmentStack fs = getCustomFragmentManager().getActiveStack();
        if (fs != null) {
            fs.remove(fs.getActiveFragment());
        }
    }

    public void addConnectionDelegate() {
        // The current status is posted to the new delegate, so net_status shows it at once.
        ConnectionController.getInstance().addDelegate(conDelegate = new MainConnectionDelegate(this), true);
    }


    public void removeConnectionDelegate() {
        if (conDelegate != null) {
            ConnectionController.getInstance().removeDelegate(this.conDelegate);
        }

    }

    /**
     * Returns early when there is no icon; otherwise sets the idle image, four animation frames
     * and a 600 ms duration.
     */
    public void initAnimatingIcon() {
        if (aIcon == null)
            return;
        aIcon.setIdleResource(R.mipmap.up_active);
        aIcon.setAnimatingResources(new int[]
                {R.mipmap.up, R.mipmap.up2, R.mipmap.up3, R.mipmap.up4});
        aIcon.setDuration(600);
    }

    /**
     * Four tab entries and four FragmentStacks are created in the same order, so tab position i
     * maps to stack i; deep links and openFragment rely on 0 = tools, 1 = map, 2 = content, 3 =
     * profile.
     */
    public void initTabs() {
        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new TabEntity("ابزارها", R.mipmap.ic_folder, R.mipmap.ic_bw_folder));
        tabs.add(new TabEntity("مراکز", R.mipmap.ic_map, R.mipmap.ic_bw_map));
        tabs.add(new TabEntity("مطالب", R.mipmap.ic_cells, R.mipmap.ic_bw_cells));
        tabs.add(new TabEntity("پروفایل", R.mipmap.ic_profile, R.mipmap.ic_bw_profile));
        tl.setTabData(tabs);
        tl.setTextsize(0);
        tl.setIndicatorHeight(0.00f);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                Log.d("suckView.isShown()", suckView.isShown() + "");
                // Tab positions are passed straight through as stack indices.
                getCustomFragmentManager().switchStack(position);
            }

            @Override
            public void onTabReselect(int position) {
                // Reselecting the current tab pops its stack back to position 0, the root
                // fragment.
                getCustomFragmentManager().popStackToPos(position, 0);

                Log.d("OnTabSelectListener", "TabReselect");
            }
        });

        FragmentManager fm = getCustomFragmentManager();
        fm.setSuckView(suckView);
        for (int i = 0; i < tabs.size(); ++i) {
            int offset = -1;
            if (i == 0) {
                offset = 10;
            }
            FragmentStack fs = new FragmentStack(offset);
            fm.addStack(fs);
        }

        fm.addOnFragmentStateChanged(new OnFragmentStackChanged() {


            @Override
            public void onShow(FragmentStack fragmentStack) {
                int pos = fragmentStack.getPos();
                // Each tab's stack gets its root fragment the first time it is shown
                if (!fragmentStack.hasAny()) {
                    switch (pos) {
                        case 0:
                            fragmentStack.getFragmentManager().add(pos, new ToolsFragment());
                            break;
                        case 1:
                            fragmentStack.getFragmentManager().add(pos, new MapViewFragment());
                            break;
                        case 2:
                            fragmentStack.getFragmentManager().add(pos, new ContentMainFragment());

                            break;
                        case 3:
                            fragmentStack.getFragmentManager().add(pos, new ir.tortezo.app.fragments.ProfileViewFragment());
                            break;
                    }
                }
                Log.d("onShow", fragmentStack + "");
                Fragment f = fragmentStack.getActiveFragment();
                if (f != null) {
                    // The tab bar is shown or hidden per the active fragment's needShowTabBar.
                    setTabLayoutVisibility(f.needShowTabBar());
                }
                Utils.hideKeyboard(getWindow());
            }

            @Override
            public void onHide(FragmentStack fragmentStack) {
                Log.d("onHide", fragmentStack + "");

            }

            @Override
            public void onFragmentActive(Fragment f) {
                Log.d("onFragmentActive", f + "");
                setTabLayoutVisibility(f.needShowTabBar());
                if (titleBar != null) {
                    titleBar.setText(f.getTitle());
                }
                setActionBar(f.getActionBar());
                Utils.hideKeyboard(getWindow());
            }

            @Override
            public void onActionBarChanged(Fragment f) {
                setActionBar(f.getActionBar());
                Utils.hideKeyboard(getWindow());

            }

            @Override
            public void onSwitch(FragmentStack fragmentStack) {
                Log.d("onSwitch", fragmentStack.toString());
                // Keeps the selected tab in step when a switch comes from code, such as
                // openFragment or a deep link, and not only from a tap.
                tl.setCurrentTab(fragmentStack.getPos());
                {
                    Fragment f;
                    if ((f = fragmentStack.getActiveFragment()) != null) {
                        setActionBar(f.getActionBar());
                    }
                }
                Utils.hideKeyboard(getWindow());
            }
        });
        // Deferred to a posted runnable so that it runs after onCreate returns, once all stacks
        // and the state listener above are registered. A link that started the app is then opened.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                getCustomFragmentManager().switchToHighest();
                handleIntent(getIntent());
            }
        });
        // URLs that AttachmentDialogShower maps to a fragment are opened in the app; any other URL
        // becomes an ACTION_VIEW intent restricted to this app's own package, and a failure to
        // start it, such as no matching activity, is only logged.
        ViewModel.setGlobalClickListener(new ViewModel.GlobalClickListener() {
            @Override
            public void onClick(View sender, String url) {
                Fragment fragment = AttachmentDialogShower.getFragment(url);
                if (fragment == null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        intent.setPackage(MainActivity.this.getApplicationInfo().packageName);
                        MainActivity.this.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    getCustomFragmentManager().add(fragment);
                }
            }
        });
    }

    /**
     * Changes visibility only when it differs: true moves GONE or INVISIBLE to VISIBLE, false
     * moves VISIBLE or INVISIBLE to GONE.
     */
    public void setTabLayoutVisibility(boolean visibility) {
        if (visibility && tl.getVisibility() != View.VISIBLE) {
            tl.setVisibility(View.VISIBLE);
        } else if (!visibility && tl.getVisibility() != View.GONE) {
            tl.setVisibility(View.GONE);
        }
    }

    /**
     * The holder is emptied first, so null clears the bar; a non-null view that is not an
     * ActionBar throws IllegalArgumentException after the old bar has already been removed.
     */
    public void setActionBar(View abar) {
        Log.d("action bar", abar + "");
        actionBarHolder.removeAllViews();
        if (abar != null) {
            if (abar instanceof ActionBar) {
                actionBarHolder.addView(abar);
            } else {
                throw new IllegalArgumentException("actionBar must be an instanceof ActionBar");
            }
        }

    }

    /**
     * Returns true after starting a replacement activity and finishing this one. Checks run in
     * order: first-init time 0 goes to SplashActivity, then not inited goes to
     * InitializerActivity, then unregistered goes to LoginActivity. Example: a nonzero init time,
     * isInited false and no "date" extra starts InitializerActivity.
     */
    public boolean doNeedInit() {
        if (VersionController.getInstance(getApplicationContext()).getFirstInitedTime() == 0) {
            Intent initIntent = new Intent(this, SplashActivity.class);
            startActivity(initIntent);
            finish();
            return true;
        } else if (!VersionController.getInstance(getApplicationContext()).isInited()) {
            Bundle b = getIntent().getExtras();
            // A positive "date" extra lets this start continue although initialization is not
            // finished; registration is then not checked and the method returns false.
            if (b != null && b.getLong("date", 0) > 0) {

            } else {
                Intent initIntent = new Intent(this, InitializerActivity.class);
                finish();
                startActivity(initIntent);
                return true;
            }
        } else if (!SessionUtils.get(getApplicationContext()).isRegistered()) {
            Intent initIntent = new Intent(this, LoginActivity.class);
            startActivity(initIntent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onSessionError(int code) {

    }


    /**
     * Toggles the view between bottom-right and bottom-left; any other gravity, e.g. BOTTOM|LEFT
     * or TOP, becomes BOTTOM|RIGHT. The cast requires the view's parent to give FrameLayout
     * params, and requestLayout applies the change.
     */
    public void changeNetStatusGravity(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
            lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }
        view.requestLayout();

    }


    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void hideDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void openFragment(int stack, Fragment fragment) {
        openFragment(stack, fragment, false);
    }

    public void openFragment(int stack, Fragment fragment, boolean checkTop) {
        openFragment(stack, fragment, checkTop, false);
    }

    /**
     * With checkTop false the fragment is always pushed. With checkTop true it is pushed unless
     * the stack's top has the same class; then override replaces the top, or else nothing is
     * added. Example: the top is ToolsFragment, a ToolsFragment is opened with checkTop true and
     * override false, so the method only switches. The stack is switched to in every case.
     */
    public void openFragment(int stack, Fragment fragment, boolean checkTop, boolean override) {
        FragmentStack fStack = getCustomFragmentManager().getStack(stack);
        Fragment topFragment = fStack.getTop();
        if (!checkTop || !(checkTop && topFragment != null && topFragment.getClass().equals(fragment.getClass()))) {
            getCustomFragmentManager().add(fStack, fragment);
        } else if (override) {
            getCustomFragmentManager().remove(topFragment);
            getCustomFragmentManager().add(fStack, fragment);
        }
        getCustomFragmentManager().switchStack(stack);
    }

    @Override
    public void onSessionChanged() {
        doNeedInit();
    }

    /**
     * Lets the launch intent reuse onNewIntent's routing; it is called from the posted runnable
     * once all stacks exist.
     */
    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            Log.d("MainActivity", "onNewIntent(path = " + path + ")");
            // "/search?q=term" switches to the content stack and posts SEARCHED with the term;
            // without q nothing happens.
            if ("/search".equals(path)) {
                String query = data.getQueryParameter("q");
                if (query != null) {
                    getCustomFragmentManager().switchStack(2);
                    NotificationCenter.getInstance().postNotification(NotificationCenter.SEARCHED, query);
                    Log.d("MainActivity", "q = " + query);

                }
            } else if ("/ddx".equals(path)) {
                // Clears the current diagnosis, pops the tools stack to its root, and pushes a
                // DigitalDiagnosisFragment with the start parameter, which may be null.
                String start = data.getQueryParameter("start");
                DiagnosisTalk.setCurrent(null);
                Log.d("MainActivity", "start = " + start);
                getCustomFragmentManager().popStackToPos(0, 0);
                getCustomFragmentManager().switchStack(0);
                getCustomFragmentManager().add(0, new DigitalDiagnosisFragment(start));

            } else if ("/ddi".equals(path)) {
                // The active fragment is read before the switch; if it is already an
                // InteractionFragment, no second copy is pushed.
                Fragment fragment = getCustomFragmentManager().getStack(0).getActiveFragment();
                getCustomFragmentManager().switchStack(0);
                if (fragment != null) {
                    if (fragment instanceof InteractionFragment) {
                        return;
                    }
                }
                getCustomFragmentManager().add(0, new InteractionFragment());
            } else if ("/test".equals(path)) {
                // The id must parse as an int: "id=42" pushes LabTestFragment with service_id 42,
                // while "id=abc" leaves id at -1 and returns. A literal "-1" is rejected the same
                // way.
                String idChar = data.getQueryParameter("id");
                if (idChar != null) {
                    int id = -1;
                    try {
                        id = Integer.parseInt(idChar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (id == -1) {
                        return;
                    }
                    Fragment fragment = getCustomFragmentManager().getStack(0).getActiveFragment();
                    getCustomFragmentManager().switchStack(0);
                    if (fragment != null) {
                        if (fragment instanceof LabTestFragment) {
                            return;
                        }
                    }
                    getCustomFragmentManager().add(0, new LabTestFragment(BundleUtils.create().put("service_id", id).bundle()));
                }
            } else if ("/content/graph/node".equals(path)) {
                String id = data.getQueryParameter("id");
                if (id != null) {
                    getCustomFragmentManager().switchStack(2);
                    // The node id stays a string under key "id".
                    getCustomFragmentManager().add(2, new PageViewFragment(BundleUtils.create().put("id", id).bundle()));
                }
            }
        }
    }

    /**
     * Set by onCreate's version check and cleared by onPause; read by onResume.
     */
    private boolean checked;
    private NotificationCenter.Delegate delegate = null;

    /**
     * On API 19 and later the status bar becomes translucent, so content draws beneath it; main
     * and drawerMenu are padded down by its height to keep their content below it.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Log.d("MainActivity", "status bahr height = " + getStatusBarHeight());
            main.setPadding(0, getStatusBarHeight(), 0, 0);
            drawerMenu.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and 0 is then returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onReceived(int whichEvent, Object o) {
        if (whichEvent == NotificationCenter.CONNECTION_STATUS) {

        }
    }
}
