// Stand-in for the Getui Tag class: one push tag, identified by its name.
package com.igexin.sdk;

public class Tag {
    private String name;

    public Tag() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
