/*
 * The same five reaction counters as Reactions, but not Serializable.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class ReactionsCount {

    public int thinking_face;
    public int thumbsup;
    public int scream;
    public int joy;
    public int thumbsdown;
}
