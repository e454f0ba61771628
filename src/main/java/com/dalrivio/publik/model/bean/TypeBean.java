package com.dalrivio.publik.model.bean;

import java.io.Serializable;

/**
 * One sort (type) of a resource list as the resource server's type request lists it: its id
 * (the category of the item requests) and its name. Serializable, as pages get it in their
 * arguments.
 */
public class TypeBean implements Serializable {
    private final String id;
    private final String name;

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
