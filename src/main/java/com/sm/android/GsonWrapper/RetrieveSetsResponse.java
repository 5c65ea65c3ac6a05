/*
 * Gson target for a page of set search results: the total match count, the page number, and one
 * Result per returned set with its owner, card count, view count, access value and score.
 */
package com.sm.android.GsonWrapper;

public class RetrieveSetsResponse {
    public long total_matches;
    public long page;
    public Result[] results;

    public class Result {
        public String set_id;
        public String user_id;
        public String user_name;
        public String title;
        public String subject;
        public long card_count;
        public String url;
        public String last_modified;
        public int has_image;
        public String created;
        public long views;
        public String access;
        public float score;
    }
}
