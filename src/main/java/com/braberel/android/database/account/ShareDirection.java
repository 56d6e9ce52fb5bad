/*
 * Names the two directions a share can take and parses a stored name back by exact, case-sensitive
 * match. Null or unknown text yields the caller's default.
 */
package com.braberel.android.database.account;

public enum ShareDirection
{
    INCOMING,
    OUTGOING;

    public static ShareDirection fromString(final String string, final ShareDirection defaultDirection)
    {
        for (final ShareDirection direction : ShareDirection.values())
        {
            if (direction.name().equals(string))
            {
                return direction;
            }
        }
        return defaultDirection;
    }
}
