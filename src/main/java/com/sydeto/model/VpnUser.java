/*
 * Plain holder for id, password and method; all fields public and mutable.
 */
package com.sydeto.model;

public class VpnUser {
    public String id;
    public String password;
    public String method;
}
