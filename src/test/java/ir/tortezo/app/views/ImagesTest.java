/*
 * Opens content through a Host.main link and through ViewModel's global click listener.
 * Host.runUntil then waits until a PageViewFragment or PostViewFragment is active and its image
 * views hold a bitmap. The other two tests build a PostView and a SpinnerProgress inside a plain
 * MainActivity and check layout sizes and animation state directly. assertShows expects a 64 by 64
 * bitmap, the size every image served in these tests is expected to have.
 */
package ir.tortezo.app.views;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.tortezo.app.Host;
import ir.tortezo.app.fragments.PageViewFragment;
import ir.tortezo.app.fragments.PostViewFragment;
import ir.tortezo.app.fragments.Screens;
import ir.tortezo.app.models.view.ViewModel;
import ir.tortezo.app.tortezo.MainActivity;
import ir.tortezo.app.views.modelview.ModelImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Covers and view-model images come from the server through BitmapDownloader and show (the stand-in's are 64x64). */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Before
    public void setUp() {
        Screens.registered();
    }

    @Test
    public void coversAndPageImagesShow() {
        MainActivity main = Host.main("http://site.example/content/graph/node?id=1").get();
        // Both conditions sit in one wait, so the find on the next line cannot come back null.
        Host.runUntil(() -> Screens.active(main) instanceof PageViewFragment
                && Screens.find(Screens.active(main).getView(), v -> v instanceof ModelImageView) != null);
        assertShows(((ModelImageView) Screens.find(Screens.active(main).getView(), v -> v instanceof ModelImageView)).img);

        // The listener is given no view, only the link, and that alone must open the post screen.
        ViewModel.getGlobalOnClickListener().onClick(null, "http://site.example/content/post/1");
        Host.runUntil(() -> Screens.active(main) instanceof PostViewFragment);
        View cover = Screens.find(Screens.active(main).getView(), v -> v instanceof CoverView);
        assertShows(((URLImageView) Screens.find(cover, v -> v instanceof URLImageView)).img);
    }

    @Test
    public void aCoverTakesItsMediaAspect() {
        MainActivity main = Host.main(null).get();
        PostView post = new PostView(main);
        // The post is measured first so it has a width; the cover size is derived from that width.
        post.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // The cover keeps the media's aspect at the full 1600 width: 1600 × 1080 / 1920 gives a
        // height of 900.
        post.setCoverAspectRetio(1920, 1080);
        View cover = Screens.find(post, v -> v instanceof CoverView);
        assertEquals(1600, cover.getLayoutParams().width);
        assertEquals(900, cover.getLayoutParams().height);
    }

    @Test
    public void aSpinnerTurnsWhileShownAndStopsWhenHidden() {
        MainActivity main = Host.main(null).get();
        SpinnerProgress spinner = new SpinnerProgress(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(spinner);
        // Going from GONE to VISIBLE starts the spin animation, and GONE clears it again.
        spinner.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
        assertNotNull(spinner.getAnimation());
        spinner.setVisibility(View.GONE);
        assertNull(spinner.getAnimation());
        spinner.setVisibility(View.VISIBLE);
        spinner.startSpinning();
        // Even after an explicit startSpinning, INVISIBLE drops the animation just as GONE does.
        spinner.setVisibility(View.INVISIBLE);
        assertNull(spinner.getAnimation());
    }

    private static void assertShows(ImageView image) {
        // The wait skips any drawable that is not yet a BitmapDrawable, so the size check only
        // sees the loaded image.
        Host.runUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Drawable d = image.getDrawable();
        assertEquals(64, ((BitmapDrawable) d).getBitmap().getWidth());
        assertEquals(64, ((BitmapDrawable) d).getBitmap().getHeight());
    }
}
