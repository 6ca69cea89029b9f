/* Stand-in for the OA host's com.weaver.formmodel.sysinterface.model.VarFace (the host is not available): a mutable holder usable from lambdas. */
package com.weaver.formmodel.sysinterface.model;

public class VarFace<V> {

    private V value;

    public VarFace() {
    }

    public V get() {
        return value;
    }

    public void set(V value) {
        this.value = value;
    }
}
