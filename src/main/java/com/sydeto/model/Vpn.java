/*
 * Mutable record of one server's address, port and region.
 */
package com.sydeto.model;

public class Vpn {
    public String ip;
    public int port;
    public String region;
}
