/*
 * Plain holder for onboarding slides, each with a title, a description, an icon resource and a
 * background resource; getModels builds the fixed list of slides.
 */
package ir.tortezo.app.models;

import ir.tortezo.app.R;

import java.util.ArrayList;

public class SplashModel {

    public String title = "";
    public String description = "";
    public int iconRes = 0;
    public int backgroundRes = 0;

    /**
     * The constructors fill a leading subset of the fields; the rest keep "" or 0.
     */
    public SplashModel() {
    }

    public SplashModel(String title) {
        this.title = title;
    }

    public SplashModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * This is the only constructor that sets both resource ids; the shorter ones leave them at 0.
     */
    public SplashModel(String title, String description, int iconRes, int backgroundRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
    }

    /**
     * Builds a new list on each call. Slides appear in the order they are added here.
     */
    public static ArrayList<SplashModel> getModels() {
        // All five slides use the four-argument constructor, each pairing an R.mipmap icon with an
        // R.drawable background.
        ArrayList<SplashModel> list = new ArrayList<>();
        list.add(new SplashModel(
                "سلامت هوشمند تریتا",
                "علامت بیماری خود را بررسی کرده و علت آن را شناسایی کنید!",
                R.mipmap.ic_tools_big,
                R.drawable.splash_bg_1));

        list.add(new SplashModel(
                "مراکز پزشکی",
                "مراکز پزشکی و سلامت نزدیک خود را ببینید.",
                R.mipmap.ic_map_big,
                R.drawable.splash_bg_2));

        list.add(new SplashModel(
                "خدمات پزشکی",
                "در مورد بیماری ها، داروها، آزمایش ها و خدمات پزشکی اطلاعات معتبر به دست بیاورید.",
                R.mipmap.ic_cells_big,
                R.drawable.splash_bg_3));

        list.add(new SplashModel(
                "تفسیر آزمایش",
                "آزمایش خود را مانند یک پزشک تفسیر کنید.",
                R.mipmap.ic_flask_big,
                R.drawable.splash_bg_4));

        list.add(new SplashModel(
                "شروع",
                "همین حالا شروع کنید!!",
                R.mipmap.ic_profile_big,
                R.drawable.splash_bg_5));

        return list;
    }


}
