package com.braberel.android.api_custom.data_models;

import java.util.List;

/**
 * A share message as ShareIntentService writes it with Gson (title, subtitle, date as a decimal
 * string of ms, folderkey, attachments), read back from a notification's message.
 */
public class MessageTemplate {
    private String title;
    private String subtitle;
    private String date;
    private String folderkey;
    private List<Attachment> attachments;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getDateAsLong() {
        return Long.parseLong(date);
    }

    public String getFolderKey() {
        return folderkey;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
