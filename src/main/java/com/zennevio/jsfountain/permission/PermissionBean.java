/*
 * An immutable value pairing one Android permission string with a name and explanation for the
 * user; all three fields are set once in the constructor.
 */
package com.zennevio.jsfountain.permission;

/**
 * 权限信息：id为Android权限字符串（如Manifest.permission.CAMERA），name和description用于向用户说明。
 */
public class PermissionBean {
    private final String id;
    private final String name;
    private final String description;

    public PermissionBean(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
