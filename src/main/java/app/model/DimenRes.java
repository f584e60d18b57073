package app.model;

import ccc71.bs.R;

/** Dimension ids, aliases of R.dimen. */
public final class DimenRes {
    public static final int screen_margin = R.dimen.screen_margin;
}
