/*
 * Holds a result's id, title, description and subject, fixed at construction; only the id, title
 * and subject have getters.
 */
package com.sm.android.Base;

/**
 * One search result; cached as JSON under the reply's field names.
 */
public class SetItemData {

    /**
     * Renaming a field changes its key in the cache, so results already cached would no longer
     * read back into it.
     */
    private final String set_id;
    private final String title;
    private final String description;
    private final String subject;

    public SetItemData(String setId, String title, String description, String subject) {
        this.set_id = setId;
        this.title = title;
        this.description = description;
        this.subject = subject;
    }

    public String getId() {
        return set_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }
}
