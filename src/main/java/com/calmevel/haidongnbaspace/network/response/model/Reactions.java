/*
 * Serializable reaction counters for five emoji; Replies uses it for reactions_count.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.io.Serializable;

public class Reactions implements Serializable {

    public int thinking_face;
    public int thumbsup;
    public int scream;
    public int joy;
    public int thumbsdown;
}
