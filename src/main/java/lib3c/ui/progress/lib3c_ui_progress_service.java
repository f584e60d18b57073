package lib3c.ui.progress;

/**
 * The progress service whose tasks show the lib3c_ui_progress dialog: the dialog binds to this
 * class instead of lib3c_progress_service.
 */
public class lib3c_ui_progress_service extends lib3c_progress_service {
    @Override
    public boolean isUiActivityEnabled() {
        return true;
    }

    @Override
    public Class<?> getServiceClass() {
        return lib3c_ui_progress_service.class;
    }
}
