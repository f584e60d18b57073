/*
 * A final IOException subtype that carries only a message string.
 */
package ccc71.json;

import java.io.IOException;

public final class JsonException extends IOException
{
    public JsonException(String message)
    {
        super(message);
    }
}
