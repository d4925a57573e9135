/*
 * Name, key and value triple. Two entries are equal when the other entry's non-null key matches
 * this key; otherwise equality falls back to identity.
 */
package com.priberio.qccheck.modules.pojo;

public class CodeEntry {
    public String name;
    public String key;
    public String value;

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        CodeEntry e = (CodeEntry) o;
        if (e.key != null && e.key.equals(this.key)) return true;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : super.hashCode();
    }
}
