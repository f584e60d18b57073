package ccc71.resources;

import app.model.MiscRes;

/** Xml ids, the same numbers as app.model.MiscRes. */
public final class XmlRes {
    public static final int at_hcs_theme = MiscRes.at_hcs_theme;
}
