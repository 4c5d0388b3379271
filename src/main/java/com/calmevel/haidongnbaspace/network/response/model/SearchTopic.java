/*
 * Search result for a topic: id, title, body, timestamp, and reply count held as a string.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class SearchTopic {

    public String id;
    public String title;
    public String replies_count;
    public String ts;
    public String body;
}
