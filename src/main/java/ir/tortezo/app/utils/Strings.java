/*
 * Holds fixed Persian UI labels as compile-time String constants. Other classes copy these values
 * in when they are compiled, so changing a label means rebuilding the classes that use it.
 */
package ir.tortezo.app.utils;

public final class Strings {

    public static final String SERVICE_CENTER = "مرکز درمانی";

    public static final String SEARCH = "جستجو";

    public static final String TOOLS = "ابزارها";

    public static final String POST = "مطلب";

    public static final String DRUG_DETAILS = "مشخصات دارو";

    public static final String DISEASE_DETAILS = "مشخصات بیماری";

    public static final String SPECIALTY_DETAILS = "مشخصات تخصص";

    public static final String SERVICE_DETAILS = "مشخصات خدمت";

    public static final String SERVICE_PROVIDER = "مرکز خدماتی";

    public static final String SEARCH_SERVICE_CENTER = "جستجو مراکز";

    public static final String SEARCH_CONTENT = "جستجو مطالب";

    public static final String ROBOT_VIEW = "نمایش ربات";

    public static final String PROFILE_VIEW = "پروفایل";

    public static final String PROFILE_EDIT = "تغییر پروفایل";

    /**
     * UPDATING and LOGGING_OUT end with a space and three dots, unlike the other labels.
     */
    public static final String UPDATING = "درحال بروزرسانی ...";

    public static final String LOGGING_OUT = "درحال خروج از سیستم ...";

    public static final String SPECIALIST = "پزشک";

}
