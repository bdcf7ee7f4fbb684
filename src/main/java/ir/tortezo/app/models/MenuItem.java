/*
 * Defines drawer menu entries as a base class whose getters return neutral defaults and whose
 * click does nothing. getMenus builds the concrete list as anonymous subclasses bound to the given
 * Activity, with dividers as plain instances made with true. The entries switch a fragment stack,
 * open the store page or external pages, or share a text through a chooser.
 */
package ir.tortezo.app.models;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ir.tortezo.app.R;
import ir.tortezo.app.tortezo.MainActivity;

import java.util.ArrayList;

public class MenuItem {

    /**
     * Dividers rely on the base defaults: icon 0 and an empty title.
     */
    public boolean isDivider = false;

    public MenuItem() {}

    public MenuItem(boolean isDivider) {
        this.isDivider = isDivider;
    }

    public boolean isDivider() {
        return isDivider;
    }

    public int getIconRes() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    public boolean isRegisterationRequired() {
        return false;
    }

    public boolean onLongClick() {
        return false;
    }

    public void onClick() {

    }

    /**
     * The list order is: divider, profile, divider, rate, contact, share, policy. The profile
     * entry needs a MainActivity, because the cast fails for any other activity.
     */
    public static final ArrayList<MenuItem> getMenus(final Activity activity) {
        ArrayList<MenuItem> items = new ArrayList<>();

        items.add(new MenuItem(true));

        items.add(new MenuItem() {
            @Override
            public void onClick() {
                // Stack 3 is switched first and the drawer hidden second. A failed cast or call is
                // caught before hideDrawer runs, so the drawer stays open.
                try {
                    ((MainActivity) activity).getCustomFragmentManager().switchStack(3);
                    ((MainActivity) activity).hideDrawer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public int getIconRes() {
                return R.mipmap.ic_profile;
            }

            @Override
            public String getTitle() {
                return "حساب کاربری";
            }
        });

        items.add(new MenuItem(true));

        items.add(new MenuItem(){
            @Override
            public void onClick() {
                try {
                    // The market scheme targets an installed store app. When no app can handle it,
                    // the ActivityNotFoundException branch opens the store's web page instead.
                    Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);

                    // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it as a separate task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()))
                        );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public int getIconRes() {
                return R.mipmap.ic_rate;
            }

            @Override
            public String getTitle() { return "امتیاز دهی"; }
        });

        items.add(new MenuItem(){
            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://telegram.me/example_channel"));
                // If no app can view the link, the exception is swallowed and the click does
                // nothing.
                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {
                }
            }
            @Override
            public int getIconRes() {
                return R.mipmap.ic_emergency;
            }

            @Override
            public String getTitle() {
                return "ارتباط با ما";
            }
        });

        // Passing false matches the default constructor.
        items.add(new MenuItem(false) {
            @Override
            public void onClick() {
                final String subject = "";
                final String content = "برنامه نمونه رو از لینک زیر دانلود کن!\nhttp://app.example/download.html";
                shareText(activity, subject, content);
            }

            @Override
            public int getIconRes() {
                return R.mipmap.ic_send_to_friend;
            }

            @Override
            public String getTitle() {
                return "ارسال به دوستان";
            }
        });

        items.add(new MenuItem(false) {
            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://app.example/privacy_policy.html"));
                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {

                }
            }

            @Override
            public int getIconRes() {
                return R.mipmap.ic_policy;
            }

            @Override
            public String getTitle() {
                return "شرایط استفاده";
            }
        });

        return items;
    }

    /**
     * A text/plain ACTION_SEND is wrapped in a chooser, so the user picks the target app each
     * time. The share entry passes an empty subject.
     */
    public static void shareText(Activity activity, String subject, String body) {
        Intent txtIntent = new Intent(Intent.ACTION_SEND);
        txtIntent.setType("text/plain");
        txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        txtIntent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(txtIntent,"Share"));
    }
}
