/*
 * Answers an adapter's filter request with a cursor of friend rows whose first, last or display
 * name starts with the typed text. The URI, columns and sort order come from the setters and must
 * be set before runQuery is called; any of them left unset is passed to the query as null.
 */
package com.braberel.android.ui.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.FilterQueryProvider;

public class FriendFilterProvider implements FilterQueryProvider {
  private final ContentResolver contentResolver;

  private Uri uri;
  private String[] columns;
  private String orderBy;

  public FriendFilterProvider(ContentResolver contentResolver) {
    this.contentResolver = contentResolver;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }

  public void setColumns(String[] columns) {
    this.columns = columns;
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }

  @Override
  public Cursor runQuery(CharSequence constraint) {
    String query = "first_name" + " LIKE ? "
        + "OR " + "last_name" + " LIKE ? "
        + "OR " + "display_name" + " LIKE ?";

    // Each placeholder gets the constraint plus "%", which makes it a prefix match: "Jo" matches
    // "John" and "Joanna" in any of the three columns. A null constraint becomes the text "null%".
    String[] parameters = new String[]{
        constraint + "%", // First Name
        constraint + "%", // Last Name
        constraint + "%" // Display Name
    };

    return contentResolver.query(uri, columns, query, parameters, orderBy);
  }
}
