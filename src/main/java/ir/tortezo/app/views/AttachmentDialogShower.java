/*
 * Turns attachment links into screens. getFragment maps a URL whose path starts with a known
 * /content/ prefix to the matching view fragment and passes an "id" argument built from the path.
 * show builds a BaseDialog whose caption depends on a /description/ prefix; its positive button
 * starts an activity carrying that id. pathParts and getId are the shared parsing helpers that
 * both methods use.
 */
package ir.tortezo.app.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ir.tortezo.app.fm.BundleUtils;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fragments.DiseaseViewFragment;
import ir.tortezo.app.fragments.DrugViewFragment;
import ir.tortezo.app.fragments.PostViewFragment;
import ir.tortezo.app.fragments.ServiceCenterViewFragment;
import ir.tortezo.app.fragments.ServiceFragment;
import ir.tortezo.app.fragments.ServiceProviderFragment;
import ir.tortezo.app.fragments.SpecialistViewFragment;
import ir.tortezo.app.fragments.SpecialtyFragment;
import ir.tortezo.app.fragments.UserProfileViewFragment;
import ir.tortezo.app.models.Attachment;

import java.net.URL;

public class AttachmentDialogShower {

  /**
   * Returns null for an unknown prefix, or when the URL can't be parsed, because the exception is
   * caught and logged. Each prefix ends in a slash, so "/content/service/" never matches a
   * "/content/service-provider/" path and branch order doesn't matter. For a path
   * "/content/drug/42" the result is a DrugViewFragment with id "drug/42".
   */
  public static final Fragment getFragment(final String uri) {
    if (uri == null)
      throw new IllegalArgumentException("uri == null");
    Log.d(AttachmentDialogShower.class.getSimpleName(), "uri = " + uri);
    Fragment fragment = null;
    try {
      URL url = new URL(uri);
      if (url.getPath().startsWith("/content/post/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new PostViewFragment(bu.bundle());
      } else if (url.getPath().startsWith("/content/drug/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new DrugViewFragment(bu.bundle());
      } else if (url.getPath().startsWith("/content/disease/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new DiseaseViewFragment(bu.bundle());
      } else if (url.getPath().startsWith("/content/service-center/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new ServiceCenterViewFragment(bu.bundle());
      } else if (url.getPath().startsWith("/content/service-provider/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new ServiceProviderFragment(bu.bundle());
      }else if (url.getPath().startsWith("/content/specialist/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new SpecialistViewFragment(bu.bundle());
      }else if (url.getPath().startsWith("/content/user/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new UserProfileViewFragment(bu.bundle());
      }else if (url.getPath().startsWith("/content/service/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new ServiceFragment(bu.bundle());
      }else if (url.getPath().startsWith("/content/specialty/")) {
        BundleUtils bu = BundleUtils.create().put("id", getId(AttachmentDialogShower.pathParts(url.getPath())));
        fragment = new SpecialtyFragment(bu.bundle());
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return fragment;
  }


  /**
   * The caption starts as the attachment title and keeps it only when attachment.id fails to parse
   * as a URL. Every parsed path replaces it, and unmatched paths get "show " plus the path. The id
   * stays null for service-provider, specialty and unmatched paths.
   */
  public static final void show(final Attachment attachment, final Activity activity) {
    final BaseDialog dialog = new BaseDialog(activity);
    String caption = attachment.title;
    Log.d("Attachment.id", attachment.id + "");
    // Every branch, the catch included, assigns id, which Java requires before it is copied into
    // clickId.
    String id;

    try {
      URL url = new URL(attachment.id);
      if (url.getPath().startsWith("/description/post/")) {
        caption = "نمایش مطلب";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      } else if (url.getPath().startsWith("/description/drug/")) {
        caption = "نمایش دارو";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      } else if (url.getPath().startsWith("/description/disease/")) {
        caption = "نمایش بیماری";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      } else if (url.getPath().startsWith("/description/service/")) {
        caption = "نمایش سرویس";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      } else if (url.getPath().startsWith("/description/specialist/")) {
        caption = "نمایش متخصص";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      }else if (url.getPath().startsWith("/description/service-provider/")) {
        caption = "نمایش خدمت دهنده";
        id = null;
      }else if (url.getPath().startsWith("/description/service-center/")) {
        caption = "نمایش مرکز خدماتی";
        id = getId(AttachmentDialogShower.pathParts(url.getPath()));
      }else if (url.getPath().startsWith("/description/specialty/")) {
        caption = "نمایش تخصص";
        id = null;
      }
      else {
        caption = "show " + url.getPath();
        id = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      id = null;
    }
    String msg = attachment.title;
    dialog.setTitle(caption);
    dialog.setMessage(msg);
    dialog.setPositiveButtonTitle("بله");
    dialog.setNegativeButtonTitle("خیر");
    // A final copy, so the anonymous listener can capture the value.
    final String clickId = id;
    dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
      @Override
      public void onClick(BaseDialog _dialog, int which) {
        // The dialog closes on any button, and only non-negative choices go on to start the
        // activity.
        _dialog.dismiss();
        if (which == BaseDialog.BUTTON_NEGATIVE)
          return;
        // A failure to start the activity is logged rather than thrown, so the click handler can't
        // crash the caller.
        try {
          Intent intent = new Intent(activity, null);
          Bundle bundle = new Bundle();
          bundle.putString("id", clickId);
          intent.putExtras(bundle);
          activity.startActivity(intent);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    dialog.show();
  }

  /**
   * The split keeps a leading empty element and drops trailing ones. Both "/content/post/7" and
   * "/content/post/7/" give ["", "content", "post", "7"].
   */
  public static String[] pathParts(String path) {
    return path.split("/");
  }

  /**
   * Joins the last two segments, so the parts above give "post/7". Fewer than three parts, as from
   * a path "/x", give null.
   */
  public static String getId(String[] path) {
    String id = null;
    if(path.length >= 3)
      id = path[path.length - 2] + "/" + path[path.length - 1];
    Log.d(AttachmentDialogShower.class.getSimpleName(), "id = " + id);
    return id;
  }
}
