/*
 * Replacement for the crash SDK's crash kinds (no registry here serves it), written from its caller.
 */
package com.apm.insight;

public enum CrashType {
    JAVA("java"), NATIVE("native"), ANR("anr");

    private final String name;

    CrashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
