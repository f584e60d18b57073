package ccc71.json;

/** Represents one token of lexical content. */
public enum JsonToken
{
    /** The opening of a {@code JSONArray}. */
    BEGIN_ARRAY,

    /** The closing of a {@code JSONArray}. */
    END_ARRAY,

    /** The opening of a {@code JSONObject}. */
    BEGIN_OBJECT,

    /** The closing of a {@code JSONObject}. */
    END_OBJECT,

    /** A {@code JSONObject} name. */
    NAME,

    /** A string value. */
    STRING,

    /** A number value. */
    NUMBER,

    /** A boolean value. */
    BOOLEAN,

    /** A null value. */
    NULL,

    /** The end of the document. */
    END_DOCUMENT;
}
