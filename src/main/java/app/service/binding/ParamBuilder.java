/*
 * Collects "name=value" strings in call order and joins them after the target's simple class name.
 * For example, a Foo target with addParam("id", 5) and addParam("tag", null) prints "Foo{id=5,
 * tag=null}". The holder argument is not stored.
 */
package app.service.binding;

import androidx.annotation.Nullable;

import app.report.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a "ClassName{name=value, ...}" description of an object.
 */
public final class ParamBuilder {
    public final Object target;
    public final List<String> params;

    public ParamBuilder(Object target, ParamHolder holder) {
        CommonUtils.requireNonNull(target);
        this.target = target;
        this.params = new ArrayList<>();
    }

    public final ParamBuilder addParam(String name, @Nullable Object value) {
        CommonUtils.requireNonNull(name);
        // String.valueOf turns a null value into the text "null" instead of failing.
        String valueString = String.valueOf(value);
        // The builder capacity is the exact length of name, '=' and value.
        params.add(new StringBuilder(name.length() + 1 + valueString.length()).append(name).append("=").append(valueString).toString());
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(target.getClass().getSimpleName());
        sb.append('{');
        int size = params.size();
        for (int i = 0; i < size; i++) {
            sb.append(params.get(i));
            // The separator goes only between entries, so with no params the result is "Foo{}".
            if (i < size - 1) {
                sb.append(", ");
            }
        }
        sb.append('}');
        return sb.toString();
    }

}
