package app.service.binding;

/**
 * Empty type taken by the {@link ParamBuilder} constructor.
 */
public final class ParamHolder {

}
