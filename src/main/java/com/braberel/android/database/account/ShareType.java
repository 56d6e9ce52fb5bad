/*
 * Lists the share types and maps a stored name to its constant by exact, case-sensitive match.
 * Otherwise the caller's default is returned.
 */
package com.braberel.android.database.account;

public enum ShareType
{
    PENDING,
    SUGGESTED,
    SAVED,
    SENT;

    public static ShareType fromString(final String string, final ShareType defaultType)
    {
        for (final ShareType shareType : ShareType.values())
        {
            if (shareType.name().equals(string))
            {
                return shareType;
            }
        }
        return defaultType;
    }
}
