/*
 * Wrapper around a single string field named token.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class Token {

    public String token;
}
