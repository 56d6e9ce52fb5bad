/*
 * Lists the media kinds and maps a stored name back to its constant by exact, case-sensitive
 * match, falling back to the caller's default.
 */
package com.braberel.android.database.account;

public enum MediaType
{
    IMAGE;

    public static MediaType fromString(final String str, final MediaType defualt)
    {
        for (final MediaType mediaType : values())
        {
            if (mediaType.name().equals(str))
            {
                return mediaType;
            }
        }
        return defualt;
    }
}
