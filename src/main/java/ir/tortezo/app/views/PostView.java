/*
 * Builds a vertical post screen in code: a title bar that can wrap, a cover image, a share bar,
 * HTML body text, and a column of labeled relation links. setPost stores the post, and fillViews
 * copies its fields into child views that init created once; a null post leaves them as they are.
 * Tapping a relation link calls open with that attachment's id, which asks AttachmentDialogShower
 * for a fragment and adds it through the hosting activity's custom fragment manager. setCoverSize
 * or setCoverAspectRetio can resize the cover, and the share bar appears only after
 * setShareOnClickListener is called.
 */
package ir.tortezo.app.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tortezo.app.R;
import ir.tortezo.app.fm.Fragment;
import ir.tortezo.app.fm.FragmentActivity;
import ir.tortezo.app.models.Attachment;
import ir.tortezo.app.models.Post;
import ir.tortezo.app.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class PostView extends LinearLayout {
    private TitleBar titleBar = null;
    private CoverView coverHolder = null;
    private Post post = null;
    private LinearLayout buttonHolder = null;
    private ImageView like = null;
    private ImageView share = null;
    private TextView contentView = null;
    /**
     * Holds one LabeledDetailItem for each relation group that has at least one attachment;
     * fillViews appends them in map iteration order.
     */
    private LinearLayout tableWrapper = null;

    public PostView(Context context) {
        super(context);
        init();
    }

    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        titleBar = new TitleBar(getContext());
        // Lets a long title wrap onto up to four lines instead of being cut to one.
        titleBar.getTitleTextView().setMaxLines(4);
        titleBar.getTitleTextView().setSingleLine(false);
        coverHolder = new CoverView(getContext());
        // The cover starts hidden with a fixed 360-pixel height; fillViews shows it only when the
        // post has media, and the two resize methods replace this size.
        coverHolder.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, 360));
        coverHolder.setBackgroundColor(Color.parseColor("#f8f8f8"));
        coverHolder.setVisibility(GONE);
        buttonHolder = new LinearLayout(getContext());
        buttonHolder.setVisibility(GONE);
        buttonHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The share bar gets Utils.dp(14) of padding at top and bottom and twice that on each
        // side.
        int padding = (int) Utils.dp(14);
        buttonHolder.setPadding(padding * 2, padding, padding * 2, padding);
        buttonHolder.setVisibility(GONE);

        buttonHolder.setBackgroundColor(Color.parseColor("#f5f5f5"));

        like = newIcon();
        like.setImageResource(R.mipmap.like);
        buttonHolder.addView(like);
        // The like icon keeps its slot in buttonHolder but stays hidden. Share is the only visible
        // action, and buttonHolder itself is GONE until a share listener is set.
        like.setVisibility(GONE);

        // Share is offset by Utils.dp(20) from the start of the bar, after the hidden like icon.
        share = newIcon((int)Utils.dp(20), 0, 0, 0);
        share.setImageResource(R.mipmap.share);
        buttonHolder.addView(share);

        addView(titleBar);
        addView(coverHolder);
        addView(buttonHolder);

        contentView = new TextView(getContext());
        int pm = (int) Utils.dp(10);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        contentView.setPadding(pm, pm, pm, pm);
        addView(contentView);

        tableWrapper = new LinearLayout(getContext());
        tableWrapper.setOrientation(VERTICAL);

        addView(tableWrapper);
        // With a null post fillViews returns at once, so the children stay empty until setPost
        // receives a real post.
        setPost(null);
    }

    /**
     * Makes a square icon of Utils.dp(22) per side. The margins are written into the params object
     * after it is attached, and they apply because it is the same object the view holds.
     */
    private ImageView newIcon(int marginStart, int top, int end, int bottom) {
        ImageView view = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams((int) Utils.dp(22), (int) Utils.dp(22));
        view.setLayoutParams(layoutParams);
        layoutParams.setMargins(marginStart, top, end, bottom);
        return view;
    }


    private ImageView newIcon() {
        return newIcon(0, 0, 0, 0);

    }

    /**
     * Sets the cover to an exact size in pixels, replacing the starting 360-pixel height, then
     * requests a new layout so the change shows.
     */
    public void setCoverSize(int width, int height) {
        LayoutParams params = (LayoutParams) coverHolder.getLayoutParams();
        params.width = width;
        params.height = height;
        coverHolder.requestLayout();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContent(Spanned content) {
        contentView.setText(content);
    }


    /**
     * Sizes the cover to this view's measured width and keeps the given height-to-width ratio, so
     * it needs a finished measure pass; before one, the measured width is 0 and so is the cover.
     * For example, a width of 400 and a height of 300 give a ratio of 0.75, and a measured width
     * of 1080 then gives a cover height of 810. A zero or negative width or height gives a ratio
     * of 0 and a cover height of 0.
     */
    public void setCoverAspectRetio(int width, int height) {
        LayoutParams params = (LayoutParams) coverHolder.getLayoutParams();
        float aspect = width > 0 && height > 0 ? (float) height / width : 0;

        params.width = getMeasuredWidth();
        params.height = (int) (getMeasuredWidth() * aspect);

        coverHolder.requestLayout();
    }

    public void hideCover() {
        coverHolder.setVisibility(GONE);
    }

    public void showCover() {
        coverHolder.setVisibility(VISIBLE);
    }

    public void setPost(Post post) {
        this.post = post;
        fillViews();
    }

    public void fillViews() {
        if (post == null)
            return;

        titleBar.setTitle(post.title);
        titleBar.setSubtitle(post.description);

        // A post without media hides the cover. A post with media shows it and passes the media on
        // to CoverView.
        if (post.media == null) {
            hideCover();
        } else {
            showCover();
            coverHolder.setMedia(post.media);
        }

        // The body is parsed as HTML, so tags become styled text instead of showing as literal
        // markup.
        setContent(Html.fromHtml(post.content));

        // Each relation group becomes one labeled row that lists its attachment titles as tappable
        // text; a group with an empty list adds nothing.
        if (post.getRelations() != null && post.getRelations().size() > 0)
            for (Map.Entry<String, ArrayList<Attachment>> entry : post.getRelations().entrySet()) {
                if(entry.getValue().size() == 0)continue;
                LabeledDetailItem view = new LabeledDetailItem(getContext());
                view.setIconResource(0);
                view.setLabel(entry.getKey());
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                for (final Attachment attachment: entry.getValue()) {
                    view.addText(attachment.title, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The attachment is captured as final, so each link opens its own id
                           // and not the last one in the loop.
                           PostView.this.open(attachment.id);
                        }
                    });
                }

                tableWrapper.addView(view);
            }

    }

    /**
     * Does nothing when AttachmentDialogShower returns no fragment for the id. The cast requires
     * this view's context to be the app's FragmentActivity; any other context throws
     * ClassCastException.
     */
    public void open(String id) {
        Fragment fragment = AttachmentDialogShower.getFragment(id);
        if (fragment != null) {
            FragmentActivity activity = (FragmentActivity) getContext();
            activity.getCustomFragmentManager().add(fragment);
        }
    }

    /**
     * Setting a share listener is what makes the share bar visible; until then it stays GONE.
     */
    public void setShareOnClickListener(OnClickListener listener) {
        share.setOnClickListener(listener);
        buttonHolder.setVisibility(VISIBLE);
    }
}
