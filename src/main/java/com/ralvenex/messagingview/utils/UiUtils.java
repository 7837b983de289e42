/*
 * Static helpers for the messaging view. Fixed lookup tables turn numeric category, alarm type,
 * problem type, color and indication ids into drawable resource ids, color ints or label strings,
 * and other methods handle the soft keyboard, view margins, text measurement, screen width and
 * message options. Lookups never throw on an unknown id: the int tables yield 0 and the string
 * tables fall back to a default. View-hierarchy dumps are written as text into the app's external
 * files directory, while screenshots are drawn into a PNG in internal storage and handed out as a
 * FileProvider content Uri. The only shared state is the static tables, filled in static
 * initializers when the class loads.
 */
package com.ralvenex.messagingview.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ralvenex.application.Trace;
import com.ralvenex.messagingviewlib.R;
import com.ralvenex.unitecommon.elements.usp.UspConfirmation;
import com.ralvenex.unitecommon.elements.usp.UspIm;
import com.ralvenex.unitecommon.elements.usp.UspImOption;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static members and cannot be instantiated. The magic-number check is suppressed
 * because the tables below are keyed by raw numeric ids.
 */
@SuppressWarnings({"MagicNumber"})
public final class UiUtils {

    // Fixed names, so each new dump of the same kind overwrites the previous file rather than
    // adding another.
    private static final String DUMP_VIEW_HIERARCHY_HEADSUP_FILE_NAME = "view_hierarchy_headsup_dump.txt";
    private static final String DUMP_VIEW_HIERARCHY_DEFAULT_FILE_NAME = "view_hierarchy_default_dump.txt";
    // Prefix, timestamp pattern and extension that createImageFile combines into a temp-file name.
    private static final String PNG_NAME = "PNG_";
    private static final String PNG_TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";
    private static final String PNG_EXTENSION = ".png";
    // Appended to the package name to form the FileProvider authority, which must match a provider
    // declared for this app or getUriForFile fails.
    private static final String FILE_PROVIDER = ".fileprovider";

    // Prevent instantiation
    private UiUtils() {
    }

    // Passed to Bitmap.compress. PNG is lossless, so this value does not change the output.
    private static final int PNG_QUALITY = 100;

    // Despite its name, the values are packed ARGB color ints from Color.parseColor, not resource
    // ids. Keys run from 0 to 14, and a missing key reads back as 0 through SparseIntArray.get.
    public static final SparseIntArray INDICATION_TO_RESOURCE_ID_MAP = new SparseIntArray();

    static {
        INDICATION_TO_RESOURCE_ID_MAP.put(0, Color.parseColor("#FFFFFF"));
        INDICATION_TO_RESOURCE_ID_MAP.put(1, Color.parseColor("#D0021B"));
        INDICATION_TO_RESOURCE_ID_MAP.put(2, Color.parseColor("#49ba2b"));
        INDICATION_TO_RESOURCE_ID_MAP.put(3, Color.parseColor("#0000FF"));
        INDICATION_TO_RESOURCE_ID_MAP.put(4, Color.parseColor("#FFE400"));
        INDICATION_TO_RESOURCE_ID_MAP.put(5, Color.parseColor("#FF9900"));
        INDICATION_TO_RESOURCE_ID_MAP.put(6, Color.parseColor("#17D4E9"));
        INDICATION_TO_RESOURCE_ID_MAP.put(7, Color.parseColor("#b100dd"));
        INDICATION_TO_RESOURCE_ID_MAP.put(8, Color.parseColor("#b47835"));
        INDICATION_TO_RESOURCE_ID_MAP.put(10, Color.parseColor("#ffbed8"));
        INDICATION_TO_RESOURCE_ID_MAP.put(9, Color.parseColor("#c50000"));
        INDICATION_TO_RESOURCE_ID_MAP.put(8, Color.parseColor("#b47835"));
        INDICATION_TO_RESOURCE_ID_MAP.put(11, Color.parseColor("#aaaaaa"));
        INDICATION_TO_RESOURCE_ID_MAP.put(13, Color.parseColor("#ffffff"));
        INDICATION_TO_RESOURCE_ID_MAP.put(12, Color.parseColor("#000000"));
        INDICATION_TO_RESOURCE_ID_MAP.put(14, Color.parseColor("#ff00ff"));
    }

    // Uses toggleSoftInput, so the call flips the keyboard's state: if it is already visible, it
    // is hidden. context must be non-null.
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // Hides the keyboard attached to the view's window. A null view is ignored, and flag 0 places
    // no condition on the hide.
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Small and big category tables share the same key set (0 to 47 plus 119), so a category id
    // valid for one is valid for the other.
    private static final SparseIntArray CATEGORY_TO_RESOURCE_MAP_SMALL = new SparseIntArray();

    // The alarm-type tables are final but assigned in a later static block. They must be filled
    // before any lookup method runs, which class loading guarantees.
    private static final SparseIntArray ALARM_TYPE_TO_RESOURCE_MAP;
    private static final SparseIntArray ALARM_TYPE_TO_RESOURCE_MAP_SENT;
    private static final SparseArray<String> ALARM_TYPE_TO_STRING_MAP;
    private static final SparseArray<String> PROBLEM_TYPE_TO_STRING_MAP;
    private static final SparseArray<String> COLOR_NAMES;

    private static final SparseIntArray CATEGORY_TO_RESOURCE_MAP_BIG = new SparseIntArray();
    static {
        // Several ids share one drawable. For example, 19 and 119 both map to
        // code_b_type_big_dark.
        CATEGORY_TO_RESOURCE_MAP_BIG.put(0, R.drawable.alert_icon_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(1, R.drawable.montoring_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(2, R.drawable.fire_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(3, R.drawable.lab_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(4, R.drawable.x_ray_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(119, R.drawable.code_b_type_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(5, R.drawable.personal_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(6, R.drawable.nursecall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(7, R.drawable.assistancecall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(8, R.drawable.lavatorycall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(9, R.drawable.emergencycall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(10, R.drawable.servicecall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(11, R.drawable.medicalcall_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(12, R.drawable.technical_type_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(13, R.drawable.category_a_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(14, R.drawable.category_b_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(15, R.drawable.category_c_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(16, R.drawable.category_d_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(17, R.drawable.category_e_type_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(18, R.drawable.code_a_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(19, R.drawable.code_b_type_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(20, R.drawable.task_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(21, R.drawable.fail_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(22, R.drawable.blood_filter_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(23, R.drawable.blood_gas_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(24, R.drawable.anesthesia_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(25, R.drawable.incubator_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(26, R.drawable.infusion_pump_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(27, R.drawable.ventilator_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(28, R.drawable.heart_lung_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(29, R.drawable.bed_alerts_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(30, R.drawable.scale_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(32, R.drawable.volumetric_pump_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(33, R.drawable.enteral_pump_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(34, R.drawable.balloon_pump_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(35, R.drawable.thermo_regulation_unit_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(36, R.drawable.cdss_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(31, R.drawable.infusion_pump_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(39, R.drawable.rtls_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(41, R.drawable.temperature_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(40, R.drawable.zone_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(37, R.drawable.push_button_1_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(38, R.drawable.push_button_2_big_dark);

        CATEGORY_TO_RESOURCE_MAP_BIG.put(42, R.drawable.workflow_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(43, R.drawable.workflow_1_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(44, R.drawable.workflow_2_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(45, R.drawable.workflow_3_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(46, R.drawable.workflow_4_big_dark);
        CATEGORY_TO_RESOURCE_MAP_BIG.put(47, R.drawable.workflow_5_big_dark);

        // Same ids as the big table mapped to the small bright variants. Keep both tables in step
        // when adding a category, or the missing side returns 0.
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(0, R.drawable.alert_icon_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(2, R.drawable.fire_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(1, R.drawable.montoring_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(3, R.drawable.lab_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(4, R.drawable.x_ray_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(119, R.drawable.code_b_type_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(5, R.drawable.personal_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(6, R.drawable.nursecall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(7, R.drawable.assistancecall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(8, R.drawable.lavatorycall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(9, R.drawable.emergencycall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(10, R.drawable.servicecall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(11, R.drawable.medicalcall_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(12, R.drawable.technical_type_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(13, R.drawable.category_a_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(14, R.drawable.category_b_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(15, R.drawable.category_c_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(16, R.drawable.category_d_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(17, R.drawable.category_e_type_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(18, R.drawable.code_a_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(19, R.drawable.code_b_type_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(20, R.drawable.task_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(21, R.drawable.fail_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(22, R.drawable.blood_filter_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(23, R.drawable.blood_gas_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(24, R.drawable.anesthesia_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(25, R.drawable.incubator_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(26, R.drawable.infusion_pump_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(27, R.drawable.ventilator_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(28, R.drawable.heart_lung_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(29, R.drawable.bed_alert_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(30, R.drawable.scale_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(32, R.drawable.volumetric_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(33, R.drawable.enteral_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(34, R.drawable.balloon_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(35, R.drawable.thermo_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(36, R.drawable.cdss_small_bright);


        CATEGORY_TO_RESOURCE_MAP_SMALL.put(31, R.drawable.syringe_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(39, R.drawable.rtls_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(41, R.drawable.temperature_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(40, R.drawable.zone_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(37, R.drawable.push_button_1_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(38, R.drawable.push_button_2_small_bright);

        CATEGORY_TO_RESOURCE_MAP_SMALL.put(42, R.drawable.workflow_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(43, R.drawable.workflow_1_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(44, R.drawable.workflow_2_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(45, R.drawable.workflow_3_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(46, R.drawable.workflow_4_small_bright);
        CATEGORY_TO_RESOURCE_MAP_SMALL.put(47, R.drawable.workflow_5_small_bright);

    }


    static {
        // The plain and sent tables cover the same keys 0 to 6, and keys 0, 2, 3 and 4 all share
        // the personal-type drawable.
        ALARM_TYPE_TO_RESOURCE_MAP = new SparseIntArray();

        ALARM_TYPE_TO_RESOURCE_MAP.put(1, R.drawable.test_larm_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP.put(5, R.drawable.no_move_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP.put(6, R.drawable.man_down_big_dark);

        ALARM_TYPE_TO_RESOURCE_MAP.put(0, R.drawable.personal_type_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP.put(3, R.drawable.personal_type_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP.put(4, R.drawable.personal_type_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP.put(2, R.drawable.personal_type_big_dark);

        ALARM_TYPE_TO_RESOURCE_MAP_SENT = new SparseIntArray();

        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(1, R.drawable.test_larm_big_dark_sent);
        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(5, R.drawable.no_move_sent_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(6, R.drawable.man_down_sent_big_dark);

        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(0, R.drawable.personal_type_sent_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(3, R.drawable.personal_type_sent_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(4, R.drawable.personal_type_sent_big_dark);
        ALARM_TYPE_TO_RESOURCE_MAP_SENT.put(2, R.drawable.personal_type_sent_big_dark);


        ALARM_TYPE_TO_STRING_MAP = new SparseArray<>();
        ALARM_TYPE_TO_STRING_MAP.put(0, "NOT_SET");
        ALARM_TYPE_TO_STRING_MAP.put(1, "TEST_ALARM");
        ALARM_TYPE_TO_STRING_MAP.put(2, "NO_NEW_LOCATION_ALARM");
        ALARM_TYPE_TO_STRING_MAP.put(3, "PUSH_BUTTON_ALARM_1");
        ALARM_TYPE_TO_STRING_MAP.put(4, "PUSH_BUTTON_ALARM_2");
        ALARM_TYPE_TO_STRING_MAP.put(6, "HANDHELD_ANGLE_DETECTION_ALARM");

        // Lookup is exact per key, so an unlisted value such as 3 gets the caller's default rather
        // than a combination of entries.
        PROBLEM_TYPE_TO_STRING_MAP = new SparseArray<>();
        PROBLEM_TYPE_TO_STRING_MAP.put(0, "NO_PROBLEM");
        PROBLEM_TYPE_TO_STRING_MAP.put(1, "NO_CONNECTIVITY");
        PROBLEM_TYPE_TO_STRING_MAP.put(2, "NO_UNITE");
        PROBLEM_TYPE_TO_STRING_MAP.put(4, "NO_SIP");
        PROBLEM_TYPE_TO_STRING_MAP.put(6, "LOST_CONNECTION");
        PROBLEM_TYPE_TO_STRING_MAP.put(8, "BATTERY_LOW");
        PROBLEM_TYPE_TO_STRING_MAP.put(16, "OUT_OF_STORAGE");
        PROBLEM_TYPE_TO_STRING_MAP.put(32, "UNITE_LOGGED_OUT");

        COLOR_NAMES = new SparseArray<>();
        // append is used with ascending keys, which lets SparseArray add each entry at the end
        // without searching for its place.
        COLOR_NAMES.append(0, "NOT_SET");
        COLOR_NAMES.append(1, "RED");
        COLOR_NAMES.append(2, "GREEN");
        COLOR_NAMES.append(3, "BLUE");
        COLOR_NAMES.append(4, "YELLOW");
        COLOR_NAMES.append(5, "ORANGE");
        COLOR_NAMES.append(6, "CYAN");
        COLOR_NAMES.append(7, "PURPLE");
        COLOR_NAMES.append(8, "BROWN");

    }

    // SparseIntArray.get returns 0 for an unknown id, and 0 is not a usable drawable id, so
    // callers must check the result before passing it to a view.
    public static int getLargeResourceForCategory(int categoryId) {
        return CATEGORY_TO_RESOURCE_MAP_BIG.get(categoryId);
    }

    public static int getSmallResourceForCategory(int categoryId) {
        return CATEGORY_TO_RESOURCE_MAP_SMALL.get(categoryId);
    }

    // previouslySent selects the sent-variant table. Both tables return 0 for a type outside 0 to
    // 6.
    public static int getResourceForAlarmType(int type, boolean previouslySent) {
        return previouslySent ? ALARM_TYPE_TO_RESOURCE_MAP_SENT.get(type) : ALARM_TYPE_TO_RESOURCE_MAP.get(type);
    }

    // Unknown ids return defaultValue, which may be null if the caller passes null.
    public static String getProblemCategoryByTypeId(int problemTypeId, String defaultValue) {
        return getItemById(problemTypeId, PROBLEM_TYPE_TO_STRING_MAP, defaultValue);
    }

    // Falls back to the entry stored under key 0. For example, id 99 has no entry and yields
    // "NOT_SET".
    public static String getAlarmCategoryByTypeId(int alarmTypeId) {
        return getItemById(alarmTypeId, ALARM_TYPE_TO_STRING_MAP, ALARM_TYPE_TO_STRING_MAP.get(0));
    }

    // Same fallback to key 0: an id such as 12 returns "NOT_SET".
    public static String getColorNameById(int colorId) {
        return getItemById(colorId, COLOR_NAMES, COLOR_NAMES.get(0));
    }

    // SparseArray.get gives null for a missing key, and that null is swapped for the default. A
    // null default therefore passes straight through.
    private static <E> E getItemById(int itemId, SparseArray<E> items, E defaultItemName) {
        E result = items.get(itemId);
        if (result == null) {
            result = defaultItemName;
        }
        return result;
    }

    // Returns an empty string when the status is not confirmed. Once confirmed, any status other
    // than 1 is reported as rejected. confirmedStatus and resources must be non-null.
    public static String getConfirmationStatusString(UspConfirmation confirmedStatus, Resources resources) {
        StringBuilder result = new StringBuilder();
        if (confirmedStatus.isConfirmed()) {
            // status 1 means accepted
            if (confirmedStatus.getConfirmedStatus() == 1) {
                result.append(resources.getString(R.string.confirmation_accepted));
            } else {
                result.append(resources.getString(R.string.confirmation_rejected));
            }
        }
        return result.toString();
    }

    // Values are in pixels. Views whose layout params do not support margins are left unchanged,
    // without any error.
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v == null) {
            return;
        }

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // Changing the params object does not re-lay out the view by itself, so a layout pass
            // is requested to apply the new margins.
            v.requestLayout();
        }
    }

    // margin is in dp and is converted to pixels with the display density. For example, 7 at
    // density 1.5 gives round(10.5) = 11 px. The left, top and right margins are always reset to
    // 0, in both branches.
    public static void adjustBottomMargin(View view, boolean show, float margin, Context context) {
        if (view == null) {
            return;
        }

        if (show) {
            setMargins(view, 0, 0, 0, Math.round(margin * context.getResources().getDisplayMetrics().density));
        } else {
            setMargins(view, 0, 0, 0, 0);
        }
    }

    public static void writeDumpOfViewHierarchyToDefaultFile(String viewHierarchyDump, Context context) {
        writeDumpOfViewHierarchyToFile(viewHierarchyDump, DUMP_VIEW_HIERARCHY_DEFAULT_FILE_NAME, context);
    }

    public static void writeDumpOfViewHierarchyToHeadsupFile(String viewHierarchyDump, Context context) {
        writeDumpOfViewHierarchyToFile(viewHierarchyDump, DUMP_VIEW_HIERARCHY_HEADSUP_FILE_NAME, context);
    }

    // Errors are logged, not thrown, so callers get no signal of failure beyond the trace.
    private static void writeDumpOfViewHierarchyToFile(String dumpViewHierarchyString, String fileName, Context context) {
        // do not save empty string to file
        if (TextUtils.isEmpty(dumpViewHierarchyString)) {
            Trace.info("Attempt was made to dump empty view hierarchy to file.");
            return;
        }

        BufferedWriter viewHierarchyFileWriter = null;
        try {
            // getExternalFilesDir(null) is the app-specific external directory. FileWriter
            // truncates any existing file of this name.
            File dumpViewHierarchyFile = new File(context.getExternalFilesDir(null), fileName);
            viewHierarchyFileWriter = new BufferedWriter(new FileWriter(dumpViewHierarchyFile));
            viewHierarchyFileWriter.write(dumpViewHierarchyString);
            viewHierarchyFileWriter.flush();
            Trace.info("View hierarchy dump saved to: " + dumpViewHierarchyFile.getAbsolutePath());

        } catch (IOException e) {
            Trace.exception(e, "Failed to dump view hierarchy to file.");

        } finally {
            // The writer is closed in finally, so the file handle is released even when write or
            // flush throws. A close failure is logged separately.
            if (viewHierarchyFileWriter != null) {
                try {
                    viewHierarchyFileWriter.close();
                } catch (IOException e) {
                    Trace.exception(e, "Failed to close dump view hierarchy file.");
                }
            }
        }
    }

    // Stops at the first option carrying an image. A message without options returns false without
    // iterating.
    public static boolean hasImageAttachment(UspIm uspIm) {
        if (!uspIm.hasOptions()) {
            return false;
        }
        for (UspImOption option : uspIm.getOptionIterable()) {
            if (option.hasImage()) {
                return true;
            }
        }
        return false;
    }

    // widthMeasureSpec is used as a pixel size, not a packed spec: it is wrapped as an AT_MOST
    // width with an UNSPECIFIED height. The result is therefore the height the text needs when
    // wrapped at that width. This also overwrites the view's measured size.
    public static int getTextHeight(final TextView view, final int widthMeasureSpec) {
        Typeface tf = view.getTypeface();
        view.setTypeface(tf);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize());
        view.measure(View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    // Returns the width in pixels of the default display as reported by Display.getSize.
    public static int getScreenWidth(Context context) {
        final Display disp  = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point point = new Point();
        disp.getSize(point);
        return point.x;
    }

    // The target bitmap takes the view's measured width and half its measured height. For example,
    // 1080x1920 gives a 1080x960 canvas, and drawing outside it is clipped. The view must already
    // be measured, because a zero size makes createBitmap throw.
    private static void saveScreenshot(final View view, final File file) {
        Bitmap screenBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Bitmap screenBitmapResized = Bitmap.createBitmap(screenBitmap.getWidth(), screenBitmap.getHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmapResized);
        view.draw(canvas);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // compress reports failure by returning false. That case is turned into an IOException
            // so it takes the same path as write errors.
            if (!screenBitmapResized.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fos)) {
                throw new IOException("Failed to encode screenshot.");
            }
            fos.flush();
        } catch (IOException ex) {
            // Wrapped as an unchecked exception. getScreenshotUri catches it through its Throwable
            // handler and returns null.
            throw new IllegalStateException(ex);
        }
    }

    // createTempFile adds a unique random part between the prefix and ".png", so calls in the same
    // second still get distinct files. The files live in internal storage and are not deleted
    // here.
    private static File createImageFile(final Context context) throws IOException {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(PNG_TIMESTAMP_FORMAT, Locale.getDefault());
        final String imageFileName = PNG_NAME + simpleDateFormat.format(new Date()) + "_";
        final File storageDir = context.getFilesDir();
        return File.createTempFile(imageFileName, PNG_EXTENSION, storageDir);
    }

    // Returns null on any failure: file creation, drawing, encoding, or a FileProvider whose
    // configured paths do not cover the internal files directory.
    public static Uri getScreenshotUri(final Context context, final View view) {
        Uri uri = null;
        try {
            final File file = createImageFile(context);
            final String fileName = file.getAbsolutePath();
            final File imageFile = new File(fileName);
            saveScreenshot(view, imageFile);
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + FILE_PROVIDER,
                    imageFile);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return uri;
    }

    // Orders options by ascending list order, with unordered options after ordered ones. For
    // example, orders 2, none, 1 sort to 1, 2, none. Unordered options compare equal, so a stable
    // sort such as List.sort keeps their original order.
    public static class UspImOptionListOrderComparator implements Comparator<UspImOption> {
        @Override
        public int compare(UspImOption o1, UspImOption o2) {
            if (o1.hasListOrder()) {
                if (!o2.hasListOrder()) {
                    return -1;
                }
                // Integer.compare is used rather than subtraction so that widely separated orders
                // cannot overflow into a wrong sign.
                return Integer.compare(o1.getListOrder(), o2.getListOrder());
            } else if (o2.hasListOrder()) {
                return 1;
            }
            return 0;
        }
    }

}
