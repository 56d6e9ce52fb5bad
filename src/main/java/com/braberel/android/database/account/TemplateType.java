/*
 * Each constant carries a type string, and fromString matches against that string rather than the
 * constant name. So passing "DEFAULT" falls back to the given default, while passing the carried
 * string returns DEFAULT. A null argument also yields the default.
 */
package com.braberel.android.database.account;

public enum TemplateType {
    DEFAULT("com.braberel.template");

    private String type;

    private TemplateType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static TemplateType fromString(final String messageTemplate, final TemplateType defaultTemplateType) {
        for (final TemplateType templateType : values())
        {
            if (templateType.getType().equals(messageTemplate))
            {
                return templateType;
            }
        }
        return defaultTemplateType;
    }
}
