package ccc71.resources;

/** String ids, the same numbers as ccc71.strings.StringIds. */
public final class StringIds {
    public static final int text_aid = ccc71.strings.StringIds.text_aid;
    public static final int text_app_id = ccc71.strings.StringIds.text_app_id;
    public static final int text_iid = ccc71.strings.StringIds.text_iid;
}
