/*
 * Board id and name with its topics; the list is initialised empty at construction.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.util.ArrayList;
import java.util.List;

public class BoardTopic {

    public String id;
    public String name;
    public List<Topic> topics = new ArrayList<>();
}
