/*
 * Holds one dictionary term as a plain bean with an id, a name, a description and a list of
 * related terms. Each field is read and written through its own getter and setter, with no checks.
 */
package com.selnevo.lite.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One dictionary term; serializable so it can be passed in a Bundle.
 */
public class Term implements Serializable {
    /**
     * Fixed, so a serialized Term still matches this class as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String desc;
    /**
     * Holds Term objects, so serializing a term also serializes its related terms; the setter
     * stores the list it is given and does not copy it.
     */
    private ArrayList<Term> related;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<Term> getRelated() {
        return related;
    }

    public void setRelated(ArrayList<Term> related) {
        this.related = related;
    }
}
