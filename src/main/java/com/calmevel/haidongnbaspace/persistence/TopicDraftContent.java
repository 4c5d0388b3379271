/*
 * Serializable holder for one topic-draft entry: content text, a float aspect and a type string.
 */
package com.calmevel.haidongnbaspace.persistence;

import java.io.Serializable;

public class TopicDraftContent implements Serializable {
    public String content;
    public float aspect;
    public String type;
}
