package app.ui;

/**
 * The app's main activities: a drawer activity whose help URL also keys the search queries of its
 * fragments.
 */
public abstract class BaseActivity extends DrawerActivity implements HelpUrlProvider {
}
