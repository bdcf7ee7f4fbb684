/*
 * Builds a tree of UI element models, writes it to and reads it back from a binary array format,
 * and turns each node into an Android view. parse reads a group flag and a class id, picks the
 * matching subclass and hands the rest of the array to parseBinary, which reads the subtype, the
 * property map and, for groups, each child recursively; toBinary writes the same fields in the
 * same order. Properties are keyed by the integer ids in Properties and hold packed sizes, colors,
 * gravity flags and corner radii. createLayoutParams and createView decode them into margins,
 * padding and a background, and createView then notifies the state listener. One static click
 * listener is shared by every model.
 */
package ir.tortezo.app.models.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryImp;
import com.solnelor.BinaryMap;

import ir.tortezo.app.utils.Utils;
import ir.tortezo.app.views.modelview.ModelBarView;
import ir.tortezo.app.views.modelview.ModelCachedStackGroupView;
import ir.tortezo.app.views.modelview.ModelCardGroupView;
import ir.tortezo.app.views.modelview.ModelDividerView;
import ir.tortezo.app.views.modelview.ModelImageView;
import ir.tortezo.app.views.modelview.ModelInlineGroupView;
import ir.tortezo.app.views.modelview.ModelLinkGroupView;
import ir.tortezo.app.views.modelview.ModelListGroupView;
import ir.tortezo.app.views.modelview.ModelMapView;
import ir.tortezo.app.views.modelview.ModelSliderGroupView;
import ir.tortezo.app.views.modelview.ModelStackGroupView;
import ir.tortezo.app.views.modelview.ModelTabGroupView;
import ir.tortezo.app.views.modelview.ModelTableGroupView;
import ir.tortezo.app.views.modelview.ModelTextView;
import ir.tortezo.app.views.modelview.ModelVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ViewModel implements BinaryImp {

    /**
     * Keys are ids from Properties; values are boxed Integers for sizes, colors and gravity and
     * boxed Floats for corner radii, as the casts in createLayoutParams, createView and
     * initBackground expect. Stays null until the first setProperty.
     */
    private HashMap<Integer, Object> properties = null;
    // # class-id
    private int classId = 0;
    /**
     * Read from and written to the stream as a single byte; createView checks it only for stack
     * groups.
     */
    private int subtypeId = 0;

    /**
     * parseBinary copies this listener to each child as the child is parsed, so a listener set on
     * a group after parsing does not reach children that already exist.
     */
    private OnStateChangedListener onStateChangedListener;
    /**
     * Static, so one listener serves every model in the process and setting it replaces it for all
     * of them.
     */
    private static GlobalClickListener onClick;

    public ViewModel() {

    }

    public ViewModel(int subtypeId) {
        this.subtypeId = subtypeId;
    }

    protected void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * Same as the two-argument form with no creation listener.
     */
    public static final ViewModel parse(BinaryBase base) throws Exception {
        return parse(base, null);
    }

    /**
     * Successive get() calls read the fields in the order toBinary writes them: group flag, class
     * id, then subtype, property map and, for groups, the children array, with the last three read
     * by parseBinary. Any exception from a cast or a short array propagates to the caller.
     */
    public static final ViewModel parse(BinaryBase base, OnModelCreatedListener l) throws Exception {
        BinaryArray array = base.array();
        byte isGroup = (Byte) array.get();
        byte classId = (Byte) array.get();
        ViewModel model = null;
        // A flag of 0 means a leaf; any other value means a group. Ids outside the known ranges
        // fall back to a plain ViewModel or ViewGroupModel, for which createView returns null.
        if (isGroup == 0) {
            if (classId == 1) model = new TextViewModel();
            else if (classId == 2) model = new ImageViewModel();
            else if (classId == 3) model = new VideoViewModel();
            else if (classId == 4) model = new BarViewModel();
            else if (classId == 5) model = new MapViewModel();
            else if (classId == 6) model = new DividerViewModel();
            else model = new ViewModel();
        } else {
            if (classId == 1) model = new CardGroupModel();
            else if (classId == 2) model = new InlineGroupModel();
            else if (classId == 3) model = new LinkGroupModel();
            else if (classId == 4) model = new ListGroupModel();
            else if (classId == 5) model = new SliderGroupModel();
            else if (classId == 6) model = new StackGroupModel();
            else if (classId == 7) model = new TabGroupModel();
            else if (classId == 8) model = new TableGroupModel();
            else model = new ViewGroupModel();
        }
        // The id is stored even for fallback models, so toBinary writes the same id back out.
        model.setClassId(classId);
        // Must come after the two bytes above are read, since parseBinary continues from the next
        // field of the same array.
        model.parseBinary(array);
        return model;
    }

    @Override
    public void parseBinary(BinaryBase base) throws Exception {
        BinaryArray out = base.array();
        // The subtype arrives as a byte, so it ranges from -128 to 127.
        subtypeId = (byte) out.get();
        BinaryMap map = (BinaryMap) out.get();
        int propertiesCount = map.getEntriesCount();
        for (int i = 0; i < propertiesCount; i++) {
            int key = (int) map.getKeyAtIndex(i);
            Object val = map.getValueAtIndex(i);
            // Goes through setProperty, so the property map is created only when the stream holds
            // at least one entry.
            setProperty(key, val);
        }
        // Only groups carry a children array after the property map; a leaf's record ends here.
        if (this instanceof ViewGroupModel) {
            ViewGroupModel g = (ViewGroupModel) this;
            BinaryArray childrenArray = (BinaryArray) out.get();
            ArrayList<ViewModel> list = new ArrayList<>();
            int len = childrenArray.getCount();
            for (int i = 0; i < len; i++) {
                // Each child is itself a full record in the layout parse expects, so nesting is as
                // deep as the data.
                ViewModel model = ViewModel.parse((BinaryArray) childrenArray.get(i));
                model.setOnStateChangedListener(getOnStateChangedListener());
                list.add(model);
            }
            g.setChildren(list);
        }
    }

    /**
     * Mirrors parse and parseBinary field by field; class id and subtype are narrowed to single
     * bytes, so only values from -128 to 127 come back unchanged.
     */
    @Override
    public BinaryBase toBinary() {
        BinaryArray array = new BinaryArray();
        boolean isGroup = (this instanceof ViewGroupModel);
        if (isGroup) array.add((byte) 1);
        else array.add((byte) 0);
        array.add((byte) getClassId());
        array.add((byte) getSubTypeId());
        array.add(getPropertyMap());
        if (isGroup) {
            BinaryArray childrenArray = new BinaryArray();
            ViewGroupModel g = (ViewGroupModel) this;
            int childCount = g.getChildCount();
            // An empty children array is still written for a group with no children, so
            // parseBinary always finds one to read.
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    childrenArray.add(g.getChildAt(i).toBinary());
                }
            }
            array.add(childrenArray);
        }
        return array;
    }

    /**
     * Builds a new BinaryMap holding every entry on each call.
     */
    public BinaryMap getPropertyMap() {
        // An empty map when no property was ever set, so parseBinary always reads a map back.
        if (properties == null) return new BinaryMap();
        BinaryMap out = new BinaryMap();

        Iterator<Map.Entry<Integer, Object>> it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Object> pair = it.next();
            Object val = pair.getValue();
            int key = pair.getKey();
            out.put(key, val);
        }
        return out;
    }

    public int getClassId() {
        return classId;
    }

    public int getSubTypeId() {
        return subtypeId;
    }

    public ViewModel setSubtype(int subtype) {
        subtypeId = subtype;
        return this;
    }

    /**
     * Returns the live map itself, or null if no property has been set.
     */
    public HashMap<Integer, Object> getProperties() {
        return properties;
    }

    public Object getProperty(int key) {
        return properties != null ? properties.get(key) : null;
    }

    public ViewModel setProperty(int key, Object value) {
        // The map is created on the first write. Until then getProperty returns null and
        // getPropertyMap returns an empty map.
        if (properties == null) properties = new HashMap<>();
        properties.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Renders entries as "[1=x, 2=y]" in the HashMap's iteration order, or "[]" when there are
     * none.
     */
    private String propertiesToString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (properties != null) {
            Set<Map.Entry<Integer, Object>> set = properties.entrySet();
            Iterator<Map.Entry<Integer, Object>> entries = set.iterator();
            for (int i = 0; entries.hasNext(); i++) {
                Map.Entry<Integer, Object> entry = entries.next();
                if (i > 0) builder.append(", ");
                builder.append(entry.getKey()
                        + "=" + entry.getValue());
            }
        }
        builder.append("]");
        return builder.toString();
    }

    public String toString(int padding) {
        // Example for a stack group holding one text view, at padding 0: "ViewGroup(6, 0)[]", a
        // newline, "{", a newline, "    View(1, 0)[…]", a newline, "}". Each level of nesting
        // indents by four more spaces.
        StringBuilder builder = new StringBuilder();
        if (this instanceof ViewGroupModel) {
            builder.append(repeat(' ', padding));
            builder.append("ViewGroup(" + getClassId() + ", " + getSubTypeId() + ")");
            builder.append(propertiesToString());
            builder.append("\n" + repeat(' ', padding));
            builder.append("{");

            ViewGroupModel g = (ViewGroupModel) this;
            int len = g.getChildCount();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    ViewModel m = g.getChildAt(i);
                    builder.append("\n");
                    builder.append(m.toString(padding + 4));
                }
            }

            builder.append("\n" + repeat(' ', padding));
            builder.append("}");
        } else {
            builder.append(repeat(' ', padding));
            builder.append("View(" + getClassId() + ", " + getSubTypeId() + ")");
            builder.append(propertiesToString());
        }
        return builder.toString();
    }

    private static final String repeat(char c, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) builder.append(c);
        return builder.toString();
    }

    /**
     * Size units stored in the top bits by createSize. AUTO and MATCH become WRAP_CONTENT and
     * MATCH_PARENT in createLayoutParams, whatever size they carry.
     */
    public static final int SIZE_AUTO = 0x0;
    public static final int SIZE_MATCH = 0x1;
    public static final int SIZE_TYPE_DP = 0x2;
    public static final int SIZE_TYPE_PX = 0x3;
    public static final int SIZE_TYPE_PT = 0x4;

    public static final class Properties {
        public static final int WIDTH = 1,
                HEIGHT = 2,
                MARGIN = 3,
                PADDING = 4,
                MARGIN_LEFT = 5,
                MARGIN_RIGHT = 6,
                MARGIN_TOP = 7,
                MARGIN_BOTTOM = 8,
                PADDING_LEFT = 9,
                PADDING_TOP = 10,
                PADDING_RIGHT = 11,
                PADDING_BOTTOM = 12,
                RADIUS = 13,
                RADIUS_TOP_LEFT = 14,
                RADIUS_TOP_RIGHT = 15,
                RADIUS_BOTTOM_LEFT = 16,
                RADIUS_BOTTOM_RIGHT = 17,
                BACKGROUND_COLOR = 18,
                GRAVITY = 19,
                PARENT_GRAVITY = 20,
                BORDER_COLOR = 21,
                BORDER_WIDTH = 22;
    }

    /**
     * An absent width reads as 0, which decodes as unit SIZE_AUTO with size 0, so
     * createLayoutParams then uses WRAP_CONTENT.
     */
    public int getWidth() {
        Object width = getProperty(Properties.WIDTH);
        if (width == null) return 0;
        return (int) width;
    }

    public ViewModel setBorder(int width, int color) {
        setBorderWidth(width);
        setBorderColor(color);
        return this;
    }

    /**
     * Stores the value as given; the two-argument overload packs a unit and a size first.
     */
    public ViewModel setBorderWidth(int width) {
        setProperty(Properties.BORDER_WIDTH, width);
        return this;
    }

    public ViewModel setBorderWidth(int type, int size) {
        setBorderWidth(createSize(type, size));
        return this;
    }

    public ViewModel setBorderColor(int color) {
        setProperty(Properties.BORDER_COLOR, color);
        return this;
    }

    public ViewModel setWidth(int type, int size) {
        return setProperty(Properties.WIDTH, createSize(type, size));
    }

    public int getHeight() {
        Object height = getProperty(Properties.HEIGHT);
        if (height == null) return 0;
        return (int) height;
    }

    public ViewModel setHeight(int type, int size) {
        return setProperty(Properties.HEIGHT, createSize(type, size));
    }

    /**
     * The value must be a packed size, because createView decodes it with getCalculatedSize. For
     * example, setPadding(createSize(SIZE_TYPE_DP, 8)) gives Utils.dp(8) pixels on each side.
     */
    public ViewModel setPadding(int val) {
        setProperty(Properties.PADDING, val);
        return this;
    }

    /**
     * Each side overrides the all-sides PADDING value in createView, whatever order the two were
     * set in.
     */
    public ViewModel setPadding(int l, int t, int r, int b) {
        setProperty(Properties.PADDING_LEFT, l);
        setProperty(Properties.PADDING_TOP, t);
        setProperty(Properties.PADDING_RIGHT, r);
        setProperty(Properties.PADDING_BOTTOM, b);
        return this;
    }

    public ViewModel setGravity(int g) {
        return setProperty(Properties.GRAVITY, g);
    }

    public ViewModel setParentGravity(int g) {
        return setProperty(Properties.PARENT_GRAVITY, g);
    }

    public final static int createSize(int sizeType, int size) {
        // Packs a unit into the top 3 bits and a size into the low 29 bits. For example,
        // createSize(SIZE_TYPE_DP, 16) is (2 << 29) | 16, which is 0x40000010. getSize and
        // getSizeUnit return 16 and 2 for it. A non-negative size below 2^28 with a unit from 0 to
        // 3 comes back unchanged.
        return ((sizeType << 29) | ((size << 3) >> 3));
    }

    public final static int getSizeUnit(int size) {
        return size >> 29;

    }

    public final static int getSize(int size) {
        return (size << 3) >> 3;
    }

    /**
     * Only DP and PX produce a nonzero result; AUTO, MATCH, PT and any other unit return 0. For
     * example, createSize(SIZE_TYPE_PX, 24) gives 24, and createSize(SIZE_TYPE_DP, 24) gives
     * Utils.dp(24) cut to an int.
     */
    public final static int getCalculatedSize(int size) {
        int unit = getSizeUnit(size);
        int value = getSize(size);

        Log.d("ViewModel", "unit = " + unit + ", size = " + value);
        if (unit == SIZE_TYPE_DP) {
            return (int) Utils.dp(value);
        } else if (unit == SIZE_TYPE_PX) {
            return value;
        }
        return 0;
    }

    /**
     * Model-side gravity bits, translated into Android Gravity flags by getAndroidGravity and
     * getAndroidParentGravity. GRAVITY_NONE has no Android counterpart.
     */
    public static final int GRAVITY_NONE = 0x1;
    public static final int GRAVITY_LEFT = 0x2;
    public static final int GRAVITY_TOP = 0x4;
    public static final int GRAVITY_RIGHT = 0x8;
    public static final int GRAVITY_BOTTOM = 0x10;
    public static final int GRAVITY_CENTER_HORIZONTAL = 0x20;
    public static final int GRAVITY_CENTER_VERTICAL = 0x40;
    public static final int GRAVITY_CENTER = ViewModel.GRAVITY_CENTER_HORIZONTAL | ViewModel.GRAVITY_CENTER_VERTICAL;

    public ViewGroup.MarginLayoutParams createLayoutParams() {
        int widthUnit = getSizeUnit(getWidth());
        int heightUnit = getSizeUnit(getHeight());

        Log.d("ViewModel", "dimension(" + widthUnit + ", " + heightUnit + ")");

        int width = -1;
        int height = -1;
        if (widthUnit == ViewModel.SIZE_AUTO) width = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (widthUnit == ViewModel.SIZE_MATCH) width = ViewGroup.LayoutParams.MATCH_PARENT;
        else width = getCalculatedSize(getWidth());

        if (heightUnit == ViewModel.SIZE_AUTO) height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (heightUnit == ViewModel.SIZE_MATCH) height = ViewGroup.LayoutParams.MATCH_PARENT;
        else height = getCalculatedSize(getHeight());

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);

        Object margin = getProperty(Properties.MARGIN);
        int marginL = 0;
        int marginT = 0;
        int marginR = 0;
        int marginB = 0;

        // MARGIN fills all four sides first; any per-side property set below then replaces its own
        // side.
        if (margin != null) {
            marginL = marginT = marginR = marginB = getCalculatedSize((Integer) margin);
        }

        Object ml = getProperty(Properties.MARGIN_LEFT);
        if (ml != null) {
            marginL = getCalculatedSize((Integer) ml);
        }

        Object mt = getProperty(Properties.MARGIN_TOP);
        if (mt != null) {
            marginT = getCalculatedSize((Integer) mt);
        }

        Object mr = getProperty(Properties.MARGIN_RIGHT);
        if (mr != null) {
            marginR = getCalculatedSize((Integer) mr);
        }

        Object mb = getProperty(Properties.MARGIN_BOTTOM);
        if (mb != null) {
            marginB = getCalculatedSize((Integer) mb);
        }

        params.setMargins(marginL, marginT, marginR, marginB);
        return params;
    }

    /**
     * Returns -1 when PARENT_GRAVITY is absent. Otherwise returns the OR of the matching Android
     * flags, so GRAVITY_CENTER (0x60) becomes Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
     * and a value holding only GRAVITY_NONE becomes 0.
     */
    public int getAndroidParentGravity() {
        Object g = getProperty(ViewModel.Properties.PARENT_GRAVITY);
        int gravity = -1;

        if (g != null) {
            int grav = (int) g;
            gravity = 0;
            if ((grav & ViewModel.GRAVITY_LEFT) != 0) gravity |= Gravity.LEFT;
            if ((grav & ViewModel.GRAVITY_TOP) != 0) gravity |= Gravity.TOP;
            if ((grav & ViewModel.GRAVITY_RIGHT) != 0) gravity |= Gravity.RIGHT;
            if ((grav & ViewModel.GRAVITY_BOTTOM) != 0) gravity |= Gravity.BOTTOM;
            if ((grav & ViewModel.GRAVITY_CENTER_HORIZONTAL) != 0) gravity |= Gravity.CENTER_HORIZONTAL;
            if ((grav & ViewModel.GRAVITY_CENTER_VERTICAL) != 0) gravity |= Gravity.CENTER_VERTICAL;
        }

        return gravity;
    }

    /**
     * Same translation as getAndroidParentGravity, applied to the GRAVITY property, with -1 when
     * it is absent.
     */
    public int getAndroidGravity() {
        Object g = getProperty(Properties.GRAVITY);
        int gravity = -1;

        if (g != null) {
            int grav = (int) g;
            gravity = 0;
            if ((grav & ViewModel.GRAVITY_LEFT) != 0) gravity |= Gravity.LEFT;
            if ((grav & ViewModel.GRAVITY_TOP) != 0) gravity |= Gravity.TOP;
            if ((grav & ViewModel.GRAVITY_RIGHT) != 0) gravity |= Gravity.RIGHT;
            if ((grav & ViewModel.GRAVITY_BOTTOM) != 0) gravity |= Gravity.BOTTOM;
            if ((grav & ViewModel.GRAVITY_CENTER_HORIZONTAL) != 0) gravity |= Gravity.CENTER_HORIZONTAL;
            if ((grav & ViewModel.GRAVITY_CENTER_VERTICAL) != 0) gravity |= Gravity.CENTER_VERTICAL;
        }

        return gravity;
    }

    /**
     * Runs at the end of createView, after padding and background are applied, so the listener
     * sees a fully set-up view.
     */
    protected void onViewCreated(View v) {
        if (onStateChangedListener != null) {
            onStateChangedListener.onViewCreated(this, v);
        }
    }

    /**
     * Forwards to the state listener, if one is set, with the group first and this model second.
     */
    protected void onAddedTo(ViewGroupModel m) {
        if (onStateChangedListener != null) {
            onStateChangedListener.onViewModelAdded(m, this);
        }
    }

    protected void onRemovedFrom(ViewGroupModel m) {
        if (onStateChangedListener != null) {
            onStateChangedListener.onViewModelRemoved(m, this);
        }
    }

    /**
     * Picks the view class from the group flag and class id, the same pairing parse uses, so the
     * casts hold for parsed models. A model whose class id does not match its own type throws
     * ClassCastException here.
     */
    public View createView(Context ctx) {
        int classId = getClassId();
        View v = null;

        if (this instanceof ViewGroupModel) {
            if (classId == 1) {
                CardGroupModel model = (CardGroupModel) this;
                v = new ModelCardGroupView(ctx).from(model);
            } else if (classId == 2) {
                InlineGroupModel model = (InlineGroupModel) this;
                v = new ModelInlineGroupView(ctx).from(model);
            } else if (classId == 3) {
                LinkGroupModel model = (LinkGroupModel) this;
                v = new ModelLinkGroupView(ctx).from(model);
            } else if (classId == 4) {
                ListGroupModel model = (ListGroupModel) this;
                v = new ModelListGroupView(ctx).from(model);
            } else if (classId == 5) {
                SliderGroupModel model = (SliderGroupModel) this;
                v = new ModelSliderGroupView(ctx).from(model);
            } else if (classId == 6) {
                StackGroupModel model = (StackGroupModel) this;
                // For stack groups, the cacheable subtype selects the cached stack view. Any other
                // subtype gets the plain stack view.
                if (getSubTypeId() == StackGroupModel.SUBTYPE_CACHEABLE) {
                    v = new ModelCachedStackGroupView(ctx).from(model);
                } else {
                    v = new ModelStackGroupView(ctx).from(model);
                }
            } else if (classId == 7) {
                TabGroupModel model = (TabGroupModel) this;
                v = new ModelTabGroupView(ctx).from(model);
            } else if (classId == 8) {
                TableGroupModel model = (TableGroupModel) this;
                v = new ModelTableGroupView(ctx).from(model);
            }
        } else {
            if (classId == 1) {
                TextViewModel model = (TextViewModel) this;
                v = new ModelTextView(ctx).from(model);
            } else if (classId == 2) {
                ImageViewModel model = (ImageViewModel) this;
                v = new ModelImageView(ctx).from(model);
            } else if (classId == 3) {
                VideoViewModel model = (VideoViewModel) this;
                v = new ModelVideoView(ctx).from(model);
            } else if (classId == 4) {
                BarViewModel model = (BarViewModel) this;
                v = new ModelBarView(ctx).from(model);
            } else if (classId == 5) {
                MapViewModel model = (MapViewModel) this;
                v = new ModelMapView(ctx).from(model);
            } else if (classId == 6) {
                DividerViewModel model = (DividerViewModel) this;
                v = new ModelDividerView(ctx).from(model);
            }
        }

        // Ids with no matching view yield null before any padding, background or listener call.
        if (v == null) return null;

        Object padding = getProperty(Properties.PADDING);
        int paddingL = 0;
        int paddingT = 0;
        int paddingR = 0;
        int paddingB = 0;

        // As with margins, PADDING sets all four sides and each per-side property then overrides
        // its own side.
        if (padding != null) {
            int val = getCalculatedSize((Integer) padding);
            paddingL = paddingT = paddingR = paddingB = val;
        }

        Object pl = getProperty(Properties.PADDING_LEFT);
        if (pl != null) {
            paddingL = getCalculatedSize((Integer) pl);
        }

        Object pt = getProperty(Properties.PADDING_TOP);
        if (pt != null) {
            paddingT = getCalculatedSize((Integer) pt);
        }

        Object pr = getProperty(Properties.PADDING_RIGHT);
        if (pr != null) {
            paddingR = getCalculatedSize((Integer) pr);
        }

        Object pb = getProperty(Properties.PADDING_BOTTOM);
        if (pb != null) {
            paddingB = getCalculatedSize((Integer) pb);
        }

        v.setPadding(paddingL, paddingT, paddingR, paddingB);

        initBackground(v);
        onViewCreated(v);
        return v;
    }

    /**
     * A background is installed only when a color or at least one radius is set. Otherwise the
     * view keeps whatever background it already has.
     */
    private final void initBackground(View v) {
        Object color = getProperty(Properties.BACKGROUND_COLOR);
        Object tradius = getProperty(Properties.RADIUS);
        Object trl = getProperty(Properties.RADIUS_TOP_LEFT);
        Object trr = getProperty(Properties.RADIUS_TOP_RIGHT);
        Object brl = getProperty(Properties.RADIUS_BOTTOM_LEFT);
        Object brr = getProperty(Properties.RADIUS_BOTTOM_RIGHT);

        if (tradius != null || trl != null || trr != null || brr != null || brl != null) {
            float trlp = 0;
            float trrp = 0;
            float brlp = 0;
            float brrp = 0;
            if (tradius != null) {
                // Radii must be stored as Floats; RADIUS sets all four corners, and each
                // per-corner property below replaces its own corner.
                trlp = brrp = brlp = trrp = (float) tradius;
            }

            if (trl != null) trlp = (float) trl;
            if (trr != null) trrp = (float) trr;
            if (brr != null) brrp = (float) brr;
            if (brl != null) brlp = (float) brl;

            // With radii but no color, the fill is color int 0.
            int c = 0;
            if (color != null) {
                c = (int) color;
            }

            PaintDrawable drawable = new PaintDrawable(c);
            // PaintDrawable takes an x and y radius per corner in the order top-left, top-right,
            // bottom-right, bottom-left, so each value appears twice.
            drawable.setCornerRadii(new float[]{trlp, trlp, trrp, trrp, brrp, brrp, brlp, brlp});
            // outline clipping may not be supported on every platform version
            try {
                v.setClipToOutline(true);
            } catch (Exception e) {
            }

            Log.d("ViewModel", "Paint = " + drawable.getPaint());

            initBorder(drawable);
            v.setBackgroundDrawable(drawable);
        } else if (color != null) {
            int c = (int) color;
            PaintDrawable drawable = new PaintDrawable(c);
            initBorder(drawable);
            v.setBackgroundDrawable(drawable);
        }
    }

    private void initBorder(PaintDrawable drawable) {
        Object strokeColor = getProperty(Properties.BORDER_COLOR);
        Object strokeWidth = getProperty(Properties.BORDER_WIDTH);

        // Reads the border only when both color and width are present.
        if (strokeColor != null && strokeWidth != null){
            int sc = (int) strokeColor;
            int sw = (int) strokeWidth;
            drawable.getPaint();
        }
    }

    /**
     * Receives the clicked view and a route name string.
     */
    public interface GlobalClickListener {
        public void onClick(View view, String routeName);
    }

    public static final void setGlobalClickListener(GlobalClickListener listener) {
        onClick = listener;
    }

    public static final GlobalClickListener getGlobalOnClickListener() {
        return onClick;
    }

    public interface OnModelCreatedListener {
        public void onModelCreated(ViewModel model);
    }

    /**
     * Receives view creation and child add/remove events for a model; for add and remove, the
     * group is passed first.
     */
    public interface OnStateChangedListener {
        public void onViewCreated(ViewModel model, View view);

        public void onViewModelAdded(ViewGroupModel m, ViewModel added);

        public void onViewModelRemoved(ViewGroupModel m, ViewModel removed);
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChangedListener = l;
    }

    public OnStateChangedListener getOnStateChangedListener() {
        return onStateChangedListener;
    }

    /**
     * Holds a fill color and four corner radii, set through setters that return the drawable for
     * chaining.
     */
    private static final class BackgroundDrawable extends Drawable {

        private int color = 0;
        private float radiusTL, radiusTR, radiusBL, radiusBR;

        public BackgroundDrawable() {

        }

        public BackgroundDrawable setRadius(float radius) {
            radiusTL = radiusTR = radiusBL = radiusBR = radius;
            return this;
        }

        public BackgroundDrawable setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            PaintDrawable drawable = new PaintDrawable(color);
            drawable.setCornerRadius(0.5f);
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reports the opacity as PixelFormat.UNKNOWN.
            return PixelFormat.UNKNOWN;
        }
    }

}
