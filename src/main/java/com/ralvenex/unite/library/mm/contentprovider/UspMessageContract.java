package com.ralvenex.unite.library.mm.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds all columns of {@link UspMessages} and {@link UspImOptions} database
 * tables. This class is regarded as a contract between database and other
 * components such as content providers etc. It should not be modified except
 * for adding new columns and/or reorganizing columns among classes as same
 * columns should be always kept in one class.
 */
public final class UspMessageContract {
  /** Private constructor, instantiation is not allowed. */
  private UspMessageContract() {
  }

  /**
   * Content provider authority. Because of fact that it is defined programmatically
   * it must be consistent with the content providers declaration in <i>androidManifest.xml</i>.
   * <pre class="prettyprint">&lt;provider
   *     android:name="com.ralvenex.unite.library.mm.contentprovider.UspMessageProvider" android:authorities="com.ralvenex.unite.axess.usp.provider" /&gt;
   * </pre>
   */
  public static String AUTHORITY = "com.ralvenex.unite.axess.usp.provider";

  /**
   * The content:// style URL for this table.
   */
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  /** Base column for {@link UspMessages} and {@link UspImOptions} tables. */
  public interface MessageBaseColumns {

    /** Column ID. It is auto-increment primary key. It is the same type as the Axess one. */
    public static final String LOG_ID = "log_id";

    /** Column USP ID. It is in AlertId style of A3. */
    static final String USP_ID = "usp_id";

    /** Column USP class. */
    static final String USP_CLASS = "usp_class";

    /** Column Axess ID. */
    static final String AXESS_ID = "axess_id";

    /** Column for string value of original sender's address in the addressbook */
    static final String ORIG_SENDER_ADDRESS = "orig_sender";

    /** Column sender phone number. */
    public static final String SENDER_NUMBER = "sender_number";

    /** Column receiver phone number. */
    public static final String RECEIVER_NUMBER = "receiver_number";

  }

  /** Base column for {@link UspMessages} table. */
  public interface MessageStateColumns {
    /** Column state. */
    static final String STATE = "state";

    /** Column state reason. */
    static final String STATE_REASON = "state_reason";

    /** Column latest in thread (*Boolean*) */
    static final String LATEST_IN_THREAD = "latest_in_thread";

    /** Column is_read (*Boolean*) */
    public static final String READ = "is_read";

    /** Column is_indicated (*Boolean*) */
    static final String INDICATED = "is_indicated";

    /** Column is_deleted (*Boolean*) */
    static final String DELETED = "is_deleted";

    /** Column timestamp (*Long* value on DB) */
    static final String TIMESTAMP = "timestamp";

    /** Column is_closed (*Timestamp*) */
    static final String CLOSED = "is_closed";

    /** Column confirmed_time (*Timestamp*) */
    static final String CONFIRMED_TIME = "confirmed_time";

    /** Column confirmed_status (*Integer*) */
    static final String CONFIRMED_STATUS = "confirmed_status";

    /** Column im_disp_layer (*Integer*) */
    static final String IM_DISPLAY_LAYER = "im_disp_layer";

    /** Column delivery_status (*Integer*) */
    static final String DELIVERY_STATUS = "delivery_status";

    /** Column modification_hash (*String*) */
    public static final String MODIFICATION_HASH = "modification_hash";
  }

  /** Base column for {@link UspMessages} table. */
  public interface PagingColumns {
    /** Column priority After/before creation, may be modified through an Indication PDU (*Integer*: 0..9) */
    static final String PRIORITY = "priority";

    /** Column tag (*Integer*) */
    static final String TAG = "tag";

    /** Column ttl after/before creation, may be modified through an Indication PDU (*Timestamp*) */
    static final String TTL = "ttl";

    /** Column body (*String*: max. 320 characters) */
    public static final String BODY = "body";

    /** Column icon_ref (*Integer*: table (or "range") of icons) */
    static final String ICON_REF = "icon_ref";

    /** Column subject (*String*: max. 100 characters) */
    static final String SUBJECT = "subject";

    /** Column patient_data, refers to a Patient object, stored in same table (*Patient ->Integer*) */
    static final String PATIENT_DATA = "patient_data";

    /** Column allow_remote_del (*Boolean*: device may keep paging after closing, or delete device) */
    static final String ALLOW_REMOTE_DELETE = "allow_remote_del";
  }

  /** Base column for {@link UspMessages} table. */
  public interface IndicationColumns {
    /** Column code, often just a change in paging status (*Integer*: usp.common.Numbers.IndicationCode) */
    static final String CODE = "ind_code";

    /** Column number_repeat (*Integer*) */
    static final String REPETITIONS = "ind_repetitions";

    /** Column interval (*Long* value on DB: min-10) */
    static final String INTERVAL_TIME = "ind_interval";

    /** Column intensity, general ring intensity (*Integer*: usp.common.Numbers.Intensity) */
    static final String INTENSITY = "ind_intensity";

    /** Column colour, LED colour (*Integer*: usp.common.Numbers.Colour) */
    static final String COLOUR = "ind_colour";

    /** Column break_through, do alert even if device has "don't disturb" schedule (*Boolean*) */
    static final String BREAK_THROUGH = "ind_break_through";

    /** Column resource_uri (*String*: max. 1K characters) */
    static final String URI = "ind_uri";
  }

  /**
   * Column common for the {@link UspMessages} and {@link UspImOptions} tables used to describe properties of the IM PDU.
   */
  public interface ImColumns {
    /** Column has_option - option containing UspMessage (*Boolean*: has one or more options) */
    static final String HAS_OPTIONS = "has_options";

    /** Column reminder_attention (*Boolean*) */
    static final String REMINDER_ATTENTION = "reminder_attention";

    /** Column reminder_session (*Boolean*) */
    static final String REMINDER_SESSION = "reminder_session";

    /** Column modal_display_mode (*Integer*: usp.common.Numbers.ModalDisplayMode) */
    static final String MODAL_DISPLAY_MODE = "modal_disp_mode";
  }

  /**
   * Column common for the {@link UspMessages} and {@link UspImOptions} tables for conversation.
   */
  public interface ConversationColumns {
    /** Column sender_ref, referred ownership */
    static final String SENDER = "sender";

    /** Column receiver_ref, referred ownership */
    static final String RECEIVER = "receiver";
  }

  /**
   * Column for user-response message
   */
  public interface ConfirmationColumns {
    /** Column has_reject_option (*Boolean*: this system or other side uses reject option for acknowledging) */
    static final String HAS_REJECT_OPTION = "confirm_has_reject";
  }

  /** Base columns for {@link UspImOptions} table. */
  public interface ImOptionBaseColumns {

    /**
     * Seamless row ID. Points to either the whole UspMessage (parentID == 0), or to an option - shares ID with the parent UspMessage row.
     */
    static final String IM_ID = "im_id";

    /** Column option_id (*String*: max. 100 characters) */
    static final String OPTION_ID = "option_id";

    /** Column content_type - MIME-like identification proposal (*String*: max. 100 characters) */
    static final String CONTENT_TYPE = "content_type";

    /** Column data (*String*: variable length, maximum as per content_type) */
    static final String DATA_RESPONSE = "data_resp";

    /** Column value which is intended for messageType pagingUserResponse (*String*) */
    static final String USER_RESPONSE_TYPE = "user_resp_type";

    /** Column response_address, of the other partner to which data should be sent (*String*) */
    static final String RESPONSE_ADDRESS = "resp_address";

    /** Column display_layer, IM PDU display in this layer: 0=details, 1=attachment, 2..N future expansion (*Integer*) */
    static final String DISPLAY_LAYER = "disp_layer";

    /** Column next display layer (*Integer*: 0=details, 1=attachment, 2..N future expansion) */
    static final String SHOW_DISP_LAYER = "show_disp_layer";

    /** Column eraseThis, erase Im PDU after it gets data response (*Boolean*) */
    static final String ERASE_THIS = "erase_this";

    /** Column eraseSession, close session after this Im PDU gets data response (*Boolean*) */
    static final String ERASE_SESSION = "erase_session";

    /** Column close_session (*Boolean*) */
    static final String CLOSE_SESSION = "close_session";

    /** Column erase_option, erase all further options (*Boolean*) */
    static final String ERASE_OPTION = "erase_option";

    /** Column new_priority, new value - up to 10 steps (*Integer*) */
    static final String NEW_PRIORITY = "new_priority";

    /** Column new_ttl, new value - in millisec, null means current ttl plus time-to-live value */
    static final String NEW_TTL = "new_ttl";

    /** Column acknowledge_type, reason for ack PDU with modalDispMode=2D45h: 1=orphan ack, 2=read ack (*Integer*) */
    static final String ACKNOWLEDGE_TYPE = "ack_type";

    /** Column marked, for special occasions, depends on option's text (*Boolean*) */
    static final String OPTION_MARKED = "marked";

    /** Column enabled, has no effect without next_layer (*Boolean*) */
    static final String OPTION_ENABLED = "enabled";

    /** Column displayText - Unicode text for OUTPUT or INPUTting PROMPT (*String*: max. 1K characters) */
    static final String DISP_TEXT = "disp_text";

    /** Column option text , meant for button-options(*String*: max. 160chars for GSM spec) */
    static final String TEXT = "option_text";

    /** Column list_order (*Integer*: to order the options in the options list) */
    static final String LIST_ORDER = "list_order";

    /** Column prompt, Unicode text for OUTPUT or INPUTting PROMPT (*String*: max. 1K characters) */
    static final String PROMPT_TEXT = "prompt";

    /** Column function_keyId (*String*) */
    static final String FUNC_KEY_ID = "func_key_id";

    /** Column modal_mode, modal display mode of the next display layer after this option was performed (*Integer*) */
    static final String MODAL_DISP_MODE = "modal_mode";

    /**
     * Column uri, URI of a displayable Internet or phone resource, will cause the resource to be loaded after option is used (*String*: max. 100
     * characters)
     */
    static final String URI = "uri";

    /**
     * Column uri_embed_in_option.
     */
    static final String EMBED_IN_OPTION = "uri_embed_in_option";
  }

  /**
   * This interface defines the <a href="http://developer.android.com/design/patterns/actionbar.html#Overflow">Action Overflow</a> section.
   * <p>
   * All overflow elements are represented in table UspImOptions. They are identified by the IM_ID field, containing id of related UspMessages object. E.g.:
   * <ol>
   * <li>LOG_ID= 0, IM_ID=5678, ModalDispMode=Details - parent for the other options.</li>
   * <li>LOG_ID=11, IM_ID=5678, ListOrder=1, OptionText='Yes' - 1st one in the overflow list..</li>
   * <li>LOG_ID=12, IM_ID=5678, ListOrder=2, OptionText='No' - 2nd one in the overflow list..</li>
   * </ol>
   */
  public interface ImOptionImageColumns {
    /** Column caption - Unicode text for whatever needs to be displayed close to the image (*String*: max. 100 characters) */
    static final String CAPTION = "img_caption";

    /** Column horizontal_align, in case opt display text is shorter (*Integer*: 0=left, 1=centre, 2=right) */
    static final String HORIZONTAL_ALIGN = "img_halign";

    /** Column vertical_align, in case opt display text is shorter (*Integer*: 0=top, 1=midway, 2=bottom) */
    static final String VERTICAL_ALIGN = "img_valign";

    /** Column min_width, for image (*Integer*) */
    static final String MIN_WIDTH = "img_min_width";

    /** Column max_width, for image (*Integer*: drop image if not enough space) */
    static final String MAX_WIDTH = "img_max_width";

    /** Column min_height, for image (*Integer*) */
    static final String MIN_HEIGHT = "img_min_height";

    /** Column max_height, for image (*Integer*: drop image if not enough space) */
    static final String MAX_HEIGHT = "img_max_height";

    /** Column ignore_aspect_ratio (*Boolean*) */
    static final String IGNORE_ASPECT_RATIO = "img_ignore_aspect_ratio";

    /** Column url - where image can be obtained from (*String*: max. 1K characters) */
    static final String URL = "img_url";

    /** Column url_preload, time-difference in millisec to current point in time when image needs to be loaded (*Long* value on DB) */
    static final String URL_PRELOAD = "img_url_preload";

    /** Column url_param_version, can be used to check if an image from previous URI version is to be loaded again (*Integer*) */
    static final String URL_PARAM_VERSION = "img_url_param_ver";

    /** Column url_param_format (*Integer*: 0=PNG, 1=JPEG, 2..N future expansion) */
    static final String URL_PARAM_FORMAT = "img_url_param_format";

    /** Column url_cache_time, maximum guaranteed caching time (*Long* value on DB: milliseconds) */
    static final String URL_CACHE_TIME = "img_url_cache_time";
  }

  /**
   * This interface defines the <a href=
   * "http://developer.android.com/design/patterns/actionbar.html#ActionBar"> Action bar </a> section.
   * <p>
   * To connect the selected address and selected medium.
   */
  public interface ImOptionCallColumns {
    /** Column call_connect_prefix (*String*) */
    static final String CONNECT_PREFIX = "call_connect_prefix";

    /** Column call_connect_type, 0=connect when user selects UspImOption, 1=auto_connect (*Integer*) */
    static final String CONNECT_TYPE = "call_connect_type";

    /** Column call_connect_digits, (*String*) */
    static final String CONNECT_DIGITS = "call_connect_digits";

    /** Column call_request_connect_digits (*String*) */
    static final String REQUEST_DIGITS = "call_request_connect_digits";

    /** Column call_disconnect (*Boolean*) */
    static final String DISCONNECT = "call_disconnect";

    /** Column call_disconnect_response (*String*) */
    static final String ON_DISCONNECT_RESPONSE = "call_on_disconnect_resp";

    /** Column call_connect_mic_mode, (*Integer*: 0=microphone is initially closed, 1=microphone is initially open) */
    static final String CONNECT_MIC_MODE = "call_connect_mic_mode";
  }

  /** Messages table of usp_messages database. */
  public static final class UspMessages implements BaseColumns, MessageBaseColumns, MessageStateColumns, PagingColumns, IndicationColumns, ImColumns,
      ConversationColumns, ConfirmationColumns {
    /**
     * The MIME type of {@link UspMessages#CONTENT_URI} providing a directory of thread.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ascom.unite.UspMessage";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single thread.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ascom.unite.UspMessage";

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of threads.
     */
    public static final String CONTENT_ITEMS_SET_TYPE = "vnd.android.cursor.items/vnd.com.ascom.unite.UspMessage";

    /** Name of table */
    static final String TABLE_NAME = "usp_messages";

    /** Private constructor, prohibit to create object. */
    private UspMessages() {
    }

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(UspMessageContract.AUTHORITY_URI, TABLE_NAME);
  }

  /** This table is created for supporting to store EXTEND_DATA element to relative object. */
  public static final class UspImOptions implements BaseColumns, ImOptionBaseColumns, ImOptionCallColumns, ImOptionImageColumns {
    /**
     * The MIME type of {@link UspImOptions#CONTENT_URI} providing a directory of option in Im Pdu.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ascom.unite.UspImOption";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single option in Im Pdu.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.ascom.unite.UspImOption";

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(UspMessageContract.AUTHORITY_URI, UspImOptions.TABLE_NAME);

    /** Name of table */
    static final String TABLE_NAME = "usp_im_options";

    /** Private constructor, instantiate is not allowed. */
    private UspImOptions() {
    }

    /**
     * Name of index, in case duplicates.
     */
    static final String INDEX_NAME = "index_im_options";
  }
}
