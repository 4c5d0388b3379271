/*
 * Jump target described by a type string, an id and a url.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class Jumpable {
    public String type;
    public String id;
    public String url;
}
